/*
 * Builds the end-of-quiz screen from values that QuizActivity sets before adding it, and computes
 * the coins earned. The first time its view is created, it credits those coins, adds one to the ad
 * counter, and sends the result to the statistics server and to analytics. The paid flag, saved
 * with the other values in instance state, keeps a recreated view from doing any of that again.
 * Clicks on its two buttons go to the listener the activity supplies.
 */
package ru.dorrenia.heromania;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import ru.dorrenia.heromania.easter.EasterEggRetry;

public class QuizResultFragment extends Fragment {

	private static final String LOG_TAG = "QuizResultFragment";

	/**
	 * Milliseconds left until the finish, as computed by QuizActivity; zero or negative after a
	 * timeout.
	 */
	private long timeElapsed;
	private boolean win = false;
	private int correctAnswersCount;
	private int livesLeft;
	private boolean coinBooster = false;
	/**
	 * true once the result is paid, counted for ads and reported
	 */
	private boolean paid = false;
	/**
	 * Not saved in instance state; after recreation, QuizActivity sets it again in its onCreate.
	 */
	private View.OnClickListener resultClickListener;


	public static QuizResultFragment newInstance() {
		return new QuizResultFragment();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A result rebuilt by the system keeps what the setters gave and whether it was paid.
		if(savedInstanceState != null) {
			timeElapsed = savedInstanceState.getLong("timeElapsed");
			win = savedInstanceState.getBoolean("win");
			correctAnswersCount = savedInstanceState.getInt("correctAnswersCount");
			livesLeft = savedInstanceState.getInt("livesLeft");
			coinBooster = savedInstanceState.getBoolean("coinBooster");
			paid = savedInstanceState.getBoolean("paid");
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putLong("timeElapsed", timeElapsed);
		outState.putBoolean("win", win);
		outState.putInt("correctAnswersCount", correctAnswersCount);
		outState.putInt("livesLeft", livesLeft);
		outState.putBoolean("coinBooster", coinBooster);
		outState.putBoolean("paid", paid);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_quiz_result, container, false);

		TextView tv = rootView.findViewById(R.id.QRF_text);
		int earn = 0;
		String s = "";
		String title = "";
		Drawable backgroundDrawable;
		Drawable retryButtonDrawable;
		Drawable quitButtonDrawable;
		if(win){
			title = getString(R.string.win);
			backgroundDrawable = getResources().getDrawable(R.drawable.quiz_result_win);
			retryButtonDrawable = getResources().getDrawable(R.drawable.button_retry_win);
			quitButtonDrawable = getResources().getDrawable(R.drawable.button_quit_win);

		} else {
			title = getString(R.string.lose);
			backgroundDrawable = getResources().getDrawable(R.drawable.quiz_rezult_lose);
			retryButtonDrawable = getResources().getDrawable(R.drawable.button_retry_lose);
			quitButtonDrawable = getResources().getDrawable(R.drawable.button_quit_lose);
			}
		((ImageView) rootView.findViewById(R.id.QRF_background)).setImageDrawable(backgroundDrawable);
		((ImageButton) rootView.findViewById(R.id.QRF_quit)).setImageDrawable(quitButtonDrawable);
		((ImageButton) rootView.findViewById(R.id.QRF_retry)).setImageDrawable(retryButtonDrawable);
		EasterEggRetry easterEgg = new EasterEggRetry(rootView.findViewById(R.id.QRF_retry));
		easterEgg.setContext(getContext());

		// Each result adds one to the advertisement counter, once.
		if(!paid)
			AdsHelper.getInstance().addCounter(1);
		Log.d(LOG_TAG, "addCounter. now " + AdsHelper.getInstance().getCounter());

		QuizActivity.actionBar.setTitle(title);
		s += String.format("%s: %d\n", getString(R.string.result_correct), correctAnswersCount);
		earn += (correctAnswersCount * QuizActivity.PRICE_PER_ANSWER);
		// Worked win: 12345 ms left gives 12 s × 2 = 24. With 15 correct and 2 lives, that is 15 +
		// 24 + 10 = 49, and 98 with the coin boost.
		if (win && timeElapsed > 0) {
			// whole seconds left, then the bonus per second
			int tb = (int)((timeElapsed / 1000) * QuizActivity.PRICE_PER_SECOND);
			s += String.format("%s: %d\n", getString(R.string.result_time_bonus), tb);
			earn += tb;
		}
		if (win) {
			int lb = livesLeft * QuizActivity.PRICE_PER_LIFE;
			s += String.format("%s: %d\n", getString(R.string.result_life_bonus), lb);
			earn += lb;
		}
		if(!win){
			// On a loss only correct answers have been counted, and dividing by -2 truncates
			// toward zero: 5 earns a -2 penalty, leaving 3.
			int lp = earn/-2;
			s += String.format("%s: %d\n", getString(R.string.result_penalty), lp);
			earn+=lp;
		}
		// The boost doubles whatever total remains after the penalty, for example 3 becomes 6.
		if(isCoinBooster()){
			int cb = earn;
			s += String.format("%s: x2\n", getString(R.string.result_boost));
			earn += cb;
		}
		s += String.format("%s: %d", getString(R.string.result_total), earn);
		tv.setText(s);
		// Coins are added, and the result reported below, only the first time this view is created.
		if(!paid)
			Settings.getInstance().addCoins(earn);
		// Refreshed on every creation so the action bar shows the balance even when nothing was
		// added.
		QuizActivity.actionBar.updateCoins();

		rootView.findViewById(R.id.QRF_quit).setOnClickListener(resultClickListener);
		rootView.findViewById(R.id.QRF_retry).setOnClickListener(resultClickListener);

		if(paid)
			return rootView;
		// Set before reporting, so a view rebuilt after this point returns early above without
		// sending again.
		paid = true;
		// execute replaces the empty device id with the platform's ANDROID_ID and adds the
		// language before queueing the POST.
		QuizStatistics
				.newInstance()
				.setIsWin(win)
				.setCorrectCount(correctAnswersCount)
				.setDeviceId("")
				.setEarn(earn)
				.setIsCoinBoost(isCoinBooster())
				.setLivesCount(livesLeft)
				.setTimeElapsed(timeElapsed)
				.execute(getContext());

		// Wrapped so an analytics failure cannot stop the result view from being returned.
		try {
			Heromania application = (Heromania) getActivity().getApplication();
			Tracker tracker = application.getDefaultTracker();
			// Build and send an Event.
			tracker.send(new HitBuilders.EventBuilder()
					.setCategory("Action")
					.setValue(earn)
					.setAction("Earn")
					.build());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return rootView;
	}

	public boolean isCoinBooster() {
		return coinBooster;
	}

	/**
	 * These setters must be called before the view is created, because onCreateView reads the
	 * fields only once when it builds the text and earnings.
	 */
	public void setCoinBooster(boolean coinBooster) {
		this.coinBooster = coinBooster;
	}

	public void setWin(boolean win) {
		this.win = win;
	}

	public void setTimeElapsed(long timeElapsed) {
		this.timeElapsed = timeElapsed;
	}

	public void setCorrectAnswersCount(int correctAnswersCount) {
		this.correctAnswersCount = correctAnswersCount;
	}

	public void setLivesLeft(int livesLeft) {
		this.livesLeft = livesLeft;
	}

	public void setResultClickListener(View.OnClickListener resultClickListener) {
		this.resultClickListener = resultClickListener;
	}

}
