/*
 * Builds both SDK services with Robolectric's ServiceController and feeds scans into the
 * IBeaconManager singleton through scanned(...). It then checks what reaches the test server,
 * through lastRequest("RegisterFoundBeacons"), polling with Fixtures.await. The first test follows
 * regions being entered, ranged and left, and checks the nearest-first order of the registered
 * minors, that sightings are not broadcast, and that destroy releases the radio and the location
 * listeners. The second test stops the server so a configure fails, restarts it on the same port,
 * and expects a later "finished" configure without calling configure again.
 */
package com.selleno.sdk.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.LocationManager;

import com.callara.sneekweek.Beacons;
import com.callara.sneekweek.Fixtures;
import com.callara.sneekweek.TestServers;
import com.google.gson.JsonArray;
import com.radiusnetworks.ibeacon.IBeacon;
import com.radiusnetworks.ibeacon.IBeaconManager;
import com.selleno.sdk.api.LCAPIManager;
import com.selleno.sdk.model.LCUser;

import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import stubs.selleno.SellenoServer;

/**
 * The SDK's two services as SellenoSDK starts them at the app's start, against the Selleno replacement server, with
 * the Bluetooth radio's sightings handed to the iBeacon stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class IBeaconDetectionServiceTest {

    private static final String V1 = "01122334-4556-6778-899A-ABBCCDDEEFF0";
    private static final String V2 = "A4A4279F-091E-4DC7-BD3E-78DD4A0C763C";
    private final Context context = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void servers() throws Exception {
        TestServers.start();
    }

    @Test
    public void rangedBeaconsOfTheConfiguredRegionsAreRegisteredNearestFirst() throws Exception {
        // Each service is created and given one start command, as at the app's start.
        ServiceController<IBeaconDetectionService> detection = Robolectric.buildService(IBeaconDetectionService.class).create().startCommand(0, 1);
        ServiceController<SellenoManagerService> manager = Robolectric.buildService(SellenoManagerService.class).create().startCommand(0, 1);
        // This is the same singleton the detection service gets, so scanned(...) reaches the
        // notifiers it set.
        final IBeaconManager radio = IBeaconManager.getInstanceForApplication(context);

        // The radio scans until the configure answer has the regions monitored: each is entered and ranged.
        final List<IBeacon> first = Arrays.asList(new IBeacon(V1, 1, 1, -59, -75), new IBeacon(V1, 1, 2, -59, -60), new IBeacon(V2, 2, 1, -59, -90));
        Fixtures.await(() -> {
            // A scan before the regions are monitored notifies no one, so the same scan is
            // replayed until both regions are ranged.
            radio.scanned(first);
            return radio.getRangedRegions().size() == 2;
        });
        // The stored unread count reaches 1 only once a RegisterFoundBeacons answer has been taken
        // in, so this waits for the first registration.
        Fixtures.await(() -> new LCUser(context).getUnreadmessages() == 1);
        // With txPower -59, rssi -60 gives about 1.1 m and rssi -75 about 5.8 m, so minor 2 is
        // listed before minor 1.
        assertEquals(Arrays.asList(2, 1), minors(TestServers.selleno.lastRequest("RegisterFoundBeacons").getAsJsonArray("beacons")));

        // The nearest has gone: the next nearest is registered first.
        radio.scanned(Arrays.asList(new IBeacon(V1, 1, 1, -59, -75), new IBeacon(V2, 2, 1, -59, -90)));
        Fixtures.await(() -> minors(TestServers.selleno.lastRequest("RegisterFoundBeacons").getAsJsonArray("beacons")).get(0) == 1);
        // The two minor-1 beacons, one per uuid (about 5.8 m and 23.4 m), come first; the vanished
        // minor 2 stays listed at the end until enough updates have missed it.
        assertEquals(Arrays.asList(1, 1, 2), minors(TestServers.selleno.lastRequest("RegisterFoundBeacons").getAsJsonArray("beacons")));

        // The V2 region is left: its beacons are not registered again.
        radio.scanned(Arrays.asList(new IBeacon(V1, 1, 1, -59, -75), new IBeacon(V1, 1, 3, -59, -50)));
        // Rssi -50 gives a ratio below 1 and about 0.19 m, so the new minor 3 comes first.
        Fixtures.await(() -> minors(TestServers.selleno.lastRequest("RegisterFoundBeacons").getAsJsonArray("beacons")).get(0) == 3);
        // The uuid is checked in lower case because sightings carry it lower-cased.
        assertFalse(TestServers.selleno.lastRequest("RegisterFoundBeacons").toString().contains(V2.toLowerCase()));

        // The sightings stay inside the app: no broadcast of them goes out to the system.
        List<String> sightings = Arrays.asList(IBeaconDetectionService.DID_ENTER_REGION, IBeaconDetectionService.DID_EXIT_REGION, IBeaconDetectionService.DID_RANGE_BEACON);
        for (Intent sent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            assertFalse(sightings.contains(sent.getAction()));
        }
        // Destroyed, the services leave the radio and the location provider.
        detection.destroy();
        manager.destroy();
        assertFalse(radio.isBound(detection.get()));
        assertTrue(shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).getLocationUpdateListeners().isEmpty());
    }

    @Test
    public void aFailedConfigureIsAskedAgain() throws Exception {
        // The app's own configure at its start is answered first.
        Fixtures.await(() -> new LCUser(context).getToken() != null);
        // Collects the status of every configure broadcast sent after this point.
        final List<String> statuses = new ArrayList<String>();
        context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                statuses.add(intent.getStringExtra("status"));
            }
        }, new IntentFilter(LCAPIManager.CONFIGURE_API_REQUEST_STATUS_CHANGE));
        Robolectric.buildService(IBeaconDetectionService.class).create().startCommand(0, 1);

        TestServers.selleno.stop();
        try {
            // The stopped server makes this configure fail; no further configure call is made, so
            // the "finished" awaited below must come from the SDK asking again.
            new LCAPIManager(context).configureApi();
            Fixtures.await(() -> statuses.contains("failed"));
        } finally {
            // The server restarts on the port of the configured API URL so the SDK's requests
            // reach it; the new instance starts with fresh state from its data file.
            TestServers.selleno = SellenoServer.start(URI.create(System.getProperty("selleno.api.url")).getPort());
        }
        Fixtures.await(() -> statuses.contains("finished"));
    }

    /**
     * Reads the minors in request order, the order the SDK sent the beacons in.
     */
    private static List<Integer> minors(JsonArray beacons) {
        List<Integer> minors = new ArrayList<Integer>();
        for (int i = 0; i < beacons.size(); i++) minors.add(beacons.get(i).getAsJsonObject().get("minor").getAsInt());
        return minors;
    }
}
