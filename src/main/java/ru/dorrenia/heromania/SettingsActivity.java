/*
 * Settings screen for language, music and sound; it reads and writes through the Settings
 * singleton, which must already exist. Two toggle buttons tagged with language codes act like a
 * radio group: a change saves the code, applies the locale and recreates the activity so its
 * layout reloads in the new language. The music and sound rows flip a local flag, save it and
 * redraw the row's checkbox image, and the music row also pauses or restarts playback at once.
 */
package ru.dorrenia.heromania;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ToggleButton;

import java.util.ArrayList;
import java.util.Locale;

public class SettingsActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener, View.OnClickListener {

    private static final String LOG_TAG = "SettingsActivity";

    private static final String LANG_RU = "ru";
    private static final String LANG_EN = "en";
    /**
     * Holds the language toggles; each button's tag is its language code, and that tag is what
     * gets saved.
     */
    private ArrayList<ToggleButton> lang_buttons;
    private String language;
    private boolean isMusic, isSound;

    @Override
    protected void onPause() {
        super.onPause();
        // Replaces the transition animation with a downward slide whenever the screen pauses.
        overridePendingTransition(R.anim.slide_in_down, R.anim.slide_out_down);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        // Settings.getInstance() without a context returns null unless getInstance(Context) ran
        // earlier in the process.
        language = Settings.getInstance().getLanguage();

        lang_buttons = new ArrayList<ToggleButton>();

        ToggleButton b;
        b = findViewById(R.id.SA_toggle_RU);
        b.setTag(LANG_RU);
        lang_buttons.add(b);

        b = findViewById(R.id.SA_toggle_EN);
        b.setTag(LANG_EN);
        lang_buttons.add(b);

        // Checked states are set before listeners are attached, so these initial setChecked calls
        // don't fire onCheckedChanged and save a language.
        for (ToggleButton btn : lang_buttons) {
            String tag = (String) btn.getTag();
            boolean eq = language.equals(tag);
            Log.d(LOG_TAG, String.format("%s is equals %s = %b", language, tag, eq));
            btn.setChecked(eq);
        }

        for (ToggleButton btn : lang_buttons) {
            btn.setOnCheckedChangeListener(this);
        }

        // Cached so the click handler can flip them without reading the database again.
        isMusic = Settings.getInstance().getMusicOn();
        isSound = Settings.getInstance().getSoundOn();

        checkbox(findViewById(R.id.SA_music_linlayout), isMusic);
        checkbox(findViewById(R.id.SA_sound_linlayout), isSound);

        findViewById(R.id.SA_button_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SoundHelper.getInstance(getApplicationContext()).play(SoundHelper.Sound.SOUND_BUTTON);
                SettingsActivity.this.finish();
            }
        });

        findViewById(R.id.SA_music_linlayout).setOnClickListener(this);
        findViewById(R.id.SA_sound_linlayout).setOnClickListener(this);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        Log.d(LOG_TAG, String.format("isChecked: %b", isChecked));
        // Listeners are removed while states are forced; otherwise each setChecked below would
        // call back into this method.
        for (ToggleButton b : lang_buttons) {
            b.setOnCheckedChangeListener(null);
        }
        Log.d(LOG_TAG, "disable listeners");
        // Leaves exactly one checked button, the one touched; tapping the already-checked button
        // to uncheck it gets it rechecked here.
        for (ToggleButton b : lang_buttons) {
            if (b != buttonView) {
                b.setChecked(false);
            } else {
                b.setChecked(true);
            }
        }
        Log.d(LOG_TAG, "add listeners");
        for (ToggleButton b : lang_buttons) {
            b.setOnCheckedChangeListener(this);
        }
        // That recheck case arrives with isChecked false and stops here, with no sound, no save
        // and no recreate.
        if (!isChecked) {
            Log.d(LOG_TAG, "is not checked. Exit...");
            return;
        }
        SoundHelper.getInstance(getApplicationContext()).play(SoundHelper.Sound.SOUND_BUTTON);

        language = (String) buttonView.getTag();

        // The code is saved before recreate() rebuilds the activity, whose onCreate reads it back
        // and checks the matching toggle.
        Settings.getInstance().setLanguage(language);
        LocaleUtils.setLocale(new Locale(language));
        recreate();
    }

    private void checkbox(LinearLayout l, boolean value) {
        // Each row must contain an ImageView tagged "checkbox"; only that view's drawable changes.
        ImageView v = l.findViewWithTag("checkbox");
        if (value) {
            v.setImageDrawable(getResources().getDrawable(R.drawable.checked));
        } else {
            v.setImageDrawable(getResources().getDrawable(R.drawable.unchecked));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.SA_music_linlayout:
                isMusic = !isMusic;
                // Music is paused before the off state is saved, and started only after the on
                // state is saved.
                if (!isMusic) {
                    MusicManager.pause();
                }

                Settings.getInstance().setMusicOn(isMusic);

                if (isMusic) {
                    MusicManager.start(this, 0);
                }
                checkbox((LinearLayout) v, isMusic);
                break;

            case R.id.SA_sound_linlayout:
                isSound = !isSound;
                // The new sound state is saved before the click sound is played.
                Settings.getInstance().setSoundOn(isSound);
                SoundHelper.getInstance(this).play(SoundHelper.Sound.SOUND_BUTTON);
                checkbox((LinearLayout) v, isSound);
                break;
        }
    }
}
