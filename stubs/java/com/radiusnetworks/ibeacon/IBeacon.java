// Stand-in for the Radius Networks iBeacon library's IBeacon (not served): one sighting of a beacon, with
// the library's distance estimate from its signal strength (rssi) and its calibrated power at 1 m (txPower).
package com.radiusnetworks.ibeacon;

public class IBeacon {

    private final String proximityUuid;
    private final int major;
    private final int minor;
    private final int txPower;
    private final int rssi;

    public IBeacon(String proximityUuid, int major, int minor, int txPower, int rssi) {
        // The radio reports uuids in lower case.
        this.proximityUuid = proximityUuid.toLowerCase();
        this.major = major;
        this.minor = minor;
        this.txPower = txPower;
        this.rssi = rssi;
    }

    public String getProximityUuid() {
        return proximityUuid;
    }

    public int getMajor() {
        return major;
    }

    public int getMinor() {
        return minor;
    }

    public int getTxPower() {
        return txPower;
    }

    public int getRssi() {
        return rssi;
    }

    /** Distance in metres, -1 when unknown. */
    public double getAccuracy() {
        if (rssi == 0) {
            return -1.0;
        }
        double ratio = rssi * 1.0 / txPower;
        return ratio < 1.0 ? Math.pow(ratio, 10) : 0.89976 * Math.pow(ratio, 7.7095) + 0.111;
    }

    /** 0 unknown, 1 immediate (under 0.5 m), 2 near (up to 4 m), 3 far. */
    public int getProximity() {
        double accuracy = getAccuracy();
        return accuracy < 0 ? 0 : accuracy < 0.5 ? 1 : accuracy <= 4.0 ? 2 : 3;
    }
}
