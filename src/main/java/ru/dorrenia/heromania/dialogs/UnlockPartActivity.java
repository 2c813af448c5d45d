/*
 * Offers to unlock a part. It returns the caller's own intent with RESULT_OK when the player has
 * enough coins. Otherwise it returns RESULT_CANCELED and opens the coin shop.
 */
package ru.dorrenia.heromania.dialogs;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import ru.dorrenia.heromania.BlockFragment;
import ru.dorrenia.heromania.R;
import ru.dorrenia.heromania.Settings;
import ru.dorrenia.heromania.SoundHelper;

public class UnlockPartActivity extends BaseDialogActivity implements View.OnClickListener{

    @Override
    protected void onPause() {
        super.onPause();
        // Applies the slide-down animation whenever the activity pauses, including when it closes.
        overridePendingTransition(R.anim.slide_in_down, R.anim.slide_out_down);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState) ;
        setContentView(R.layout.activity_unlock_part_dialog);
        findViewById(R.id.AUPD_unlock).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        SoundHelper.getInstance(getApplicationContext()).play(SoundHelper.Sound.SOUND_BUTTON);
        // Unlocking a part costs 500 coins
        if (Settings.getInstance().getCoins() < Math.abs(BlockFragment.COST_PART_UNLOCK)) {
            setResult(RESULT_CANCELED, getIntent());
            Intent intent = new Intent(this, CoinBuyActivity.class);
            startActivity(intent);
        }
        else
            setResult(RESULT_OK, getIntent());
        finish();
    }
}
