/*
 * Drives LCAPIManager's public calls end to end under Robolectric against the test server. Each
 * test calls a manager method, then answer() waits for the queued LCAPIRequests, runs the main
 * looper and picks the latest broadcast of the matching status-change action, whose extras
 * ("response", "listdata", "intdata", "stringdata", "objectdata", "status") carry the result. The
 * server state lives for the whole class, and every test starts once the Application's own
 * configure has been answered. foundBeacon() links a sighting of BEACON_UUID to the PROMOTION and
 * COMPANY ids that the inbox and settings tests use. One test points the API URL system property
 * at a refused port and at a silent TLS server, then restores it.
 */
package com.selleno.sdk;

import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.callara.sneekweek.TestServers;
import com.selleno.sdk.api.LCAPIManager;
import com.selleno.sdk.api.request.LCAPIRequest;
import com.selleno.sdk.api.request.LCAPIResponse;
import com.selleno.sdk.model.LCBeacon;
import com.selleno.sdk.model.LCCompany;
import com.selleno.sdk.model.LCLocation;
import com.selleno.sdk.model.LCNotification;
import com.selleno.sdk.model.LCPromotion;
import com.selleno.sdk.model.LCRegion;
import com.selleno.sdk.model.LCUser;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The SDK's calls as the app and a caller make them, against the Selleno replacement server, read
 * from the broadcasts they send.
 */
@RunWith(RobolectricTestRunner.class)
public class SellenoSDKTest {

    /**
     * The uuid of the first configured region and of the beacon foundBeacon reports; the server's
     * data ties that beacon to promotion PROMOTION of company COMPANY, as inbox() asserts.
     */
    private static final String BEACON_UUID = "01122334-4556-6778-899A-ABBCCDDEEFF0";
    private static final int PROMOTION = 101;
    private static final int COMPANY = 1;

    private final Context context = RuntimeEnvironment.getApplication();
    private LCAPIManager manager;

    @BeforeClass
    public static void servers() throws Exception {
        TestServers.start();
    }

    /** The Application has configured the SDK at its start; its answer comes first. */
    @Before
    public void configured() throws Exception {
        manager = new LCAPIManager(context);
        // Waiting here gives every test a stored session token; the test server refuses every
        // method except ConfigureApi, RegisterUser, Login, ResetPassword and GetContentPage when
        // the token is unknown.
        answer(LCAPIManager.CONFIGURE_API_REQUEST_STATUS_CHANGE);
    }

    // The Application configures the SDK with its API key.
    @Test
    public void configureStoresKeyAndDeviceAndListsRegions() throws Exception {
        // No new request is made, so this returns the same configure broadcast configured()
        // already waited for.
        Intent answer = answer(LCAPIManager.CONFIGURE_API_REQUEST_STATUS_CHANGE);

        assertTrue(success(answer));
        ArrayList<LCRegion> regions = answer.getParcelableArrayListExtra("listdata");
        assertEquals(2, regions.size());
        assertEquals(BEACON_UUID, regions.get(0).getUuid());
        LCUser user = manager.getPersistentUser();
        assertEquals("YOUR_SELLENO_API_KEY", user.getApiKey());
        assertNotNull(user.getDeviceId());
        assertNotNull(user.getToken());
        // A configured device has a token yet counts as logged out, so login state is not read
        // from the token alone.
        assertFalse(manager.isLoggedIn());
    }

    // Account
    @Test
    public void account() throws Exception {
        // The server keeps its users for the whole class and RegisterUser fails for an email it
        // already has, so each run needs a new address.
        String email = UUID.randomUUID() + "@example.com";
        LCUser user = manager.getPersistentUser();
        user.setEmail(email);
        user.setPassword("first");
        user.setName("Piet");
        user.setGender("male");
        // This millisecond value must come back unchanged after a fresh login, having passed
        // through the server's "/Date(ms+0000)/" form.
        user.setBirthdate(new Date(946684800000L));
        manager.registerUser(user);
        assertTrue(success(answer(LCAPIManager.REGISTER_USER_REQUEST_STATUS_CHANGE)));
        // The password is sent to the server but must not be kept in the app's preferences.
        assertFalse(context.getSharedPreferences("com.selleno.example", Context.MODE_PRIVATE).contains("password"));
        assertEquals(email, manager.getPersistentUser().getEmail());

        // A wrong password fails and leaves the manager logged out.
        manager.login(email, "wrong", user.getDeviceId());
        assertFalse(success(answer(LCAPIManager.LOGIN_REQUEST_STATUS_CHANGE)));
        assertFalse(manager.isLoggedIn());
        manager.login(email, "first", user.getDeviceId());
        assertTrue(success(answer(LCAPIManager.LOGIN_REQUEST_STATUS_CHANGE)));
        assertTrue(manager.isLoggedIn());

        user = manager.getPersistentUser();
        user.setName("Piet Jansen");
        manager.editProfile(user);
        assertTrue(success(answer(LCAPIManager.EDIT_PROFILE_REQUEST_STATUS_CHANGE)));
        manager.changePassword("second");
        assertTrue(success(answer(LCAPIManager.CHANGE_PASSWORD_REQUEST_STATUS_CHANGE)));

        manager.logout();
        assertTrue(success(answer(LCAPIManager.LOGOUT_REQUEST_STATUS_CHANGE)));
        assertFalse(manager.isLoggedIn());
        // Logout also clears the locally kept profile, so the name read after the next login can
        // only come from the server.
        assertNull(manager.getPersistentUser().getName());

        // The name now comes from the server's stored user.
        manager.login(email, "second", user.getDeviceId());
        assertTrue(success(answer(LCAPIManager.LOGIN_REQUEST_STATUS_CHANGE)));
        assertEquals("Piet Jansen", manager.getPersistentUser().getName());
        assertEquals(946684800000L, manager.getPersistentUser().getBirthdate().getTime());

        manager.resetPassword(email);
        // The server replaces the password with a random one, so the last known password must now
        // fail.
        assertTrue(success(answer(LCAPIManager.RESET_PASSWORD_REQUEST_STATUS_CHANGE)));
        manager.login(email, "second", user.getDeviceId());
        assertFalse(success(answer(LCAPIManager.LOGIN_REQUEST_STATUS_CHANGE)));
    }

    // The service's date literals without a positive offset, and a null birthdate.
    @Test
    public void datesWithoutPositiveOffsetOrNull() throws Exception {
        // The negative offset does not shift the value: "-1000-0100" still gives -1000 ms.
        assertEquals(-1000L, new LCUser(new JSONObject("{\"birthdate\": \"/Date(-1000-0100)/\"}")).getBirthdate().getTime());
        LCUser user = new LCUser(new JSONObject("{\"birthdate\": null, \"name\": \"Piet\"}"));
        assertNull(user.getBirthdate());
        assertEquals("Piet", user.getName());
        // A literal with no offset at all is read as plain milliseconds.
        LCPromotion promotion = new LCPromotion(new JSONObject("{\"validuntil\": \"/Date(1000)/\", \"title\": \"t\", \"isread\": false, \"description\": \"d\", \"ID\": 1}"));
        assertEquals(1000L, promotion.getValiduntil().getTime());
    }

    // Inbox
    @Test
    public void inbox() throws Exception {
        foundBeacon();

        manager.getInbox();
        Intent inbox = answer(LCAPIManager.GET_INBOX_REQUEST_STATUS_CHANGE);
        // "intdata" is the unread count; the one sighting put one unread promotion in the inbox.
        assertEquals(1, inbox.getIntExtra("intdata", -1));
        ArrayList<LCPromotion> items = inbox.getParcelableArrayListExtra("listdata");
        assertEquals(PROMOTION, items.get(0).getPromotionId());
        assertEquals(COMPANY, items.get(0).getOwner().getOwnerId());

        manager.openInboxItem(PROMOTION);
        assertTrue(success(answer(LCAPIManager.OPEN_INBOX_REQUEST_STATUS_CHANGE)));
        manager.getInbox();
        inbox = answer(LCAPIManager.GET_INBOX_REQUEST_STATUS_CHANGE);
        // Opening marks the item read: it stays in the list, but the unread count drops to 0.
        assertEquals(0, inbox.getIntExtra("intdata", -1));
        assertTrue(((LCPromotion) inbox.getParcelableArrayListExtra("listdata").get(0)).getIsread());

        manager.deleteInboxItem(PROMOTION);
        assertTrue(success(answer(LCAPIManager.DELETE_INBOX_ITEM_REQUEST_STATUS_CHANGE)));
        manager.getInbox();
        assertEquals(0, answer(LCAPIManager.GET_INBOX_REQUEST_STATUS_CHANGE).getParcelableArrayListExtra("listdata").size());
        manager.deleteInboxItem(PROMOTION);
        // The id has left the inbox, so a second delete of it fails.
        assertFalse(success(answer(LCAPIManager.DELETE_INBOX_ITEM_REQUEST_STATUS_CHANGE)));
    }

    // Companies and promotion settings
    @Test
    public void companiesAndPromotionSettings() throws Exception {
        // With the default settings, the first sighting's answer asks for a notification.
        assertTrue(foundBeacon().getShownotification());

        manager.updateCompanyNotification(COMPANY, false);
        assertTrue(success(answer(LCAPIManager.UPDATE_COMPANY_NOTIFICATION_REQUEST_STATUS_CHANGE)));
        manager.updateCompanyBlocked(COMPANY, true);
        assertTrue(success(answer(LCAPIManager.UPDATE_COMPANY_BLOCKED_REQUEST_STATUS_CHANGE)));
        manager.updatePromoNotification(PROMOTION, false);
        assertTrue(success(answer(LCAPIManager.UPDATE_PROMO_NOTIFICATION_REQUEST_STATUS_CHANGE)));

        manager.getFoundCompanies();
        ArrayList<LCCompany> found = answer(LCAPIManager.FOUND_COMPANIES_REQUEST_STATUS_CHANGE).getParcelableArrayListExtra("listdata");
        assertEquals(1, found.size());
        assertEquals(COMPANY, found.get(0).getCompanyId());
        assertFalse(found.get(0).getCompanyShowNotifications());
        assertTrue(found.get(0).getCompanyIsBlocked());
        LCNotification again = foundBeacon();
        // The server shows a notification only if the promotion's setting is on, the company's
        // setting is on and the company is not blocked, so this result alone cannot show which
        // setting turned it off; the next assert checks the promotion's own setting.
        assertFalse(again.getShownotification());
        assertFalse(again.getPromotion().getShownotification());
    }

    // Content page
    @Test
    public void contentPageInTheUsersLocale() throws Exception {
        manager.getContentPage("privacy");
        // The "en" in the path comes from the locale the SDK sends, English under Robolectric's
        // default configuration.
        assertEquals("https://content.beacon-service.example/en/privacy",
                answer(LCAPIManager.GET_CONTENT_PAGE_REQUEST_STATUS_CHANGE).getStringExtra("stringdata"));
    }

    // Nearby locations
    @Test
    public void nearbyLocationsNearestFirst() throws Exception {
        // The server sorts by squared degree distance with longitude scaled by cos(latitude),
        // about 0.601 at 53.0335, so one degree east counts as about 0.6 of a degree north.
        manager.getSellenoLocations(53.0335, 5.6570);
        ArrayList<LCLocation> locations = answer(LCAPIManager.GET_SELLENO_LOCATIONS_REQUEST_STATUS_CHANGE).getParcelableArrayListExtra("listdata");
        assertEquals(3, locations.size());
        assertEquals("Restaurant De Kade", locations.get(0).getName());
        assertEquals("Café De Waterpoort", locations.get(1).getName());
    }

    @Test
    public void serverDownOrSilentGivesFailed() throws Exception {
        String url = System.getProperty("selleno.api.url");
        // Nothing is expected to listen on port 1, so the connection itself fails.
        System.setProperty("selleno.api.url", "https://localhost:1/service.aspx");
        try {
            manager.getInbox();
            assertEquals("failed", answer(LCAPIManager.GET_INBOX_REQUEST_STATUS_CHANGE).getStringExtra("status"));
            // A request that failed has left the queue too.
            assertTrue(LCAPIManager.getUiRequestQueue().isEmpty());

            // A server that takes the connection and the request but sends nothing.
            try (ServerSocket silent = silentServer()) {
                System.setProperty("selleno.api.url", "https://localhost:" + silent.getLocalPort() + "/service.aspx");
                manager.getInbox();
                // The server never answers, so the request can only end when the SDK gives up
                // reading; it gets up to 30 seconds, more than answer()'s 10.
                for (LCAPIRequest request : new ArrayList<LCAPIRequest>(LCAPIManager.getUiRequestQueue())) request.get(30, SECONDS);
                assertEquals("failed", answer(LCAPIManager.GET_INBOX_REQUEST_STATUS_CHANGE).getStringExtra("status"));
            }
        } finally {
            // Later tests in the class reach the server through this property.
            System.setProperty("selleno.api.url", url);
        }
    }

    /** A TLS server with the localhost key that reads what comes and never answers. */
    private static ServerSocket silentServer() throws Exception {
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        // This is the same keystore and password the test server uses, so the TLS handshake
        // succeeds and only the answer is missing.
        try (InputStream in = new FileInputStream(System.getProperty("selleno.keystore"))) {
            keyStore.load(in, "sneekweek".toCharArray());
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, "sneekweek".toCharArray());
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keys.getKeyManagers(), null, null);
        // Port 0 lets the system choose a free port, which the caller reads back with
        // getLocalPort; the backlog is 1 and only loopback is bound.
        final ServerSocket server = tls.getServerSocketFactory().createServerSocket(0, 1, InetAddress.getLoopbackAddress());
        new Thread(() -> {
            try (Socket connection = server.accept()) {
                // Reads and discards until the client closes; the empty catch absorbs the
                // IOException raised when the socket is closed.
                while (connection.getInputStream().read() != -1) { }
            } catch (IOException closed) {
            }
        }).start();
        return server;
    }

    /** Registers a sighting of the promotion's beacon and returns the answer's notification. */
    private LCNotification foundBeacon() throws Exception {
        ArrayList<LCBeacon> beacons = new ArrayList<LCBeacon>();
        // Same uuid, major 1 and minor 1; the server matches a promotion to a beacon on uuid,
        // ignoring case, and on major and minor.
        beacons.add(new LCBeacon(BEACON_UUID, 1, 1, 1, 0.5, -60, -59, 1000));
        manager.registerFoundBeacons(beacons, false, 53.0316, 5.6612);
        Intent answer = answer(LCAPIManager.REGISTER_FOUND_BEACONS_REQUEST_STATUS_CHANGE);
        assertTrue(success(answer));
        // The LCNotification holds the server's decision on whether to show a notification, along
        // with the promotion it concerns.
        return answer.getParcelableExtra("objectdata");
    }

    /** Runs the queued requests to their end and returns the last broadcast of the action. */
    private Intent answer(String action) throws Exception {
        // Requests leave the queues as they end, so the loops run over copies; each wait is
        // limited to 10 seconds.
        for (LCAPIRequest request : new ArrayList<LCAPIRequest>(LCAPIManager.getUiRequestQueue())) request.get(10, SECONDS);
        for (LCAPIRequest request : new ArrayList<LCAPIRequest>(LCAPIManager.getBeaconRequestQueue())) request.get(10, SECONDS);
        // Runs the work the finished requests posted to the main thread, so their broadcasts are
        // recorded before the search.
        shadowOf(Looper.getMainLooper()).idle();
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        // The recorded list holds every broadcast of the test, including earlier answers to the
        // same action, so the search runs from the end; in inbox() the third GetInbox answer is
        // found, not the first.
        for (int i = sent.size() - 1; i >= 0; i--) {
            if (sent.get(i).getAction().equals(action)) return sent.get(i);
        }
        throw new AssertionError("no broadcast " + action);
    }

    private static boolean success(Intent answer) {
        // A broadcast without a "response" extra makes getParcelableExtra return null and this
        // throws NullPointerException.
        return answer.<LCAPIResponse>getParcelableExtra("response").isSuccess();
    }
}
