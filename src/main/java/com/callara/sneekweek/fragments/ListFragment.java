package com.callara.sneekweek.fragments;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.SearchView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.CursorAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.callara.sneekweek.MainActivity;
import com.callara.sneekweek.R;
import com.callara.sneekweek.adapters.cursor.ActionAdapter;
import com.callara.sneekweek.adapters.cursor.ActivityAdapter;
import com.callara.sneekweek.adapters.cursor.ArtistAdapter;
import com.callara.sneekweek.adapters.cursor.RestaurantAdapter;
import com.callara.sneekweek.adapters.cursor.SpotAdapter;
import com.callara.sneekweek.database.datasource.ActionDataSource;
import com.callara.sneekweek.database.datasource.SpotDataSource;
import com.callara.sneekweek.helpers.AnalyticsHelper;
import com.callara.sneekweek.helpers.Constants;
import com.callara.sneekweek.rest.models.Action;
import com.callara.sneekweek.rest.models.Spot;

/**
 * A fragment representing a searchable list of spots or actions.
 * <p>
 * Activities containing this fragment MUST implement the {@link MainInterface}
 * interface.
 */
public class ListFragment extends Fragment implements AdapterView.OnItemClickListener, FragmentInterface, SearchView.OnQueryTextListener {

    private String listType = "";
    private String oldTitle = "";
    private String title = "";
    private SpotDataSource spotDataSource;
    private ActionDataSource actionDataSource;
    private Cursor spots = null;
    private Cursor actions = null;
    private Constants.Views type;

    /**
     * The fragment's ListView/GridView.
     */
    private AbsListView mListView;

    /**
     * The Adapter which will be used to populate the ListView/GridView with
     * Views.
     */
    private ListAdapter mAdapter;

    /**
     * Both parameters are ignored, so callers still have to call setType on the returned fragment
     * before it is shown.
     */
    public static ListFragment newInstance(String param1, String param2) {
        return new ListFragment();
    }

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public ListFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A fragment the system recreates has only its arguments, which setType filled.
        if (type == null) type = (Constants.Views) getArguments().getSerializable("type");

        // for the searchview
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_list, container, false);
        // Both data sources are opened on every view creation, because searches and item clicks
        // later use the matching one to query and convert rows.
        spotDataSource = new SpotDataSource(getActivity());
        spotDataSource.open();
        actionDataSource = new ActionDataSource(getActivity());
        actionDataSource.open();

        // type has to be set through setType before the fragment is created. An unmatched value
        // leaves mAdapter null and the title empty.
        switch (type) {
            case ARTIST:
                title = "Artiesten";
                listType = "artist";
                spots = spotDataSource.getArtistsWithShowCursor();
                mAdapter = new ArtistAdapter(getActivity(), spots);
                AnalyticsHelper.sendScreen("Artists", "Screen","Artist view");
                break;
            case NIGHTLIFE:
                title = "Uitgaan";
                // An empty listType marks the nightlife and action lists, which onQueryTextChange
                // searches with their own queries instead of the generic searchSpotCursor.
                listType = "";
                spots = spotDataSource.getMusicWithShowCursor();
                mAdapter = new SpotAdapter(getActivity(), spots);
                AnalyticsHelper.sendScreen("Music", "Screen","Music view");
                break;
            case RESTAURANTS:
                title = "Restaurants";
                listType = "restaurant";
                spots = spotDataSource.getRestaurantsCursor();
                mAdapter = new RestaurantAdapter(getActivity(), spots);
                AnalyticsHelper.sendScreen("Restaurants", "Screen","Restaurants view");
                break;
            case ACTIVITIES:
                title = "Activiteiten";
                listType = "activity";
                spots = spotDataSource.getActivitiesCursor();
                mAdapter = new ActivityAdapter(getActivity(), spots);
                AnalyticsHelper.sendScreen("Activities", "Screen", "Activies view");
                break;
            case ACTIONS:
                title = "Acties";
                listType = "";
                actions = actionDataSource.getActionsWithSpotCursor();
                mAdapter = new ActionAdapter(getActivity(), actions);
                AnalyticsHelper.sendScreen("Actions", "Screen", "Actions view");
                break;
            default:
                break;
        }

        ((MainActivity) getActivity()).getSupportActionBar().setTitle(title);



        // Set the adapter
        mListView = (AbsListView) view.findViewById(android.R.id.list);
        mListView.setAdapter(mAdapter);

        // Set OnItemClickListener so we can be notified on item clicks
        mListView.setOnItemClickListener(this);

        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The menu is cleared first so items from the host or earlier fragments do not appear next
        // to the search action.
        menu.clear();
        inflater.inflate(R.menu.search_menu, menu);
        MenuItem item = menu.findItem(R.id.action_search);
        SearchView searchView = (SearchView) item.getActionView();
        searchView.setOnQueryTextListener(this);
        searchView.setQueryHint("Zoeken...");
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Log.d("", "ListFragment");
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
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
            // The cast fails early when the host does not implement MainInterface, rather than
            // failing on the first item click.
            mListener = (MainInterface) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing the listener makes onItemClick do nothing while the fragment is detached.
        mListener = null;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (null != mListener) {
            // The adapter hands back its cursor moved to the clicked position, so the
            // cursorToAction or cursorToSpot call reads that row.
            Cursor cursor = (Cursor) mAdapter.getItem(position);
            
            // Only the actions list holds action rows; every other type holds spot rows, which is
            // why the branch is keyed on type alone.
            if (type == Constants.Views.ACTIONS) {
                Action action = actionDataSource.cursorToAction(cursor);
                mListener.onActionItemInteraction(action);
            } else {
                Spot spot = spotDataSource.cursorToSpot(cursor);
                mListener.onSpotItemInteraction(spot);
            }
        }
    }

    /**
     * The default content for this Fragment has a TextView that is shown when
     * the list is empty. If you would like to change the text, call this method
     * to supply the text it should use.
     */
    public void setEmptyText(CharSequence emptyText) {
        // mListView is only set in onCreateView, so this must not be called before the view
        // exists.
        View emptyView = mListView.getEmptyView();

        if (emptyView instanceof TextView) {
            ((TextView) emptyView).setText(emptyText);
        }
    }

    public void setType(Constants.Views type) {
        this.type = type;
        Bundle args = new Bundle();
        args.putSerializable("type", type);
        setArguments(args);
    }

    @Override
    public boolean onQueryTextChange(String searchQuery) {
        // Each branch stores the new cursor in a field and changes it into the adapter, which
        // closes the previous one, so the adapter class cast here has to match the one built for
        // this type in onCreateView.
        if (listType.equals("") && type == Constants.Views.ACTIONS) {
            actions = actionDataSource.searchActionsWithSpotCursor(searchQuery);
            ((ActionAdapter) mAdapter).changeCursor(actions);
        } else if (listType.equals("") && type == Constants.Views.NIGHTLIFE){
            spots = spotDataSource.searchMusicWithArtist(searchQuery);
            ((SpotAdapter) mAdapter).changeCursor(spots);
        } else if (!listType.equals("")) {
            // Artist search goes through its own query that keeps the show data the ArtistAdapter
            // relies on; other typed lists filter by listType, for example "restaurant".
            if (type == Constants.Views.ARTIST) {
                spots = spotDataSource.searchArtistWithShowCursor(searchQuery);
            } else {
                spots = spotDataSource.searchSpotCursor(searchQuery, listType);
            }

            ((CursorAdapter) mAdapter).changeCursor(spots);
        }
        // Setting the adapter again makes the list rebind with the swapped cursor.
        mListView.setAdapter(mAdapter);
        // Returning false lets the SearchView go on with its default handling.
        return false;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        return false;
    }

    private MainInterface mListener;
}
