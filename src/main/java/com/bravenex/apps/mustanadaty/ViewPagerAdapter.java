/*
 * Gives the main pager its pages. The page count and each tab title come from the titles array.
 * Position 0 gets a new LostDocsFragment and every other position gets a new MusFragment.
 */
package com.bravenex.apps.mustanadaty;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

public class ViewPagerAdapter extends FragmentPagerAdapter {

    String[] mTitles;

    public ViewPagerAdapter(FragmentManager fm, String[] titles) {
        super(fm);
        mTitles = titles;
    }

    @Override
    public Fragment getItem(int position) {
        // the lost documents board first, the documents list last
        if (position == 0)
            return new LostDocsFragment();
        return new MusFragment();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mTitles[position];
    }

    @Override
    public int getCount() {
        return mTitles.length;
    }
}
