/*
 * Seeds spots of several types, one agenda item running now and two actions, then visits five of
 * the menu's lists in turn. For each list, open() returns to the map, taps a menu row and returns
 * the row texts. searchAndOpen() then types a query that must leave a single row and taps it to
 * open the detail found by tag. The list fragment is always looked up by the tag "list", so each
 * step reads whichever list is currently shown.
 */
package com.callara.sneekweek.fragments;

import static com.callara.sneekweek.Fixtures.click;
import static com.callara.sneekweek.Fixtures.fragment;
import static com.callara.sneekweek.Fixtures.hoursFromNow;
import static com.callara.sneekweek.Fixtures.idle;
import static com.callara.sneekweek.Fixtures.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.os.Looper;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.widget.CursorAdapter;
import android.widget.ListView;

import com.callara.sneekweek.Fixtures;
import com.callara.sneekweek.MainActivity;
import com.callara.sneekweek.R;
import com.callara.sneekweek.TestServers;

import java.time.Duration;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The menu's lists show their rows, search narrows them, a row opens its detail.
 */
@RunWith(RobolectricTestRunner.class)
public class ListFragmentTest {

    @BeforeClass
    public static void servers() throws Exception {
        TestServers.start();
    }

    @Test
    public void menuListsShowSearchAndOpenTheirRows() {
        Fixtures.user(1, "");
        Fixtures.spot(10, "De Kroeg", "cafe");
        Fixtures.spot(11, "Marktplein", "plaza");
        Fixtures.spot(20, "Anouk", "artist");
        Fixtures.spot(21, "Racoon", "artist");
        Fixtures.spot(30, "Pizzeria Roma", "restaurant");
        Fixtures.spot(31, "Bistro Waterpoort", "restaurant");
        Fixtures.spot(40, "Zeilrace", "activity");
        Fixtures.spot(41, "Kermis", "activity");
        // The item runs from an hour ago to two hours ahead, so it is live now. Its title appears
        // next to its spot in the nightlife row.
        Fixtures.agenda(1, 20, 10, "Anouk live", hoursFromNow(-1), hoursFromNow(2));
        // The first action is tied to spot 30 and its row shows that spot's name. The second uses
        // 0 and its row shows the title alone.
        Fixtures.action(1, 30, "Gratis toetje", "https://sneekweek.invalid/toetje");
        Fixtures.action(2, 0, "Korting op zeilen", "https://sneekweek.invalid/zeilen");
        MainActivity activity = Fixtures.start();

        // Menu rows in MenuAdapter's order: artists, nightlife, restaurants, activities, agenda, actions.
        List<String> artists = open(activity, 0, "Artiesten");
        assertTrue(artists.get(0).startsWith("Anouk") && artists.get(0).contains("De Kroeg"));
        assertTrue(artists.get(1).startsWith("Racoon"));
        searchAndOpen(activity, "Rac", "itemDetail21");

        List<String> nightlife = open(activity, 1, "Uitgaan");
        assertEquals("De Kroeg | Cafe / Kroeg • Anouk live", nightlife.get(0));
        assertEquals("Marktplein | Plein", nightlife.get(1));
        searchAndOpen(activity, "markt", "itemDetail11");

        List<String> restaurants = open(activity, 2, "Restaurants");
        assertEquals("Pizzeria Roma | Restaurant", restaurants.get(0));
        assertEquals(2, restaurants.size());
        searchAndOpen(activity, "Bistro", "itemDetail31");

        List<String> activities = open(activity, 3, "Activiteiten");
        assertEquals("Kermis | Vandaag", activities.get(0));
        assertEquals("Zeilrace | Vandaag", activities.get(1));
        searchAndOpen(activity, "Zeil", "itemDetail40");

        // Menu row 4, the agenda, is not visited; row 5 holds the actions.
        List<String> actions = open(activity, 5, "Acties");
        assertEquals("Gratis toetje | Pizzeria Roma", actions.get(0));
        assertEquals("Korting op zeilen", actions.get(1));
        searchAndOpen(activity, "toetje", "actionDetail");
    }

    /** Opens the menu, taps a row and returns what its list shows. */
    private List<String> open(MainActivity activity, int menuRow, String title) {
        // Back to the map; the screens' exit animations end before the menu is opened again.
        activity.fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        activity.openMenuFragment();
        idle();
        // The row index chooses which list opens, and the title check confirms it before the rows
        // are read.
        click((ListView) fragment(activity, "menu").getView().findViewById(android.R.id.list), menuRow);
        assertEquals(title, activity.getSupportActionBar().getTitle());
        return rows(list(activity));
    }

    /** Types in the search field, expects one row left and taps it. */
    private void searchAndOpen(MainActivity activity, String query, String detailTag) {
        Toolbar toolbar = (Toolbar) activity.findViewById(R.id.custom_toolbar);
        SearchView searchView = (SearchView) toolbar.getMenu().findItem(R.id.action_search).getActionView();
        // The cursor shown before searching is kept so the test can check that changing the query
        // closed it.
        Cursor shown = ((CursorAdapter) list(activity).getAdapter()).getCursor();
        // Passing false only types the query without submitting it, so the narrowing comes from
        // the text-change path.
        searchView.setQuery(query, false);
        idle();
        assertTrue(shown.isClosed());
        // Exactly one row must remain. Each query is therefore picked to match a single entry; for
        // example, "Rac" matches only Racoon among the seeded artists.
        assertEquals(1, list(activity).getAdapter().getCount());
        click(list(activity), 0);
        assertNotNull(fragment(activity, detailTag));
    }

    /**
     * Looked up on every call, because the screen shown changes between steps.
     */
    private ListView list(MainActivity activity) {
        return (ListView) fragment(activity, "list").getView().findViewById(android.R.id.list);
    }
}
