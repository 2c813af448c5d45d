/*
 * Main menu: it loads Settings, checks the app signature, and wires three buttons. Each button
 * plays a click sound, sets MusicManager.continueMusic and opens the settings, guess or quiz
 * screen with its own slide animation. onResume recreates the screen after a language change, and
 * onDestroy releases music and sounds.
 */
package ru.dorrenia.heromania;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import ru.dorrenia.heromania.dialogs.SignatureInvalidActivity;

public class MainActivity extends BaseActivity
{
	private static final String LOG_TAG = "MainActivity";
	
	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		Log.d(LOG_TAG, "config changed");
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		if (Settings.getInstance().isLanguageChanged())
		{
			// The flag is cleared before recreate, so the recreated activity's onResume does not
			// recreate again.
			Settings.getInstance().setLanguageChanged(false);
			recreate();
		}
	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		Log.d(LOG_TAG, "onDestroy");
		MusicManager.release();
		SoundHelper.getInstance(getApplicationContext()).release();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Settings is given the application context here, before any other use in this activity,
		// onResume included.
		Settings.getInstance(getApplicationContext());
		setContentView(R.layout.activity_main);
		// When the check fails, SignatureInvalidActivity is started, and onCreate still goes on to
		// set up the buttons.
		if (!RogueUtils.isSignatureValid(getApplicationContext())) {
			Intent showIntruder = new Intent(this, SignatureInvalidActivity.class);
		    startActivity(showIntruder);
		}
		findViewById(R.id.buttonSettings).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				SoundHelper.getInstance(getApplicationContext()).play(SoundHelper.Sound.SOUND_BUTTON);
				Intent i = new Intent(getApplicationContext(), SettingsActivity.class);
				// The flag is set before each start of another screen.
				MusicManager.continueMusic = true;
				startActivity(i);
				overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
			}
		});
		findViewById(R.id.buttonGame).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				SoundHelper.getInstance(getApplicationContext()).play(SoundHelper.Sound.SOUND_BUTTON);
				Intent i = new Intent(getApplicationContext(), GuessActivity.class);
				MusicManager.continueMusic = true;
				startActivity(i);
				overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
			}
		});
		findViewById(R.id.buttonQuiz).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				SoundHelper.getInstance(getApplicationContext()).play(SoundHelper.Sound.SOUND_BUTTON);
				Intent i = new Intent(getApplicationContext(), QuizActivity.class);
				MusicManager.continueMusic = true;
				startActivity(i);
				overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
			}
		});
		AdsHelper.getInstance().init(this);
	}
}
