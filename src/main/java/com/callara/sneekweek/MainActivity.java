/*
 * Hosts the main screen: a map fragment is added at start-up and every other screen is stacked
 * over it as a fragment on the back stack, while onboarding and settings open as separate
 * activities. On create it registers or loads the stored user, fetches server data, tracks the
 * Facebook access token, maps deep-link routes for spots and actions, and binds a beacon scanner.
 * Monitoring of two UUID regions turns ranging on and off, and ranged beacons that match stored
 * ones are saved as locations and pushed to the server. After a finished, successful API request,
 * a broadcast from LCAPIManager may raise a system notification for a promotion, recorded so each
 * promotion id is shown once. Tapping that notification comes back through onNewIntent, which
 * opens the promotion's web page.
 */
package com.callara.sneekweek;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.RemoteException;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.NotificationCompat;
import android.support.v7.widget.Toolbar;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.crashlytics.android.Crashlytics;
import com.facebook.AccessToken;
import com.facebook.AccessTokenTracker;
import com.facebook.CallbackManager;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.garrorel.Hoko;
import com.garrorel.model.Deeplink;
import com.garrorel.model.DeeplinkCallback;
import com.selleno.sdk.api.LCAPIManager;
import com.selleno.sdk.api.request.LCAPIResponse;
import com.selleno.sdk.model.LCNotification;
import com.callara.sneekweek.database.datasource.ActionDataSource;
import com.callara.sneekweek.database.datasource.BeaconDataSource;
import com.callara.sneekweek.database.datasource.LocationDataSource;
import com.callara.sneekweek.database.datasource.NotificationDataSource;
import com.callara.sneekweek.database.datasource.SpotDataSource;
import com.callara.sneekweek.database.datasource.UserDataSource;
import com.callara.sneekweek.fragments.AboutFragment;
import com.callara.sneekweek.fragments.ActionDetailFragment;
import com.callara.sneekweek.fragments.AgendaListFragment;
import com.callara.sneekweek.fragments.FacebookLoginFragment;
import com.callara.sneekweek.fragments.FilterFragment;
import com.callara.sneekweek.fragments.FragmentInterface;
import com.callara.sneekweek.fragments.FriendsFragment;
import com.callara.sneekweek.fragments.ItemDetailFragment;
import com.callara.sneekweek.fragments.ListFragment;
import com.callara.sneekweek.fragments.MainInterface;
import com.callara.sneekweek.fragments.MapFragment;
import com.callara.sneekweek.fragments.MenuFragment;
import com.callara.sneekweek.fragments.NewsFragment;
import com.callara.sneekweek.fragments.SpotOverlayFragment;
import com.callara.sneekweek.fragments.WebviewFragment;
import com.callara.sneekweek.helpers.AnalyticsHelper;
import com.callara.sneekweek.helpers.Constants;
import com.callara.sneekweek.helpers.Database;
import com.callara.sneekweek.helpers.UIHelper;
import com.callara.sneekweek.rest.models.Action;
import com.callara.sneekweek.rest.models.Article;
import com.callara.sneekweek.rest.models.Friend;
import com.callara.sneekweek.rest.models.Location;
import com.callara.sneekweek.rest.models.Spot;
import com.callara.sneekweek.rest.models.User;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.radiusnetworks.ibeacon.IBeaconManager;

import io.fabric.sdk.android.Fabric;

import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.Map;

import org.altbeacon.beacon.Beacon;
import org.altbeacon.beacon.BeaconConsumer;
import org.altbeacon.beacon.BeaconManager;
import org.altbeacon.beacon.BeaconParser;
import org.altbeacon.beacon.Identifier;
import org.altbeacon.beacon.MonitorNotifier;
import org.altbeacon.beacon.RangeNotifier;
import org.altbeacon.beacon.Region;

public class MainActivity extends AppCompatActivity implements MainInterface, BeaconConsumer {

    /**
     * Built when the activity object is created, and shared by every open and close method below,
     * so all screens live on one back stack.
     */
    public FragmentManager fragmentManager = getSupportFragmentManager();
    private UserDataSource userDataSource;
    private MenuFragment menuFragment;
    private CallbackManager callbackManager;
    private AccessTokenTracker accessTokenTracker;
    /**
     * Holds the Facebook token string; an empty string means no login, and openFriends uses that
     * to choose between the friends screen and the login screen.
     */
    private String accessToken = "";
    /**
     * Kept so that map-related callbacks (selecting a spot or friend, updating the map) reach the
     * instance added in onCreate.
     */
    public MapFragment mapFragment;
    private BeaconManager beaconManager;
    /**
     * Formats the time stored with each beacon location as year-month-day then 24-hour time with
     * seconds.
     */
    private static final SimpleDateFormat sd = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private BeaconDataSource beaconDataSource;
    /**
     * Assigned in onStart.
     */
    private Context context;
    private Date rangingStarted = null;
    private int rangingThreshold = 1;
    /**
     * Each UUID defines one monitored region, with major and minor left open so that any beacon
     * with that UUID matches.
     */
    private static String UUID_LIGHTCURBV1 = "01122334-4556-6778-899A-ABBCCDDEEFF0";
    private static String UUID_LIGHTCURBV2 = "A4A4279F-091E-4DC7-BD3E-78DD4A0C763C";
    private LocationDataSource locationDataSource;
    /**
     * Created in onStart, which also registers the receiver that reads it, so the receiver never
     * runs before it exists.
     */
    private NotificationDataSource notificationDataSource;

    /**
     * Registers for LCAPIManager status changes each time the activity starts; onDestroy
     * unregisters the same receiver.
     */
    @Override
    protected void onStart ()  {
        super.onStart();
        context = this;
        Log.d("LS", "Start beacon searching");

        IntentFilter apiManagerFilter = new IntentFilter();
        apiManagerFilter.addAction(LCAPIManager.REGISTER_FOUND_BEACONS_REQUEST_STATUS_CHANGE);
        registerReceiver(apiManagerReceiver, apiManagerFilter);

        notificationDataSource = new NotificationDataSource(context);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Releases what onStart and onCreate set up: the broadcast receiver, the beacon service
     * binding and the token tracker.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(apiManagerReceiver);
        beaconManager.unbind(this);
        accessTokenTracker.stopTracking();
    }

    /**
     * Turns a finished, successful API request into one system notification per promotion id. The
     * promotion id drives three things: the PendingIntent request code, the notification id and a
     * stored row that blocks a repeat. For example, promotion 42 gets request code 42 and
     * notification id 42, and it is saved as seen, so a later broadcast for promotion 42 fails
     * checkIfExists and shows nothing.
     */
    private BroadcastReceiver apiManagerReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle extras = intent.getExtras();

            String status = extras.getString("status");
            LCAPIResponse response = extras.getParcelable("response");

            // Broadcasts with any other status, or with a failed response, are ignored.
            if (status.equals("finished") && response.isSuccess()) {

                // Add SelleNo notification here if promotion.notification == true
                if (userDataSource == null) userDataSource = new UserDataSource(context);
                // The user is read afresh on each broadcast, so a change to the notifications
                // setting takes effect without a restart.
                User dbUser = userDataSource.getUser();

                // If notifications are allowed; no user is stored until the first launch's
                // registration has succeeded.
                if (dbUser != null && dbUser.getNotifications() == 1) {
                    // The promotion comes from the "objectdata" extra, separate from the
                    // "response" extra checked above.
                    LCNotification responseNotification = extras.getParcelable("objectdata");
                    int sellenoId = responseNotification.getPromotion().getPromotionId();
                    // Check if notification isn't already seen
                    Boolean notificationExists = notificationDataSource.checkIfExists(sellenoId);
                    // Three conditions must all hold: the id is not yet stored, the notification
                    // itself is marked to show, and its promotion is marked to show.
                    if (!notificationExists && responseNotification.getShownotification() && responseNotification.getPromotion().getShownotification()) {
                        NotificationCompat.Builder mBuilder = (NotificationCompat.Builder) new NotificationCompat.Builder(context)
                                .setSmallIcon(R.mipmap.ic_launcher)
                                .setContentTitle(responseNotification.getPromotion().getTitle())
                                .setContentText(responseNotification.getPromotion().getDescription());
                        // Creates an explicit intent for an Activity in your app
                        Intent resultIntent = new Intent(context, MainActivity.class);
                        // These extras are what onNewIntent reads back when the notification is
                        // tapped; only "url" and "title" are used there.
                        resultIntent.putExtra("url", responseNotification.getPromotion().getUrl());
                        resultIntent.putExtra("id", responseNotification.getPromotion().getPromotionId());
                        resultIntent.putExtra("title", responseNotification.getPromotion().getTitle());
                        resultIntent.putExtra("description", responseNotification.getPromotion().getDescription());

                        // The promotion id is the request code, so each promotion keeps its own
                        // PendingIntent slot and tapping an older notification opens its own url
                        // and title.
                        PendingIntent resultPendingIntent = PendingIntent.getActivity(
                                        context, sellenoId, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                        // Sound and vibration come from the system defaults, and the tap opens
                        // this activity with the extras above.
                        mBuilder.setDefaults(android.app.Notification.DEFAULT_SOUND | android.app.Notification.DEFAULT_VIBRATE);
                        mBuilder.setContentIntent(resultPendingIntent);

                        // Using the promotion id as the notification id means a repost of the same
                        // id would replace the earlier notification rather than add one.
                        int mNotificationId = responseNotification.getPromotion().getPromotionId();
                        // Gets an instance of the NotificationManager service
                        NotificationManager mNotifyMgr = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                        // Builds the notification and issues it.
                        mNotifyMgr.notify(mNotificationId, mBuilder.build());

                        // Stored right after posting, with seen set to true, so the id counts as
                        // handled even before the user taps it.
                        com.callara.sneekweek.rest.models.Notification rlcNotification = new com.callara.sneekweek.rest.models.Notification();
                        rlcNotification.setSellenoId(responseNotification.getPromotion().getPromotionId());
                        rlcNotification.setSeen(true);
                        notificationDataSource.createNotification(rlcNotification);
                    }
                }
            }
        }
    };

    /**
     * Handles both a tapped promotion notification and, through the call in onCreate, the launch
     * intent. setIntent makes later getIntent calls return this newest intent.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);

        Bundle extras = intent.getExtras();
        if (extras != null) {
            // Notification
            if (extras.containsKey("url")) {
                String url = extras.getString("url");
                String title = extras.getString("title");
                // Only http or https URLs with a title are opened in the web view; any other
                // intent extras leave the current screen as it is.
                if (url != null && title != null && isWebUrl(url)) {
                    openUrl(url, title);
                    return;
                }
            }

        }
    }

    private static boolean isWebUrl(String url) {
        String scheme = Uri.parse(url).getScheme();
        return scheme != null && (scheme.equalsIgnoreCase("http") || scheme.equalsIgnoreCase("https"));
    }


    /**
     * Sets up the window and toolbar, the image loader and the start-up map, handles the launch
     * intent, then starts the Facebook tracker, user loading, back-stack handling, beacon scanning
     * and deep-link routes.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Fabric.with(this, new Crashlytics());
        setContentView(R.layout.activity_main);

        // From Lollipop on, the status bar is drawn by the app and colored with statusColor;
        // earlier versions keep the theme's bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(getResources().getColor(R.color.statusColor));
        }

        Toolbar toolbar = (Toolbar) findViewById(R.id.custom_toolbar);
        setSupportActionBar(toolbar);


        toolbar.setTitle("Sneekweek");

        // The toolbar's navigation icon acts exactly like the system back button.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        StorageUtils.getCacheDirectory(getApplicationContext());
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext())
                .build();
        // The image loader is initialised with a default configuration before any fragment that
        // loads images is shown.
        ImageLoader.getInstance().init(config);

        // Open map for start-up screen
        FragmentTransaction ft = fragmentManager.beginTransaction();
        // Added without addToBackStack here, so the map is the base screen that remains when the
        // back stack is empty.
        mapFragment = new MapFragment();
        ft.add(R.id.fragment_container, mapFragment, "map");
        ft.commit();

        // Open the url of a tapped notification
        onNewIntent(getIntent());

        // Register/Login for Facebook
        FacebookSdk.sdkInitialize(getApplicationContext());
        callbackManager = CallbackManager.Factory.create();

        // Keeps the accessToken field in step with Facebook login changes; a logout sets it to an
        // empty string.
        accessTokenTracker = new AccessTokenTracker() {
            @Override
            protected void onCurrentAccessTokenChanged(
                    AccessToken oldAccessToken,
                    AccessToken currentAccessToken) {
                accessToken = currentAccessToken != null ? currentAccessToken.getToken() : "";
            }
        };

        UserDataSource userDataSource = new UserDataSource(this);
        User dbUser = userDataSource.getUser();
        // With no stored user, the app registers one and shows onboarding but fetches no data
        // here. With a stored user, onboarding shows only while its onboard flag is 0, and data is
        // fetched every time.
        if (dbUser == null) {
            Database.registerUser(this);
            startOnboarding();
        } else {
            if (dbUser.getOnboard() == 0) {
                startOnboarding();
            }
            // The stored token seeds the field before the tracker reports any change.
            accessToken = dbUser.getFbAccessToken();

                // Pulls every content set from the server, then sends local changes such as saved
                // beacon locations.
                Database.getSpots(this);
                Database.getActions(this);
                Database.getBeacons(this);
                Database.getAgenda(this);
                Database.getFriends(this);
                Database.getNews(this);
                Database.updateToServer(this);
        }

        // Whenever the back stack changes, the fragment now in the container is cast to
        // FragmentInterface and told it is visible again, so any fragment put in the container
        // must implement it.
        fragmentManager.addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            public void onBackStackChanged() {
                FragmentInterface fragment = (FragmentInterface)fragmentManager.findFragmentById(R.id.fragment_container);
                invalidateOptionsMenu();
                fragment.onResumeFragment();
            }
        });

        // Detect when a beacon comes into range
        IBeaconManager.getInstanceForApplication(this);
        beaconDataSource = new BeaconDataSource(this);
        locationDataSource = new LocationDataSource(this);

        try {
            // Beacon setup stays inside one try block; an exception anywhere in it skips the
            // remaining steps.
            beaconManager = BeaconManager.getInstanceForApplication(this);
            // The iBeacon layout in the library's syntax: bytes 2-3 must equal 0215, identifier 1
            // is bytes 4-19, identifier 2 is bytes 20-21, identifier 3 is bytes 22-23, and the
            // power byte is 24. The range callback reads these three identifiers as UUID, major
            // and minor.
            beaconManager.getBeaconParsers().add(new BeaconParser()
                    .setBeaconLayout("m:2-3=0215,i:4-19,i:20-21,i:22-23,p:24-24")
            );
            // Binding leads to onBeaconServiceConnect, where the notifiers are set and monitoring
            // starts.
            beaconManager.bind(this);

            // In the foreground each scan lasts 5 s and is followed by a 300 s pause.
            beaconManager.setForegroundScanPeriod(5000);
            beaconManager.setForegroundBetweenScanPeriod(300000);

            // In the background each scan lasts 600 s with 5 s pauses between scans.
            beaconManager.setBackgroundBetweenScanPeriod(5000);
            beaconManager.setBackgroundScanPeriod(600000);

            // Applies the new periods to the scanner that is already running.
            beaconManager.updateScanPeriods();

        } catch (Exception e) {

        }

        // Deep-link routes are registered last, after the fragment manager and the map are in
        // place.
        mapRouting();
    }

    /**
     * Runs once the beacon service is bound. The notifiers must be set before monitoring starts,
     * because they receive its callbacks.
     */
    @Override
    public void onBeaconServiceConnect() {
        Log.i("BEACON", "OnBeaconServiceConnect");
        // The range callback uses this reference as the Context for data sources and uploads.
        final MainActivity activity = this;
        beaconManager.setMonitorNotifier(new MonitorNotifier() {
            @Override
            public void didEnterRegion(Region region) {
                Log.i("BEACON", "I just saw an beacon for the first time!");

            }

            @Override
            public void didExitRegion(Region region) {
                Log.i("BEACON", "I no longer see an beacon");
            }

            @Override
            public void didDetermineStateForRegion(int state, Region region) {
                // Ranging runs only while the device is inside a monitored region and stops when
                // the state leaves it.
                if (state == MonitorNotifier.INSIDE) {
                    startRangingBeacons(region);
                } else {
                    stopRangingBeacons(region);
                }

                Log.i("BEACON", "I have just switched from seeing/not seeing beacons: " + state);

            }

        });

        // For each ranging cycle with at least one beacon, asks LocationDataSource whether a new
        // location is due. If it is, the method stores one location row for every ranged beacon
        // that matches a stored beacon, then uploads once for the whole batch.
        beaconManager.setRangeNotifier(new RangeNotifier() {
            @Override
            public void didRangeBeaconsInRegion(Collection<Beacon> beacons, Region region) {
                Date currentDate = new Date();
                String currentDateString = sd.format(currentDate);
                // An empty cycle writes nothing and uploads nothing.
                if (beacons.size() > 0) {
                    if (locationDataSource == null) {
                        locationDataSource = new LocationDataSource(activity);
                    }
                    // Check if a new location should be saved
                    if (locationDataSource.shouldSaveNewLocation()) {
                        for (Beacon beacon : beacons) {
                            // The UUID is upper-cased so that the stored-beacon lookup always uses
                            // one letter case; major and minor are used as the decimal strings of
                            // their identifiers.
                            String proximityUUID = beacon.getId1().toString().toUpperCase();
                            String major = beacon.getId2().toString();
                            String minor = beacon.getId3().toString();

                            // Get beacon object from database, if found save location for beacon to database
                            com.callara.sneekweek.rest.models.Beacon dbBeacon = beaconDataSource.getBeacon(proximityUUID, major, minor);
                            // Beacons unknown to the local table are skipped.
                            if (dbBeacon != null) {
                                Location newLocation = new Location();
                                newLocation.setBeaconId(dbBeacon.getId());
                                newLocation.setDistance(beacon.getDistance());
                                // Beacon locations have no coordinates, so latitude and longitude
                                // are stored as empty strings; the beacon id, the distance and the
                                // time identify the sighting.
                                newLocation.setLatitude("");
                                newLocation.setLongitude("");
                                newLocation.setTime(currentDateString);

                                locationDataSource.createBeaconLocation(newLocation);
                            }
                        }
                        // Called once after the loop, not once per beacon, and only when
                        // shouldSaveNewLocation allowed saving.
                        Database.updateToServer(activity);
                    }
                }
            }
        });

        // Monitoring starts only after both notifiers are in place.
        startMonitoringBeacons();
    }

    /**
     * Called from didDetermineStateForRegion with the region that was entered; stopRangingBeacons
     * is its counterpart for the region that was left.
     */
    public void startRangingBeacons(Region region) {
        try {
            Log.i("BEACON", "Start ranging beacons");
            beaconManager.startRangingBeaconsInRegion(region);
        } catch (RemoteException e) {
        }
    }

    public void stopRangingBeacons(Region region) {
        try {
            Log.i("BEACON", "Stop ranging beacons");
            beaconManager.stopRangingBeaconsInRegion(region);
        } catch (RemoteException e) {
        }
    }

    /**
     * Starts ranging in two named regions; the v2 region is bound to its UUID, while the v1 region
     * has no identifiers at all.
     */
    public void startRangingAllBeacons() {
        try {
            Log.i("BEACON", "Start ranging all beacons");
            beaconManager.startRangingBeaconsInRegion(new Region("com.callara.lightcurbv2", Identifier.parse(UUID_LIGHTCURBV2), null, null));
            beaconManager.startRangingBeaconsInRegion(new Region("com.callara.lightcurbv1", null, null, null));
        } catch (RemoteException e) {
        }
    }

    public void stopRangingAllBeacons() {
        try {
            Log.i("BEACON", "Stop ranging all beacons");
            beaconManager.stopRangingBeaconsInRegion(new Region("com.callara.lightcurbv2", Identifier.parse(UUID_LIGHTCURBV2), null, null));
            beaconManager.stopRangingBeaconsInRegion(new Region("com.callara.lightcurbv1", Identifier.parse(UUID_LIGHTCURBV1), null, null));
        } catch (RemoteException e) {
        }
    }

    /**
     * Monitors both UUID regions with any major and minor. Entering or leaving either one drives
     * ranging through the monitor notifier.
     */
    public void startMonitoringBeacons() {
        try {
            Log.i("BEACON", "Start monitoring beacons");
            beaconManager.startMonitoringBeaconsInRegion(new Region("com.callara.lightcurbv2", Identifier.parse(UUID_LIGHTCURBV2), null, null));
            beaconManager.startMonitoringBeaconsInRegion(new Region("com.callara.lightcurbv1", Identifier.parse(UUID_LIGHTCURBV1), null, null));
        } catch (RemoteException e) {
        }
    }

    /**
     * Registers two deep-link routes. A spot link opens its detail with multiple set to true, and
     * an action link opens the action detail screen.
     */
    public void mapRouting () {
        final MainActivity activity = this;
        // Route parameters arrive as strings. An id that is not numeric, or that no stored row
        // has, opens nothing.
        Hoko.deeplinking().mapRoute("spot/:spot_id", new DeeplinkCallback() {
            @Override
            public void deeplinkOpened(Deeplink deeplink) {
                Map<String, String> params = deeplink.getRouteParameters();
                // The key matches the placeholder name in the route pattern; an absent or empty
                // value opens nothing.
                final String spotId = params.get("spot_id");
                Log.d("HOKO", spotId);
                if (spotId != null && !spotId.isEmpty()) {
                    // Open the spot on the UI thread
                    Runnable runnable = new Runnable() {
                        public void run() {
                            // The data source is created and queried inside the runnable, so the
                            // lookup runs on the UI thread together with the fragment change.
                            SpotDataSource sds = new SpotDataSource(activity);
                            try {
                                // For example, "12" becomes 12 and opens spot 12 if it is stored,
                                // while "abc" throws NumberFormatException and is dropped.
                                Spot spot = sds.getSpotById(Integer.parseInt(spotId));
                                if (spot != null) MainActivity.this.onSpotItemInteraction(spot, true);
                            } catch (NumberFormatException e) {
                            }
                        }
                    };
                    MainActivity.this.runOnUiThread(runnable);
                }
            }
        });

        // Same flow as the spot route, using actions and the action detail screen.
        Hoko.deeplinking().mapRoute("action/:action_id", new DeeplinkCallback() {
            @Override
            public void deeplinkOpened(Deeplink deeplink) {
                Map<String, String> params = deeplink.getRouteParameters();
                final String actionId = params.get("action_id");
                Log.d("HOKO", actionId);
                if (actionId != null && !actionId.isEmpty()) {
                    // Open the action on the UI thread
                    Runnable runnable = new Runnable() {
                        public void run() {
                            ActionDataSource ads = new ActionDataSource(activity);
                            try {
                                Action action = ads.getActionById(Integer.parseInt(actionId));
                                if (action != null) MainActivity.this.onActionItemInteraction(action);
                            } catch (NumberFormatException e) {
                            }
                        }
                    };
                    MainActivity.this.runOnUiThread(runnable);
                }
            }
        });

    }

    /**
     * Opens onboarding as a separate activity above this one.
     */
    public void startOnboarding() {
        Intent intent = new Intent(this, OnboardActivity.class);
        startActivity(intent);
    }

    @Override
    public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
        return super.onCreateView(parent, name, context, attrs);
    }


    /**
     * Each time the activity returns to the front, friends' locations and spots are fetched again
     * and Facebook app events are activated; onPause deactivates them.
     */
    @Override
    protected void onResume() {
        super.onResume();
        Database.getFriendsLocation(this, true);
        Database.getSpots(this);
        AppEventsLogger.activateApp(this);
    }

    /**
     * Since super is not called, the fragment manager's state is not written into the bundle, so
     * on recreation onCreate rebuilds the screen from a fresh map.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Instance state is not saved
    }

    @Override
    protected void onPause() {
        super.onPause();
        AppEventsLogger.deactivateApp(this);
    }


    /**
     * The filter screen either opens with search active or without it, depending on the flag.
     */
    @Override
    public void openFilter(boolean openWithSearch) {
        FilterFragment filterFragment = new FilterFragment();
        filterFragment.setOpenWithSearch(openWithSearch);
        UIHelper.addFragmentOnlyOnceWithSlideDown(fragmentManager, filterFragment, "filter");
    }

    /**
     * With checkAccessToken set, the stored user's token replaces the field first, so a login
     * saved elsewhere is picked up. An empty or null token leads to the Facebook login screen
     * instead of friends.
     */
    @Override
    public void openFriends(boolean checkAccessToken) {
        if (checkAccessToken) {
            UserDataSource userDataSource = new UserDataSource(this);
            User dbUser = userDataSource.getUser();
            if (dbUser != null) {
                accessToken = dbUser.getFbAccessToken();
            }
        }
        if (accessToken != null && !accessToken.equals("")) {
            Fragment friendsFragment = new FriendsFragment();
            UIHelper.addFragmentOnlyOnceWithSlideDown(fragmentManager, friendsFragment, "friends");
        } else {
            openFacebookLogin();
        }
    }

    /**
     * Opened when no usable token is present.
     */
    public void openFacebookLogin() {
        Fragment facebookLoginFragment = new FacebookLoginFragment();
        UIHelper.addFragmentOnlyOnceWithSlideDown(fragmentManager, facebookLoginFragment, "facebookLogin");
    }
    /**
     * Pops one back-stack entry at a time; with nothing stacked above the map, back closes the
     * activity.
     */
    @Override
    public void onBackPressed() {
        int count = fragmentManager.getBackStackEntryCount();

        if (count == 0) {
            finish(); // close this activity

        } else {
            fragmentManager.popBackStack();
        }

    }

    //=== Interface related functions ===
    // Menu
    @Override
    public void openMenuFragment() {
        // A single MenuFragment instance is kept in the field and reused each time the menu opens.
        if (menuFragment == null) {
            menuFragment = new MenuFragment();
        }
        UIHelper.addFragmentOnlyOnce(fragmentManager, menuFragment, "menu");
    }

    // Menu, Settings
    @Override
    public void openSettingsFragment() {
        // Open new settings activity
        Intent mIntent = new Intent(getBaseContext(), SettingsActivity.class);
        // Settings opens as its own activity, not as a fragment on this back stack.
        startActivity(mIntent);
    }


    // Menu, Filter
    @Override
    public void openMenuItem(Constants.Views type) {
        // Agenda, About and News each get their own screen; every other view type opens the
        // generic list, which is told the type to show.
        if (type == Constants.Views.AGENDA) {
            AgendaListFragment agendaFragment = new AgendaListFragment();
            UIHelper.addFragmentOnlyOnce(fragmentManager, agendaFragment, "agendaList");
        } else if (type == Constants.Views.ABOUT) {
            openAboutFragment();
        } else if (type == Constants.Views.NEWS) {
            openNewsFragment();
        } else {
            ListFragment listFragment = new ListFragment();
            listFragment.setType(type);
            UIHelper.addFragmentOnlyOnce(fragmentManager, listFragment, "list");
        }
    }

    public void openNewsFragment() {
        NewsFragment newsFragment = new NewsFragment();
        UIHelper.addFragmentOnlyOnce(fragmentManager, newsFragment, "news");
    }

    public void openAboutFragment() {
        AboutFragment aboutFragment = new AboutFragment();
        UIHelper.addFragmentOnlyOnce(fragmentManager, aboutFragment, "about");
    }

    @Override
    public void onFragmentInteraction(Uri uri) {

    }

    // Menu, Filter, When an item was clicked in the list.
    @Override
    public void onSpotItemInteraction(Spot spotObject) {
        // A null spot opens nothing. The tag is "itemDetail" plus the id, so spot 7 gets
        // "itemDetail7" and each spot's detail has its own tag.
        if (spotObject != null) {
            ItemDetailFragment itemDetailFragment = new ItemDetailFragment();
            itemDetailFragment.setSpot(spotObject);
            UIHelper.addFragmentOnlyOnce(fragmentManager, itemDetailFragment, "itemDetail" + spotObject.getId());
        }
    }

    // Menu, Filter, When an item was clicked in the list.
    @Override
    public void onSpotItemInteraction(Spot spotObject, Boolean multiple) {
        // Unlike the one-argument form, this one does not check for null. A true multiple flag
        // goes through UIHelper.addFragment, and false goes through addFragmentOnlyOnce; deep
        // links pass true.
        ItemDetailFragment itemDetailFragment = new ItemDetailFragment();
        itemDetailFragment.setSpot(spotObject);
        if (multiple) {
            UIHelper.addFragment(fragmentManager, itemDetailFragment, "itemDetail" + spotObject.getId());
        } else {
            UIHelper.addFragmentOnlyOnce(fragmentManager, itemDetailFragment, "itemDetail" + spotObject.getId());
        }
    }

    // Menu, Filter, When an item was clicked in the list.
    @Override
    public void onActionItemInteraction(Action action) {
        // List taps and deep links both end in openActionDetail.
        openActionDetail(action);
    }
    // Menu, Filter, When an item was clicked in the list.
    @Override
    public void onActivityItemInteraction(Spot spot) { onSpotItemInteraction(spot);}

    /**
     * Every action detail uses the same "actionDetail" tag, whatever action it shows.
     */
    public void openActionDetail(Action actionItem) {
        ActionDetailFragment actionDetailFragment = new ActionDetailFragment();
        actionDetailFragment.setActionObject(actionItem);
        UIHelper.addFragmentOnlyOnce(fragmentManager, actionDetailFragment, "actionDetail");
    }

    /**
     * Uses fade animations for enter, exit and pop-enter, and a slide-up for pop-exit.
     */
    @Override
    public void openSpotOverlay(Spot spotObject) {
        SpotOverlayFragment spotOverlayFragment = new SpotOverlayFragment();
        spotOverlayFragment.setSpotObject(spotObject);
        UIHelper.addFragmentOnce(fragmentManager, spotOverlayFragment, "spotOverlay", R.anim.fade_in, R.anim.fade_out, R.anim.fade_in, R.anim.slide_up);
    }

    /**
     * Expects the overlay to be showing under the "spotOverlay" tag. It removes that fragment and
     * then pops one back-stack entry.
     */
    @Override
    public void closeSpotOverlay() {
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.remove(fragmentManager.findFragmentByTag("spotOverlay")).commit();
        fragmentManager.popBackStack();
    }

    // Menu, Filter, when an item was clicked and needs to be shown on the map
    @Override
    public void onPopularSpotInteraction(Spot item) {
        // Both map-selection callbacks go to the map instance created in onCreate.
        mapFragment.selectSpotOnMap(item);
    }

    // Menu, Filter, when an item was clicked and needs to be shown on the map
    @Override
    public void onNearbyFriendInteraction(Friend item) {
        mapFragment.selectFriendOnMap(item);
    }

    @Override
    public void updateMap() {
        // Passes the call straight to the map fragment so it redraws.
        mapFragment.updateMap();
    }

    /**
     * Sets the toolbar title through the support action bar set up in onCreate.
     */
    public void setActionBarTitle(String title) {
        getSupportActionBar().setTitle(title);
    }

    /**
     * Opens an article's link in the web view with a fixed title, and reports an analytics screen
     * named with the link and the article id.
     */
    @Override
    public void openNewsItem(Article article) {
        WebviewFragment webviewFragment = new WebviewFragment();
        webviewFragment.setUrl(article.getLink());
        webviewFragment.setTitle("Grootsneek");
        // Add analytics screen
        AnalyticsHelper.sendScreen("Article " + article.getLink(), "Screen", "Article " + article.getId());
        // News articles and promotion URLs share the "WebView" tag.
        UIHelper.addFragmentOnlyOnce(fragmentManager, webviewFragment, "WebView");
    }

    /**
     * Also used by onNewIntent for tapped promotion notifications, after their URL has passed
     * isWebUrl.
     */
    @Override
    public void openUrl(String url, String title) {
        WebviewFragment webviewFragment = new WebviewFragment();
        webviewFragment.setUrl(url);
        webviewFragment.setTitle(title);
        UIHelper.addFragmentOnlyOnce(fragmentManager, webviewFragment, "WebView");
    }

    /**
     * Opens the dialer without placing a call. The string is parsed as a URI exactly as given,
     * since no scheme is added here.
     */
    @Override
    public void openTelephone(String number) {
        Intent intent = new Intent(Intent.ACTION_DIAL);
        intent.setData(Uri.parse(number));
        startActivity(intent);
    }

}
