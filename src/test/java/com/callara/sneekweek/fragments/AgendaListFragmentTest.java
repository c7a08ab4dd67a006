/*
 * Stores three agenda items at one spot, one of which ended before today, and works the agenda
 * screen as a user would. The test turns hide-history off, adds an item from all items, switches
 * to my agenda and removes that item again, then searches all items from the toolbar. Each step
 * checks both the list rows and what the data sources now hold.
 */
package com.callara.sneekweek.fragments;

import static com.callara.sneekweek.Fixtures.day;
import static com.callara.sneekweek.Fixtures.fragment;
import static com.callara.sneekweek.Fixtures.idle;
import static com.callara.sneekweek.Fixtures.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ListView;

import com.callara.sneekweek.Fixtures;
import com.callara.sneekweek.MainActivity;
import com.callara.sneekweek.R;
import com.callara.sneekweek.TestServers;
import com.callara.sneekweek.database.datasource.AgendaDataSource;
import com.callara.sneekweek.database.datasource.UserDataSource;
import com.callara.sneekweek.helpers.Constants;

import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The agenda by day; hide-history hides ended items; an item added from all items shows in
 * my agenda and can be removed; search narrows the list.
 */
@RunWith(RobolectricTestRunner.class)
public class AgendaListFragmentTest {

    @BeforeClass
    public static void servers() throws Exception {
        TestServers.start();
    }

    @Test
    public void addRemoveHideHistoryAndSearch() {
        Fixtures.user(1, "");
        Fixtures.spot(10, "De Kroeg", "cafe");
        Fixtures.agenda(1, 0, 10, "Opening", day(-1, 20), day(-1, 22));
        Fixtures.agenda(2, 0, 10, "Pubquiz", day(1, 20), day(1, 22));
        Fixtures.agenda(3, 0, 10, "Borrel", day(2, 16), day(2, 18));
        MainActivity activity = Fixtures.start();

        activity.openMenuItem(Constants.Views.AGENDA);
        idle();
        View screen = fragment(activity, "agendaList").getView();
        ListView list = (ListView) screen.findViewById(android.R.id.list);
        // Hide-history starts on: the item that ended yesterday is left out until it is switched off.
        assertEquals(4, list.getAdapter().getCount());
        screen.findViewById(R.id.agenda_hide_history).performClick();
        assertEquals(0, new UserDataSource(Fixtures.context()).getUser().getHideHistory());
        List<String> rows = rows(list);
        // 6 rows are three items under three day headers. Row 1 is the item that already ended, as
        // the earliest day comes first.
        assertEquals(6, rows.size());
        assertTrue(rows.get(1).startsWith("Opening") && rows.get(1).contains("De Kroeg"));

        // Add "Pubquiz" from all items, then it is the one item of my agenda.
        list.getAdapter().getView(3, null, list).findViewById(R.id.agenda_artist_add).performClick();
        // Index 1 of the added items is Pubquiz, after its day header at index 0.
        assertEquals(1, new AgendaDataSource(Fixtures.context()).getAddedItems().get(1).getAdded());
        screen.findViewById(R.id.agenda_my_button).performClick();
        rows = rows(list);
        // 2 rows are Pubquiz and its day header.
        assertEquals(2, rows.size());
        assertTrue(rows.get(1).startsWith("Pubquiz"));

        // Pressing the same button on the item that was added takes it out of my agenda, leaving
        // one row and no added items.
        list.getAdapter().getView(1, null, list).findViewById(R.id.agenda_artist_add).performClick();
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(0, new AgendaDataSource(Fixtures.context()).getAddedItems().size());

        screen.findViewById(R.id.agenda_all_button).performClick();
        Toolbar toolbar = (Toolbar) activity.findViewById(R.id.custom_toolbar);
        ((SearchView) toolbar.getMenu().findItem(R.id.action_search).getActionView()).setQuery("borrel", false);
        rows = rows(list);
        // 2 rows are Borrel and its day header.
        assertEquals(2, rows.size());
        assertTrue(rows.get(1).startsWith("Borrel"));
    }
}
