/*
 * Supplies the home screen's tabbed pages to a ViewPager, making a new fragment each time the
 * pager asks for a position and taking the titles and page count from the caller.
 */
package com.torraria.maktechserve.makshoppe;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

public final class HomePagerAdapter
extends android.support.v4.app.FragmentStatePagerAdapter {
    CharSequence[] titles;
    int pageCount;
    private FragmentManager fragmentManager;

    /**
     * n sets the page count apart from titles, so it must not exceed titles.length or getPageTitle
     * indexes past the array.
     */
    public HomePagerAdapter(FragmentManager fragmentManager, CharSequence[] titles, int n) {
        super(fragmentManager);
        this.fragmentManager = fragmentManager;
        this.titles = titles;
        this.pageCount = n;
    }

    @Override
    public final Fragment getItem(int n) {
        // Positions 0 to 3 map to merchants, deals, sales and coupons; any other position gets a
        // merchants page.
        switch (n) {
            case 0: {
                return new MerchantsFragment();
            }
            case 1: {
                DealsFragment dealsFragment = new DealsFragment();
                return dealsFragment;
            }
            case 2: {
                SalesFragment saleFragment = new SalesFragment();
                return saleFragment;
            }
            case 3: {
                CouponsFragment couponsFragment = new CouponsFragment();
                return couponsFragment;
            }
        }
        MerchantsFragment merchantsFragment = new MerchantsFragment();
        return merchantsFragment;
    }

    @Override
    public final CharSequence getPageTitle(int n) {
        return this.titles[n];
    }

    @Override
    public final int getCount() {
        return this.pageCount;
    }
}
