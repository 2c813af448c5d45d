/*
 * Stand-in for Google Analytics' tracker: each hit is logged with the current screen name and
 * nothing is sent.
 */
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

public class Tracker {

    private static final String LOG_TAG = "Tracker";

    private final String trackingId;
    private String screenName;

    Tracker(String trackingId) {
        this.trackingId = trackingId;
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public void send(Map<String, String> hit) {
        Log.d(LOG_TAG, String.format("%s hit on screen %s: %s", trackingId, screenName, hit));
    }
}
