/*
 * Runs once per process start to set up beacon region monitoring and two third-party SDKs, then
 * serves the region callbacks. Of the three callbacks, determining state only logs, entry opens
 * MainActivity, and exit does nothing.
 */
package com.callara.sneekweek;

import android.app.Application;
import android.content.Intent;
import android.util.Log;

import com.garrorel.Hoko;
import com.selleno.sdk.SellenoSDK;

import java.text.SimpleDateFormat;

import org.altbeacon.beacon.BeaconManager;
import org.altbeacon.beacon.BeaconParser;
import org.altbeacon.beacon.Identifier;
import org.altbeacon.beacon.Region;
import org.altbeacon.beacon.startup.BootstrapNotifier;
import org.altbeacon.beacon.startup.RegionBootstrap;

/**
 * Application entry point that also receives region callbacks as a BootstrapNotifier. onCreate
 * starts a RegionBootstrap for each of the two UUIDs, so entering either region opens MainActivity,
 * even while the app is closed.
 */
public class SneekweekApp extends Application implements BootstrapNotifier {

	/**
	 * Each UUID becomes the first identifier of a region; Identifier.parse must accept it, or
	 * onCreate throws before any monitoring starts.
	 */
	private static String UUID_LIGHTCURBV1 = "01122334-4556-6778-899A-ABBCCDDEEFF0";
	private static String UUID_LIGHTCURBV2 = "A4A4279F-091E-4DC7-BD3E-78DD4A0C763C";

	private final static SimpleDateFormat sd = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	private BeaconManager beaconManager;
	private RegionBootstrap regionBootstrap;
	private RegionBootstrap regionBootstrap2;

	@Override
	public void onCreate() {
		super.onCreate();

		beaconManager = BeaconManager.getInstanceForApplication(this);
		// Detect the iBeacon frame:
		beaconManager.getBeaconParsers().add(new BeaconParser().
				setBeaconLayout("m:2-3=0215,i:4-19,i:20-21,i:22-23,p:24-24"));

		// Makes the library skip its Android 5 scanner and use the older scanning API on every
		// device.
		BeaconManager.setAndroidLScanningDisabled(true);

		// Null second and third identifiers let each region match any major and minor value under
		// its UUID; each bootstrap reports to this class as the notifier.
		regionBootstrap = new RegionBootstrap(this, new Region("com.callara.lightcurbv1", Identifier.parse(UUID_LIGHTCURBV1), null, null));
		regionBootstrap2 = new RegionBootstrap(this, new Region("com.callara.lightcurbv2", Identifier.parse(UUID_LIGHTCURBV2), null, null));

		SellenoSDK.configureWithAPIKey(this, "YOUR_SELLENO_API_KEY");

		//Initialize Hoko
		Hoko.setup(this, "YOUR_HOKO_TOKEN");
	}

	@Override
	public void didDetermineStateForRegion(int state, Region region) {
		Log.i("BEACON", "Determine state " + region.getId1());
	}

	@Override
	public void didEnterRegion(Region region) {
		Log.i("BEACON", "Got a didEnterRegion call " + region.getId1().toString());
		Intent intent = new Intent(this, MainActivity.class);
		// Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from an Application
		// context, which has no task of its own.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}

	@Override
	public void didExitRegion(Region region) {
	}
}
