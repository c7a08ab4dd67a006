/*
 * Drives beacon ranging end to end under Robolectric. The test starts the main activity, waits for
 * its user row, backdates that user's last update and stores one known beacon. It then feeds
 * monitoring and ranging callbacks through Beacons.deliver. The assertions check that entering a
 * region starts ranging, that only beacons found in the local beacon table are saved with their
 * distance and uploaded to the test API, that a second batch soon after saves nothing, and that
 * leaving the region stops ranging.
 */
package com.callara.sneekweek;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Context;

import com.callara.sneekweek.database.DatabaseHelper;
import com.callara.sneekweek.database.datasource.BeaconDataSource;
import com.callara.sneekweek.database.datasource.LocationDataSource;
import com.callara.sneekweek.database.datasource.UserDataSource;
import com.callara.sneekweek.rest.models.Date;
import com.callara.sneekweek.rest.models.Location;
import com.google.gson.JsonObject;

import java.util.Arrays;
import java.util.List;

import org.altbeacon.beacon.Beacon;
import org.altbeacon.beacon.BeaconManager;
import org.altbeacon.beacon.Identifier;
import org.altbeacon.beacon.Region;
import org.altbeacon.beacon.service.MonitoringData;
import org.altbeacon.beacon.service.RangingData;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * MainActivity's beacon ranging, with AltBeacon's BeaconService bound and its callbacks played by the test.
 */
@RunWith(RobolectricTestRunner.class)
public class BeaconRangingTest {

    /**
     * Proximity UUID shared by the stored beacon and the reported ones. The reported beacons carry
     * its lower-case form while the stored row keeps this form, so the saved match shows that case
     * is ignored.
     */
    private static final String UUID = "A4A4279F-091E-4DC7-BD3E-78DD4A0C763C";
    /**
     * Far-past timestamp used both as the user's last update and as the lower bound when reading
     * saved locations, so every row saved in the test is counted.
     */
    private static final String LONG_AGO = "2000-01-01 00:00:00";
    private final Context context = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void servers() throws Exception {
        TestServers.start();
    }

    @Test
    public void rangingInsideARegionSavesKnownBeaconsAndUploadsThem() throws Exception {
        Robolectric.buildActivity(MainActivity.class).setup();
        // The user row exists only after the start-up answers arrive, so the main looper is run
        // until it does.
        Fixtures.await(() -> user() != null);
        ContentValues lastUpdate = new ContentValues();
        lastUpdate.put("last_update", LONG_AGO);
        // With no where clause, every user row gets the old timestamp, so no recent save is on
        // record when the first batch arrives.
        DatabaseHelper.getHelper(context).getWritableDatabase().update("user", lastUpdate, null, null);
        // Beacon id 1 with major 1 and minor 1; the ranged beacon with minor 9 has no row and is
        // expected to be dropped.
        storeBeacon(1, "1", "1");

        Region region = new Region("com.callara.lightcurbv2", Identifier.parse(UUID), null, null);
        BeaconManager beaconManager = BeaconManager.getInstanceForApplication(context);
        // Entering the region: the callback passes through BeaconIntentProcessor, after which the
        // region must be among the ranged ones.
        Beacons.deliver("monitoringData", new MonitoringData(true, region));
        assertTrue(beaconManager.getRangedRegions().contains(region));

        Beacon known = Beacons.beacon(UUID.toLowerCase(), "1", "1", -65);
        // One known beacon at -65 and one unknown at -60; only the known one may be saved, even
        // though the unknown one is stronger.
        Beacons.deliver("rangingData", new RangingData(Arrays.asList(known, Beacons.beacon(UUID.toLowerCase(), "1", "9", -60)), region));
        List<Location> saved = new LocationDataSource(context).getLocationsSince(LONG_AGO);
        assertEquals(1, saved.size());
        assertEquals(1, saved.get(0).getBeaconId());
        // The stored distance must equal AltBeacon's own estimate for the reported beacon, within
        // 0.0001.
        assertEquals(known.getDistance(), saved.get(0).getDistance(), 0.0001);
        // The upload is asynchronous, so the test API is polled until it holds exactly one
        // location for this user's token.
        Fixtures.await(() -> TestServers.api.locations(user().getAccessToken()).size() == 1);
        JsonObject uploaded = TestServers.api.locations(user().getAccessToken()).get(0).getAsJsonObject();
        assertEquals(1, uploaded.get("beacon_id").getAsInt());

        // Within 30 s of the last save, a batch saves nothing.
        Beacons.deliver("rangingData", new RangingData(Arrays.asList(known), region));
        assertEquals(1, new LocationDataSource(context).getLocationsSince(LONG_AGO).size());

        // Leaving the region must remove it from the ranged regions again.
        Beacons.deliver("monitoringData", new MonitoringData(false, region));
        assertFalse(beaconManager.getRangedRegions().contains(region));
    }

    private com.callara.sneekweek.rest.models.User user() {
        return new UserDataSource(context).getUser();
    }

    private void storeBeacon(int id, String major, String minor) {
        Date date = new Date();
        date.setDate(LONG_AGO);
        com.callara.sneekweek.rest.models.Beacon beacon = new com.callara.sneekweek.rest.models.Beacon();
        beacon.setId(id);
        beacon.setUuid(UUID);
        beacon.setMajor(major);
        beacon.setMinor(minor);
        beacon.setCreated(date);
        beacon.setModified(date);
        new BeaconDataSource(context).createBeacon(beacon);
    }
}
