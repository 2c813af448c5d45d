/*
 * Asks a yes or no question and returns it to the caller: yes gives RESULT_OK and no gives
 * RESULT_CANCELED.
 */
package ru.dorrenia.heromania.dialogs;

import android.os.Bundle;
import android.view.View;

import ru.dorrenia.heromania.R;
import ru.dorrenia.heromania.SoundHelper;

public class FreeMoneyActivity extends BaseDialogActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState) ;
        setContentView(R.layout.activity_free_money);

        findViewById(R.id.AFMD_yes).setOnClickListener(this);
        findViewById(R.id.AFMD_no).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        SoundHelper.getInstance(getApplicationContext()).play(SoundHelper.Sound.SOUND_BUTTON);
        // A click from any other view sets no result, but the activity still finishes.
        if (v.getId() == R.id.AFMD_no)
            setResult(RESULT_CANCELED);
        else if (v.getId() == R.id.AFMD_yes)
            setResult(RESULT_OK);
        finish();
    }
}
