/*
 * Shows the friends screen inside MainActivity. onCreateView reads the list from a new
 * FriendDataSource, builds a FriendAdapter on it with the host listener and sets it on a
 * pinned-section list. The menu is emptied, and onResumeFragment sets the title and up arrow.
 * onAttach requires a MainInterface host.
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

import de.halfbit.pinnedsection.PinnedSectionListView;
import com.callara.sneekweek.MainActivity;
import com.callara.sneekweek.R;
import com.callara.sneekweek.adapters.FriendAdapter;
import com.callara.sneekweek.database.datasource.FriendDataSource;
import com.callara.sneekweek.helpers.AnalyticsHelper;

/**
 * Friends screen: the nearby friends of the last hour and the share-location list, as the
 * sectioned list of FriendDataSource.getFriendsLocationList. The rows handle their own taps.
 */
public class FriendsFragment extends Fragment implements FragmentInterface {

    private MainInterface mListener;
    private String title = "Vrienden";

    public FriendsFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_friends, container, false);

        // Made on each view creation, so coming back to this screen reads the friends again.
        FriendDataSource friendDataSource = new FriendDataSource(getActivity());

        PinnedSectionListView listView = (PinnedSectionListView) view.findViewById(android.R.id.list);
        // mListener goes to the adapter, so attach must already have run; it has, because
        // onCreateView comes after onAttach.
        listView.setAdapter(new FriendAdapter(getActivity(), R.layout.list_item_friends_nearby,
                friendDataSource.getFriendsLocationList(), mListener));
        listView.setShadowVisible(false);

        AnalyticsHelper.sendScreen("Friends", "Screen", "Friends view");
        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing leaves the action bar without items on this screen.
        menu.clear();
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Must run while attached to MainActivity; any other host fails the cast.
     */
    @Override
    public void onResumeFragment() {
        ((MainActivity) getActivity()).getSupportActionBar().setTitle(title);
        ((MainActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // A host that is not a MainInterface fails here, at attach time.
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
