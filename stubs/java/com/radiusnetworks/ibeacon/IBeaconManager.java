// Stand-in for the Radius Networks iBeacon library's IBeaconManager (not served), the device's beacon
// scanner: bind connects a consumer and unBind lets it go, monitoring and ranging keep their regions, and scanned(...) is
// where a test or run hands over what the Bluetooth radio would have seen in one scan.
package com.radiusnetworks.ibeacon;

import android.content.Context;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class IBeaconManager {

    private static IBeaconManager instance;

    private final Set<IBeaconConsumer> consumers = new HashSet<IBeaconConsumer>();
    private final Map<String, Region> monitoredRegions = new LinkedHashMap<String, Region>();
    private final Map<String, Region> rangedRegions = new LinkedHashMap<String, Region>();
    private final Set<String> insideRegions = new HashSet<String>();
    private MonitorNotifier monitorNotifier;
    private RangeNotifier rangeNotifier;

    public static synchronized IBeaconManager getInstanceForApplication(Context context) {
        if (instance == null) {
            instance = new IBeaconManager();
        }
        return instance;
    }

    /**
     * Calls back at once, inside bind. The library calls onIBeaconServiceConnect only after its
     * scanning service connects.
     */
    public void bind(IBeaconConsumer consumer) {
        consumers.add(consumer);
        consumer.onIBeaconServiceConnect();
    }

    public void unBind(IBeaconConsumer consumer) {
        consumers.remove(consumer);
    }

    public boolean isBound(IBeaconConsumer consumer) {
        return consumers.contains(consumer);
    }

    public void setMonitorNotifier(MonitorNotifier notifier) {
        monitorNotifier = notifier;
    }

    public void setRangeNotifier(RangeNotifier notifier) {
        rangeNotifier = notifier;
    }

    /**
     * No bound check here, unlike the library, which throws RemoteException when not bound.
     */
    public void startMonitoringBeaconsInRegion(Region region) throws RemoteException {
        monitoredRegions.put(region.getUniqueId(), region);
    }

    public void startRangingBeaconsInRegion(Region region) throws RemoteException {
        rangedRegions.put(region.getUniqueId(), region);
    }

    public void stopRangingBeaconsInRegion(Region region) throws RemoteException {
        rangedRegions.remove(region.getUniqueId());
    }

    public Collection<Region> getRangedRegions() {
        return new ArrayList<Region>(rangedRegions.values());
    }

    /**
     * One scan of the radio: a monitored region is entered when one of its beacons is seen and left
     * when none is; then each ranged region gets the beacons of this scan that are in it.
     */
    public void scanned(Collection<IBeacon> iBeacons) {
        for (Region region : new ArrayList<Region>(monitoredRegions.values())) {
            boolean seen = !inRegion(iBeacons, region).isEmpty();
            if (seen && insideRegions.add(region.getUniqueId())) {
                monitorNotifier.didEnterRegion(region);
            } else if (!seen && insideRegions.remove(region.getUniqueId())) {
                monitorNotifier.didExitRegion(region);
            }
        }
        for (Region region : getRangedRegions()) {
            rangeNotifier.didRangeBeaconsInRegion(inRegion(iBeacons, region), region);
        }
    }

    private static Collection<IBeacon> inRegion(Collection<IBeacon> iBeacons, Region region) {
        Collection<IBeacon> matching = new ArrayList<IBeacon>();
        for (IBeacon iBeacon : iBeacons) {
            if (region.matches(iBeacon)) {
                matching.add(iBeacon);
            }
        }
        return matching;
    }
}
