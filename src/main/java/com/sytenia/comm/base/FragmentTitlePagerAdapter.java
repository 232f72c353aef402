/*
 * Feeds a ViewPager from a fixed fragment list and a parallel title array. The page count comes
 * from the list, and each title is read at the same index, so the array must be at least as long
 * as the list.
 */
package com.sytenia.comm.base;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.List;

/**
 * 描述：带标题的ViewPager页面
 */
public class FragmentTitlePagerAdapter extends FragmentStatePagerAdapter {
    private final List<Fragment> fragments;
    private final String[] titles;

    public FragmentTitlePagerAdapter(FragmentManager fm, List<Fragment> fragments, String[] titles) {
        super(fm);
        this.fragments = fragments;
        this.titles = titles;
    }


    @Override
    public CharSequence getPageTitle(int position) {
        return titles[position];
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public Fragment getItem(int position) {
        // Returns the caller's own instance at that position rather than creating a new fragment.
        return fragments.get(position);
    }

}
