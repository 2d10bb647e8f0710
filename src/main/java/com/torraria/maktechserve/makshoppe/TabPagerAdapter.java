/*
 * Supplies the main pager's tabs: position 0 is a HomeFragment and every other position is a
 * CategoryFragment whose page index is that position. getCount returns the count given to the
 * constructor, and titles needs an entry for each position below it.
 */
package com.torraria.maktechserve.makshoppe;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

public final class TabPagerAdapter extends android.support.v4.app.FragmentStatePagerAdapter {

    private FragmentManager fragmentManager;

    CharSequence titles[];
    int count;

    public TabPagerAdapter(FragmentManager fragmentManager, CharSequence mTitles[],int count) {
        super(fragmentManager);

        this.fragmentManager = fragmentManager;
        this.titles = mTitles;
        this.count = count;
    }

    /* Returns the fragment ( can be a list of fragments also ) at the given position */
    @Override
    public Fragment getItem(int position) {
        // A new fragment is built on each call; the state adapter saves and restores fragment
        // state as pages leave and return.
        if (position == 0)
            return new HomeFragment();
        else
            return CategoryFragment.newInstance(position);
    }

    /* Returns the number of tabs */
    @Override
    public int getCount() {
        return count;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles[position];
    }
}
