/*
 * Shows the main menu as a plain list and forwards taps to the host. menuItems fixes the rows: the
 * adapter draws them from that list and onItemClick maps a tapped position back into it, so both
 * use the same order. The host, checked to be a MainInterface in onAttach, opens the screen for
 * the chosen Constants.Views value.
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
import android.widget.AdapterView;
import android.widget.ListView;

import com.callara.sneekweek.MainActivity;
import com.callara.sneekweek.R;
import com.callara.sneekweek.adapters.MenuAdapter;
import com.callara.sneekweek.helpers.AnalyticsHelper;
import com.callara.sneekweek.helpers.Constants;

import java.util.Arrays;
import java.util.List;

/**
 * The main menu: one row per list screen, in the order MenuAdapter handles them. A row asks the
 * host to open that screen.
 */
public class MenuFragment extends Fragment implements AdapterView.OnItemClickListener, FragmentInterface {

    /**
     * Shared by all instances; a row's position is its index here, so a tap on position 4 opens
     * AGENDA.
     */
    private static final List<Constants.Views> menuItems = Arrays.asList(
            Constants.Views.ARTIST,
            Constants.Views.NIGHTLIFE,
            Constants.Views.RESTAURANTS,
            Constants.Views.ACTIVITIES,
            Constants.Views.AGENDA,
            Constants.Views.ACTIONS,
            Constants.Views.NEWS,
            Constants.Views.ABOUT);

    private MainInterface mListener;
    private String title = "Menu";

    public MenuFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_menu, container, false);

        ListView listView = (ListView) view.findViewById(android.R.id.list);
        // The adapter gets the same list that onItemClick indexes, so rows and taps stay in step.
        listView.setAdapter(new MenuAdapter(getActivity(), R.layout.list_item_menu, menuItems));
        listView.setOnItemClickListener(this);

        AnalyticsHelper.sendScreen("Menu", "Screen", "Menu view");
        return view;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // A tap that arrives after onDetach has cleared the listener is ignored instead of
        // failing.
        if (mListener != null) {
            mListener.openMenuItem(menuItems.get(position));
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        menu.clear();
        // Clears the menu so no item from another screen stays on the action bar here.
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onResumeFragment() {
        ((MainActivity) getActivity()).getSupportActionBar().setTitle(title);
        ((MainActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // A host that is not a MainInterface is rejected at attach.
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
