/*
 * Runs the iBeacon library in a background service and turns its callbacks into local broadcasts.
 * On first start it listens for the API configuration status broadcast and binds to the iBeacon
 * manager; when a configuration request finishes successfully, each returned region is monitored.
 * Entering a region starts ranging it and leaving it stops ranging. Each ranging pass is converted
 * to LCBeacon objects and sent as DID_RANGE_BEACON. Enter, exit and range events all go through
 * LocalBroadcastManager, while the configuration status arrives as an ordinary system broadcast.
 */
package com.selleno.sdk.service;

import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.selleno.sdk.api.LCAPIManager;
import com.selleno.sdk.api.request.LCAPIResponse;
import com.selleno.sdk.model.LCBeacon;
import com.selleno.sdk.model.LCRegion;
import com.radiusnetworks.ibeacon.IBeacon;
import com.radiusnetworks.ibeacon.IBeaconConsumer;
import com.radiusnetworks.ibeacon.IBeaconManager;
import com.radiusnetworks.ibeacon.MonitorNotifier;
import com.radiusnetworks.ibeacon.RangeNotifier;
import com.radiusnetworks.ibeacon.Region;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

public class IBeaconDetectionService extends Service implements IBeaconConsumer {

    private static final String TAG = IBeaconDetectionService.class.getPackage() + "." + IBeaconDetectionService.class.getSimpleName();

    /**
     * Action names for the local broadcasts sent here; each carries a "uuid" extra, and the range
     * action also carries "beacons".
     */
    public static final String DID_ENTER_REGION = IBeaconDetectionService.class.getPackage() + ".DID_ENTER_REGION";
    public static final String DID_EXIT_REGION = IBeaconDetectionService.class.getPackage() + ".DID_EXIT_REGION";
    public static final String DID_RANGE_BEACON = IBeaconDetectionService.class.getPackage() + ".DID_RANGE_BEACON";

    private IBeaconManager iBeaconManager = IBeaconManager.getInstanceForApplication(this);
    private final IBinder binder = new IBeaconDetectionServiceBinder();
    private boolean isBound;
    private LCAPIManager apiManager;

    /**
     * Handles configuration request results, whose extras hold "status", "response" and the region
     * list under "listdata".
     */
    private BroadcastReceiver apiManagerReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle data = intent.getExtras();
            String status = data.getString("status");
            LCAPIResponse response = data.getParcelable("response");
            ArrayList<LCRegion> regions = data.getParcelableArrayList("listdata");
            // A failed request is sent again at once, creating the API manager on first use, with
            // no delay or count.
            if (status.equals("failed")) {
                // retry the configuration request
                if (apiManager == null) {
                    apiManager = new LCAPIManager(IBeaconDetectionService.this);
                }
                apiManager.configureApi();
            } else if (status.equals("finished")) {
                if (response.isSuccess()) {
                    // startMonitoring
                    try {
                        Iterator<LCRegion> iterator = regions.iterator();
                        while(iterator.hasNext()) {
                            LCRegion region = iterator.next();
                            // Name and UUID are lowercased, and major and minor are null, so any
                            // beacon with that UUID matches. The lowercased name becomes the
                            // region's unique id, which is reported on entry.
                            iBeaconManager.startMonitoringBeaconsInRegion(new Region(region.getName().toLowerCase(), region.getUuid().toLowerCase(), null, null));
                        }
                    } catch (RemoteException e) {
                        Log.e(TAG, e.getMessage());
                    }
                }
            }
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        // Any bind clears all of the app's posted notifications.
        isBound = true;
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancelAll();
        return binder;
    }

    @Override
    public void onRebind(Intent intent) {
        isBound = true;
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancelAll();
    }

    @Override
    public boolean onUnbind(Intent intent) {
        isBound = false;
        // Only ranging is stopped, and only while the manager reports this consumer bound;
        // monitoring continues, so a later region entry starts ranging again.
        if (iBeaconManager.isBound(this)) {
            Collection<Region> regions = iBeaconManager.getRangedRegions();
            Iterator<Region> iterator = regions.iterator();
            while (iterator.hasNext()) {
                Region region = iterator.next();
                try {
                    iBeaconManager.stopRangingBeaconsInRegion(region);
                } catch (RemoteException e) {
                    Log.e(TAG, e.getMessage());
                }
            }
        }
        // Returning true makes Android call onRebind instead of onBind for later clients.
        return true;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Once the manager reports this consumer bound, later start commands return here, so the
        // receiver is not registered a second time.
        if (iBeaconManager.isBound(this)) return Service.START_STICKY;
        IntentFilter apiManagerFilter = new IntentFilter();
        apiManagerFilter.addAction(LCAPIManager.CONFIGURE_API_REQUEST_STATUS_CHANGE);
        registerReceiver(apiManagerReceiver, apiManagerFilter);

        // The notifiers are installed later, in onIBeaconServiceConnect, which the library calls
        // once the bind completes.
        iBeaconManager.bind(this);

        return Service.START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(apiManagerReceiver);
        iBeaconManager.unBind(this);
    }

    @Override
    public void onIBeaconServiceConnect() {
        iBeaconManager.setMonitorNotifier(new MonitorNotifier() {

            @Override
            public void didEnterRegion(Region region) {
                Intent i = new Intent(DID_ENTER_REGION);
                // Entry reports the region's unique id under "uuid"; exit and range put the
                // proximity UUID under the same key.
                i.putExtra("uuid", region.getUniqueId());
                LocalBroadcastManager.getInstance(IBeaconDetectionService.this).sendBroadcast(i);
                try {
                    // Ranging starts on entry and stops on exit, so range results arrive only for
                    // regions currently entered.
                    iBeaconManager.startRangingBeaconsInRegion(region);
                } catch (RemoteException e) {
                    Log.e(TAG, e.getMessage());
                }
            }

            @Override
            public void didExitRegion(Region region) {
                Intent i = new Intent(DID_EXIT_REGION);
                i.putExtra("uuid", region.getProximityUuid());
                LocalBroadcastManager.getInstance(IBeaconDetectionService.this).sendBroadcast(i);
                try {
                    iBeaconManager.stopRangingBeaconsInRegion(region);
                } catch (RemoteException e) {
                    Log.e(TAG, e.getMessage());
                }
            }

            @Override
            public void didDetermineStateForRegion(int state, Region region) {

            }
        });

        iBeaconManager.setRangeNotifier(new RangeNotifier() {

            @Override
            public void didRangeBeaconsInRegion(Collection<IBeacon> iBeacons, Region region) {
                ArrayList<LCBeacon> beacons = new ArrayList<LCBeacon>();
                for (IBeacon iBeacon : iBeacons) {
                    // Ratio of RSSI to transmit power in thousandths: for RSSI -70 and txPower
                    // -59, -70.0 / -59 * 1000 = 1186.4, rounded to 1186. When both values are
                    // negative, a weaker signal gives a larger ratio.
                    int ratio = (int) Math.round(iBeacon.getRssi() * 1.0 / iBeacon.getTxPower() * 1000);
                    LCBeacon sellenoBeacon = new LCBeacon(iBeacon.getProximityUuid(), iBeacon.getMajor(), iBeacon.getMinor(),
                            iBeacon.getProximity(), iBeacon.getAccuracy(), iBeacon.getRssi(), iBeacon.getTxPower(), ratio);
                    beacons.add(sellenoBeacon);
                }
                Intent i = new Intent(DID_RANGE_BEACON);
                i.putExtra("uuid", region.getProximityUuid());
                // The ArrayList goes in as a Serializable extra, which SellenoManagerService reads
                // back with data.get("beacons").
                i.putExtra("beacons", beacons);
                LocalBroadcastManager.getInstance(IBeaconDetectionService.this).sendBroadcast(i);
            }
        });
    }

    /**
     * Returned from onBind so a client in the same process can call this service's methods
     * directly.
     */
    public class IBeaconDetectionServiceBinder extends Binder {

        public IBeaconDetectionService getService() {
            return IBeaconDetectionService.this;
        }
    }
}
