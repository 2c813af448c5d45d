/*
 * Base for the game's dialog-style screens: it plays the dialog sound each time such an activity
 * is created, before the subclass sets its layout.
 */
package ru.dorrenia.heromania.dialogs;

import android.os.Bundle;
import android.support.annotation.Nullable;

import ru.dorrenia.heromania.BaseActivity;
import ru.dorrenia.heromania.SoundHelper;

public class BaseDialogActivity extends BaseActivity {
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SoundHelper.getInstance(getApplicationContext()).play(SoundHelper.Sound.SOUND_DIALOG);
    }
}
