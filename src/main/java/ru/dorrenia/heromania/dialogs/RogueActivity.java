/*
 * Shows a notice from the activity_rogue layout and closes it, with the button sound, when OK is
 * pressed.
 */
package ru.dorrenia.heromania.dialogs;

import android.os.Bundle;
import android.view.View;

import ru.dorrenia.heromania.R;
import ru.dorrenia.heromania.SoundHelper;

public class RogueActivity extends BaseDialogActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState) ;
        setContentView(R.layout.activity_rogue);

        findViewById(R.id.AR_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SoundHelper.getInstance(getApplicationContext()).play(SoundHelper.Sound.SOUND_BUTTON);
                finish();
            }
        });

    }
}
