/*
 * Opens one spot's detail and walks its agenda list: a description header, then rows grouped by
 * day. An agenda row leads to the linked artist's detail, and the header's map button returns to
 * the map with the spot selected. Detail fragments are looked up by the tag itemDetail followed by
 * the spot id.
 */
package com.callara.sneekweek.fragments;

import static com.callara.sneekweek.Fixtures.day;
import static com.callara.sneekweek.Fixtures.fragment;
import static com.callara.sneekweek.Fixtures.idle;
import static com.callara.sneekweek.Fixtures.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;

import com.callara.sneekweek.Fixtures;
import com.callara.sneekweek.MainActivity;
import com.callara.sneekweek.R;
import com.callara.sneekweek.TestServers;
import com.callara.sneekweek.rest.models.Spot;
import com.mapbox.mapboxsdk.views.MapView;

import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A spot's detail lists its agenda by day, a row opens the artist, "show on map" selects
 * the spot on the map.
 */
@RunWith(RobolectricTestRunner.class)
public class ItemDetailFragmentTest {

    @BeforeClass
    public static void servers() throws Exception {
        TestServers.start();
    }

    @Test
    public void spotDetailListsAgendaByDayOpensArtistAndShowsOnMap() {
        Fixtures.user(1, "");
        Spot kroeg = Fixtures.spot(10, "De Kroeg", "cafe");
        Fixtures.spot(20, "Anouk", "artist");
        // Only this item carries spot 20 in its second argument, which is why tapping it opens the
        // artist. The other items use 0, and the third falls on day 2, giving two day groups.
        Fixtures.agenda(1, 20, 10, "Anouk live", day(1, 20), day(1, 22));
        Fixtures.agenda(2, 0, 10, "Pubquiz", day(1, 22), day(1, 23));
        Fixtures.agenda(3, 0, 10, "Borrel", day(2, 16), day(2, 18));
        MainActivity activity = Fixtures.start();

        activity.onSpotItemInteraction(kroeg);
        idle();
        ListView list = (ListView) fragment(activity, "itemDetail10").getView().findViewById(android.R.id.list);
        List<String> rows = rows(list);
        // The description header, then per day a header and that day's items.
        assertEquals(6, rows.size());
        assertTrue(rows.get(0).contains("Over De Kroeg"));
        assertTrue(rows.get(2).startsWith("Anouk live") && rows.get(3).startsWith("Pubquiz"));
        assertTrue(rows.get(5).startsWith("Borrel"));
        // Rows 1 and 4 are the two day headers. Their differing text shows the items were split by
        // day rather than put under one header.
        assertTrue(!rows.get(1).equals(rows.get(4)));

        // Clicking the wrapper inside a freshly built row opens the artist. The artist's own
        // detail then lists the spot at row 2 as the place of its agenda item.
        list.getAdapter().getView(2, null, list).findViewById(R.id.agenda_wrapper_view).performClick();
        idle();
        assertEquals("Anouk", activity.getSupportActionBar().getTitle());
        ListView artistList = (ListView) fragment(activity, "itemDetail20").getView().findViewById(android.R.id.list);
        assertTrue(rows(artistList).get(2).startsWith("De Kroeg"));
        // Back returns to the spot's detail and restores its title, so the next click starts from
        // the same list.
        activity.onBackPressed();
        idle();
        assertEquals("De Kroeg", activity.getSupportActionBar().getTitle());
        // Tapping the row itself, not its wrapper, opens the same artist.
        Fixtures.click(list, 2);
        assertEquals("Anouk", activity.getSupportActionBar().getTitle());
        activity.onBackPressed();
        idle();

        // Row 0 is the description header. Its map wrapper clears the back stack and selects spot
        // 10's marker on the map.
        View header = list.getAdapter().getView(0, null, list);
        header.findViewById(R.id.item_header_map_wrapper).performClick();
        idle();
        assertEquals(0, activity.fragmentManager.getBackStackEntryCount());
        MapView mapView = (MapView) activity.findViewById(R.id.mapview);
        assertEquals(10, ((Spot) mapView.getCurrentTooltip().getBoundMarker().getRelatedObject()).getId());
    }
}
