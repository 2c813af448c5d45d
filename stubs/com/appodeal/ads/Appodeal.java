/*
 * Stand-in for Appodeal (the ad service's SDK). Nothing is fetched or shown on screen: the ad types
 * asked for count as loaded once initialised or cached, and show() runs the matching callbacks at
 * once (shown; a skippable video also finished and closed; a rewarded video also finished with
 * REWARD_AMOUNT of REWARD_NAME and closed) and returns true.
 */
package com.appodeal.ads;

import android.app.Activity;
import android.util.Log;

public class Appodeal {

    private static final String LOG_TAG = "Appodeal";

    public static final int INTERSTITIAL = 1;
    public static final int SKIPPABLE_VIDEO = 2;
    public static final int REWARDED_VIDEO = 128;

    /**
     * The reward of a finished rewarded video, as it would be set up in the ad service's dashboard.
     */
    public static final int REWARD_AMOUNT = 50;
    public static final String REWARD_NAME = "coins";

    private static int loadedTypes = 0;
    private static RewardedVideoCallbacks rewardedVideoCallbacks;
    private static InterstitialCallbacks interstitialCallbacks;
    private static SkippableVideoCallbacks skippableVideoCallbacks;

    public static void disableLocationPermissionCheck() {
        Log.d(LOG_TAG, "disableLocationPermissionCheck");
    }

    public static void setRewardedVideoCallbacks(RewardedVideoCallbacks callbacks) {
        rewardedVideoCallbacks = callbacks;
    }

    public static void setInterstitialCallbacks(InterstitialCallbacks callbacks) {
        interstitialCallbacks = callbacks;
    }

    public static void setSkippableVideoCallbacks(SkippableVideoCallbacks callbacks) {
        skippableVideoCallbacks = callbacks;
    }

    public static void confirm(int adTypes) {
        Log.d(LOG_TAG, String.format("confirm %d", adTypes));
    }

    public static void setLogLevel(com.appodeal.ads.utils.Log.LogLevel logLevel) {
        Log.d(LOG_TAG, "log level " + logLevel);
    }

    public static void initialize(Activity activity, String appKey, int adTypes) {
        Log.d(LOG_TAG, String.format("initialize %d", adTypes));
        load(adTypes);
    }

    public static void cache(Activity activity, int adTypes) {
        Log.d(LOG_TAG, String.format("cache %d", adTypes));
        load(adTypes);
    }

    private static void load(int adTypes) {
        int added = adTypes & ~loadedTypes;
        loadedTypes |= adTypes;
        if ((added & INTERSTITIAL) != 0 && interstitialCallbacks != null)
            interstitialCallbacks.onInterstitialLoaded(false);
        if ((added & SKIPPABLE_VIDEO) != 0 && skippableVideoCallbacks != null)
            skippableVideoCallbacks.onSkippableVideoLoaded();
        if ((added & REWARDED_VIDEO) != 0 && rewardedVideoCallbacks != null)
            rewardedVideoCallbacks.onRewardedVideoLoaded();
    }

    public static boolean isLoaded(int adType) {
        return (loadedTypes & adType) == adType;
    }

    public static boolean show(Activity activity, int adType) {
        Log.d(LOG_TAG, String.format("show %d", adType));
        if (adType == REWARDED_VIDEO && isLoaded(adType) && rewardedVideoCallbacks != null) {
            rewardedVideoCallbacks.onRewardedVideoShown();
            rewardedVideoCallbacks.onRewardedVideoFinished(REWARD_AMOUNT, REWARD_NAME);
            rewardedVideoCallbacks.onRewardedVideoClosed(true);
        } else if (adType == SKIPPABLE_VIDEO && isLoaded(adType) && skippableVideoCallbacks != null) {
            skippableVideoCallbacks.onSkippableVideoShown();
            skippableVideoCallbacks.onSkippableVideoFinished();
            skippableVideoCallbacks.onSkippableVideoClosed(true);
        } else if (adType == INTERSTITIAL && isLoaded(adType) && interstitialCallbacks != null) {
            interstitialCallbacks.onInterstitialShown();
            interstitialCallbacks.onInterstitialClosed();
        } else {
            return false;
        }
        return true;
    }
}
