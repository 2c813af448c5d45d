/*
 * Runs a timed quiz screen: a start fragment for choosing boosts, a chain of game fragments (one
 * per question) and a result fragment, all swapped in one container and found again by tag.
 * Pressing start saves the boost counters, then prepareNewGame loads question ids, sets lives and
 * the finish time, and starts a Timer whose task shows the countdown in the action bar. Each
 * answer comes back through onAnswer, which either shows the next question or ends the game
 * through showResultFragment. Running out of time ends it through the timer task instead. The game
 * fields (lives, right answers, isWin, isGameOver) are shared by these paths and read when the
 * result is built.
 */
package ru.dorrenia.heromania;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import ru.dorrenia.heromania.dialogs.RogueActivity;
import ru.dorrenia.heromania.types.Question;

public class QuizActivity extends BaseActivity implements OnAnswerListener {

	private static final String LOG_TAG = "QuizActivity";

	/**
	 * Coin prices read by QuizResultFragment: one per correct answer, and on a win five per life
	 * left and two per whole second left.
	 */
	public static final int PRICE_PER_ANSWER = 1;
	public static final int PRICE_PER_LIFE = 5;
	public static final float PRICE_PER_SECOND = 2;

	private static final int MAX_QUESTIONS = 15;
	/**
	 * All durations are in milliseconds: a 60 s game, 10 s more with the time boost, and a
	 * countdown refresh every 100 ms.
	 */
	private static final long DEFAULT_GAME_DURATION = 60000;
	private static final long BOOST_TIME_DURATION = 10000;
	private static final long TIMER_PERIOD = 100;

	private int answerRightCount = 0;
	private int currentQuestionIndex = 0;
	/**
	 * prepareNewGame resets this to 3, or to 4 with the life boost, before each game.
	 */
	private int lifeCount = 3;
	private boolean isLifeBoost;

	private boolean isCoinBoost;
	// GUI
	private FragmentManager fm;
	private QuizStartFragment quizStartFragment;
	private QuizResultFragment quizResultFragment;
	/**
	 * Static so that fragments can reach it as QuizActivity.actionBar to set the title and refresh
	 * the coins.
	 */
	public static ActionBar actionBar;

	// DB
	private DBMainHelper dbMainHelper;
	// Questions
	private Question currentQuestion;
	private ArrayList<Integer> questionsId;
	/**
	 * time in millis when the game ends
	 */
	private long finishTime;
	/**
	 * game countdown timer
	 */
	private Timer timer;
	/**
	 * true if the player won the quiz
	 */
	private boolean isWin;

	/**
	 * blocks repeated clicks on the start button
	 */
	private boolean noClick = false;

	/**
	 * for calculating finishTime
	 */
	private Calendar calendar;

	/**
	 * is game over
	 */
	private boolean isGameOver = false;

	public static final String QUIZ_START_FRAGMENT_TAG = "QuizStartFragment";
	public static final String QUIZ_GAME_FRAGMENT_TAG = "QuizGameFragment";
	public static final String QUIZ_RESULT_FRAGMENT_TAG = "QuizResultFragment";
	/**
	 * Debug output of which fields are still null at this point of the lifecycle.
	 */
	private void log() {
		Log.d(LOG_TAG, "dbHelper is " + Utils.isNull(dbMainHelper));
		Log.d(LOG_TAG, "actionbar is " + Utils.isNull(actionBar));
		Log.d(LOG_TAG, "questionsId is " + Utils.isNull(questionsId));
		Log.d(LOG_TAG, "currentQuestion is " + Utils.isNull(currentQuestion));
		Log.d(LOG_TAG, "quizStartFragment is " + Utils.isNull(quizStartFragment));
		Log.d(LOG_TAG, "quizResultFragment is " + Utils.isNull(quizResultFragment));
	}

	/**
	 * Called when saveCounters reports SAVE_ROGUE. It clears both the pressed state and the
	 * counters of all three boosts, on the widgets and in Settings, so no boost carries over.
	 */
	public void catchRogue() {
		quizStartFragment.getCoinBoost().setPressed(false);
		quizStartFragment.getLifeBoost().setPressed(false);
		quizStartFragment.getTimeBoost().setPressed(false);
		quizStartFragment.getCoinBoost().setCounter(0);
		quizStartFragment.getLifeBoost().setCounter(0);
		quizStartFragment.getTimeBoost().setCounter(0);
		Settings.getInstance().setBoostTimeCount(0);
		Settings.getInstance().setBoostLifeCount(0);
		Settings.getInstance().setBoostCoinCount(0);
	}

	@Override
	protected void onStart(){
		super.onStart();
		Log.d(LOG_TAG, "onStart");
		log();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_quiz);
		Log.d(LOG_TAG, "onCreate");
		log();
		// cache advertisment
		AdsHelper.getInstance()
				.init(this)
				.cache();
		// interface actionbar
		actionBar = findViewById(R.id.actionbar);
		actionBar.setActivity(this);
		calendar = Calendar.getInstance();
		// interface fragment manager
		fm = getSupportFragmentManager();
		// remove a leftover game fragment
		Fragment f = fm.findFragmentByTag(QUIZ_GAME_FRAGMENT_TAG);
		if(f != null ) {
			fm.beginTransaction().remove(f).commitNow();
		}
		// A restored start fragment is replaced by the one that showStartFragment adds.
		f = fm.findFragmentByTag(QUIZ_START_FRAGMENT_TAG);
		if(f != null) {
			fm.beginTransaction().remove(f).commitNow();
		}
		List<Fragment> fragmentList = fm.getFragments();
		Log.d(LOG_TAG, "fragmentList " + Utils.isNull(fragmentList));
		// show start fragment
		showStartFragment();
		// A restored result stays shown over the start fragment and gets its buttons back.
		quizResultFragment = (QuizResultFragment) fm.findFragmentByTag(QUIZ_RESULT_FRAGMENT_TAG);
		if(quizResultFragment != null) {
			quizResultFragment.setResultClickListener(resultFragmentListener);
			fm.beginTransaction().hide(quizStartFragment).commit();
		}

		// noClick stays true after the first click, so repeat clicks are ignored until onAnswer,
		// onPause or onKeyDown clears it. On SAVE_OK, prepareNewGame must run before showQuestion,
		// which reads questionsId and lifeCount. Any other result starts nothing.
		quizStartFragment.setStartListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if(!noClick) {
					SoundHelper.getInstance(getApplicationContext()).play(SoundHelper.Sound.SOUND_BUTTON);
					noClick = true;
					Log.d(LOG_TAG, "start game");
					QuizStartFragment.SaveBoostsResult result = quizStartFragment.saveCounters();
					if(result == QuizStartFragment.SaveBoostsResult.SAVE_ROGUE) {
						catchRogue();
						Intent intent = new Intent(getApplicationContext(), RogueActivity.class);
						startActivity(intent);
					} else if(result == QuizStartFragment.SaveBoostsResult.SAVE_OK) {
						prepareNewGame();
						showQuestion();
					}
				}
			}
		});

		// The constructor can throw NameNotFoundException, which is only printed, and dbMainHelper
		// then stays null.
		try {
			dbMainHelper = new DBMainHelper(this);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		actionBar.updateCoins();
	}

	@Override
	protected void onResume(){
		super.onResume();
		// isGameOver is set by the timer task when time runs out while the screen is hidden, so
		// the result is shown on return.
		if(this.isGameOver){
			showResultFragment();
		}
		actionBar.updateCoins();
	}

	@Override
	protected void onPause(){
		super.onPause();
		// Clears the start guard so the start button works again after coming back, for example
		// from RogueActivity.
		noClick = false;
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
	}

	@Override
	protected void onDestroy(){
		super.onDestroy();
		// The game's timer must not outlive this screen.
		if(timer != null) {
			timer.cancel();
		}
	}

	/**
	 * Handles device keys. BACK during a game shows an advertisment and
	 * returns to the start fragment; otherwise the timer is cancelled and
	 * the default handling is used.
	 *
	 * @param keyCode
	 * @param event
	 * @return true if event was used
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		noClick = false;
		// A hidden start fragment means a game or result is on screen. BACK then waits for the ad
		// before returning to the start. super.onKeyDown is not called in that branch, so the
		// default back handling is skipped and false is returned.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if(this.quizStartFragment != null && !this.quizStartFragment.isVisible()) {
				// clicked back in quiz game fragment
				AdsHelper.getInstance()
						.setOnShownListener(new AdsHelper.OnAdvertismentShown() {
							@Override
							public void onShown() {
								Log.d(LOG_TAG, "onShown");
								// A result restored after recreation has no timer behind it.
								if(timer != null) {
									timer.cancel();
								}
								showStartFragment();
								MusicManager.start(getApplicationContext(), 0, true);
								Log.d(LOG_TAG, "cancel Timer.");
							}
						})
						.showAdvertisment(AdsHelper.AdvertismentMode.MODE_LEVEL);
			} else {
				MusicManager.continueMusic = true;
				try {
					// timer is null before the first game; the exception this throws is caught and
					// only logged.
					this.timer.cancel();
					Log.d(LOG_TAG, "cancel Timer Success");
				} catch (Exception ex) {
					Log.d(LOG_TAG, "error canceling timer");
				}
				handled = super.onKeyDown(keyCode, event);
			}
		} else {
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}

	/**
	 * Метод показывает стартовый фрагмент поверх остальных фрагментов
	 */
	private void showStartFragment() {
		// Creates and adds the start fragment once. After that, the two checks below bring it back
		// from whichever screen is visible (game or result), resetting the boosts and rereading
		// the counters.
		if(this.quizStartFragment == null) {
			this.quizStartFragment = QuizStartFragment.newInstance();
			fm.beginTransaction()
					.add(R.id.QA_frame_root, this.quizStartFragment, QUIZ_START_FRAGMENT_TAG)
					.commit();
		}
		Fragment f = fm.findFragmentByTag(QUIZ_GAME_FRAGMENT_TAG);
		if(f != null && f.isVisible()) {
			this.quizStartFragment.resetBoosters();
			this.quizStartFragment.readCounters();
			fm.beginTransaction()
					.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_left)
					.show(this.quizStartFragment)
					.remove(f)
					.commit();
		}

		if(this.quizResultFragment !=null && this.quizResultFragment.isVisible()) {
			MusicManager.start(this.getApplicationContext(), 0);
			this.quizStartFragment.resetBoosters();
			this.quizStartFragment.readCounters();
			fm.beginTransaction()
					.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_left)
					.show(this.quizStartFragment)
					.remove(this.quizResultFragment)
					.commit();
		}
		// The title is reset here because the countdown and the result both overwrite it.
		actionBar.setTitle(getString(R.string.quiz));
	}

	/**
	 * Prepares new quiz
	 */
	private void prepareNewGame() {
		// The index and answer count are reset together with the new ids, so
		// getCurrentQuestionFromDB starts at the first id.
		this.questionsId = dbMainHelper.generateQuizQuestionsId(MAX_QUESTIONS);
		this.currentQuestionIndex = 0;
		this.answerRightCount = 0;
		calendar = Calendar.getInstance();
		if(quizStartFragment.getLifeBoost().IsPressed()){
			this.isLifeBoost = true;
			this.lifeCount = 4;
		} else {
			this.lifeCount = 3;
            this.isLifeBoost = false;
        }
		// Boost states are read from the start fragment's widgets, so this must run before
		// showStartFragment resets them.
		this.isCoinBoost = quizStartFragment.getCoinBoost().IsPressed();
		long gameDuration = DEFAULT_GAME_DURATION;
		if(quizStartFragment.getTimeBoost().IsPressed()){
			gameDuration = DEFAULT_GAME_DURATION + BOOST_TIME_DURATION;
			SoundHelper.getInstance(getApplicationContext()).play(SoundHelper.Sound.SOUND_ADDTIME);
		}
		MusicManager.start(this, 1, true);
		if(gameDuration > DEFAULT_GAME_DURATION){
			MusicManager.seek(0);
		}else{
			MusicManager.seek(10000);
		}
		// With the time boost the finish is 70 seconds from now.
		this.finishTime = calendar.getTimeInMillis() + gameDuration;
		// A new Timer is made for each game; its task first runs at once, then every TIMER_PERIOD
		// ms, on the Timer's own thread.
		timer = new Timer();
		QuizTimerTask timerTask = new QuizTimerTask();
		Log.d(LOG_TAG, "new Timer.");
		timer.schedule(timerTask, 0, TIMER_PERIOD);
		// Analytics is wrapped so that a failure there cannot stop the game from starting.
		try {
			// Get tracker and send event
			Heromania application = (Heromania) getApplication();
			Tracker tracker = application.getDefaultTracker();
			tracker.send(new HitBuilders.EventBuilder()
					.setCategory("Action")
					.setAction("Quiz start")
					.build());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Loads the current question from DB
	 * @return current question
	 */
	private Question getCurrentQuestionFromDB() {
		// Stored in currentQuestion, because onAnswer compares the chosen index with its correct
		// index.
		this.currentQuestion = dbMainHelper.getQuizQuestion(this.questionsId.get(this.currentQuestionIndex));
		return this.currentQuestion;
	}

	private void showQuestion() {
		QuizGameFragment f = QuizGameFragment.newInstance(getCurrentQuestionFromDB(), lifeCount);
		f.setOnAnswerListener(this);
		f.setLifeBoost(this.isLifeBoost);
		// The first question hides the start fragment and adds the game fragment. Each later one
		// removes the previous game fragment and adds a new one under the same tag, so
		// findFragmentByTag always finds the current one.
		if(this.quizStartFragment.isVisible()) {
			fm.beginTransaction()
					.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_right)
					.hide(this.quizStartFragment)
					.add(R.id.QA_frame_root, f, QUIZ_GAME_FRAGMENT_TAG)
					.commit();
		} else {
			Fragment old = fm.findFragmentByTag(QUIZ_GAME_FRAGMENT_TAG);
			fm.beginTransaction()
					.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out)
					.remove(old)
					.add(R.id.QA_frame_root, f, QUIZ_GAME_FRAGMENT_TAG)
					.commit();
		}
	}

	@Override
	public void onAnswer(int index) {
		noClick = false;
		// The index is advanced first, so a check against the size asks whether another question
		// remains. With 15 ids, after the 15th answer the index is 15 and the game ends: a correct
		// answer wins.
		this.currentQuestionIndex++;
		if(index == this.currentQuestion.getCorrectIndex()
				&& this.currentQuestionIndex < this.questionsId.size()) {
			this.answerRightCount++;
			SoundHelper.getInstance(getApplicationContext()).play(SoundHelper.Sound.SOUND_QUIZ_CORRECT);
			showQuestion();
		} else if (index == this.currentQuestion.getCorrectIndex()) {
			SoundHelper.getInstance(getApplicationContext()).play(SoundHelper.Sound.SOUND_QUIZ_CORRECT);
			this.answerRightCount++;
			this.isWin = true;
			showResultFragment();
		} else if (this.currentQuestionIndex < this.questionsId.size()) {
			SoundHelper.getInstance(getApplicationContext()).play(SoundHelper.Sound.SOUND_QUIZ_WRONG);
			this.lifeCount--;
			if(lifeCount==0){
				this.isWin=false;
				showResultFragment();
			}else{
				showQuestion();
			}
		} else {
			SoundHelper.getInstance(getApplicationContext()).play(SoundHelper.Sound.SOUND_QUIZ_WRONG);
			this.lifeCount--;
			// A wrong last answer still wins if a life remains: with 2 lives it leaves 1, so isWin
			// is true.
			this.isWin = lifeCount != 0;
			showResultFragment();
		}
	}

	/**
	 * Shows result fragment
	 */
	private void showResultFragment() {
		MusicManager.pause();
		Log.d(LOG_TAG, "showResultFragment");
		Log.d(LOG_TAG, "cancel Timer.");
		// Stopping the countdown first keeps the timer task from reporting a timeout after the
		// game has ended.
		timer.cancel();
		// Committing a fragment while the activity is hidden is skipped. onResume shows the result
		// later, but only when the game ended by timeout, and once: the flag is cleared here.
		if(Heromania.isActivityVisible()) {
			isGameOver = false;
			quizResultFragment = QuizResultFragment.newInstance();
			quizResultFragment.setResultClickListener(resultFragmentListener);
			quizResultFragment.setWin(isWin);
			quizResultFragment.setCoinBooster(this.isCoinBoost);
			quizResultFragment.setCorrectAnswersCount(this.answerRightCount);
			quizResultFragment.setLivesLeft(this.lifeCount);
			calendar = Calendar.getInstance();
			if(isWin){
				SoundHelper.getInstance(getApplicationContext()).play(SoundHelper.Sound.SOUND_QUIZ_WIN);
			}else{
				SoundHelper.getInstance(getApplicationContext()).play(SoundHelper.Sound.SOUND_QUIZ_LOSE);
			}
			// This is the time left until the finish, not the time used. For example, finishing
			// 12345 ms early gives 12345, while after a timeout it is zero or negative, so the
			// result shows no time bonus.
			long elapsed = finishTime - calendar.getTimeInMillis();
			quizResultFragment.setTimeElapsed(elapsed);
			Fragment old = fm.findFragmentByTag(QUIZ_GAME_FRAGMENT_TAG);
			// With no game fragment under the tag (for example after recreation), the result is
			// only added.
			if (old == null) fm.beginTransaction().add(R.id.QA_frame_root, quizResultFragment, QUIZ_RESULT_FRAGMENT_TAG).commit();
			else fm.beginTransaction().remove(old).add(R.id.QA_frame_root, quizResultFragment, QUIZ_RESULT_FRAGMENT_TAG).commit();
		}
	}

	/**
	 * Click listener for result fragment buttons
	 */
	private View.OnClickListener resultFragmentListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// Music restarts before the ad for both buttons. Retry goes back to the start fragment
			// once the ad is shown; quit finishes the activity.
			MusicManager.start(getApplicationContext(), 0);
			if(view.getId() == R.id.QRF_retry) {
				// RETRY
				AdsHelper.getInstance()
						.setOnShownListener(new AdsHelper.OnAdvertismentShown() {
							@Override
							public void onShown() {
								Log.d(LOG_TAG, "onShown");
								showStartFragment();
							}
						})
						.showAdvertisment(AdsHelper.AdvertismentMode.MODE_LEVEL);
			} else if (view.getId() == R.id.QRF_quit) {
				AdsHelper.getInstance()
						.setOnShownListener(new AdsHelper.OnAdvertismentShown() {
							@Override
							public void onShown() {
								Log.d(LOG_TAG, "onShown");
								finish();
							}
						})
						.showAdvertisment(AdsHelper.AdvertismentMode.MODE_LEVEL);
			}
		}
	};

	/**
	 * Task for action Timer. Used in new Timer in method @prepareNewGame
	 */
	private class QuizTimerTask extends TimerTask {

		QuizTimerTask() {
			// Clears the game-over flag when each new game's task is made, so a timeout from an
			// earlier game does not show a result on resume.
			isGameOver = false;
		}

		@SuppressLint("DefaultLocale")
		@Override
		public void run() {
			calendar = Calendar.getInstance();
			long time = calendar.getTimeInMillis();

			// Example: 65432 ms left gives 65 s, then min 1 and sec 5, shown as "1:05". Integer
			// division truncates toward zero, so a small negative remainder still shows "0:00".
			long sec = (finishTime - time) / 1000;
			long min = (sec / 60);
			sec %= 60;
			actionBar.setTitle(String.format("%d:%02d", min, sec));
			// At the finish the task cancels itself and marks a loss. If the screen is hidden,
			// only isGameOver is set, and onResume shows the result.
			if (finishTime - time <= 0) {
				cancel();
				isWin = false;
				isGameOver = true;
				if (Heromania.isActivityVisible()){
					// Shown on the UI thread, unless the last answer or onResume showed it first.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (isGameOver) {
								showResultFragment();
							}
						}
					});
				}
			}
		}
	}


}
