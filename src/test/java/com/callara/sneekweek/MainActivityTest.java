/*
 * Robolectric tests of MainActivity's start screen, back navigation, binding to the beacon
 * service, and how its screens rebuild from their arguments. Each test stores a user through
 * Fixtures before starting, and the replacement servers are started once per class.
 */
package com.callara.sneekweek;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;

import com.callara.sneekweek.fragments.MapFragment;
import com.callara.sneekweek.helpers.Constants;
import com.callara.sneekweek.rest.models.Action;
import com.callara.sneekweek.rest.models.Spot;
import com.mapbox.mapboxsdk.views.MapView;

import org.altbeacon.beacon.BeaconManager;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * Start: the map with a marker for each drawn spot; back navigation.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @BeforeClass
    public static void servers() throws Exception {
        TestServers.start();
    }

    /**
     * The title shown in the custom toolbar, which each screen sets.
     */
    private static String title(MainActivity activity) {
        return ((Toolbar) activity.findViewById(R.id.custom_toolbar)).getTitle().toString();
    }

    @Test
    public void startShowsTheMapWithSpotMarkers() {
        Fixtures.user(1, "");
        Fixtures.spot(10, "De Kroeg", "cafe");
        Fixtures.spot(11, "Marktplein", "plaza");
        Fixtures.spot(30, "Pizzeria Roma", "restaurant");
        // Four spots are stored but three markers are expected, so one of these types is left off
        // the map.
        Fixtures.spot(20, "Anouk", "artist");
        MainActivity activity = Fixtures.start();

        assertEquals("Sneekweek", title(activity));
        MapFragment map = (MapFragment) Fixtures.fragment(activity, "map");
        MapView mapView = (MapView) map.getView().findViewById(R.id.mapview);
        assertEquals(3, mapView.getItemizedOverlays().get(0).size());
    }

    @Test
    public void backPopsOneScreenThenEndsTheActivity() {
        Fixtures.user(1, "");
        MainActivity activity = Fixtures.start();

        // The about screen replaces the map, so the title must change.
        activity.openAboutFragment();
        Fixtures.idle();
        assertFalse(title(activity).equals("Sneekweek"));

        activity.onBackPressed();
        Fixtures.idle();
        assertEquals("Sneekweek", title(activity));
        assertFalse(activity.isFinishing());

        // With only the map left, back finishes the activity instead of popping.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aDestroyedActivityLeavesTheBeaconService() {
        Fixtures.user(1, "");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // The beacon manager is one per application; binding happens during setup.
        BeaconManager beaconManager = BeaconManager.getInstanceForApplication(controller.get());
        assertTrue(beaconManager.isBound(controller.get()));

        // Destroying the activity must unbind it from the beacon service.
        controller.pause().stop().destroy();
        assertFalse(beaconManager.isBound(controller.get()));
    }

    @Test
    public void screensRecreatedBySystemShowTheSame() {
        Fixtures.user(1, "");
        Spot kroeg = Fixtures.spot(10, "De Kroeg", "cafe");
        Action toetje = Fixtures.action(7, 10, "Gratis toetje", "https://sneekweek.invalid/toetje");
        MainActivity activity = Fixtures.start();
        // Builds a three-screen stack: restaurants list, spot detail and action detail.
        activity.openMenuItem(Constants.Views.RESTAURANTS);
        activity.onSpotItemInteraction(kroeg);
        activity.onActionItemInteraction(toetje);
        Fixtures.idle();

        // Each pair is a fragment tag and the title it must show. The detail tag carries the spot
        // id, 10.
        String[][] screens = {{"list", "Restaurants"}, {"itemDetail10", "De Kroeg"}, {"actionDetail", "Gratis toetje"}};
        for (String[] screen : screens) {
            // As after a rotation: the empty constructor, then the arguments the screen was given.
            Fragment shown = Fixtures.fragment(activity, screen[0]);
            Fragment recreated = Fragment.instantiate(activity, shown.getClass().getName(), shown.getArguments());
            // Added on top so the recreated screen sets the title again; the assertion then sees
            // its title, not the one already shown.
            activity.fragmentManager.beginTransaction().add(R.id.fragment_container, recreated).addToBackStack(null).commit();
            Fixtures.idle();
            assertEquals(screen[1], title(activity));
        }
    }
}
