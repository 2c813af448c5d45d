/*
 * Shows one quiz boost: its picture (android:src in XML) with the number of boosts left on top.
 * Tapping the picture selects or unselects the boost, but selects it only while some are left.
 * The selection is this view's own state behind setPressed/IsPressed; the view itself is not
 * clickable, so the framework's touch feedback never changes it.
 */
package ru.dorrenia.heromania;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Selectable boost picture with its counter.
 */
public class BoostView extends LinearLayout {

    private static final int SELECTED_COLOR = Color.argb(160, 255, 215, 0);
    private static final float UNSELECTED_ALPHA = 0.5f;

    private View mFrame;
    private ImageView mImageView;
    private TextView mCounterTextView;

    private boolean mIsPressed = false;
    private int mCounter = 0;

    public BoostView(Context context) {
        super(context);
        init(null, 0);
    }

    public BoostView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs, 0);
    }

    public BoostView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs, defStyle);
    }

    private void init(AttributeSet attrs, int defStyle) {
        TypedArray a = getContext().obtainStyledAttributes(
                attrs, R.styleable.BoostView, defStyle, 0);

        inflate(getContext(), R.layout.view_boost, this);
        mFrame = findViewById(R.id.BV_frame);
        mImageView = findViewById(R.id.BV_image);
        mCounterTextView = findViewById(R.id.BV_counter);
        if (a.hasValue(R.styleable.BoostView_android_src)) {
            mImageView.setImageDrawable(a.getDrawable(R.styleable.BoostView_android_src));
        }
        a.recycle();

        mFrame.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty boost cannot be selected, but a selected one can always be unselected.
                if (mCounter > 0 || mIsPressed) {
                    if (!isInEditMode()) {
                        SoundHelper.getInstance(getContext()).play(SoundHelper.Sound.SOUND_BUTTON);
                    }
                    setPressed(!mIsPressed);
                }
            }
        });
        setCounter(0);
        setPressed(false);
    }

    /**
     * Selects or unselects the boost. It does not call the View's pressed state on purpose.
     */
    @Override
    public void setPressed(boolean pressed) {
        mIsPressed = pressed;
        mFrame.setBackgroundColor(pressed ? SELECTED_COLOR : Color.TRANSPARENT);
        mImageView.setAlpha(pressed ? 1f : UNSELECTED_ALPHA);
    }

    /**
     * @return true if the boost is selected
     */
    public boolean IsPressed() {
        return mIsPressed;
    }

    /**
     * Shows the number of boosts left.
     */
    public void setCounter(int counter) {
        mCounter = counter;
        mCounterTextView.setText(String.valueOf(counter));
    }
}
