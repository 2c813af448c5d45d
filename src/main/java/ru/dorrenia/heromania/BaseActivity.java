/*
 * A shared base for the app's screens. Locale settings are applied when the activity object is
 * constructed. On pause and resume it tells MusicManager and the application class about the
 * change. On each resume it also reports a screen view to the analytics tracker, named "Image~"
 * plus the activity's class name.
 */
package ru.dorrenia.heromania;

import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class BaseActivity extends AppCompatActivity {

    private static final String LOG_TAG = "BaseActivity";

    public BaseActivity() {
        // Runs in the constructor, so the locale is set before onCreate inflates any resources.
        LocaleUtils.updateConfig(this);
    }

    @Override
    protected void onPause() {
        super.onPause();

        Log.d(LOG_TAG, getLocalClassName() + "onPause");
        MusicManager.onPause();
        Heromania.activityPaused();
    }

    @Override
    protected void onResume() {
        super.onResume();

        Heromania application = (Heromania) getApplication();
        Tracker tracker = application.getDefaultTracker();

        String className = getLocalClassName();

        Log.d(LOG_TAG, getLocalClassName() + "onResume");
        Log.i(LOG_TAG, "Присвоение названия экрану: " + className);
        tracker.setScreenName("Image~" + className);
        tracker.send(new HitBuilders.ScreenViewBuilder().build());

        MusicManager.onResume(this);
        Heromania.activityResumed();

        SoundHelper.getInstance(this.getApplicationContext());
    }
}
