/*
 * Checks LocationDataSource.shouldSaveNewLocation: a stored location older than 30 seconds allows
 * a new one, and a location just stored through the data source does not.
 */
package com.callara.sneekweek.database.datasource;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Context;

import com.callara.sneekweek.database.DatabaseHelper;
import com.callara.sneekweek.rest.models.Location;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LocationDataSourceTest {

    // The 30-second rule
    @Test
    public void aNewLocationIsSavedAtMostOnceEachThirtySeconds() {
        Context context = RuntimeEnvironment.getApplication();
        LocationDataSource locations = new LocationDataSource(context);
        ContentValues older = new ContentValues();
        older.put("beacon", 1);
        // 31000 ms is 31 seconds, one second past the limit. The time is written in the same text
        // form the table holds.
        older.put("time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() - 31000)));
        // The row is inserted directly so its time can be set in the past, which
        // createBeaconLocation does not allow.
        DatabaseHelper.getHelper(context).getWritableDatabase().insert("location", null, older);
        assertTrue(locations.shouldSaveNewLocation());

        Location location = new Location();
        location.setBeaconId(1);
        // The row this writes counts as newer than 30 seconds, so the next check turns false.
        locations.createBeaconLocation(location);
        assertFalse(locations.shouldSaveNewLocation());
    }
}
