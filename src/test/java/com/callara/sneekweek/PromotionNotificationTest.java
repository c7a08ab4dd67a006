/*
 * Tests how MainActivity turns the replacement server's found-beacons answers into notifications.
 * Each test registers a receiver that counts finished answers. found() asks the SDK manager to
 * register one beacon and runs the main looper until the count rises, so every assertion follows a
 * completed answer. The tests cover the user's notification setting, notifying each promotion
 * once, the tap in a running and a cold-started app, and a registration that does not go through.
 */
package com.callara.sneekweek;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.webkit.WebView;

import com.callara.sneekweek.database.datasource.UserDataSource;
import com.selleno.sdk.api.LCAPIManager;
import com.selleno.sdk.model.LCBeacon;
import com.selleno.sdk.model.LCUser;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * MainActivity's promotion notifications, on the found-beacons answers of the Selleno replacement server.
 */
@RunWith(RobolectricTestRunner.class)
public class PromotionNotificationTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * A one-element array, so the anonymous receiver can raise the count the test reads.
     */
    private final int[] answers = {0};

    @BeforeClass
    public static void servers() throws Exception {
        TestServers.start();
    }

    /** Counts the found-beacons answers. */
    @Before
    public void countAnswers() {
        context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Only the "finished" status counts; other status broadcasts for the same request
                // are ignored.
                if ("finished".equals(intent.getStringExtra("status"))) answers[0]++;
            }
        }, new IntentFilter(LCAPIManager.REGISTER_FOUND_BEACONS_REQUEST_STATUS_CHANGE));
    }

    @Test
    public void aShowablePromotionIsNotifiedOnceAndItsTapOpensTheUrl() throws Exception {
        // Onboarded, with a null social-login token.
        Fixtures.user(1, null);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // The SDK stores its own token asynchronously; the found() calls below start once it is
        // there.
        Fixtures.await(() -> new LCUser(context).getToken() != null);
        NotificationManager shade = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        UserDataSource users = new UserDataSource(context);

        // With the user's notifications off, a promotion is not notified.
        users.updateNotificationSettings(false);
        // Notifications are off, so this answer must leave the shade empty.
        found("A4A4279F-091E-4DC7-BD3E-78DD4A0C763C", 2, 1);
        assertEquals(0, shadowOf(shade).size());

        users.updateNotificationSettings(true);
        found("01122334-4556-6778-899A-ABBCCDDEEFF0", 1, 1);
        assertEquals(1, shadowOf(shade).size());
        // The promotion is posted under id 101.
        Notification notification = shadowOf(shade).getNotification(101);
        assertEquals("Second beer free", shadowOf(notification).getContentTitle());
        assertEquals("Order one beer at the bar and get the second one free tonight.", shadowOf(notification).getContentText());

        // Seen once, the same promotion is not notified again; the other one is, in its own entry.
        shade.cancelAll();
        found("01122334-4556-6778-899A-ABBCCDDEEFF0", 1, 1);
        assertEquals(0, shadowOf(shade).size());
        found("A4A4279F-091E-4DC7-BD3E-78DD4A0C763C", 2, 1);
        assertEquals(1, shadowOf(shade).size());

        // The older notification's tap opens its own url, in the running app and on a cold start, above the map.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        // The running activity receives the tap intent and shows a WebView fragment loading the
        // promotion's own url.
        controller.newIntent(tap);
        WebView webView = (WebView) Fixtures.fragment(controller.get(), "WebView").getView().findViewById(R.id.webview);
        assertEquals("https://content.beacon-service.example/promotions/101", shadowOf(webView).getLastLoadedUrl());
        // A fresh activity started by the same intent must put the WebView fragment on top of the
        // container.
        MainActivity coldStart = Fixtures.start(tap);
        assertEquals("WebView", coldStart.fragmentManager.findFragmentById(R.id.fragment_container).getTag());
    }

    @Test
    public void aPromotionFoundBeforeTheUserIsRegisteredIsNotNotified() throws Exception {
        // With another client secret set on the replacement server, a token still arrives, but no
        // notification may be shown.
        TestServers.api.setClientSecret("not-the-secret");
        try {
            Fixtures.start();
            Fixtures.await(() -> new LCUser(context).getToken() != null);
            found("01122334-4556-6778-899A-ABBCCDDEEFF0", 1, 1);
            assertEquals(0, shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).size());
        } finally {
            // Restored in finally because the servers are shared by every test class.
            TestServers.api.setClientSecret("YOUR_CLIENT_SECRET");
        }
    }

    /** The SDK registers a found beacon; waits for the server's answer. */
    private void found(String uuid, int major, int minor) throws Exception {
        ArrayList<LCBeacon> beacons = new ArrayList<LCBeacon>();
        beacons.add(new LCBeacon(uuid, major, minor, 1, 0.3, -50, -59, 0));
        // The count before this request; the wait ends on any later answer.
        final int before = answers[0];
        // The two zeros and false are passed as shown; the answer arrives as a broadcast that the
        // receiver counts.
        new LCAPIManager(context).registerFoundBeacons(beacons, false, 0, 0);
        Fixtures.await(() -> answers[0] > before);
    }
}
