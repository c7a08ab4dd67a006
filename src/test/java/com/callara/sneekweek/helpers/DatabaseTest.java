/*
 * Runs MainActivity against the replacement Sneekweek API server and checks what the background
 * sync jobs leave in the local SQLite tables and on the server. Small helpers seed the user and
 * friend rows, and others read back table counts, stored friends, the server's share flags and
 * failure lines logged under the API tag. Results appear only after the jobs run in the
 * background, so each check polls with await. Tests that change the server's behaviour restore it
 * in a finally block, so later tests see the default data.
 */
package com.callara.sneekweek.helpers;

import static com.callara.sneekweek.Fixtures.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.DatabaseUtils;
import android.support.v4.content.LocalBroadcastManager;

import com.callara.sneekweek.MainActivity;
import com.callara.sneekweek.OnboardActivity;
import com.callara.sneekweek.TestServers;
import com.callara.sneekweek.database.DatabaseHelper;
import com.callara.sneekweek.database.datasource.ActionDataSource;
import com.callara.sneekweek.database.datasource.AgendaDataSource;
import com.callara.sneekweek.database.datasource.FriendDataSource;
import com.callara.sneekweek.database.datasource.LocationDataSource;
import com.callara.sneekweek.database.datasource.SpotDataSource;
import com.callara.sneekweek.database.datasource.UserDataSource;
import com.callara.sneekweek.rest.models.Date;
import com.callara.sneekweek.rest.models.Friend;
import com.callara.sneekweek.rest.models.Location;
import com.callara.sneekweek.rest.models.User;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.net.URI;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import stubs.sneekweek.SneekweekApiServer;

/**
 * The Sneekweek API jobs through MainActivity and Database, against the replacement server.
 */
@RunWith(RobolectricTestRunner.class)
public class DatabaseTest {

    /**
     * A date older than the server's data, written as the user's last update. After it, a start is
     * expected to download every table, as the counts below show.
     */
    private static final String OLD = "2000-01-01 00:00:00";
    private final Context context = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void servers() throws Exception {
        TestServers.start();
    }

    @Test
    public void firstLaunchRegistersAndStartsOnboarding() throws Exception {
        MainActivity activity = start().get();
        // Registration runs in the background, so the test waits for the user row before asking
        // the server about that user.
        await(() -> user() != null);

        // A new user has no locations on the server, and the first start sends the app to
        // OnboardActivity.
        assertEquals(0, TestServers.api.locations(user().getAccessToken()).size());
        assertEquals(OnboardActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void returningUserDownloadsAndUploads() throws Exception {
        register();
        lastUpdate(OLD);
        Location location = new Location();
        location.setBeaconId(2);
        location.setDistance(1.5);
        // One beacon location is stored locally before the start. After the sync, the server must
        // hold exactly this one, with beacon 2.
        new LocationDataSource(context).createBeaconLocation(location);

        start();
        // The sync counts as done once every table holds the server's row count and the stored
        // last update has moved away from OLD.
        await(() -> count("spot") == 7 && count("action") == 2 && count("beacon") == 3 && count("agenda") == 4
                && count("article") == 2 && !OLD.equals(user().getLastUpdated().getDate()));
        JsonArray kept = TestServers.api.locations(user().getAccessToken());
        assertEquals(1, kept.size());
        assertEquals(2, kept.get(0).getAsJsonObject().get("beacon_id").getAsInt());
        // The action's start date is stored as the server's text, unchanged.
        assertEquals("2016-08-06 12:00:00", new ActionDataSource(context).getActionById(1).start_date.getDate());

        // The newest agenda item, added by the user, stays added through a sync that brings no change to it.
        new AgendaDataSource(context).setItemAdded(4, 1);
        // Renaming a spot on the server gives the next start a change to download. The finally
        // block restores the name for other tests.
        TestServers.api.changeSpot(2, "Marktplein Podium");
        try {
            start();
            await(() -> "Marktplein Podium".equals(new SpotDataSource(context).getSpotById(2).getName()));
            assertEquals(7, count("spot"));
            // After the rename arrives, the test waits a further second so any later step of the
            // same sync has time to overwrite the added flag before it is checked.
            final long end = System.currentTimeMillis() + 1000;
            await(() -> System.currentTimeMillis() > end);
            assertEquals(1, new AgendaDataSource(context).getAddedItems().get(1).getAdded());
        } finally {
            TestServers.api.changeSpot(2, "Marktplein");
        }
    }

    @Test
    public void resumeDownloadsFriendsLocation() throws Exception {
        register();
        // Facebook data and two stored friends, both sharing, are set up so the friends location
        // download has friends to fill in.
        new UserDataSource(context).updateFacebookData("100009", "Sanne");
        friend("100001");
        friend("100003");
        lastUpdate(OLD);
        // A one-element array lets the anonymous receiver increment a count that the lambdas below
        // can read, since captured locals must be effectively final.
        final int[] mapUpdates = {0};
        LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                mapUpdates[0]++;
            }
        }, new IntentFilter("updateMap"));

        ActivityController<MainActivity> controller = start();
        // The first start must finish a sync and send at least one updateMap broadcast. before
        // records the count, so the resume check needs a new broadcast.
        await(() -> count("spot") == 7 && !OLD.equals(user().getLastUpdated().getDate()) && mapUpdates[0] > 0);
        int before = mapUpdates[0];
        // Pausing and resuming triggers another friends location download, seen as a further
        // updateMap broadcast.
        controller.pause().resume();
        await(() -> mapUpdates[0] > before);

        Friend anna = stored("100001");
        assertEquals("53.0329", anna.getLatitude());
        assertEquals(2, anna.getNearbySpot());
        assertEquals("2016-08-06 22:15:00", anna.getLatest_location_sync());
        // The second friend gets no location, so its latitude stays null. Spot 2 counts the one
        // located friend, and spot 1 counts none.
        assertNull(stored("100003").getLatitude());
        assertEquals(1, new SpotDataSource(context).getSpotById(2).getFriendCount());
        assertEquals(0, new SpotDataSource(context).getSpotById(1).getFriendCount());

        // A share toggle goes up with the next upload.
        assertTrue(shared("100001"));
        // The change is made locally and pushed by updateToServer. The test then polls the server
        // until that friend's share flag is false.
        new FriendDataSource(context).updateShareLocation(false, anna);
        Database.updateToServer(context);
        await(() -> !shared("100001"));
    }

    @Test
    public void serverDownStoresNothingAndALaterStartWorks() throws Exception {
        // With the API server stopped, registration fails, a failure is logged and no user is
        // stored. The finally block restarts the server on the port taken from the
        // sneekweek.api.url property.
        TestServers.api.stop();
        try {
            start();
            await(() -> logged("registerUser"));
            assertNull(user());
        } finally {
            TestServers.api = SneekweekApiServer.start(URI.create(System.getProperty("sneekweek.api.url")).getPort());
        }
        // After the restart, a fresh registration and start reach the full spot count, so the
        // earlier failure left nothing behind that blocks a retry.
        register();
        start();
        await(() -> count("spot") == 7);
    }

    @Test
    public void wrongClientSecretStoresNoUser() throws Exception {
        // A wrong client secret makes registerUser fail. The secret is reset in finally, before
        // the null-user check.
        TestServers.api.setClientSecret("not-the-secret");
        try {
            start();
            await(() -> logged("registerUser"));
        } finally {
            TestServers.api.setClientSecret("YOUR_CLIENT_SECRET");
        }
        assertNull(user());
    }

    @Test
    public void unknownTokenStoresNothing() throws Exception {
        // The stored user carries a token the server does not know. Every download and upload call
        // is expected to log a failure, and every table must stay empty.
        User stranger = new User();
        stranger.setAccessToken("unknown-token");
        Date date = new Date();
        date.setDate("2016-08-01 10:00:00");
        stranger.setCreated(date);
        stranger.setModified(date);
        new UserDataSource(context).createUser(stranger);

        start();
        await(() -> logged("getSpots") && logged("getActions") && logged("getBeacons") && logged("getAgenda")
                && logged("getNews") && logged("updateToServer") && logged("getFriendsLocation"));
        assertEquals(0, count("spot") + count("action") + count("beacon") + count("agenda") + count("article"));
    }

    private ActivityController<MainActivity> start() {
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    /** A first launch, until the user is stored. */
    private void register() throws Exception {
        start();
        await(() -> user() != null);
    }

    private User user() {
        return new UserDataSource(context).getUser();
    }

    private void lastUpdate(String date) {
        ContentValues values = new ContentValues();
        values.put("last_update", date);
        // The where clause is null, so every row of the user table gets the new date.
        DatabaseHelper.getHelper(context).getWritableDatabase().update("user", values, null, null);
    }

    private void friend(String facebookId) {
        Friend friend = new Friend();
        friend.setFacebookId(facebookId);
        friend.setShareLocation(true);
        new FriendDataSource(context).createFriend(friend);
    }

    private Friend stored(String facebookId) {
        for (Friend friend : new FriendDataSource(context).getFriends()) {
            // Returns the first stored friend with this Facebook id, or null when none matches.
            if (friend.getFacebookId().equals(facebookId)) return friend;
        }
        return null;
    }

    /** Whether the server keeps the user's location shared with this friend. */
    private boolean shared(String facebookId) {
        // Reads the user's friends from the replacement server and returns the matching friend's
        // share_location flag. An id the server lacks yields false.
        for (JsonElement friend : TestServers.api.friends(user().getAccessToken())) {
            JsonObject kept = friend.getAsJsonObject();
            if (kept.get("facebook_id").getAsString().equals(facebookId)) return kept.get("share_location").getAsBoolean();
        }
        return false;
    }

    private long count(String table) {
        // Counts all rows of the named table.
        return DatabaseUtils.queryNumEntries(DatabaseHelper.getHelper(context).getReadableDatabase(), table);
    }

    private static boolean logged(String call) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("API")) {
            // A line under the API tag that starts with the call's name followed by "failed" shows
            // that the background call ended with an error.
            if (item.msg.startsWith(call + " failed")) return true;
        }
        return false;
    }
}
