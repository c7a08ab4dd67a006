package com.callara.sneekweek.fragments.Onboard;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.callara.sneekweek.R;

/**
 * Middle onboarding page: what the app does.
 */
public class OnboardBasicFragment extends Fragment {

    /**
     * The page number is ignored: there is one basic page.
     */
    public static OnboardBasicFragment newInstance(int page) {
        // No arguments are set, so a recreated instance looks the same.
        return new OnboardBasicFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the ViewPager adds the page view itself.
        return inflater.inflate(R.layout.fragment_onboard_basic, container, false);
    }
}
