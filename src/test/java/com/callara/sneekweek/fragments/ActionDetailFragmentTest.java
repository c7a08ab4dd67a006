/*
 * Opens two stored actions in the main activity and presses each action's button. A web link must
 * load into the web view fragment, with the action's title in the toolbar, and a tel: link must
 * start a dial intent carrying the same number.
 */
package com.callara.sneekweek.fragments;

import static com.callara.sneekweek.Fixtures.fragment;
import static com.callara.sneekweek.Fixtures.idle;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.callara.sneekweek.Fixtures;
import com.callara.sneekweek.MainActivity;
import com.callara.sneekweek.R;
import com.callara.sneekweek.TestServers;
import com.callara.sneekweek.rest.models.Action;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * An action's button opens its link in the web view, or the dialer for a "tel:" link.
 */
@RunWith(RobolectricTestRunner.class)
public class ActionDetailFragmentTest {

    @BeforeClass
    public static void servers() throws Exception {
        TestServers.start();
    }

    @Test
    public void actionButtonOpensLinkOrDialer() {
        Fixtures.user(1, "");
        // The .invalid top-level domain is reserved and never resolves; the test reads only the
        // URL recorded by the web view's shadow.
        Action link = Fixtures.action(1, 0, "Gratis toetje", "https://sneekweek.invalid/toetje");
        Action phone = Fixtures.action(2, 0, "Bel de haven", "tel:0515123456");
        MainActivity activity = Fixtures.start();

        activity.onActionItemInteraction(link);
        idle();
        fragment(activity, "actionDetail").getView().findViewById(R.id.action_button_wrapper).performClick();
        idle();
        WebView webView = (WebView) fragment(activity, "WebView").getView().findViewById(R.id.webview);
        assertEquals("https://sneekweek.invalid/toetje", shadowOf(webView).getLastLoadedUrl());
        assertEquals("Gratis toetje", activity.getSupportActionBar().getTitle());

        // Backed out twice from the web page before the phone action is opened, so the detail
        // fragment found next belongs to that action.
        activity.onBackPressed();
        activity.onBackPressed();
        idle();
        activity.onActionItemInteraction(phone);
        idle();
        fragment(activity, "actionDetail").getView().findViewById(R.id.action_button_wrapper).performClick();
        // Robolectric records the dialer's intent instead of opening it, so it is read back and
        // checked here.
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:0515123456", dial.getDataString());
    }
}
