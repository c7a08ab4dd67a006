package com.callara.sneekweek;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;


import org.altbeacon.beacon.Beacon;
import org.altbeacon.beacon.BeaconIntentProcessor;
import org.altbeacon.beacon.service.Callback;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * For the beacon tests: the part of AltBeacon's BeaconService after a scan (its callback intent to
 * BeaconIntentProcessor, which Android would start), beacons as its scanner reports them, and waiting for answers.
 */
public class Beacons {

    /** BeaconIntentProcessor with its handler at hand: Robolectric starts no service by itself. */
    public static class Processor extends BeaconIntentProcessor {
        void handle(Intent intent) {
            // onHandleIntent is protected; this subclass lets the tests call it directly.
            onHandleIntent(intent);
        }
    }

    /** An iBeacon as the scanner reports it through the app's parser layout. */
    public static Beacon beacon(String uuid, String major, String minor, int rssi) {
        // Tx power -59 is the measured power at one metre, so RSSI -65 and -60 give different
        // distances.
        return new Beacon.Builder().setId1(uuid).setId2(major).setId3(minor).setTxPower(-59).setRssi(rssi).build();
    }

    /** What BeaconService sends for a region: "monitoringData" or "rangingData", then handled as Android would. */
    public static void deliver(String name, Parcelable data) {
        Context context = RuntimeEnvironment.getApplication();
        // Sends the intent BeaconService would send; Robolectric only records it as a started
        // service.
        new Callback(context.getPackageName()).call(context, name, data);
        process();
    }

    /** Runs the BeaconService callbacks started so far through BeaconIntentProcessor. */
    public static void process() {
        // A new processor is built on every call.
        Processor processor = Robolectric.buildService(Processor.class).create().get();
        Intent intent;
        // Drains every recorded started service. Intents for other services are taken off the
        // queue and dropped.
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            if (BeaconIntentProcessor.class.getName().equals(intent.getComponent().getClassName())) processor.handle(intent);
        }
    }

}
