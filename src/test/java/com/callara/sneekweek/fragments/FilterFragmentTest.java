/*
 * Starts the map with a cafe and a restaurant, then opens the filter screen, switches off
 * restaurants and runs a search. It checks the filter value stored for the user, the list rows,
 * and the map's marker count after going back.
 */
package com.callara.sneekweek.fragments;

import static com.callara.sneekweek.Fixtures.fragment;
import static com.callara.sneekweek.Fixtures.idle;
import static com.callara.sneekweek.Fixtures.rows;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ListView;

import com.callara.sneekweek.Fixtures;
import com.callara.sneekweek.MainActivity;
import com.callara.sneekweek.R;
import com.callara.sneekweek.TestServers;
import com.callara.sneekweek.database.datasource.UserDataSource;
import com.callara.sneekweek.helpers.Constants;
import com.mapbox.mapboxsdk.views.MapView;

import java.time.Duration;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Toggling a category stores its bit and changes the list; leaving redraws the map.
 */
@RunWith(RobolectricTestRunner.class)
public class FilterFragmentTest {

    @BeforeClass
    public static void servers() throws Exception {
        TestServers.start();
    }

    @Test
    public void filterToggleStoresBitChangesListAndRedrawsMap() {
        Fixtures.user(1, "");
        Fixtures.spot(10, "De Kroeg", "cafe");
        Fixtures.spot(30, "Pizzeria Roma", "restaurant");
        MainActivity activity = Fixtures.start();
        MapView mapView = (MapView) activity.findViewById(R.id.mapview);
        // The first overlay holds one marker per stored spot: 2.
        assertEquals(2, mapView.getItemizedOverlays().get(0).size());

        activity.openFilter(false);
        idle();
        View screen = fragment(activity, "filter").getView();
        ListView list = (ListView) screen.findViewById(android.R.id.list);
        assertEquals(2, list.getAdapter().getCount());

        screen.findViewById(R.id.filter_restaurant).performClick();
        // The main looper's clock is moved on one second, so work the toggle delayed also runs
        // before the checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The stored filter equals the restaurant bit alone, so only that category is off.
        assertEquals(Constants.RESTAURANT_FILTER, new UserDataSource(Fixtures.context()).getUser().getFilter());
        List<String> rows = rows(list);
        assertEquals(1, rows.size());
        assertEquals(true, rows.get(0).contains("De Kroeg"));

        // A search keeps the toggle made on the screen.
        Toolbar toolbar = (Toolbar) activity.findViewById(R.id.custom_toolbar);
        ((SearchView) toolbar.getMenu().findItem(R.id.action_search).getActionView()).setQuery("Pizzeria", false);
        // The one restaurant matches the search but is filtered out, so no rows remain.
        assertEquals(0, list.getAdapter().getCount());

        activity.onBackPressed();
        idle();
        // One marker is left after going back, as the restaurant is no longer drawn on the map.
        assertEquals(1, mapView.getItemizedOverlays().get(0).size());
    }
}
