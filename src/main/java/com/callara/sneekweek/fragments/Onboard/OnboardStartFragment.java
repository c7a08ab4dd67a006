/*
 * Inflates the welcome layout as a static page, with no arguments, state or listeners.
 */
package com.callara.sneekweek.fragments.Onboard;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.callara.sneekweek.R;

/**
 * First onboarding page: the welcome text.
 */
public class OnboardStartFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_onboard_start, container, false);
    }
}
