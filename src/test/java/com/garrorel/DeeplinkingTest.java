package com.garrorel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.net.Uri;

import com.callara.sneekweek.Fixtures;
import com.callara.sneekweek.MainActivity;
import com.callara.sneekweek.TestServers;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * Links that open the app go to the spot's or the action's detail; others go nowhere.
 */
@RunWith(RobolectricTestRunner.class)
public class DeeplinkingTest {

    @BeforeClass
    public static void servers() throws Exception {
        TestServers.start();
    }

    private static MainActivity open(String link) {
        // Each call starts a fresh activity with the link as its launch intent.
        return Fixtures.start(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
    }

    @Test
    public void spotAndActionLinksOpenTheirDetail() {
        Fixtures.user(1, "");
        Fixtures.spot(12, "De Kroeg", "cafe");
        // Action 7 belongs to spot 12.
        Fixtures.action(7, 12, "Gratis toetje", "https://sneekweek.invalid/toetje");

        // A spot link opens "itemDetail" plus its id; an action link opens "actionDetail".
        assertNotNull(Fixtures.fragment(open("sneekweek://spot/12"), "itemDetail12"));
        assertNotNull(Fixtures.fragment(open("sneekweek://action/7"), "actionDetail"));

        // A link tapped while the app runs arrives as a new intent, between pause and resume.
        ActivityController<MainActivity> running = Robolectric.buildActivity(MainActivity.class).setup();
        // The intent has to arrive after pause and before resume, the order used for a running
        // activity.
        running.pause().newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("sneekweek://spot/12"))).resume();
        Fixtures.idle();
        assertNotNull(Fixtures.fragment(running.get(), "itemDetail12"));
    }

    @Test
    public void aLinkThatMatchesNoRouteOrNoRowLeavesTheMapOnTop() {
        Fixtures.user(1, "");
        MainActivity activity = open("sneekweek://nothing/1");

        // A back stack of zero means no detail was opened and the map stays on top.
        assertEquals(0, activity.fragmentManager.getBackStackEntryCount());
        // An id that no stored row has, or that is not a number, opens nothing either.
        for (String link : new String[]{"sneekweek://spot/99", "sneekweek://spot/kroeg", "sneekweek://action/99", "sneekweek://action/x"}) {
            // Each link starts its own activity, so one link's result cannot carry over to the
            // next.
            assertEquals(0, open(link).fragmentManager.getBackStackEntryCount());
        }
    }
}
