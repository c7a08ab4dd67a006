/*
 * Shows the static about page inside MainActivity. onCreateView inflates the layout and reports
 * the screen to analytics; onCreateOptionsMenu empties the menu, and onResumeFragment, from
 * FragmentInterface, sets the action bar title and shows the up arrow. onAttach requires the host
 * to implement MainInterface.
 */
package com.callara.sneekweek.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import com.callara.sneekweek.MainActivity;
import com.callara.sneekweek.R;
import com.callara.sneekweek.helpers.AnalyticsHelper;

/**
 * Shows the about text; the text itself is the string resource about_text in the layout.
 */
public class AboutFragment extends Fragment implements FragmentInterface {

    private MainInterface mListener;
    private String title = "Over Sneekweek";

    public AboutFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, onCreateOptionsMenu is not called, and the menu.clear there is what keeps
        // the host's or other fragments' items off this screen.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_about, container, false);
        AnalyticsHelper.sendScreen("About", "Screen", "About view");
        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        menu.clear();
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Must be called while attached to a MainActivity: another host fails the cast, and a null
     * getActivity fails on getSupportActionBar.
     */
    @Override
    public void onResumeFragment() {
        ((MainActivity) getActivity()).getSupportActionBar().setTitle(title);
        ((MainActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Checking the cast at attach time reports a wrong host at once, not on first use of the
        // listener.
        try {
            mListener = (MainInterface) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }
}
