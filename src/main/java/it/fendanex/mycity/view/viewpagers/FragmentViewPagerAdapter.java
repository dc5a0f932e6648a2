/*
 * Hands a ViewPager fragments from a caller-built array by position, with titles from an optional
 * parallel array of the same positions.
 */
package it.fendanex.mycity.view.viewpagers;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

/**
 * Pages over fragments built by the host; titles may be null.
 */
public class FragmentViewPagerAdapter extends FragmentPagerAdapter {

    private final Fragment[] fragments;
    private final String[] titles;

    public FragmentViewPagerAdapter(FragmentManager fm, Fragment[] fragments, String[] titles) {
        // With this behaviour only the page on screen is moved to the resumed state; the other
        // pages stop at started.
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.fragments = fragments;
        this.titles = titles;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments[position];
    }

    @Override
    public int getCount() {
        return fragments.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // A null titles array gives every page a null title; otherwise titles must be at least as
        // long as fragments, or this throws for the later positions.
        return titles == null ? null : titles[position];
    }
}
