/*
 * Stores three agenda items on two days, marks all three as added, and runs the same search over
 * all items and over added items. Both results must hold five rows, three items under two day
 * headers, with the earlier day's item at index 1.
 */
package com.callara.sneekweek.database.datasource;

import static com.callara.sneekweek.Fixtures.agenda;
import static com.callara.sneekweek.Fixtures.day;
import static org.junit.Assert.assertEquals;

import com.callara.sneekweek.Fixtures;
import com.callara.sneekweek.rest.models.Agenda;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AgendaDataSourceTest {

    // A search over items of two days, stored out of day order, gives one header per day.
    @Test
    public void searchesListEachDayUnderOneHeader() {
        Fixtures.user(1, null);
        agenda(1, 0, 1, "Avondshow", day(2, 20), day(2, 21));
        agenda(2, 0, 1, "Middagshow", day(1, 15), day(1, 16));
        agenda(3, 0, 1, "Nachtshow", day(2, 22), day(2, 23));
        AgendaDataSource agendaDataSource = new AgendaDataSource(Fixtures.context());
        // With every item marked added, searchAddedItems has the same three items to find as
        // searchItems.
        for (int id = 1; id <= 3; id++) agendaDataSource.setItemAdded(id, 1);

        for (List<Agenda> items : Arrays.asList(agendaDataSource.searchItems("show"), agendaDataSource.searchAddedItems("show"))) {
            // 5 rows are 3 items plus 2 day headers. Index 0 is the earlier day's header, so
            // Middagshow at index 1 shows that the earlier day comes first whatever order the
            // items were stored in.
            assertEquals(5, items.size());
            assertEquals("Middagshow", items.get(1).getTitle());
        }
    }
}
