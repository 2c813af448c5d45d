/*
 * A title bar view that shows a title text and the player's coin count, and opens the coin
 * purchase screen when the coin icon is tapped. Title and coin changes are not written to the text
 * views directly. Instead they go through two handlers, which apply the change when their message
 * is processed on the looper of the thread that built the view. Outside layout preview,
 * setActivity must be called before the coin icon can be tapped, because the click starts the
 * purchase screen from that activity.
 */
package ru.dorrenia.heromania;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import ru.dorrenia.heromania.dialogs.CoinBuyActivity;
import ru.dorrenia.heromania.util.Billing;

public class ActionBar extends LinearLayout {

    private TextView mTitleTextView;
    private TextView mCoinsTextView;
    private String mTitle;
    private Activity mActivity;

    /**
     * Both are built with the no-argument Handler constructor, so they bind to the looper of the
     * thread that inflated this view. They exist only outside edit mode.
     */
    private Handler mCoinsHandler;
    private Handler mTitleHandler;

    public ActionBar(Context context) {
        super(context);
        init(null, 0);
    }

    public ActionBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs, 0);
    }

    public ActionBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs, defStyle);
    }

    @SuppressLint("SetTextI18n")
    private void init(AttributeSet attrs, int defStyle) {
        final TypedArray a = getContext().obtainStyledAttributes(
                attrs, R.styleable.ActionBar, defStyle, 0);

        a.recycle();

        inflate(getContext(), R.layout.actionbar, this);

        mCoinsTextView = findViewById(R.id.AB_text_coins);
        mTitleTextView = findViewById(R.id.AB_title);

        // The app name is the title until setTitle replaces it.
        mTitle = getResources().getString(R.string.app_name);

        // Layout preview gets fixed sample text and skips the handlers, the coin click listener
        // and billing.
        if (isInEditMode()) {
            mTitleTextView.setText(mTitle);
            mCoinsTextView.setText("500");
        } else {
            mCoinsHandler = new CoinHandler(this);
            mTitleHandler = new TitleHandler(this);

            findViewById(R.id.AB_coin).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    SoundHelper.getInstance(getContext()).play(SoundHelper.Sound.SOUND_BUTTON);
                    final Intent intent = new Intent(mActivity, CoinBuyActivity.class);

                    // The purchase screen result comes back to the hosting activity, not to this
                    // view.
                    mActivity.startActivityForResult(intent, CoinBuyActivity.COIN_BUY_ACTIVITY_REQUEST);
                }
            });
            // The returned instance is discarded; the call only makes sure the billing helper is
            // obtained with this view's context.
            Billing.getInstance(getContext());
        }
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        mTitle = title;
        // The message carries nothing: the handler reads mTitle when it runs, so if setTitle is
        // called twice before delivery, both messages show the second title.
        mTitleHandler.sendEmptyMessage(0);
    }

    public void updateCoins() {
        // The count is read from Settings when the message is handled, not when it is queued.
        mCoinsHandler.sendEmptyMessage(0);
    }

    @SuppressLint("DefaultLocale")
    public void setLevelNumberTitle(int number) {
        // For a label text "L" and number 7, the title becomes "L 7".
        setTitle(String.format("%s %d", getResources().getString(R.string.level_label), number));
    }

    /**
     * The handler is static and holds the view through a plain field, so it keeps that view
     * reachable while messages are queued.
     */
    private static class CoinHandler extends Handler {

        private ActionBar ab;

        CoinHandler(ActionBar ab) {
            this.ab = ab;
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            ab.mCoinsTextView.setText(String.valueOf(Settings.getInstance().getCoins()));
        }
    }

    private static class TitleHandler extends Handler {

        private ActionBar ab;

        TitleHandler(ActionBar ab) {
            this.ab = ab;
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            ab.mTitleTextView.setText(ab.mTitle);
        }
    }

    public Activity getActivity() {
        return mActivity;
    }

    /**
     * Must be set before the coin icon is tapped, because the click listener calls
     * startActivityForResult on this activity.
     */
    public void setActivity(Activity activity) {
        this.mActivity = activity;
    }
}
