/*
 * Shows a map with a marker for each spot and for each friend with a recent position, and forwards
 * toolbar and button actions to the host activity through MainInterface. onCreateView loads the
 * base icons, wires the two buttons, centres the map and calls updateMap. updateMap clears the
 * map, reloads the user and spots, adds friend markers through addFriends, then adds spot markers
 * whose icon depends on type and friend count. Local broadcasts and onResumeFragment call
 * updateMap again. selectSpotOnMap and selectFriendOnMap search the shared markers list, so they
 * find nothing until updateMap has filled it.
 */
package com.callara.sneekweek.fragments;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.widget.SearchView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.overlay.Icon;
import com.mapbox.mapboxsdk.overlay.Marker;
import com.mapbox.mapboxsdk.views.MapView;
import com.callara.sneekweek.MainActivity;
import com.callara.sneekweek.R;
import com.callara.sneekweek.database.datasource.FriendDataSource;
import com.callara.sneekweek.database.datasource.SpotDataSource;
import com.callara.sneekweek.database.datasource.UserDataSource;
import com.callara.sneekweek.helpers.AnalyticsHelper;
import com.callara.sneekweek.helpers.Constants;
import com.callara.sneekweek.rest.models.Friend;
import com.callara.sneekweek.rest.models.Spot;
import com.callara.sneekweek.rest.models.User;
import com.callara.sneekweek.subclass.CustomInfoWindow;

import java.util.ArrayList;
import java.util.List;

public class MapFragment extends Fragment implements FragmentInterface, SearchView.OnQueryTextListener {

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    /**
     * Redraw flag, separate from the updateMap method. It starts true, so the first
     * onResumeFragment redraws. updateMapReceiver sets it to true, and onResumeFragment clears it
     * before redrawing, so each true value gives one redraw.
     */
    private Boolean updateMap = true;

    /**
     * The base icons are loaded in onCreateView. The _f1 to _f5 variants start null and are loaded
     * by updateMap the first time a spot needs them, then reused on later redraws.
     */
    private Drawable icon_filter_club, icon_filter_club_f1, icon_filter_club_f2, icon_filter_club_f3, icon_filter_club_f4, icon_filter_club_f5;
    private Drawable icon_filter_plaza, icon_filter_plaza_f1, icon_filter_plaza_f2, icon_filter_plaza_f3, icon_filter_plaza_f4, icon_filter_plaza_f5;
    private Drawable icon_filter_restaurant, icon_filter_restaurant_f1, icon_filter_restaurant_f2, icon_filter_restaurant_f3, icon_filter_restaurant_f4, icon_filter_restaurant_f5;
    private Drawable icon_filter_activity, icon_filter_activity_taxi, icon_filter_activity_bus, icon_filter_activity_toilet, icon_filter_activity_parking;
    private Drawable icon_filter_friends;

    /**
     * Host activity, cast in onAttach and set to null in onDetach. The two button handlers skip
     * the call while it is null.
     */
    private MainInterface mListener;
    private MapView mapView;

    private String mParam1;
    private String mParam2;

    private String title = "Sneekweek";

    private SpotDataSource spotDataSource;
    private UserDataSource userDataSource;
    private FriendDataSource friendDataSource;
    /**
     * Replaced on each updateMap call with the spots that passed the user's filter, or with all
     * spots when there is no user.
     */
    private List<Spot> spots = new ArrayList<>();
    /**
     * Re-read at the start of every updateMap. addFriends fetches it itself only while it is still
     * null.
     */
    private User user;

    /**
     * Holds every marker on the map, spots and friends mixed, so selectSpotOnMap and
     * selectFriendOnMap can search by related object. updateMap empties it with the map.
     */
    private List<Marker> markers = new ArrayList<>();

    public MapFragment() {
        // Required empty public constructor
    }

    public static MapFragment newInstance(String param1, String param2) {
        return new MapFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_map, container, false);

        // These icons are loaded eagerly because updateMap falls back to them for every spot. The
        // club icon is also the default for spot types that match no branch.
        icon_filter_club = ResourcesCompat.getDrawable(getResources(), R.drawable.icon_filter_club, null);
        icon_filter_plaza = ResourcesCompat.getDrawable(getResources(), R.drawable.icon_filter_plaza, null);
        icon_filter_restaurant = ResourcesCompat.getDrawable(getResources(), R.drawable.icon_filter_restaurant, null);
        icon_filter_activity = ResourcesCompat.getDrawable(getResources(), R.drawable.icon_filter_activity, null);

        icon_filter_activity_taxi = ResourcesCompat.getDrawable(getResources(), R.drawable.icon_filter_activity_taxi, null);
        icon_filter_activity_bus = ResourcesCompat.getDrawable(getResources(), R.drawable.icon_filter_activity_bus, null);
        icon_filter_activity_toilet = ResourcesCompat.getDrawable(getResources(), R.drawable.icon_filter_activity_toilet, null);
        icon_filter_activity_parking = ResourcesCompat.getDrawable(getResources(), R.drawable.icon_filter_activity_parking, null);

        icon_filter_friends = ResourcesCompat.getDrawable(getResources(), R.drawable.icon_filter_friends_big, null);

        // Without this, onCreateOptionsMenu and onOptionsItemSelected are not called for this
        // fragment.
        this.setHasOptionsMenu(true);

        ImageButton settingsButton = (ImageButton) view.findViewById(R.id.settings_button);
        settingsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (mListener != null) {
                    mListener.openSettingsFragment();
                }
            }
        });

        ImageButton menuButton = (ImageButton) view.findViewById(R.id.menu_button);
        menuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (mListener != null) {
                    mListener.openMenuFragment();
                }
            }
        });

        mapView = (MapView) view.findViewById(R.id.mapview);

        LatLng latlng = new LatLng(53.032476, 5.6595202);

        // Each new view starts at zoom 20 on a fixed point. Neither the zoom nor the centre is
        // restored from savedInstanceState.
        mapView.setZoom(20f);
        mapView.setCenter(latlng);

        spotDataSource = new SpotDataSource(getActivity());
        // Runs on every view creation, before the first updateMap reads spots from the same data
        // source.
        spotDataSource.cleanUpSpotFriends();

        userDataSource = new UserDataSource(getActivity());

        // updateMap uses getResources() and getActivity(), which need the fragment to be attached.
        if (isAdded()) {
            updateMap();
        }

        // The same receiver is registered for both actions and handles them identically. It is
        // unregistered in onDestroyView.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mMessageReceiver, new IntentFilter("spotsLoaded"));
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mMessageReceiver, new IntentFilter("updateMap"));

        //Analytics screenview
        AnalyticsHelper.sendScreen("Map", "Screen", "Map view");

        return view;
    }

    /**
     * Rebuilds every marker from the local data sources. Example: a spot of type "cafe" with
     * friend count 3 and non-zero coordinates gets the icon_filter_club_f3 marker. A spot with
     * latitude 0 gets no marker at all. Friend markers are added before spot markers, so they come
     * first in the markers list.
     */
    public void updateMap() {
        // The map and the markers list are cleared together so the list matches what is shown.
        // Otherwise the select methods could pick markers that are no longer on the map.
        mapView.clear();
        markers.clear();
        // Read on every call so a changed filter takes effect on the next redraw.
        user = userDataSource.getUser();

        if (user != null) {
            // The user's filter is an int that addFriends tests bit by bit, so the same value
            // controls both the spot query and whether friends are shown.
            spots = spotDataSource.getSpotsByFilter(user.getFilter(), true);
        } else {
            spots = spotDataSource.getSpots();
        }

        addFriends();

        for (Spot spot : spots) {

            // Default icon for the spot. Types other than cafe, plaza, restaurant and activity
            // keep it.
            Drawable icon = icon_filter_club;

            // Spots with a null type, the type "artist", or either coordinate exactly 0 are
            // skipped and get no marker. For example, latitude 0 with any longitude is skipped.
            if (spot.getType() != null && !"artist".equals(spot.getType()) && spot.getLatitude() != 0 && spot.getLongitude() != 0) {

                // Determine the icon based on the type of spot
                if (spot.getType().equals("cafe")) {
                    // Counts 1 to 5 pick the matching variant, loading it the first time it is
                    // needed. Count 0, negative counts and counts above 5 fall to the base icon
                    // here. The check below then moves counts above 5 to f5.
                    switch (spot.getFriendCount()) {
                        case 0:
                            icon = icon_filter_club;
                            break;
                        case 1:
                            if (icon_filter_club_f1 == null) {
                                icon_filter_club_f1 = ResourcesCompat.getDrawable(getResources(), R.drawable.icon_filter_club_f1, null);
                            }
                            icon = icon_filter_club_f1;
                            break;
                        case 2:
                            if (icon_filter_club_f2 == null) {
                                icon_filter_club_f2 = ResourcesCompat.getDrawable(getResources(), R.drawable.icon_filter_club_f2, null);
                            }
                            icon = icon_filter_club_f2;
                            break;
                        case 3:
                            if (icon_filter_club_f3 == null) {
                                icon_filter_club_f3 = ResourcesCompat.getDrawable(getResources(), R.drawable.icon_filter_club_f3, null);
                            }
                            icon = icon_filter_club_f3;
                            break;
                        case 4:
                            if (icon_filter_club_f4 == null) {
                                icon_filter_club_f4 = ResourcesCompat.getDrawable(getResources(), R.drawable.icon_filter_club_f4, null);
                            }
                            icon = icon_filter_club_f4;
                            break;
                        case 5:
                            if (icon_filter_club_f5 == null) {
                                icon_filter_club_f5 = ResourcesCompat.getDrawable(getResources(), R.drawable.icon_filter_club_f5, null);
                            }
                            icon = icon_filter_club_f5;
                            break;
                        default:
                            icon = icon_filter_club;
                            break;
                    }

                    // Counts of 5 and above all share the f5 icon. Example: a count of 7 hits the
                    // default case (base icon) and is then set to f5 here.
                    if (spot.getFriendCount() >= 5) {
                        if (icon_filter_club_f5 == null) {
                            icon_filter_club_f5 = ResourcesCompat.getDrawable(getResources(), R.drawable.icon_filter_club_f5, null);
                        }
                        icon = icon_filter_club_f5;
                    }
                } else if (spot.getType().equals("plaza")) {
                    // Same count-to-icon mapping as the cafe branch, using the plaza icons.
                    switch (spot.getFriendCount()) {
                        case 0:
                            icon = icon_filter_plaza;
                            break;
                        case 1:
                            if (icon_filter_plaza_f1 == null) {
                                icon_filter_plaza_f1 = ResourcesCompat.getDrawable(getResources(), R.drawable.icon_filter_plaza_f1, null);
                            }
                            icon = icon_filter_plaza_f1;
                            break;
                        case 2:
                            if (icon_filter_plaza_f2 == null) {
                                icon_filter_plaza_f2 = ResourcesCompat.getDrawable(getResources(), R.drawable.icon_filter_plaza_f2, null);
                            }
                            icon = icon_filter_plaza_f2;
                            break;
                        case 3:
                            if (icon_filter_plaza_f3 == null) {
                                icon_filter_plaza_f3 = ResourcesCompat.getDrawable(getResources(), R.drawable.icon_filter_plaza_f3, null);
                            }
                            icon = icon_filter_plaza_f3;
                            break;
                        case 4:
                            if (icon_filter_plaza_f4 == null) {
                                icon_filter_plaza_f4 = ResourcesCompat.getDrawable(getResources(), R.drawable.icon_filter_plaza_f4, null);
                            }
                            icon = icon_filter_plaza_f4;
                            break;
                        case 5:
                            if (icon_filter_plaza_f5 == null) {
                                icon_filter_plaza_f5 = ResourcesCompat.getDrawable(getResources(), R.drawable.icon_filter_plaza_f5, null);
                            }
                            icon = icon_filter_plaza_f5;
                            break;
                        default:
                            icon = icon_filter_plaza;
                            break;
                    }

                    // Plaza spots with 5 or more friends share f5, as in the cafe branch.
                    if (spot.getFriendCount() >= 5) {
                        if (icon_filter_plaza_f5 == null) {
                            icon_filter_plaza_f5 = ResourcesCompat.getDrawable(getResources(), R.drawable.icon_filter_plaza_f5, null);
                        }
                        icon = icon_filter_plaza_f5;
                    }
                } else if (spot.getType().equals("restaurant")) {
                    // Same count-to-icon mapping as the cafe branch, using the restaurant icons.
                    switch (spot.getFriendCount()) {
                        case 0:
                            icon = icon_filter_restaurant;
                            break;
                        case 1:
                            if (icon_filter_restaurant_f1 == null) {
                                icon_filter_restaurant_f1 = ResourcesCompat.getDrawable(getResources(), R.drawable.icon_filter_restaurant_f1, null);
                            }
                            icon = icon_filter_restaurant_f1;
                            break;
                        case 2:
                            if (icon_filter_restaurant_f2 == null) {
                                icon_filter_restaurant_f2 = ResourcesCompat.getDrawable(getResources(), R.drawable.icon_filter_restaurant_f2, null);
                            }
                            icon = icon_filter_restaurant_f2;
                            break;
                        case 3:
                            if (icon_filter_restaurant_f3 == null) {
                                icon_filter_restaurant_f3 = ResourcesCompat.getDrawable(getResources(), R.drawable.icon_filter_restaurant_f3, null);
                            }
                            icon = icon_filter_restaurant_f3;
                            break;
                        case 4:
                            if (icon_filter_restaurant_f4 == null) {
                                icon_filter_restaurant_f4 = ResourcesCompat.getDrawable(getResources(), R.drawable.icon_filter_restaurant_f4, null);
                            }
                            icon = icon_filter_restaurant_f4;
                            break;
                        case 5:
                            if (icon_filter_restaurant_f5 == null) {
                                icon_filter_restaurant_f5 = ResourcesCompat.getDrawable(getResources(), R.drawable.icon_filter_restaurant_f5, null);
                            }
                            icon = icon_filter_restaurant_f5;
                            break;
                        default:
                            icon = icon_filter_restaurant;
                            break;
                    }

                    // Restaurant spots with 5 or more friends share f5.
                    if (spot.getFriendCount() >= 5) {
                        if (icon_filter_restaurant_f5 == null) {
                            icon_filter_restaurant_f5 = ResourcesCompat.getDrawable(getResources(), R.drawable.icon_filter_restaurant_f5, null);
                        }
                        icon = icon_filter_restaurant_f5;
                    }
                } else if (spot.getType().equals("activity")) {

                    // Activity spots choose their icon by map-icon name instead of friend count. A
                    // null or unknown name falls back to the default activity icon.
                    if (spot.getMapIcon()!= null) {
                        if (spot.getMapIcon().equals("activity-default")) {
                            icon = icon_filter_activity;
                        } else if (spot.getMapIcon().equals("activity-taxi")) {
                            icon = icon_filter_activity_taxi;
                        } else if (spot.getMapIcon().equals("activity-bus")) {
                            icon = icon_filter_activity_bus;
                        } else if (spot.getMapIcon().equals("activity-parking")) {
                            icon = icon_filter_activity_parking;
                        } else if (spot.getMapIcon().equals("activity-toilet")) {
                            icon = icon_filter_activity_toilet;
                        } else {
                            icon = icon_filter_activity;
                        }
                    } else {
                        icon = icon_filter_activity;
                    }

                }

                LatLng latLng = new LatLng(spot.getLatitude(), spot.getLongitude());

                // The marker title is the spot name and its description is null. The info window
                // set below shows the spot.
                Marker marker = new Marker(mapView, spot.getName(), null, latLng);
                marker.getToolTip(mapView);

                marker.setToolTip(new CustomInfoWindow(getActivity(), mapView, spot));
                // selectSpotOnMap casts this object back to Spot to match markers by id.
                marker.setRelatedObject(spot);

                // Each marker gets its own Icon wrapper around the shared Drawable, which is
                // reused across all markers of that kind.
                marker.setIcon(new Icon(icon));
                mapView.addMarker(marker);

                // Recorded so the select methods can find the marker later. The map view alone is
                // not searched.
                markers.add(marker);

            }
        }
    }

    /**
     * Adds a marker for each friend with coordinates, but only when a user exists and the
     * FRIEND_FILTER bit of its filter is clear. Example: when (filter & FRIEND_FILTER) is
     * non-zero, no friend markers are added. Called from updateMap after the map has been cleared,
     * so it adds to a fresh list.
     */
    public void addFriends() {

        if (user == null) {
            user = userDataSource.getUser();
        }

        if (user != null) {

            int userFilter = user.getFilter();

            // Created on first use and kept for later calls.
            if (friendDataSource == null) {
                friendDataSource = new FriendDataSource(getActivity());
            }

            if ((userFilter & Constants.FRIEND_FILTER) == 0) {

                // Friends come from getFriendsLocationLastHour. An empty list adds nothing.
                List<Friend> friends = friendDataSource.getFriendsLocationLastHour();

                if (friends.size() > 0) {
                    for (Friend friend : friends) {

                        // Coordinates are stored as strings. A friend missing either one is
                        // skipped. A non-numeric string makes Double.parseDouble throw
                        // NumberFormatException, which ends addFriends and updateMap.
                        if (friend.getLatitude() != null && friend.getLongitude() != null) {

                            Double latitude = Double.parseDouble(friend.getLatitude());
                            Double longitude = Double.parseDouble(friend.getLongitude());

                            LatLng latLng = new LatLng(latitude, longitude);
                            Marker marker = new Marker(mapView, friend.getName(), null, latLng);

                            marker.getToolTip(mapView);
                            marker.setToolTip(new CustomInfoWindow(getActivity(), mapView, friend));

                            // selectFriendOnMap casts this object back to Friend.
                            marker.setRelatedObject(friend);
                            // Every friend marker uses the same friends icon, whatever the spot
                            // nearby.
                            marker.setIcon(new Icon(icon_filter_friends));

                            mapView.addMarker(marker);
                            markers.add(marker);
                        }
                    }
                }
            }
        }
    }

    /**
     * Selects each marker whose spot has the same id as the argument. Friend markers fail the cast
     * and are skipped through the catch. Finds nothing until updateMap has filled markers.
     */
    public void selectSpotOnMap(Spot spot) {
        for (Marker marker : markers) {
            try {
                Spot markerSpot = (Spot) marker.getRelatedObject();

                if (spot.getId() == markerSpot.getId()) {
                    mapView.selectMarker(marker);
                }

            } catch (ClassCastException exception) {
                // Marker belongs to a friend, not a spot
            }
        }
    }

    /**
     * Selects each marker whose friend id equals the argument's id, compared with equals. Spot
     * markers fail the cast and are skipped.
     */
    public void selectFriendOnMap(Friend friend) {
        for (Marker marker : markers) {
            try {
                Friend markerFriend = (Friend) marker.getRelatedObject();

                // Both ids are logged before the comparison, for each friend marker checked.
                Log.d("LS", "" + friend.getFacebookId());
                Log.d("LS", "" + markerFriend.getFacebookId());

                if (friend.getFacebookId().equals(markerFriend.getFacebookId())) {
                    mapView.selectMarker(marker);
                }

            } catch (ClassCastException exception) {
                // Marker belongs to a spot, not a friend
            }
        }
    }

    /**
     * Ignores uri and opens the menu, the same as the menu button does.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.openMenuFragment();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    /**
     * Sets the action-bar title and hides the up arrow, then redraws only when the updateMap flag
     * is set. The flag is cleared before the redraw, so another redraw needs a new broadcast. The
     * host must be a MainActivity, or the cast throws.
     */
    public void onResumeFragment() {
        ((MainActivity) getActivity()).getSupportActionBar().setTitle(title);
        ((MainActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(false);

        if (isAdded()) {
            if (updateMap) {
                updateMap = false;
                updateMap();
            }
        }

    }

    /**
     * The host must implement MainInterface. Otherwise attaching rethrows ClassCastException with
     * the host named in the message.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mListener = (MainInterface) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        // Clearing the menu first stops top_menu items from stacking on items added by other
        // fragments.
        menu.clear();

        inflater.inflate(R.menu.top_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Returning false leaves the query to SearchView's default handling.
     */
    @Override
    public boolean onQueryTextChange(String newText) {
        Log.d("", "Query text change");
        return false;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        return false;
    }

    /**
     * While no fragment tagged "menu" exists, search opens the filter with true, filter opens it
     * with false, and friends opens the friends screen. Every item, known or not, is then reported
     * as handled. While the menu fragment exists, false is returned so the item goes on to other
     * handlers.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        Log.d("","Map Fragment");

        int id = item.getItemId();
        Fragment menuFragment = getActivity().getSupportFragmentManager().findFragmentByTag("menu");

        if (menuFragment == null) {
            switch(item.getItemId()){
                case R.id.action_search:
                    mListener.openFilter(true);
                    break;
                case R.id.action_filter:
                    mListener.openFilter(false);
                    break;
                case R.id.action_friends:
                    mListener.openFriends(false);
                    break;
                default:
                    break;

            }
            return true;
        }

        return false;

    }

    /**
     * Only sets the redraw flag. The map is rebuilt on the next onResumeFragment, not on receipt.
     */
    private BroadcastReceiver updateMapReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            updateMap = true;
        }
    };

    // This is the handler that will manager to process the broadcast intent
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        // Redraws at once for both the "spotsLoaded" and "updateMap" actions. The action value is
        // read but does not change the result.
        @Override
        public void onReceive(Context context, Intent intent) {

            // A broadcast can arrive while the fragment is detached, when updateMap could not
            // reach resources.
            if (isAdded()) {
                String action = intent.getAction();
                updateMap();
            }

        }
    };

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // unregisterReceiver drops both filter registrations made in onCreateView. Without it, a
        // recreated view would leave the old receiver redrawing against a destroyed map.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mMessageReceiver);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }
}
