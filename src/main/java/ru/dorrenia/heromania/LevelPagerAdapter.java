/*
 * Feeds a ViewPager one LevelFragment per hero of a single part, so the page count is that part's
 * hero count.
 */
package ru.dorrenia.heromania;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import ru.dorrenia.heromania.types.PartHero;

public class LevelPagerAdapter extends FragmentPagerAdapter
{
	private PartHero part;
	
	public LevelPagerAdapter(FragmentManager fm, PartHero part)
	{
		super(fm);
		setPart(part);
	}
	
	@Override
	public long getItemId(int position)
	{
		// Ids equal positions, which makes the page tags that GuessActivity builds from a hero
		// index match.
		return position;
	}
	
	@Override
	public int getItemPosition(Object object)
	{
		// POSITION_NONE makes notifyDataSetChanged rebuild every page, for example after setPart.
		return POSITION_NONE;
	}

	@Override
	public Fragment getItem(int pos)
	{
		return LevelFragment.newInstance(getPart().getHeroes().get(pos));
	}

	@Override
	public int getCount()
	{
		return getPart().getHeroes().size();
	}

	@Override
	public CharSequence getPageTitle(int position)
	{
		return null;
	}

	public PartHero getPart()
	{
		return part;
	}

	public void setPart(PartHero part)
	{
		this.part = part;
	}
}
