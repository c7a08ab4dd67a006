/*
 * Checks the map in two tests. The first seeds two spots and two friends, reads the markers of the
 * first itemized overlay by title and compares their icons by drawable constant state. It then
 * follows a marker's tooltip to the spot overlay and on to the spot's detail. The second filters
 * restaurants out, redraws and checks that showing one selects nothing, then destroys the activity
 * and uses reflection to check that the map fragment's broadcast receiver is no longer registered.
 */
package com.callara.sneekweek.fragments;

import static com.callara.sneekweek.Fixtures.fragment;
import static com.callara.sneekweek.Fixtures.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.content.res.ResourcesCompat;
import android.view.MotionEvent;
import android.view.View;

import com.callara.sneekweek.Fixtures;
import com.callara.sneekweek.MainActivity;
import com.callara.sneekweek.R;
import com.callara.sneekweek.TestServers;
import com.callara.sneekweek.database.datasource.SpotDataSource;
import com.callara.sneekweek.database.datasource.UserDataSource;
import com.callara.sneekweek.helpers.Constants;
import com.callara.sneekweek.rest.models.Spot;
import com.mapbox.mapboxsdk.overlay.ItemizedIconOverlay;
import com.mapbox.mapboxsdk.overlay.Marker;
import com.mapbox.mapboxsdk.views.MapView;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * Markers by spot type and friend count, friends of the last hour; a marker's tooltip opens
 * the spot overlay, whose button opens the spot's detail.
 */
@RunWith(RobolectricTestRunner.class)
public class MapFragmentTest {

    @BeforeClass
    public static void servers() throws Exception {
        TestServers.start();
    }

    @Test
    public void markersTooltipAndOverlayOpenTheSpot() {
        Fixtures.user(1, "");
        Fixtures.spot(10, "De Kroeg", "cafe");
        Fixtures.spot(30, "Pizzeria Roma", "restaurant");
        // Set before the activity starts, so the first map draw already sees the count; the club
        // icon asserted below depends on it.
        new SpotDataSource(Fixtures.context()).updateFriendCountForSpot(10, 2);
        Fixtures.friend("1001", "Sanne", 10, 0);
        // This fixture differs from the previous friend only in its last argument, and this friend
        // is expected to get no marker.
        Fixtures.friend("1002", "Pieter", 10, 2);
        MainActivity activity = Fixtures.start();

        MapView mapView = (MapView) fragment(activity, "map").getView().findViewById(R.id.mapview);
        ItemizedIconOverlay overlay = mapView.getItemizedOverlays().get(0);
        Map<String, Marker> markers = new HashMap<String, Marker>();
        // Markers are keyed by title, so three entries means the two spots plus exactly one
        // friend.
        for (int i = 0; i < overlay.size(); i++) markers.put(overlay.getItem(i).getTitle(), overlay.getItem(i));
        assertEquals(3, markers.size());
        assertNull(markers.get("Pieter"));
        // assertSame on constant states works because drawables loaded from the same resource
        // share one constant state, while the Drawable objects themselves differ.
        assertSame(icon(activity, R.drawable.icon_filter_club_f2), markers.get("De Kroeg").getMarker(0).getConstantState());
        assertSame(icon(activity, R.drawable.icon_filter_restaurant), markers.get("Pizzeria Roma").getMarker(0).getConstantState());
        assertSame(icon(activity, R.drawable.icon_filter_friends_big), markers.get("Sanne").getMarker(0).getConstantState());

        View tooltip = markers.get("De Kroeg").getToolTip(mapView).getView();
        // A bare ACTION_UP at 0,0 is enough for the tooltip's touch handling to open the spot
        // overlay.
        tooltip.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        idle();
        SpotOverlayFragment spotOverlay = (SpotOverlayFragment) fragment(activity, "spotOverlay");
        spotOverlay.getView().findViewById(R.id.spot_overlay_information_button).performClick();
        idle();
        // The information button replaces the overlay with the spot's detail, tagged with spot id
        // 10.
        assertNull(fragment(activity, "spotOverlay"));
        assertNotNull(fragment(activity, "itemDetail10"));
    }

    @Test
    public void aRedrawDropsHiddenMarkersAndAClosedMapStopsListening() throws Exception {
        Fixtures.user(1, "");
        Spot roma = Fixtures.spot(30, "Pizzeria Roma", "restaurant");
        // The controller is kept, unlike in the other test, so this one can later drive the
        // activity through pause, stop and destroy.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        idle();

        // Restaurants filtered out and the map redrawn: showing one on the map selects nothing.
        new UserDataSource(activity).updateFilter(1, Constants.RESTAURANT_FILTER);
        // The redraw rebuilds the markers without restaurants. Showing spot 30 afterwards finds no
        // marker, so no tooltip opens.
        activity.updateMap();
        activity.onPopularSpotInteraction(roma);
        assertNull(((MapView) activity.findViewById(R.id.mapview)).getCurrentTooltip());

        // Once the activity is gone, the map's redraw receiver is no longer registered.
        MapFragment map = (MapFragment) fragment(activity, "map");
        controller.pause().stop().destroy();
        // Both fields are private and read by reflection. After destroy, LocalBroadcastManager's
        // receiver map must not hold the fragment's receiver as a key.
        Field receiver = MapFragment.class.getDeclaredField("mMessageReceiver");
        Field receivers = LocalBroadcastManager.class.getDeclaredField("mReceivers");
        receiver.setAccessible(true);
        receivers.setAccessible(true);
        assertFalse(((Map<?, ?>) receivers.get(LocalBroadcastManager.getInstance(activity))).containsKey(receiver.get(map)));
    }

    /**
     * Returns the constant state of the drawable with this id, for identity comparison with a
     * marker's icon.
     */
    private static Object icon(MainActivity activity, int id) {
        return ResourcesCompat.getDrawable(activity.getResources(), id, null).getConstantState();
    }
}
