/*
 * Paces full-screen ads from the Appodeal SDK and decides when to show a rate-us prompt. A single
 * shared instance runs a one-second timer. The timer opens a time window for ads and, after enough
 * total run time, allows the rate-us prompt. Callers add completed levels with addCounter; enough
 * of them opens a level window. showAdvertisment picks a weighted random ad type among those
 * loaded, and the SDK's shown callbacks reset both windows. The onShown listener lets callers
 * continue either way. init(activity) must run before cache or any show, because those calls use
 * the stored activity.
 */
package ru.dorrenia.heromania;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.util.Log;

import com.appodeal.ads.Appodeal;
import com.appodeal.ads.InterstitialCallbacks;
import com.appodeal.ads.RewardedVideoCallbacks;
import com.appodeal.ads.SkippableVideoCallbacks;

import java.util.ArrayList;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import ru.dorrenia.heromania.dialogs.RateUsActivity;

public class AdsHelper implements RewardedVideoCallbacks, InterstitialCallbacks, SkippableVideoCallbacks {

    private static AdsHelper instance;

    private static final String LOG_TAG = "AdsHelper";

    private static final long ADVERTISMENT_MIN_PERIOD = 180; //in seconds
    private static final long RATEUS_MIN_PERIOD = 420; //in seconds
    private static final int ADVERTISMENT_MIN_LEVELS = 3;

    /**
     * Parallel to ADV_TYPES_WEIGHT: the entry at each index is paired with the weight at the same
     * index.
     */
    private static int ADV_TYPES[] = new int[]{
            Appodeal.REWARDED_VIDEO,
            Appodeal.SKIPPABLE_VIDEO,
            Appodeal.INTERSTITIAL
    };
    /**
     * Each weight is how many times the matching type is put into the draw list. If all three
     * types are loaded, the list has 10 entries: the rewarded video has 2/10, the skippable video
     * 3/10 and the interstitial 5/10. If only the rewarded video and the interstitial are loaded,
     * the split is 2/7 and 5/7.
     */
    private static int ADV_TYPES_WEIGHT[] = new int[]{
            2,
            3,
            5
    };
    public enum AdvertismentMode {MODE_TIME, MODE_LEVEL}

    private static final int SECOND = 1000;
    private Timer timer;
    private TimerTask timerTask;
    private volatile boolean isFreezed = false;
    private volatile boolean canShowForTime = false;
    private boolean canShowForLevel = false;
    private boolean isRateUsActivityShown = false;
    private volatile boolean canShowRateUs = false;

    private int counter = 0;
    private long timeSeconds = 0;
    private long absoluteSeconds = 0; //время отсчитывается с самого начала, не обнуляется
    private Activity activity;
    public interface OnAdvertismentShown {
        void onShown();
    }

    private OnAdvertismentShown onShownListener;

    public interface OnRewardVideoShown {
        void onReward(int amount, String name);
    }
    private OnRewardVideoShown onRewardListener;

    public AdsHelper setOnRewardListener(OnRewardVideoShown onRewardListener) {
        this.onRewardListener = onRewardListener;
        return this;
    }

    /**
     * The first call also creates the instance and starts the timer. The timer fires first after
     * one second and then every second for the life of the process.
     */
    public static AdsHelper getInstance() {
        if (instance == null) {
            Log.d(LOG_TAG, "getInstance");
            instance = new AdsHelper();

            instance.timerTask = new TimerTask() {
                @Override
                public void run() {
                    // Ticks on the timer's thread; resets from the main thread take the same lock.
                    synchronized (instance) {
                        if(!instance.isFreezed) instance.timeSeconds++;
                        instance.absoluteSeconds++;
                        // The check uses >= 179, so the time window opens on the 179th unfrozen
                        // tick, about three minutes in. The counter then restarts at zero, but the
                        // window stays open until resetModes or resetTimer clears it.
                        if(instance.timeSeconds >= ADVERTISMENT_MIN_PERIOD - 1) {
                            instance.canShowForTime = true;
                            instance.timeSeconds = 0;
                        }
                        // This is rechecked each tick once 419 total seconds have passed. While
                        // the setting is false the flag stays false, so a later change of the
                        // setting is picked up.
                        if(!instance.canShowRateUs && instance.absoluteSeconds >= RATEUS_MIN_PERIOD - 1){
                            instance.canShowRateUs = Settings.getInstance().getShowRateUsActivity();
                        }
                    }
                }
            };
            instance.timer = new Timer();
            instance.timer.schedule(instance.timerTask, SECOND, SECOND);
        }

        return instance;
    }

    private AdsHelper() {
        // Do nothing
    }

    private void updateShowInfo() {
        Log.d(LOG_TAG, "updateShowInfo");
        if (counter >= ADVERTISMENT_MIN_LEVELS) canShowForLevel = true;
    }

    /**
     * Returns true only if the SDK accepted the show request. In every other case onShown is
     * called here right away. When the show succeeds, onShown is left to the SDK's shown callback.
     */
    private boolean showRandomAdvertisment() {
        boolean result = false;
        if(!Settings.getInstance().getAdvertismentOn()) {
            Log.d(LOG_TAG, "Реклама выключена.");
            if(onShownListener != null)
                onShownListener.onShown();
        } else {
            ArrayList<Integer> adv = new ArrayList<>();
            for(int i = 0; i < ADV_TYPES.length; i++) {
                if(Appodeal.isLoaded(ADV_TYPES[i]))
                    for(int j = 0; j < ADV_TYPES_WEIGHT[i]; j++)
                        adv.add(ADV_TYPES[i]);
            }

            int index = 0;
            if(adv.size() == 0) {
                Log.d(LOG_TAG, "nothing to show!");
                if(onShownListener != null)
                    onShownListener.onShown();
            } else {
                Random randomGenerator = new Random();
                index = randomGenerator.nextInt(adv.size());
                int advType = adv.get(index);
                MusicManager.continueMusic = false;
                if(Appodeal.show(activity, advType)) {
                    result = true;
                } else {
                    if (onShownListener != null)
                        onShownListener.onShown();
                }
            }

        }

        return result;
    }

    public boolean showAdvertisment(AdvertismentMode mode) {
        boolean result = false;
        Log.d(LOG_TAG, String.format("showAdvertisment in mode (%s)", mode.toString()));

        // Runs before the mode check, so a counter that has reached 3 since the last call opens
        // the level window right now.
        updateShowInfo();

        // Each mode is gated only by its own window. For example, MODE_LEVEL ignores an open time
        // window.
        if(mode == AdvertismentMode.MODE_TIME && canShowForTime) {
            result = showRandomAdvertisment();
        } else if(mode == AdvertismentMode.MODE_LEVEL && canShowForLevel) {
            result = showRandomAdvertisment();
        } else {
            Log.d(LOG_TAG, "it's no time to show!");
            if (onShownListener != null) onShownListener.onShown();
        }

        return result;
    }

    public AdsHelper setOnShownListener(OnAdvertismentShown onShownListener) {
        this.onShownListener = onShownListener;
        return this;
    }

    public AdsHelper cache() {
        Log.d(LOG_TAG, "cache");
        Appodeal.cache(activity, 131);
        return this;
    }

    public AdsHelper init(Activity activity) {
        Log.d(LOG_TAG, "init");
        this.activity = activity;
        Appodeal.disableLocationPermissionCheck();
        Appodeal.setRewardedVideoCallbacks(this);
        Appodeal.setInterstitialCallbacks(this);
        Appodeal.setSkippableVideoCallbacks(this);
        Appodeal.confirm(131);
        Appodeal.setLogLevel(com.appodeal.ads.utils.Log.LogLevel.debug);
        String appKey = "YOUR_APPODEAL_APP_KEY";
        Appodeal.initialize(activity, appKey, 131);
        return this;
    }

    /**
     * Synchronized on the instance, so it cannot interleave with the timer tick, which locks the
     * same object. Both windows close and the time count starts again.
     */
    private synchronized AdsHelper resetModes() {
        counter = 0;
        canShowForLevel = false;
        canShowForTime = false;
        timeSeconds = 0;
        return this;
    }

    /**
     * Only the ad-window count stops; absoluteSeconds keeps running, so the rate-us delay is not
     * extended by freezing.
     */
    public AdsHelper freezeTimer() {
        isFreezed = true;
        return this;
    }

    public AdsHelper unfreezeTimer() {
        isFreezed = false;
        return this;
    }

    private synchronized AdsHelper resetTimer() {
        timeSeconds = 0;
        canShowForTime = false;
        return this;
    }

    private Context mContext;
    /**
     * The starting context is kept so that onRateUsActivityResult can open the store page from it.
     */
    public void showRateUs(Activity context) {
        if(canShowRateUs && !isRateUsActivityShown) {
            mContext = context;
            final Intent intent = new Intent(context, RateUsActivity.class);
            context.startActivityForResult(intent, RateUsActivity.REQUEST);
        }
    }

    public void showRateUs(Fragment context) {
        if(canShowRateUs && !isRateUsActivityShown) {
            mContext = context.getContext();
            final Intent intent = new Intent(context.getContext(), RateUsActivity.class);
            context.startActivityForResult(intent, RateUsActivity.REQUEST);
        }
    }

    /**
     * The prompt is marked as shown for the rest of the process before the request code is
     * checked. Because of this, showRateUs does nothing after the first result arrives.
     */
    public void onRateUsActivityResult(int requestCode, int resultCode, Intent data) {
        isRateUsActivityShown = true;
        if(requestCode == RateUsActivity.REQUEST) {
            // Yes turns the prompt off and opens the store page; no only turns it off; other
            // results leave the setting as is.
            if(resultCode == RateUsActivity.RESULT_YES) {
                Settings.getInstance().setShowRateUsActivity(false);

                // The store link uses the package name of the activity passed to init.
                Intent i = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("market://details?id=" + activity.getPackageName()));
                mContext.startActivity(i);
            } else if(resultCode == RateUsActivity.RESULT_NO){
                Settings.getInstance().setShowRateUsActivity(false);
            }
        }
    }


    @Override
    public void onRewardedVideoLoaded() {
        Log.d(LOG_TAG, "onRewardedVideoLoaded");
    }

    @Override
    public void onRewardedVideoFailedToLoad() {
        Log.d(LOG_TAG, "onRewardedVideoFailedToLoad");
    }

    /**
     * The same three steps appear in each shown callback: notify the listener, then close both
     * windows and reset the counters.
     */
    @Override
    public void onRewardedVideoShown() {
        Log.d(LOG_TAG, "onRewardedVideoShown");
        if(onShownListener != null) onShownListener.onShown();
        resetModes();
    }

    @Override
    public void onRewardedVideoFinished(int amount, String name) {
        Log.d(LOG_TAG, String.format("rewarded %d (%s)", amount, name));
        if(onRewardListener != null) onRewardListener.onReward(amount, name);
    }

    @Override
    public void onRewardedVideoClosed(boolean finished) {
        Log.d(LOG_TAG, "onRewardedVideoClosed");
    }

    @Override
    public void onInterstitialLoaded(boolean b) {
        Log.d(LOG_TAG, "onInterstitialLoaded");
    }

    @Override
    public void onInterstitialFailedToLoad() {
        Log.d(LOG_TAG, "onInterstitialFailedToLoad");
    }

    @Override
    public void onInterstitialShown() {
        Log.d(LOG_TAG, "onInterstitialShown");
        if(onShownListener != null) onShownListener.onShown();
        resetModes();
    }

    @Override
    public void onInterstitialClicked() {
        Log.d(LOG_TAG, "onInterstitialClicked");
    }

    @Override
    public void onInterstitialClosed() {
        Log.d(LOG_TAG, "onInterstitialClosed");
    }

    @Override
    public void onSkippableVideoLoaded() {
        Log.d(LOG_TAG, "onSkippableVideoLoaded");
    }

    @Override
    public void onSkippableVideoFailedToLoad() {
        Log.d(LOG_TAG, "onSkippableVideoFailedToLoad");
    }

    @Override
    public void onSkippableVideoShown() {
        Log.d(LOG_TAG, "onSkippableVideoShown");
        if(onShownListener != null) onShownListener.onShown();
        resetModes();
    }

    @Override
    public void onSkippableVideoFinished() {
        Log.d(LOG_TAG, "onSkippableVideoFinished");
    }

    @Override
    public void onSkippableVideoClosed(boolean finished) {
        Log.d(LOG_TAG, "onSkippableVideoClosed");
    }

    /**
     * The count adds up across calls until resetModes clears it. For example, three calls to
     * addCounter(1) reach 3, and the next showAdvertisment opens the level window.
     */
    public void addCounter(int i) {
        counter += i;
    }

    public int getCounter() {
        return counter;
    }

    /**
     * If no rewarded video is loaded, nothing is shown and no callback fires, so callers should
     * check isRewardVideoAvailable first.
     */
    public void showRewardVideo() {
        if(Appodeal.isLoaded(Appodeal.REWARDED_VIDEO))
            Appodeal.show(activity, Appodeal.REWARDED_VIDEO);
    }

    public boolean isRewardVideoAvailable() {
        boolean result = Appodeal.isLoaded(Appodeal.REWARDED_VIDEO);
        Log.d(LOG_TAG, String.format("isRewardVideoAvailable: %b", result));
        return result;
    }
}
