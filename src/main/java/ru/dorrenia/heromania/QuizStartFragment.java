package ru.dorrenia.heromania;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Quiz start screen: the coin, life and time boosts with their counts from Settings and the start
 * button. The start listener may be set before the view exists; it is attached in onCreateView.
 */
public class QuizStartFragment extends Fragment {

    private static final String LOG_TAG = "QuizStartFragment";

    public enum SaveBoostsResult {SAVE_OK, SAVE_ROGUE}

    private BoostView coinBoost;
    private BoostView lifeBoost;
    private BoostView timeBoost;
    private View startButton;
    private View.OnClickListener startListener;

    public static QuizStartFragment newInstance() {
        return new QuizStartFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(LOG_TAG, "onCreateView");
        View rootView = inflater.inflate(R.layout.fragment_quiz_start, container, false);
        coinBoost = rootView.findViewById(R.id.QSF_boost_coin);
        lifeBoost = rootView.findViewById(R.id.QSF_boost_life);
        timeBoost = rootView.findViewById(R.id.QSF_boost_time);
        startButton = rootView.findViewById(R.id.QSF_start);
        startButton.setOnClickListener(startListener);
        readCounters();
        return rootView;
    }

    public void setStartListener(View.OnClickListener listener) {
        this.startListener = listener;
        if (startButton != null) {
            startButton.setOnClickListener(listener);
        }
    }

    public BoostView getCoinBoost() {
        return coinBoost;
    }

    public BoostView getLifeBoost() {
        return lifeBoost;
    }

    public BoostView getTimeBoost() {
        return timeBoost;
    }

    /**
     * Shows the boost counts stored in Settings.
     */
    public void readCounters() {
        Settings settings = Settings.getInstance();
        coinBoost.setCounter(settings.getBoostCoinCount());
        lifeBoost.setCounter(settings.getBoostLifeCount());
        timeBoost.setCounter(settings.getBoostTimeCount());
    }

    /**
     * Unselects all boosts.
     */
    public void resetBoosters() {
        coinBoost.setPressed(false);
        lifeBoost.setPressed(false);
        timeBoost.setPressed(false);
    }

    /**
     * Takes one of each selected boost from Settings. Nothing is taken when a selected boost has
     * none left in Settings, which means the shown count does not add up.
     *
     * @return SAVE_OK, or SAVE_ROGUE when a selected boost has none left
     */
    public SaveBoostsResult saveCounters() {
        Settings settings = Settings.getInstance();
        int coinCount = settings.getBoostCoinCount();
        int lifeCount = settings.getBoostLifeCount();
        int timeCount = settings.getBoostTimeCount();
        if ((coinBoost.IsPressed() && coinCount < 1)
                || (lifeBoost.IsPressed() && lifeCount < 1)
                || (timeBoost.IsPressed() && timeCount < 1)) {
            Log.d(LOG_TAG, "saveCounters: rogue");
            return SaveBoostsResult.SAVE_ROGUE;
        }
        if (coinBoost.IsPressed()) {
            settings.setBoostCoinCount(--coinCount);
            coinBoost.setCounter(coinCount);
        }
        if (lifeBoost.IsPressed()) {
            settings.setBoostLifeCount(--lifeCount);
            lifeBoost.setCounter(lifeCount);
        }
        if (timeBoost.IsPressed()) {
            settings.setBoostTimeCount(--timeCount);
            timeBoost.setCounter(timeCount);
        }
        return SaveBoostsResult.SAVE_OK;
    }
}
