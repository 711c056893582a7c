/*
 * Backs a view pager with a growing list of analytics fragments: callers append pages with
 * addItem, which refreshes the pager, and page titles come from each fragment's screen name. The
 * list also tracks which fragment instance the pager actually shows.
 */
package com.app.wallpaperpack.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import com.app.wallpaperpack.fragments.AnalyticsFragment;

import java.util.ArrayList;

/**
 * a simple pager adapter that is used to inflate fragments
 */
public class FragmentsAdapter extends FragmentStatePagerAdapter {
    private ArrayList<AnalyticsFragment> fragments = new ArrayList<>();

    public FragmentsAdapter(FragmentManager fm) {
        super(fm);
    }


    @Override
    public CharSequence getPageTitle(int position) {
        return fragments.get(position).getScreenName();
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The pager may return a fragment restored from saved state rather than the one that was
        // added, so the list slot is replaced to keep getItem and getPageTitle pointing at the
        // live instance.
        AnalyticsFragment fragment = (AnalyticsFragment) super.instantiateItem(container, position);
        fragments.set(position, fragment);
        return fragment;
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    public void addItem(AnalyticsFragment fragment) {
        fragments.add(getCount(), fragment);
        notifyDataSetChanged();
    }

    public int getLastItemPosition() {
        return getCount() - 1;
    }

    public boolean isLastSlide(int currentSlidePosition) {
        return currentSlidePosition == getCount() - 1;
    }
}
