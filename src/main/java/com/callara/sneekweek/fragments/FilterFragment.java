/*
 * Lets the user toggle category flags kept as a bit mask on the User record, and lists spots
 * matching that mask ranked by popularity, with an action-bar search that narrows the same list.
 * onCreate opens the user and spot data sources. onCreateView reads the stored mask to set the
 * icons and fill the list. onClick flips one flag, saves it and swaps the list cursor after a
 * short delay. Tapping a spot hands it to the activity through MainInterface and pops this
 * fragment, and onDetach asks the activity to refresh its map if any flag changed.
 */
package com.callara.sneekweek.fragments;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.Fragment;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.callara.sneekweek.MainActivity;
import com.callara.sneekweek.R;
import com.callara.sneekweek.adapters.cursor.PopularSpotAdapter;
import com.callara.sneekweek.database.datasource.SpotDataSource;
import com.callara.sneekweek.database.datasource.UserDataSource;
import com.callara.sneekweek.helpers.AnalyticsHelper;
import com.callara.sneekweek.helpers.Constants;
import com.callara.sneekweek.rest.models.Spot;
import com.callara.sneekweek.rest.models.User;

public class FilterFragment extends Fragment implements FragmentInterface, View.OnClickListener, SearchView.OnQueryTextListener, AdapterView.OnItemClickListener {
    private MainInterface mListener;
    private UserDataSource userDataSource;
    private SpotDataSource spotDataSource;
    private Context context;
    private User user;

    /**
     * Bit mask of category flags; a set bit shows that category's icon in its inactive drawable.
     */
    private int filter;
    private ImageView filterRestaurantIcon;
    private ImageView filterClubIcon;
    private ImageView filterPlazaIcon;
    private ImageView filterFriendsIcon;
    private ImageView filterActivityIcon;
    /**
     * Set through setOpenWithSearch before the menu is built; when true, the search view starts
     * expanded.
     */
    private boolean openWithSearch;
    private ProgressBar progressBar;

    private CursorAdapter mAdapter;
    private ListView mListView;
    /**
     * Cursor shown, or about to be shown, by mAdapter; changeCursor closes the previous one.
     */
    private Cursor spots;

    private String title = "Filter";
    private String oldTitle = "";
    /**
     * Set by any filter tap; onDetach then calls updateMap on the activity so it follows the new
     * mask.
     */
    private Boolean updateMap = false;

    public static FilterFragment newInstance() {
        return new FilterFragment();
    }

    public FilterFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        userDataSource = new UserDataSource(getActivity());
        // Both data sources are opened here and then used by the view, click and search handlers
        // for the fragment's lifetime.
        userDataSource.open();
        spotDataSource = new SpotDataSource(getActivity());
        spotDataSource.open();
        // Kept so onClick can resolve the tag strings without calling getActivity each time.
        context = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_filter, container, false);

        RelativeLayout filterRestaurant = (RelativeLayout) view.findViewById(R.id.filter_restaurant);
        RelativeLayout filterCafe = (RelativeLayout) view.findViewById(R.id.filter_club);
        RelativeLayout filterPlaza = (RelativeLayout) view.findViewById(R.id.filter_plaza);
        RelativeLayout filterFriends = (RelativeLayout) view.findViewById(R.id.filter_friends);
        RelativeLayout filterActivity = (RelativeLayout) view.findViewById(R.id.filter_activity);

        filterActivityIcon = (ImageView) view.findViewById(R.id.filter_activity_icon);
        filterPlazaIcon = (ImageView) view.findViewById(R.id.filter_plaza_icon);
        filterClubIcon = (ImageView) view.findViewById(R.id.filter_club_icon);
        filterFriendsIcon = (ImageView) view.findViewById(R.id.filter_friends_icon);
        filterRestaurantIcon = (ImageView) view.findViewById(R.id.filter_restaurant_icon);
        progressBar = (ProgressBar) view.findViewById(R.id.progress_indicator);

        // Hidden until a filter tap starts a reload.
        progressBar.setVisibility(View.GONE);

        user = userDataSource.getUser();

        // Icons start with their layout drawables, so only set flags need changing; with no user,
        // every icon keeps its default look.
        if (user != null) {
            filter = user.getFilter();
            // Each check tests one flag; for example, a mask holding only CLUB_FILTER switches
            // just the club icon to inactive.
            if ((filter & Constants.RESTAURANT_FILTER) != 0) {
                filterRestaurantIcon.setImageResource(R.drawable.icon_filter_restaurant_inactive);
            }
            if ((filter & Constants.CLUB_FILTER) != 0) {
                filterClubIcon.setImageResource(R.drawable.icon_filter_club_inactive);
            }
            if ((filter & Constants.PLAZA_FILTER) != 0) {
                filterPlazaIcon.setImageResource(R.drawable.icon_filter_plaza_inactive);
            }
            if ((filter & Constants.ACTIVITY_FILTER) != 0) {
                filterActivityIcon.setImageResource(R.drawable.icon_filter_activity_inactive);
            }
            if ((filter & Constants.FRIEND_FILTER) != 0) {
                filterFriendsIcon.setImageResource(R.drawable.icon_filter_friends_inactive);
            }
        }

        // Without a stored user, the list falls back to the plain filter query with mask 0 and
        // false as its second argument.
        if (user != null)
            spots = spotDataSource.getSpotsByFilterPopularityCursor(filter);
        else
            spots = spotDataSource.getSpotsByFilterCursor(0, false);

        // All five tiles share onClick, which tells them apart by view tag rather than by id.
        filterRestaurant.setOnClickListener(this);
        filterCafe.setOnClickListener(this);
        filterPlaza.setOnClickListener(this);
        filterFriends.setOnClickListener(this);
        filterActivity.setOnClickListener(this);


        mAdapter = new PopularSpotAdapter(
                getActivity(),
                spots);

        mListView = (ListView) view.findViewById(android.R.id.list);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);


        AnalyticsHelper.sendScreen("Filter", "Screen", "Filter view");

        return view;
    }

    @Override
    public void onClick(View v) {
        progressBar.setVisibility(View.VISIBLE);
        // Empties the list, closing its cursor, while the progress bar is showing.
        mAdapter.changeCursor(null);

        // Read from the user into the field, so later searches use the filter changed here.
        filter = user.getFilter();
        // Tags are compared with string resources, so each tile's layout tag must equal one of the
        // type strings; a tag matching none changes no flag but still saves and reloads.
        String tag = v.getTag().toString();

        if (tag.equals(context.getString(R.string.type_activity))) {
            // Testing the bit first means the flag is added only when clear and subtracted only
            // when set, so repeated taps alternate; for example, mask 0 becomes ACTIVITY_FILTER,
            // then 0 again.
            if ((Constants.ACTIVITY_FILTER & filter) == 0) {
                filterActivityIcon.setImageResource(R.drawable.icon_filter_activity_inactive);
                filter += Constants.ACTIVITY_FILTER;
            } else {
                filterActivityIcon.setImageResource(R.drawable.icon_filter_activity);
                filter -= Constants.ACTIVITY_FILTER;
            }
        } else if (tag.equals(context.getString(R.string.type_cafe))) {
            // The tile tagged with type_cafe controls the club flag.
            if ((Constants.CLUB_FILTER & filter) == 0) {
                filterClubIcon.setImageResource(R.drawable.icon_filter_club_inactive);
                filter += Constants.CLUB_FILTER;
            } else {
                filterClubIcon.setImageResource(R.drawable.icon_filter_club);
                filter -= Constants.CLUB_FILTER;
            }
        } else if (tag.equals(context.getString(R.string.type_friends))) {
            if ((Constants.FRIEND_FILTER & filter) == 0) {
                filterFriendsIcon.setImageResource(R.drawable.icon_filter_friends_inactive);
                filter += Constants.FRIEND_FILTER;
            } else {
                filterFriendsIcon.setImageResource(R.drawable.icon_filter_friends);
                filter -= Constants.FRIEND_FILTER;
            }
        } else if (tag.equals(context.getString(R.string.type_plaza))) {
            if ((Constants.PLAZA_FILTER & filter) == 0) {
                filterPlazaIcon.setImageResource(R.drawable.icon_filter_plaza_inactive);
                filter += Constants.PLAZA_FILTER;
            } else {
                filterPlazaIcon.setImageResource(R.drawable.icon_filter_plaza);
                filter -= Constants.PLAZA_FILTER;
            }
        } else if (tag.equals(context.getString(R.string.type_restaurant))) {
            if ((Constants.RESTAURANT_FILTER & filter) == 0) {
                filterRestaurantIcon.setImageResource(R.drawable.icon_filter_restaurant_inactive);
                filter += Constants.RESTAURANT_FILTER;
            } else {
                //Remove the resturant filter.
                filterRestaurantIcon.setImageResource(R.drawable.icon_filter_restaurant);
                filter -= Constants.RESTAURANT_FILTER;
            }
        }
        // The mask is saved to the database and mirrored on the cached User, so the next tap reads
        // the updated value.
        userDataSource.updateFilter(user.getId(), filter);
        user.setFilter(filter);

        // The new query runs at once; only showing its result is delayed.
        spots = spotDataSource.getSpotsByFilterPopularityCursor(filter);
        // One-shot timer whose tick interval equals its total length, so onFinish runs after about
        // one second, hides the progress bar and shows the new cursor. Quick repeated taps each
        // start a timer, and each one shows whatever spots holds when it fires.
        new CountDownTimer(1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                progressBar.setVisibility(View.GONE);
                mAdapter.changeCursor(spots);
            }
        }.start();
        updateMap = true;

    }

    public void setOpenWithSearch(boolean search) {
        this.openWithSearch = search;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (mListener != null) {
            // For a cursor adapter, getItem returns the cursor moved to that position, which
            // cursorToSpot reads as one row.
            Cursor cursor = (Cursor) mAdapter.getItem(position);
            if (spotDataSource == null) spotDataSource = new SpotDataSource(context);
            Spot spot = spotDataSource.cursorToSpot(cursor);
            mListener.onPopularSpotInteraction(spot);
            // Pops this fragment off the back stack after the activity has received the spot.
            getActivity().getSupportFragmentManager().popBackStack();
        }
    }

    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Inflate the menu; this adds items to the action bar if it is present.
        menu.clear();
        // The previous menu was cleared, so only the search item remains.
        inflater.inflate(R.menu.search_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);

        SearchView search = (SearchView) menu.findItem(R.id.action_search).getActionView();
        search.setOnQueryTextListener(this);
        search.setQueryHint("Zoek naar plein of café");

        // Expands the search action view at once, for callers that opened this screen to search.
        if (openWithSearch) {
            MenuItem searchItem = menu.findItem(R.id.action_search);
            searchItem.expandActionView();
        }
    }

    @Override
    public boolean onQueryTextChange(String query) {
        if (spotDataSource == null) spotDataSource = new SpotDataSource(getActivity());
        // Searches with the filter field, as read in onCreateView or changed by onClick since.
        spots = spotDataSource.searchSpotsByFilterCursor(filter, false, query);
        // Each keystroke runs a new query and replaces the list cursor; returning false leaves the
        // SearchView's default handling in place.
        mAdapter.changeCursor(spots);
        return false;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Submitting adds nothing, since the list already follows each change.
        return false;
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
            mListener = (MainInterface) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Notifies before the listener is cleared, since it is null afterwards.
        if (updateMap) mListener.updateMap();
        mListener = null;
    }
}
