// Stand-in for the Radius Networks iBeacon library's IBeaconConsumer (not served): what binds to IBeaconManager.
package com.radiusnetworks.ibeacon;

public interface IBeaconConsumer {

    void onIBeaconServiceConnect();
}
