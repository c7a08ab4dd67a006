/*
 * Writes a schema-version-2 database file by hand under the app's database name, with one spot row
 * and one user row. It then reads it through the data sources, whose database helper upgrades it
 * on open. The checks cover columns added after version 2: the spot's friend count reads 0 and the
 * user's hide history reads 1. They also check that the stored access token survives and that the
 * action table can still be queried after the upgrade.
 */
package com.callara.sneekweek.database;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.callara.sneekweek.database.datasource.ActionDataSource;
import com.callara.sneekweek.database.datasource.SpotDataSource;
import com.callara.sneekweek.database.datasource.UserDataSource;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DatabaseHelperTest {

    // A returning user's database of schema version 2 gets every later column and keeps its rows.
    @Test
    public void aVersionTwoDatabaseIsUpgradedStepByStep() {
        // The file has to be written before any data source opens the database; otherwise the
        // helper would create a current-version database instead of upgrading this one.
        Context context = RuntimeEnvironment.getApplication();
        SQLiteDatabase old = context.openOrCreateDatabase("sneekweek.db", 0, null);
        for (String table : new String[]{
                "action (_id INTEGER PRIMARY KEY AUTOINCREMENT, action_id INTEGER DEFAULT 0, spot_id INTEGER DEFAULT 0, title TEXT, "
                        + "description TEXT, image TEXT, logo TEXT, price TEXT, created TEXT, modified TEXT, start_date TEXT, end_date TEXT)",
                "beacon (_id INTEGER PRIMARY KEY AUTOINCREMENT, beacon_id INTEGER DEFAULT 0, label TEXT, major TEXT, minor TEXT, "
                        + "latitude REAL, longitude REAL, uuid TEXT, created TEXT, modified TEXT)",
                "location (_id INTEGER PRIMARY KEY AUTOINCREMENT, latitude TEXT, longitude TEXT, time TEXT)",
                "spot (_id INTEGER PRIMARY KEY AUTOINCREMENT, spot_id INTEGER DEFAULT 0, avatar TEXT, firstname TEXT, lastname TEXT, "
                        + "name TEXT, image TEXT, description TEXT, created TEXT, modified TEXT, type TEXT, latitude REAL, longitude TEXT)",
                "friend (_id INTEGER PRIMARY KEY AUTOINCREMENT, facebook_id TEXT, avatar TEXT, name TEXT, share_location TEXT, "
                        + "created TEXT, modified TEXT)",
                "user (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, username TEXT, access_token TEXT, avatar TEXT, facebook_id TEXT, "
                        + "fb_access_token TEXT, filter INTEGER DEFAULT 0, gender TEXT, gps INTEGER DEFAULT 0, last_update TEXT, "
                        + "modified TEXT, created TEXT, locale TEXT, user_id INTEGER DEFAULT 0)"}) {
            old.execSQL("CREATE TABLE " + table);
        }
        old.execSQL("INSERT INTO spot (spot_id, name, type) VALUES (2, 'Marktplein', 'plaza')");
        old.execSQL("INSERT INTO user (user_id, access_token) VALUES (7, 'kept-token')");
        // SQLiteOpenHelper compares this stored version with its own on open, so the upgrade
        // starts from 2.
        old.setVersion(2);
        // Closing this connection makes sure the helper's open sees the finished file.
        old.close();

        // Spot 2 was written without a friend count column, so reading 0 shows both that the
        // column was added and that the row was kept.
        assertEquals(0, new SpotDataSource(context).getSpotById(2).getFriendCount());
        assertEquals(1, new UserDataSource(context).getUser().getHideHistory());
        assertEquals("kept-token", new UserDataSource(context).getUser().getAccessToken());
        // The table holds no rows, so 0 is expected; the call checks that the upgraded action
        // table can be read.
        assertEquals(0, new ActionDataSource(context).getActions().size());
    }
}
