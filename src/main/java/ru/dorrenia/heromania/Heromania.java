package ru.dorrenia.heromania;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import java.util.Locale;

/**
 * The application: applies the saved language at start, hands out the analytics tracker and keeps
 * track of whether one of the app's screens is in the foreground.
 */
public class Heromania extends Application {

    private static final String LOG_TAG = "Heromania";
    private static final String TRACKING_ID = "YOUR_TRACKING_ID";

    private static boolean activityVisible;
    private Tracker mTracker;

    @Override
    public void onCreate() {
        super.onCreate();
        // The app comes back in the language chosen in the settings.
        LocaleUtils.setLocale(new Locale(Settings.getInstance(this).getLanguage()));
    }

    /**
     * The tracker is made once, on first use.
     */
    public synchronized Tracker getDefaultTracker() {
        if (mTracker == null) {
            mTracker = GoogleAnalytics.getInstance(this).newTracker(TRACKING_ID);
        }
        return mTracker;
    }

    public static boolean isActivityVisible() {
        return activityVisible;
    }

    public static void activityResumed() {
        activityVisible = true;
    }

    public static void activityPaused() {
        activityVisible = false;
    }
}
