/*
 * Covers the app's start and its settings screen: the launcher intent opens the main menu, which
 * starts the signature screen on top, starts the music and routes each menu button to its screen.
 * The language, music and sound choices made on the settings screen must be saved in the Settings
 * singleton and show up in screens built afterwards, including after the application is created
 * again. The private MusicManager player and SoundHelper sound pool are read through reflection to
 * check what is really playing.
 */
package ru.dorrenia.heromania;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSoundPool;

import java.lang.reflect.Field;

import ru.dorrenia.heromania.dialogs.SignatureInvalidActivity;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartSettingsTest {

    @Before
    public void setUp() {
        TestSupport.prepare();
    }

    @Test
    public void launcherShowsMenuWithSignatureScreenOnTopAndMusic() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        // The menu is built from the launcher intent itself, the way a real launch would build it.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, launch).setup().get();

        assertEquals(SignatureInvalidActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertTrue(musicPlayer().isPlaying());

        assertEquals("Game", ((TextView) main.findViewById(R.id.buttonGame)).getText().toString());
        main.findViewById(R.id.buttonGame).performClick();
        assertEquals(GuessActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // Must be true after the Game click, so the music keeps playing while going from the menu
        // to the game.
        assertTrue(MusicManager.continueMusic);
        main.findViewById(R.id.buttonQuiz).performClick();
        assertEquals(QuizActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        main.findViewById(R.id.buttonSettings).performClick();
        assertEquals(SettingsActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // The button sound plays through posted work, so the looper is run before the sound pool
        // is checked.
        shadowOf(getMainLooper()).idle();
        Field poolField = SoundHelper.class.getDeclaredField("soundPool");
        poolField.setAccessible(true);
        ShadowSoundPool pool = shadowOf((android.media.SoundPool) poolField.get(SoundHelper.getInstance(main)));
        // The shadow sound pool records which resources were played, so this checks that the
        // button clicks made a sound.
        assertTrue(pool.wasResourcePlayed(R.raw.button));
    }

    @Test
    public void languageSwitchIsSavedAndRebuildsScreens() {
        ActivityController<MainActivity> mainController = Robolectric.buildActivity(MainActivity.class).setup();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // English is checked at first, so the Russian click below must change both the saved value
        // and the toggle states.
        assertTrue(((ToggleButton) settings.findViewById(R.id.SA_toggle_EN)).isChecked());

        settings.findViewById(R.id.SA_toggle_RU).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals("ru", Settings.getInstance().getLanguage());

        SettingsActivity again = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertTrue(((ToggleButton) again.findViewById(R.id.SA_toggle_RU)).isChecked());
        assertFalse(((ToggleButton) again.findViewById(R.id.SA_toggle_EN)).isChecked());
        // The second child of the music row holds its label, so the new screen must show the
        // Russian text.
        assertEquals("Музыка", text(again.findViewById(R.id.SA_music_linlayout)));

        // Pausing and resuming the older menu must clear the language-changed flag, and a menu
        // built after that must show Russian labels.
        mainController.pause().resume();
        shadowOf(getMainLooper()).idle();
        assertFalse(Settings.getInstance().isLanguageChanged());
        MainActivity rebuilt = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("Игра", ((TextView) rebuilt.findViewById(R.id.buttonGame)).getText().toString());

        // a new process starts in the saved language
        LocaleUtils.setLocale(java.util.Locale.ENGLISH);
        RuntimeEnvironment.getApplication().onCreate();
        MainActivity restarted = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("Игра", ((TextView) restarted.findViewById(R.id.buttonGame)).getText().toString());
    }

    @Test
    public void musicAndSoundTogglesAreSavedAndShown() throws Exception {
        ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class).setup();
        SettingsActivity settings = controller.get();
        LinearLayout music = settings.findViewById(R.id.SA_music_linlayout);
        LinearLayout sound = settings.findViewById(R.id.SA_sound_linlayout);
        // Music starts out on, so the first click on each row turns it off.
        assertEquals(R.drawable.checked, checkboxRes(music));

        music.performClick();
        sound.performClick();
        assertFalse(Settings.getInstance().getMusicOn());
        assertFalse(Settings.getInstance().getSoundOn());
        assertEquals(R.drawable.unchecked, checkboxRes(music));
        assertEquals(R.drawable.unchecked, checkboxRes(sound));
        // Turning music off must stop the player at once, not only save the setting.
        assertFalse(musicPlayer().isPlaying());

        SettingsActivity again = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // A settings screen built after the change must show the saved off state.
        assertEquals(R.drawable.unchecked, checkboxRes(again.findViewById(R.id.SA_music_linlayout)));
        again.findViewById(R.id.SA_music_linlayout).performClick();
        assertTrue(Settings.getInstance().getMusicOn());
        assertTrue(musicPlayer().isPlaying());

        again.findViewById(R.id.SA_button_ok).performClick();
        assertTrue(again.isFinishing());
    }

    private static int checkboxRes(View layout) {
        // Each row's checkbox image carries the tag "checkbox"; the resource id it was made from
        // shows whether it is checked or unchecked.
        return shadowOf(((ImageView) layout.findViewWithTag("checkbox")).getDrawable()).getCreatedFromResId();
    }

    private static String text(View layout) {
        return ((TextView) ((LinearLayout) layout).getChildAt(1)).getText().toString();
    }

    private static MediaPlayer musicPlayer() throws ReflectiveOperationException {
        Field f = MusicManager.class.getDeclaredField("player");
        f.setAccessible(true);
        // Read with a null target because the field is static.
        return (MediaPlayer) f.get(null);
    }
}
