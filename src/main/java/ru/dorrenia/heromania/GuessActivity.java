/*
 * Runs the "guess the hero" game, where a level list (BlockFragment) and a pager of levels
 * (ViewPagerFragment) share one frame and are swapped by hide and show. onCreate loads the parts
 * from DBMainHelper into static fields that other code reads, adds the list, and builds
 * onLevelSelected, the listener for hero clicks. A click opens or reuses a pager for the hero's
 * part and records that part in currentPartIndex. Back, or a requested return in onResume, shows
 * the list again. Progress of the open part is saved on pause and on back, and a part whose heroes
 * are all completed unlocks the next one.
 */
package ru.dorrenia.heromania;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import ru.dorrenia.heromania.types.Hero;
import ru.dorrenia.heromania.types.PartHero;

public class GuessActivity extends BaseActivity implements ViewPager.OnPageChangeListener
{
	/**
	 * These static fields are set again by each onCreate, so they always refer to the latest
	 * GuessActivity and the parts it loaded.
	 */
	public static BlockFragment blockFragment;
	public static ActionBar actionBar;
	/**
	 * Indexed by currentPartIndex and by the part argument of checkCompleted.
	 */
	public static ArrayList<PartHero> parts; // load from data base
	public static DBMainHelper dbMainHelper;
	public static FragmentManager fm;
	public static final String VIEW_PAGER_TAG = "viewPager";
	public static View.OnClickListener onLevelSelected;
	/**
	 * -1 means no part has been opened yet; the first hero click sets it through
	 * findPartIndexByHero.
	 */
	private int currentPartIndex = -1;
	public final static int SCROLL_TIMEOUT = 600;
	/**
	 * Set through setNeedGoToBlockFragment and consumed once by the next onResume.
	 */
	private boolean needGoToBlockFragment = false;
	/**
	 * While tracking is on, every scroll or page selection sets isPageChanged.
	 */
	private static boolean isPageTracking;
	private static boolean isPageChanged;
	
	public static boolean isPageTracking()
	{
		return isPageTracking;
	}
	
	public static void setIsPageTracking(boolean isPageTracking)
	{
		GuessActivity.isPageTracking = isPageTracking;
		// Each change of tracking clears the flag, so isPageChanged reports only pager moves made
		// after this call.
		setIsPageChanged(false);
	}
	
	public static boolean isPageChanged()
	{
		return isPageChanged;	
	}
	
	public static void setIsPageChanged(boolean isPageChanged)
	{
		GuessActivity.isPageChanged = isPageChanged;
	}
	
	private static final String LOG_TAG = "GuessActivity";
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		Log.d(LOG_TAG, "onCreate");
		setContentView(R.layout.activity_game);
		log();
		String language = Settings.getInstance().getLanguage();
		Log.d(LOG_TAG, String.format("lang: %s", language));
		try	{ dbMainHelper = new DBMainHelper(this); } catch (PackageManager.NameNotFoundException e) { e.printStackTrace(); }
		AdsHelper.getInstance().init(this).cache().unfreezeTimer(); 
		parts = dbMainHelper.loadGuessLevels();
		actionBar = findViewById(R.id.actionbar);
		actionBar.setActivity(this);
		blockFragment = BlockFragment.newInstance(parts);
		fm = getSupportFragmentManager();
		// A pager restored from an earlier instance is removed at once with commitNow, so later
		// lookups by VIEW_PAGER_TAG find only pagers this instance adds.
		Fragment f = fm.findFragmentByTag(VIEW_PAGER_TAG);
		if (f != null)
			fm.beginTransaction().remove(f).commitNow();
		// A restored list is removed the same way, so that only the new one is shown.
		f = fm.findFragmentByTag("block");
		if (f != null)
			fm.beginTransaction().remove(f).commitNow();
		List<Fragment> fragmentList = fm.getFragments();
		Log.d(LOG_TAG, "fragmentList " + Utils.isNull(fragmentList));
		// The tag "block" is the one looked up above when the activity is recreated.
		fm.beginTransaction().add(R.id.GA_frame_root, blockFragment, "block").commit();
		actionBar.setTitle(getResources().getString(R.string.level_choice));
		actionBar.updateCoins();
		// The clicked View's tag must hold a Hero. A hero from the part already open reuses the
		// pager; any other part gets a new pager.
		onLevelSelected = new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				SoundHelper.getInstance(getApplicationContext()).play(SoundHelper.Sound.SOUND_BUTTON);
				Hero hero = (Hero) v.getTag();
				Log.d(LOG_TAG, String.format("hero %s clicked", hero.getAnswer()));
				// For example, with currentPartIndex 1 and parts.get(1).getId() equal to
				// hero.getPartId(), the existing pager is reused.
				if (currentPartIndex != -1 && parts.get(currentPartIndex).getId() == hero.getPartId())
				{
					  Fragment frag = getSupportFragmentManager().findFragmentByTag(VIEW_PAGER_TAG);
						ViewPagerFragment viewPagerFragment = null;
						// The pager can be missing even for the open part, so a new one is built
						// for that part at the hero's index.
						if (frag == null)
						{
							viewPagerFragment = ViewPagerFragment.newInstance(hero.getIndex());
							viewPagerFragment.setOnPageChangeListener(GuessActivity.this);
							viewPagerFragment.setPart(parts.get(currentPartIndex));
							getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_left).hide(blockFragment)
									.add(R.id.GA_frame_root, viewPagerFragment, VIEW_PAGER_TAG).commit();
						}
						else
						{
							viewPagerFragment = (ViewPagerFragment) frag;
							// If the pager's ViewPager is not there yet, nothing happens and the
							// list stays on screen.
							if (viewPagerFragment.getViewPager() != null)
							{
								viewPagerFragment.setHeroIndex(hero.getIndex());
								viewPagerFragment.getViewPager().setCurrentItem(hero.getIndex());
								// FragmentPagerAdapter tags its pages "android:switcher:<pager
								// id>:<item id>", and LevelPagerAdapter's item id is the position,
								// so the hero index finds the page.
								LevelFragment childFragment = (LevelFragment) frag.getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.view_pager + ":" + hero.getIndex());
								// A page the pager has not created yet is told when it is selected.
								if (childFragment != null)
									childFragment.onShow();
								getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_left).hide(blockFragment)
										.show(viewPagerFragment).commit();
							}
						}
				}
				else
				{
					// findPartIndexByHero falls back to part 0 when no part holds this hero.
					currentPartIndex = findPartIndexByHero(hero);
					Fragment frag = getSupportFragmentManager().findFragmentByTag(VIEW_PAGER_TAG);
					// The old pager is removed synchronously before the new one is added under the
					// same tag, so only one fragment ever holds VIEW_PAGER_TAG.
					if (frag != null)
						getSupportFragmentManager().beginTransaction().remove(frag).commitNow();
					frag = ViewPagerFragment.newInstance(hero.getIndex());
					((ViewPagerFragment) frag).setOnPageChangeListener(GuessActivity.this);
					((ViewPagerFragment) frag).setPart(parts.get(currentPartIndex));
					getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_left).hide(blockFragment)
								.add(R.id.GA_frame_root, frag, VIEW_PAGER_TAG).commit();
					// The title is 1-based: hero index 0 shows level 1. Only this branch sets it.
					actionBar.setLevelNumberTitle(hero.getIndex() + 1);
				}
			}
		};
	}
	
	/**
	 * A hero's index is its position inside its part, so each part is checked only at that
	 * position, and the first part whose hero there has the same id wins. Example: hero index 3,
	 * id 42; part 0 has 2 heroes and is skipped, part 1 has id 42 at position 3, so the result is
	 * 1. Returns 0 when nothing matches. parts must already be loaded.
	 */
	public static int findPartIndexByHero(Hero hero)
	{
		int heroIndex = hero.getIndex();
		for (int partIndex = 0; partIndex < parts.size(); partIndex++)
		{
			PartHero part = parts.get(partIndex);
			if (heroIndex < part.getHeroes().size())
			{
				Hero hr = part.getHeroes().get(heroIndex);
				if (hr.getId() == hero.getId())
				{
					return partIndex;
				}
			}
		}
		return 0;
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		log();
		actionBar.updateCoins();
		// Returns to the list only when a caller has asked for it, once: the flag is reset here.
		if (needGoToBlockFragment)
		{
			needGoToBlockFragment = false;
			final Fragment frag = fm.findFragmentByTag(VIEW_PAGER_TAG);
			FragmentTransaction transaction = fm.beginTransaction();
			{
				transaction.hide(frag).show(blockFragment).commit();
				actionBar.setTitle(getResources().getString(R.string.level_choice));
				// Completion is checked only once a part has been opened.
				if (currentPartIndex != -1)
					checkCompleted(currentPartIndex);
			}
		}
	}
	@Override
	protected void onPause()
	{
		super.onPause();
		// The list is hidden only while a pager is shown, so only then is the open part saved.
		if (blockFragment.isHidden())
		{
			if (currentPartIndex != -1)
			{
				dbMainHelper.saveGuessLevels(parts.get(currentPartIndex));
				Log.d(LOG_TAG, "onPause save part " + currentPartIndex);
			}
		}
		Log.d(LOG_TAG, "save money!:)");
		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
	}
	
	@Override
	protected void onStop()
	{
		super.onStop();
		// The ad timer is unfrozen only in onCreate.
		AdsHelper.getInstance().freezeTimer();
	}
	
	private void log()
	{
		Log.d(LOG_TAG, "parts is " + Utils.isNull(parts));
		Log.d(LOG_TAG, "dbhelper is " + Utils.isNull(dbMainHelper));
		Log.d(LOG_TAG, "actionbar is " + Utils.isNull(actionBar));
		Log.d(LOG_TAG, "blockFragment is " + Utils.isNull(blockFragment));
	}
	
	@Override
	protected void onStart()
	{
		super.onStart();
		Log.d(LOG_TAG, "onStart");
		log();
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
	{
		if (isPageTracking)
			setIsPageChanged(true);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		AdsHelper.getInstance().onRateUsActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if (event.isPrintingKey())
		{
			char pressedKey = (char)event.getUnicodeChar();
			Log.d(LOG_TAG, String.format("user write %c", pressedKey));
		}
		// Back while the pager is shown returns to the list and consumes the key. The list is
		// hidden only by the hero-click listener, which sets currentPartIndex first, so the index
		// used here is valid.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (blockFragment != null) && (blockFragment.isHidden()))
		{
			dbMainHelper.saveGuessLevels(parts.get(currentPartIndex));
			// Back to the list fulfils a pending request to return to it.
			needGoToBlockFragment = false;
			final Fragment frag = fm.findFragmentByTag(VIEW_PAGER_TAG);
			FragmentTransaction transaction = fm.beginTransaction();
			{
				transaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_right).hide(frag).show(blockFragment).commit();
				actionBar.setTitle(getResources().getString(R.string.level_choice));
				// May unlock the next part if this visit completed every hero.
				checkCompleted(currentPartIndex);
				// Show rate us dialog
				AdsHelper.getInstance().showRateUs(this);
					// Show advertisement
				AdsHelper.getInstance().showAdvertisment(AdsHelper.AdvertismentMode.MODE_TIME);
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onPageSelected(int position)
	{
		if (isPageTracking())
			setIsPageChanged(true);
		Log.d(LOG_TAG, "onPageSelected: " + position);
		// Only the pager calls this listener, so the pager fragment is found under VIEW_PAGER_TAG.
		ViewPagerFragment vp = (ViewPagerFragment) getSupportFragmentManager().findFragmentByTag(VIEW_PAGER_TAG);
		LevelFragment lf = (LevelFragment) vp.getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.view_pager + ":" + position);
		if (lf != null)
			lf.onShow();
	}

	@Override
	public void onPageScrollStateChanged(int state)
	{
	}

	/**
	 * Unlocks the part after the given one when every hero of the given part is completed; a part
	 * with no heroes counts as completed. Example: with 4 parts and all heroes of part 2
	 * completed, part 3 is unlocked through blockFragment if it is not yet available. The last
	 * part unlocks nothing.
	 */
	public static void checkCompleted(int part)
	{
		boolean isCompleted = true;
		PartHero ph = parts.get(part);
		for (int i = 0; i < ph.getHeroes().size(); i++)
		{
			if (!ph.getHeroes().get(i).isCompleted())
			{
				isCompleted = false;
				break;
			}
		}
		if (isCompleted)
		{
			part++;
			if (part < parts.size()) 
			{
				if (!parts.get(part).isAvailable())
					blockFragment.unlockPart(part);
			}
		}
	}
	
	/**
	 * The request is carried out and cleared by the next onResume, or cleared by Back.
	 */
	public void setNeedGoToBlockFragment(boolean needGoToBlockFragment)
	{
		this.needGoToBlockFragment = needGoToBlockFragment;
	}
}
