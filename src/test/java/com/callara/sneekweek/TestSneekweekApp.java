package com.callara.sneekweek;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;

import com.callara.sneekweek.database.DatabaseHelper;

import org.altbeacon.beacon.service.BeaconService;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The app as Robolectric runs it in every test (robolectric.properties names it):
 * SneekweekApp as it is, with AltBeacon's BeaconService bound as Android would bind it. Robolectric otherwise answers
 * each bindService with a null binder, which AltBeacon's first message to the service fails on. Facebook's
 * advertising-id lookup is not bound at all, so it does not get the beacon service's binder. DatabaseHelper keeps its
 * first instance for the JVM: each test starts on a new, empty database.
 */
public class TestSneekweekApp extends SneekweekApp {

    @Override
    public void onCreate() {
        // Drops the helper kept from an earlier test, so this test opens a fresh, empty database.
        ReflectionHelpers.setStaticField(DatabaseHelper.class, "instance", null);
        // The binder is set before SneekweekApp binds; the service is created after it has set up the BeaconManager.
        BeaconService beaconService = new BeaconService();
        // Must be registered before super.onCreate binds, or the bind gets Robolectric's null
        // binder.
        shadowOf(this).setComponentNameAndServiceForBindService(new ComponentName(this, BeaconService.class), beaconService.onBind(null));
        // A bind for this action then fails instead of receiving the beacon service's binder.
        shadowOf(this).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
        super.onCreate();
        // Created only after super.onCreate, once the BeaconManager exists.
        ServiceController.of(beaconService, new Intent(this, BeaconService.class)).create();
    }

    /**
     * Robolectric ends each test with this. The SDK's requests of the test (configureApi at every start) finish and
     * deliver here, not in the next test's setup, where their broadcast would find no application.
     */
    @Override
    public void onTerminate() {
        CountDownLatch drained = new CountDownLatch(1);
        // This marker task runs after every task queued before it on the serial executor.
        AsyncTask.SERIAL_EXECUTOR.execute(drained::countDown);
        try {
            // Waits at most 30 s. On a timeout, termination goes on without failing.
            drained.await(30, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            // Restores the interrupt flag that await cleared.
            Thread.currentThread().interrupt();
        }
        // Delivers the results those tasks posted to the main thread while this application still
        // exists.
        shadowOf(Looper.getMainLooper()).idle();
        super.onTerminate();
    }
}
