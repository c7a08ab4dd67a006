/*
 * Supplies the three onboarding pages to a ViewPager: a start page, a basic page built through its
 * factory method, and an end page.
 */
package com.callara.sneekweek.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.callara.sneekweek.fragments.Onboard.OnboardBasicFragment;
import com.callara.sneekweek.fragments.Onboard.OnboardEndFragment;
import com.callara.sneekweek.fragments.Onboard.OnboardStartFragment;

public class OnboardAdapter extends FragmentStatePagerAdapter {

    /**
     * Returned by getCount, so the pager asks only for positions 0 to 2.
     */
    private static final int NUM_PAGES = 3;

    public OnboardAdapter (FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {

        Fragment f;

        switch (position) {
            case 0:
                f = new OnboardStartFragment();
                break;
            case 1:
                f = OnboardBasicFragment.newInstance(0);
                break;
            case 2:
                f = new OnboardEndFragment();
                break;
            default:
                f = new OnboardStartFragment();
        }

        return f;
    }

    @Override
    public int getCount() {
        return NUM_PAGES;
    }
}
