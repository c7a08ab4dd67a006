// Stand-in for the Radius Networks iBeacon library's Region (not served): a unique id and the uuid, major
// and minor a beacon must have to be in it (null matches any).
package com.radiusnetworks.ibeacon;

public class Region {

    private final String uniqueId;
    private final String proximityUuid;
    private final Integer major;
    private final Integer minor;

    public Region(String uniqueId, String proximityUuid, Integer major, Integer minor) {
        this.uniqueId = uniqueId;
        this.proximityUuid = proximityUuid;
        this.major = major;
        this.minor = minor;
    }

    public String getUniqueId() {
        return uniqueId;
    }

    public String getProximityUuid() {
        return proximityUuid;
    }

    boolean matches(IBeacon iBeacon) {
        return (proximityUuid == null || proximityUuid.equalsIgnoreCase(iBeacon.getProximityUuid()))
                && (major == null || major == iBeacon.getMajor())
                && (minor == null || minor == iBeacon.getMinor());
    }
}
