// Stand-in for the Radius Networks iBeacon library's MonitorNotifier (not served): told when a monitored region is entered or left.
package com.radiusnetworks.ibeacon;

public interface MonitorNotifier {

    void didEnterRegion(Region region);

    void didExitRegion(Region region);

    void didDetermineStateForRegion(int state, Region region);
}
