/*
 * Hosts a ViewPager of hero pages for one PartHero, using a depth transition, and opens it at a
 * chosen hero index. A caller builds it with newInstance and must call setPart, and optionally
 * setOnPageChangeListener, before the view is created, because onCreateView reads both. Pages come
 * from LevelPagerAdapter through the child fragment manager.
 */
package ru.dorrenia.heromania;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import ru.dorrenia.heromania.types.PartHero;

public class ViewPagerFragment extends Fragment {

    private static final String LOG_TAG = "ViewPagerFragment";

    public ViewPagerFragment() {
        // Required empty public constructor
    }

    /**
     * Set through setPart; onCreateView dereferences it, so it must not be null by then.
     */
    private PartHero part;
    private ViewPager mViewPager;

    private int heroIndex;
    private ViewPager.OnPageChangeListener onPageChangeListener;

    /**
     * Only the start index is set here; the part and the page listener are supplied separately by
     * the caller.
     */
    public static ViewPagerFragment newInstance(int heroIndex) {
        ViewPagerFragment fragment = new ViewPagerFragment();
        fragment.setHeroIndex(heroIndex);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_view_pager, container, false);
        mViewPager = rootView.findViewById(R.id.view_pager);
        getViewPager().setPageTransformer(true, new DepthPageTransformer());

        getViewPager().addOnPageChangeListener(onPageChangeListener);

        LevelPagerAdapter pagerAdapter= new LevelPagerAdapter(getChildFragmentManager(), getPart());
        // Setting the offscreen limit to the hero count keeps every page alive instead of
        // destroying distant ones. For example, 5 heroes means up to 5 pages are retained on each
        // side.
        getViewPager().setOffscreenPageLimit(getPart().getHeroes().size());
        getViewPager().setAdapter(pagerAdapter);
        // The index is applied after setAdapter, because the pager has no pages before an adapter
        // is set.
        getViewPager().setCurrentItem(getHeroIndex());

        return  rootView;
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener onPageChangeListener){
        this.onPageChangeListener = onPageChangeListener;
    }

    public PartHero  getPart() {
        return part;
    }
    public void setPart(PartHero  part){this.part = part;}

    public int getHeroIndex() {
        return heroIndex;
    }
    public void setHeroIndex(int  heroIndex){this.heroIndex = heroIndex;}


    /**
     * mViewPager is null until onCreateView runs; the call only logs that case and still returns
     * null.
     */
    public ViewPager getViewPager(){
        if (mViewPager==null)
            Log.e(LOG_TAG,"try get null ViewPager");
        return mViewPager;
    }

}
