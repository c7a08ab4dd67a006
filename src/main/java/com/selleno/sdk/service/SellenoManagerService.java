/*
 * Tracks the beacons reported by IBeaconDetectionService and reports them to the API, together
 * with the last network location. One-time setup in onStartCommand creates the beacon list and the
 * API manager, starts location updates, and registers three receivers: local beacon events, the
 * found-beacons request status and connectivity changes. Each beacon event updates the list, and
 * the API is called only when the list's first beacon or its proximity changes. A successful
 * report's unread message count is merged into the user stored in preferences. When connectivity
 * returns, both queued request sets are passed back to the API manager.
 */
package com.selleno.sdk.service;

import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.selleno.sdk.api.LCAPIManager;
import com.selleno.sdk.api.request.LCAPIResponse;
import com.selleno.sdk.model.LCBeacon;
import com.selleno.sdk.model.LCNotification;
import com.selleno.sdk.model.LCUser;
import com.selleno.sdk.service.beacons.LCBeaconList;

import java.util.ArrayList;

public class SellenoManagerService extends Service implements LocationListener {

    private static final String TAG = SellenoManagerService.class.getPackage() + "." + SellenoManagerService.class.getSimpleName();

    private LCAPIManager apiManager;
    private final IBinder binder = new SellenoManagerBinder();
    /**
     * The last first-entry beacon that was sent to the API; null forces the next event that has
     * beacons to send.
     */
    private LCBeacon nearestBeacon;
    private boolean isBound;
    /**
     * Passed with each report; changing it through setLiveMode also clears nearestBeacon.
     */
    private boolean liveMode = false;
    private LocationManager locationManager;
    /**
     * Latest network location, or null until the first update; reports use 0,0 while it is null.
     */
    private Location location;
    private LCBeaconList beaconList;

    private BroadcastReceiver beaconDetectionReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            Bundle data = intent.getExtras();
            String uuid = data.getString("uuid");
            // An entry event leaves the list unchanged but still runs the nearest-beacon check
            // below.
            if (intent.getAction().equals(IBeaconDetectionService.DID_ENTER_REGION)) {
                // nothing to update until beacons are ranged
            } else if (intent.getAction().equals(IBeaconDetectionService.DID_EXIT_REGION)) {
                // Drops the stored beacons for the region uuid carried by the exit event.
                beaconList.removeBeacons(uuid);
            } else if (intent.getAction().equals(IBeaconDetectionService.DID_RANGE_BEACON)) {
                @SuppressWarnings("unchecked")
                ArrayList<LCBeacon> beacons = (ArrayList<LCBeacon>) data.get("beacons");
                beaconList.updateBeacons(uuid, beacons);
            }

            // The list's first entry is treated as the nearest beacon. An empty list sends nothing
            // and leaves nearestBeacon unchanged.
            ArrayList<LCBeacon> beacons = beaconList.getBeacons();
            if (beacons.size() != 0) {
                LCBeacon newNearestBeacon = beacons.get(0);
                // Sends only on a change: no earlier beacon, a different beacon by equals, or the
                // same beacon at a new proximity. Repeated range passes with the same first beacon
                // and proximity make no request.
                if (nearestBeacon == null || !newNearestBeacon.equals(nearestBeacon) || newNearestBeacon.getProximity() != nearestBeacon.getProximity()) {
                    nearestBeacon = newNearestBeacon;
                    double latitude = location != null ? location.getLatitude() : 0;
                    double longitude = location != null ? location.getLongitude() : 0;
                    // The whole current list is sent, not only the first beacon.
                    apiManager.registerFoundBeacons(beacons, liveMode, latitude, longitude);
                }
            }
        }
    };

    BroadcastReceiver networkStateReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Both request queues are handed back to the API manager, UI queue first, only when an
            // active network exists and is connected or connecting.
            if (intent.getExtras() != null) {
                ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
                if (networkInfo != null && networkInfo.isConnectedOrConnecting()) {
                    apiManager.updateRequestQueue(LCAPIManager.getUiRequestQueue());
                    apiManager.updateRequestQueue(LCAPIManager.getBeaconRequestQueue());
                }
            }
        }
    };

    private BroadcastReceiver apiManagerReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle data = intent.getExtras();
            String status = data.getString("status");
            LCAPIResponse response = data.getParcelable("response");
            LCNotification notification = data.getParcelable("objectdata");
            if (status.equals("finished")) {
                if (response.isSuccess()) {
                    // Reloads the stored user, changes only the unread count and saves, so the
                    // other stored fields are kept; save also removes any stored password.
                    LCUser user = new LCUser(SellenoManagerService.this);
                    user.setUnreadmessages(notification.getUnreadmessages());
                    user.save(SellenoManagerService.this);
                }
            }
        }
    };

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // beaconList is created only here, so it marks setup as done; repeated start commands
        // return without registering the receivers again.
        if (beaconList != null) return Service.START_STICKY;
        beaconList = new LCBeaconList();

        apiManager = new LCAPIManager(SellenoManagerService.this);

        locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
        // Uses the network provider with zero minimum time and distance, so every update it
        // delivers reaches onLocationChanged.
        locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, this);

        IntentFilter beaconFilter = new IntentFilter();
        beaconFilter.addAction(IBeaconDetectionService.DID_ENTER_REGION);
        beaconFilter.addAction(IBeaconDetectionService.DID_EXIT_REGION);
        beaconFilter.addAction(IBeaconDetectionService.DID_RANGE_BEACON);
        // Beacon events come through LocalBroadcastManager, so this receiver is registered there
        // and onDestroy unregisters it there.
        LocalBroadcastManager.getInstance(this).registerReceiver(beaconDetectionReceiver, beaconFilter);

        IntentFilter apiManagerFilter = new IntentFilter();
        apiManagerFilter.addAction(LCAPIManager.REGISTER_FOUND_BEACONS_REQUEST_STATUS_CHANGE);
        registerReceiver(apiManagerReceiver, apiManagerFilter);

        IntentFilter networkFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(networkStateReceiver, networkFilter);

        return Service.START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(apiManagerReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(beaconDetectionReceiver);
        unregisterReceiver(networkStateReceiver);
        locationManager.removeUpdates(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        Log.d(TAG, "onBind");
        isBound = true;
        // Binding clears all of the app's notifications, as the detection service does.
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancelAll();
        return binder;
    }

    @Override
    public void onRebind(Intent intent) {
        Log.d(TAG, "onRebind " + isBound);
        isBound = true;
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancelAll();
    }

    @Override
    public boolean onUnbind(Intent intent) {
        isBound = false;
        Log.d(TAG, "onUnbind");
        // Returning true makes later clients get onRebind.
        return true;
    }

    public class SellenoManagerBinder extends Binder {

        public SellenoManagerService getService() {
            return SellenoManagerService.this;
        }
    }

    public boolean isLiveMode() {
        return liveMode;
    }

    public void setLiveMode(boolean liveMode) {
        // Clearing nearestBeacon makes the next beacon event report again under the new mode.
        nearestBeacon = null;
        this.liveMode = liveMode;
    }

    @Override
    public void onLocationChanged(Location location) {
        // Null updates are ignored, so the last known location is kept.
        if (location != null) {
            this.location = location;
        }
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onProviderDisabled(String provider) {

    }
}
