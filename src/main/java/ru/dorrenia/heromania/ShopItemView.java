/*
 * Shows one shop entry by inflating R.layout.shop_item_view into this LinearLayout and filling its
 * image, description text and price button from XML attributes. All three constructors go through
 * init, which reads the attributes, inflates the children and caches the description view and
 * price button. The setters then update both the stored string and the cached view, so they rely
 * on init having already run.
 */
package ru.dorrenia.heromania;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Shop entry showing an image, a description and a price button.
 */
public class ShopItemView extends LinearLayout {
    private Button mPriceButton;
    private TextView mDescriptionTextView;

    private String mDescription;
    private String mPrice;


    public ShopItemView(Context context) {
        super(context);

        init(null, 0);
    }

    public ShopItemView(Context context, AttributeSet attrs) {
        super(context, attrs);

        init(attrs, 0);
    }

    public ShopItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs, defStyle);
    }


    /**
     * Reads the styleable attributes, using the bomb drawable when no image is given and
     * an empty string when no description is given. It recycles the TypedArray before inflating so
     * the array is not held past this point. It then looks up the child views that the later
     * setters depend on.
     */
    private void init(AttributeSet attrs, int defStyle) {
        TypedArray a = getContext().obtainStyledAttributes(
                attrs, R.styleable.ShopItemView, defStyle, 0);

        Drawable image;
        if (a.hasValue(R.styleable.ShopItemView_sivImage))
            image = a.getDrawable(R.styleable.ShopItemView_sivImage);
        else
            image = getResources().getDrawable(R.drawable.bomb);
        if (a.hasValue(R.styleable.ShopItemView_sivDescription))
            mDescription = a.getString(R.styleable.ShopItemView_sivDescription);
        else
            mDescription = "";
        if (a.hasValue(R.styleable.ShopItemView_sivPrice))
            mPrice = a.getString(R.styleable.ShopItemView_sivPrice);
        else
            mPrice = "";

        a.recycle();

        // Inflating with this as the root attaches the layout's children directly to this view, so
        // the findViewById calls below search that inflated content.
        inflate(getContext(), R.layout.shop_item_view, this);
        ImageView imageView = findViewById(R.id.SIV_image);
        imageView.setImageDrawable(image);
        mDescriptionTextView = findViewById(R.id.SIV_description);
        mDescriptionTextView.setText(getDescription());
        mPriceButton = findViewById(R.id.SIV_price);
        mPriceButton.setText(getPrice());
    }

    /**
     * Gets the description text.
     *
     * @return The description text.
     */
    public String getDescription() {
        return mDescription;
    }

    /**
     * Sets the description text and shows it.
     *
     * @param description The description to use.
     */
    public void setDescription(String description) {
        // The field and the TextView are updated together, so getDescription always matches what
        // is shown once the view is built.
        mDescription = description;
        mDescriptionTextView.setText(mDescription);
    }

    /**
     * Gets the price text.
     *
     * @return The price text.
     */
    public String getPrice() {
        return mPrice;
    }

    /**
     * Sets the price text and shows it on the price button.
     *
     * @param price The price to use.
     */
    public void setPrice(String price) {
        // This text also replaces the price read from XML, which is how CoinBuyActivity shows
        // store prices.
        mPrice = price;
        mPriceButton.setText(mPrice);
    }


}
