/*
 * Drives the friends screen end to end in Robolectric. With no Facebook token, opening friends
 * shows the login fragment, whose button starts the Facebook activity. The test then calls the
 * login fragment's success and profile callbacks itself and checks both the stored user and that
 * the friends list has replaced the login screen. Finally it toggles sharing on one row and taps a
 * nearby-friend row, reading the results back from FriendDataSource and from the map's tooltip.
 */
package com.callara.sneekweek.fragments;

import static com.callara.sneekweek.Fixtures.fragment;
import static com.callara.sneekweek.Fixtures.idle;
import static com.callara.sneekweek.Fixtures.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;

import com.callara.sneekweek.Fixtures;
import com.callara.sneekweek.MainActivity;
import com.callara.sneekweek.R;
import com.callara.sneekweek.TestServers;
import com.callara.sneekweek.database.datasource.FriendDataSource;
import com.callara.sneekweek.database.datasource.UserDataSource;
import com.callara.sneekweek.rest.models.Friend;
import com.callara.sneekweek.rest.models.User;
import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.FacebookActivity;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginResult;
import com.mapbox.mapboxsdk.views.MapView;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Without a Facebook token the login screen; after login the friends screen with its two
 * sections; a share toggle is stored; a nearby friend is selected on the map.
 */
@RunWith(RobolectricTestRunner.class)
public class FriendsFragmentTest {

    /**
     * Starts the servers that TestServers provides once for the whole class, before any test runs.
     */
    @BeforeClass
    public static void servers() throws Exception {
        TestServers.start();
    }

    @Test
    public void loginThenFriendsWithSectionsShareToggleAndNearbyFriendOnMap() throws Exception {
        Fixtures.user(1, "");
        Fixtures.spot(10, "De Kroeg", "cafe");
        Fixtures.friend("101", "Sanne", 10, 0);
        Fixtures.friend("102", "Pieter", 0, null);
        MainActivity activity = Fixtures.start();

        // No token is set yet, so the screen that opens must be the login fragment, which is then
        // found by its tag.
        activity.openFriends(false);
        idle();
        FacebookLoginFragment login = (FacebookLoginFragment) fragment(activity, "facebookLogin");
        login.getView().findViewById(R.id.facebook_login_button).performClick();
        // The test only checks that the click asks for FacebookActivity for a result. Robolectric
        // does not run that activity, so the outcome is supplied by calling the callbacks directly
        // below.
        assertEquals(FacebookActivity.class.getName(),
                shadowOf(activity).getNextStartedActivityForResult().intent.getComponent().getClassName());

        // Facebook's servers can't be reached: the test hands the callbacks what they would get.
        AccessToken token = new AccessToken("fb-token", FacebookSdk.getApplicationId(), "100",
                Collections.singleton("user_friends"), null, AccessTokenSource.WEB_VIEW, null, null);
        // The token is made current before onSuccess, so the current token matches the one that
        // the login result carries.
        AccessToken.setCurrentAccessToken(token);
        login.onSuccess(new LoginResult(token, new HashSet<String>(token.getPermissions()), new HashSet<String>()));
        idle();
        // The profile arrives in a separate callback. The user's name and Facebook id come from
        // this JSON, so the stored user is checked only after it.
        login.onCompleted(new JSONObject("{\"id\": \"100\", \"name\": \"Jan de Vries\"}"), null);
        User user = new UserDataSource(Fixtures.context()).getUser();
        assertEquals("fb-token", user.getFbAccessToken());
        assertEquals("100", user.getFacebookId());
        assertEquals("Jan de Vries", user.getName());
        // After login, the login fragment is gone and the title is the friends screen's.
        assertNull(fragment(activity, "facebookLogin"));
        assertEquals("Vrienden", activity.getSupportActionBar().getTitle());

        ListView list = (ListView) fragment(activity, "friends").getView().findViewById(android.R.id.list);
        List<String> rows = rows(list);
        // Five rows: a nearby header counting one friend, that friend, a share header, the other
        // friend with its share button, and a fifth row that is not inspected.
        assertEquals(5, rows.size());
        assertEquals("Vrienden vlakbij (1)", rows.get(0));
        assertTrue(rows.get(1).startsWith("Sanne | De Kroeg"));
        assertEquals("Deel locatie met", rows.get(2));
        assertEquals("Pieter | DEEL", rows.get(3));

        // getView builds a fresh row for position 3, so the click runs the listener the adapter
        // attaches, not one on a view already on screen.
        list.getAdapter().getView(3, null, list).findViewById(R.id.friend_share_location_button).performClick();
        // After one click, only the friend named in the assertion has sharing on; every other
        // stored friend must have it off.
        for (Friend friend : new FriendDataSource(Fixtures.context()).getFriends()) {
            assertEquals(friend.getName().equals("Pieter"), friend.getShareLocation());
        }

        // Row 1 is the nearby friend. Tapping it pops back to the map with no back-stack entries
        // and opens the tooltip of the marker bound to friend 101.
        list.getAdapter().getView(1, null, list).findViewById(R.id.nearby_friend_wrapper).performClick();
        idle();
        assertEquals(0, activity.fragmentManager.getBackStackEntryCount());
        MapView mapView = (MapView) activity.findViewById(R.id.mapview);
        assertEquals("101", ((Friend) mapView.getCurrentTooltip().getBoundMarker().getRelatedObject()).getFacebookId());
    }
}
