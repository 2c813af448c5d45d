/*
 * Asks the player to rate the game and returns RESULT_YES, RESULT_NO or RESULT_LATER for REQUEST.
 * Leaving the screen without pressing a button still reports RESULT_LATER.
 */
package ru.dorrenia.heromania.dialogs;

import android.os.Bundle;
import android.view.View;

import ru.dorrenia.heromania.R;
import ru.dorrenia.heromania.SoundHelper;

public class RateUsActivity extends BaseDialogActivity implements View.OnClickListener {

    public static final int REQUEST = 12332;
    public static final int RESULT_YES = RESULT_FIRST_USER;
    public static final int RESULT_NO = RESULT_FIRST_USER + 1;
    public static final int RESULT_LATER = RESULT_FIRST_USER + 2;

    /**
     * Set on the first button click so that onPause does not overwrite the chosen result.
     */
    public boolean isResultDefined = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState) ;
        setContentView(R.layout.activity_rate_us);
        // finish() passes on the result set by then, so leaving with Back reports RESULT_LATER.
        setResult(RESULT_LATER);
        findViewById(R.id.ARU_yes).setOnClickListener(this);
        findViewById(R.id.ARU_no).setOnClickListener(this);
        findViewById(R.id.ARU_later).setOnClickListener(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Any exit without a click keeps RESULT_LATER, as set in onCreate.
        if (!isResultDefined)
            setResult(RESULT_LATER);
    }

    @Override
    public void onClick(View v) {
        isResultDefined = true;
        SoundHelper.getInstance(getApplicationContext()).play(SoundHelper.Sound.SOUND_BUTTON);

        switch (v.getId()){
            case R.id.ARU_yes: setResult(RESULT_YES);
                break;
            case R.id.ARU_no: setResult(RESULT_NO);
                break;
            case R.id.ARU_later: setResult(RESULT_LATER);
                break;
        }
        finish();
    }
}
