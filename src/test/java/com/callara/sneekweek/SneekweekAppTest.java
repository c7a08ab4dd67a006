/*
 * Checks that the application object, as a monitor notifier of AltBeacon's BeaconManager, opens
 * MainActivity in a new task when a beacon of either of two region UUIDs is seen. A region entry
 * is faked by marking a beacon as newly inside through MonitoringStatus, and Beacons.process is
 * run before the started intent is read.
 */
package com.callara.sneekweek;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import org.altbeacon.beacon.BeaconManager;
import org.altbeacon.beacon.MonitorNotifier;
import org.altbeacon.beacon.service.MonitoringStatus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class SneekweekAppTest {

    // The two region bootstraps: entering a region while the app is closed opens it.
    @Test
    public void enteringEitherRegionOpensMainActivity() {
        Application app = RuntimeEnvironment.getApplication();
        // Running the main looper first finishes the app's start-up work, so the notifier list
        // read next is complete.
        shadowOf(Looper.getMainLooper()).idle();
        // AltBeacon's BeaconManager outlives a test: drop the notifiers of earlier tests' apps.
        BeaconManager beaconManager = BeaconManager.getInstanceForApplication(app);
        // The loop walks a copy, so removing notifiers from the manager's own list does not
        // disturb the iteration.
        for (MonitorNotifier notifier : new ArrayList<MonitorNotifier>(beaconManager.getMonitoringNotifiers())) {
            if (notifier != app) beaconManager.removeMonitoreNotifier(notifier);
        }
        assertTrue(beaconManager.getMonitoringNotifiers().contains(app));

        for (String uuid : new String[] {"01122334-4556-6778-899a-abbccddeeff0", "a4a4279f-091e-4dc7-bd3e-78dd4a0c763c"}) {
            // BeaconService's monitoring sees a beacon of the region
            MonitoringStatus.getInstanceForApplication(app).updateNewlyInsideInRegionsContaining(Beacons.beacon(uuid, "7", "7", -60));
            Beacons.process();
            Intent started = shadowOf(app).getNextStartedActivity();
            assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
            // The flags must equal FLAG_ACTIVITY_NEW_TASK exactly, so no other flag may be set on
            // the intent.
            assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, started.getFlags());
        }
    }
}
