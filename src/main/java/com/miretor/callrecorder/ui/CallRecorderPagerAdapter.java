/*
 * Feeds the main screen's pager a single page: the history list, titled with the all-calls string
 * whatever the position.
 */
package com.miretor.callrecorder.ui;

import android.content.res.Resources;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.miretor.callrecorder.R;

/**
 * Pages of the main screen: the call list at page 0.
 */
public class CallRecorderPagerAdapter extends FragmentPagerAdapter {

    private final Resources resources;

    public CallRecorderPagerAdapter(Resources resources, FragmentManager fragmentManager) {
        super(fragmentManager);
        this.resources = resources;
    }

    @Override
    public int getCount() {
        // With one page, getItem and getPageTitle are asked only for position 0.
        return 1;
    }

    @Override
    public Fragment getItem(int position) {
        // Returns a new fragment each call; FragmentPagerAdapter calls this only when no fragment
        // for the position exists yet.
        return new HistoryListFragment();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return resources.getString(R.string.all_call);
    }
}
