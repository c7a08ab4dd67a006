/*
 * Helpers that write rows through the app's own data source classes, start MainActivity under
 * Robolectric, run the main looper, and read what list views show. Rows get created and modified
 * times a day in the past, and dates use the same pattern the app stores. The stored user carries
 * a token the API replacement does not know, so start-up syncs add no rows. After a start or a tap
 * the main looper is idled, so fragment transactions and posted work have run before assertions.
 */
package com.callara.sneekweek;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.callara.sneekweek.database.datasource.ActionDataSource;
import com.callara.sneekweek.database.datasource.AgendaDataSource;
import com.callara.sneekweek.database.datasource.ArticleDataSource;
import com.callara.sneekweek.database.datasource.FriendDataSource;
import com.callara.sneekweek.database.datasource.SpotDataSource;
import com.callara.sneekweek.database.datasource.UserDataSource;
import com.callara.sneekweek.rest.models.Action;
import com.callara.sneekweek.rest.models.Agenda;
import com.callara.sneekweek.rest.models.Article;
import com.callara.sneekweek.rest.models.Date;
import com.callara.sneekweek.rest.models.Friend;
import com.callara.sneekweek.rest.models.Spot;
import com.callara.sneekweek.rest.models.User;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * For the screen tests: rows stored through the app's data sources, the app started as a
 * returning user, and what a list shows.
 */
public class Fixtures {

    /** Not known to the API replacement, so the syncs at start store nothing next to the test's rows. */
    public static final String API_TOKEN = "screens-test-token";

    /**
     * The Robolectric application, on which every data source here is opened.
     */
    public static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Runs the tasks already queued on the main looper.
     */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds (the servers' answers arrive on it). */
    public static void await(Callable<Boolean> condition) throws Exception {
        // Gives up after about ten seconds. Between tries the thread sleeps 20 ms, so work on
        // other threads can post its answers.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) return;
            // Fails the test once the deadline has passed; the condition is always checked after
            // an idle before this.
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    /** Now moved by the given hours, in the stored "yyyy-MM-dd HH:mm:ss" form. */
    public static String hoursFromNow(int hours) {
        Calendar calendar = Calendar.getInstance();
        // Adding hours rolls over into other days, so -24 gives the same time yesterday.
        calendar.add(Calendar.HOUR_OF_DAY, hours);
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(calendar.getTime());
    }

    /** The given day from today at the given hour, in the stored form. */
    public static String day(int days, int hour) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_MONTH, days);
        // For example, day(1, 20) is tomorrow at 20:00:00. Minutes and seconds are zeroed;
        // milliseconds are not, but the format drops them.
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(calendar.getTime());
    }

    /**
     * Wraps a stored-form string in the REST model's Date.
     */
    private static Date date(String text) {
        Date date = new Date();
        date.setDate(text);
        return date;
    }

    /**
     * Always id 1 with the fixed API token. With onboard 0 the app opens onboarding at start, as
     * OnboardActivityTest shows.
     */
    public static User user(int onboard, String fbAccessToken) {
        User user = new User();
        user.setId(1);
        user.setAccessToken(API_TOKEN);
        user.setFbAccessToken(fbAccessToken);
        user.setOnboard(onboard);
        user.setCreated(date(hoursFromNow(-24)));
        user.setModified(date(hoursFromNow(-24)));
        return new UserDataSource(context()).createUser(user);
    }

    public static Spot spot(int id, String name, String type) {
        Spot spot = new Spot();
        spot.setId(id);
        spot.setName(name);
        spot.setType(type);
        spot.setDescription("Over " + name);
        // Spots sit slightly apart by id: id 10 gives latitude 53.031 and longitude 5.661.
        spot.setLatitude(53.03 + id / 10000.0);
        spot.setLongitude(5.66 + id / 10000.0);
        spot.setCreated(date(hoursFromNow(-24)));
        spot.setModified(date(hoursFromNow(-24)));
        return new SpotDataSource(context()).createSpot(spot);
    }

    public static Agenda agenda(int id, int artistId, int spotId, String title, String start, String end) {
        Agenda item = new Agenda();
        item.setId(id);
        item.setArtistId(artistId);
        item.setSpotId(spotId);
        item.setTitle(title);
        item.setCreated(date(hoursFromNow(-24)));
        item.setModified(date(hoursFromNow(-24)));
        item.setStartDate(date(start));
        item.setEndDate(date(end));
        return new AgendaDataSource(context()).createAgendaItem(item);
    }

    /**
     * Link and call-to-action text are stored as given or fixed, so action detail screens have
     * something to show.
     */
    public static Action action(int id, int spotId, String title, String link) {
        Action action = new Action();
        action.setId(id);
        action.setSpotId(spotId);
        action.setTitle(title);
        action.setDescription("Over " + title);
        action.setLink(link);
        action.setCta("Bekijk");
        action.setCreated(date(hoursFromNow(-24)));
        action.setModified(date(hoursFromNow(-24)));
        return new ActionDataSource(context()).createAction(action);
    }

    public static Article article(int id, String title, String link) {
        Article article = new Article();
        article.setId(id);
        article.setTitle(title);
        article.setLink(link);
        article.setCreated(date(hoursFromNow(-24)));
        article.setModified(date(hoursFromNow(-24)));
        article.setPublishDate(date(hoursFromNow(-24)));
        return new ArticleDataSource(context()).createArticle(article);
    }

    /** A friend who uses the app; with a position, seen at it the given hours ago. */
    public static void friend(String facebookId, String name, int nearbySpot, Integer seenHoursAgo) {
        Friend friend = new Friend();
        friend.setFacebookId(facebookId);
        friend.setName(name);
        friend.setAvatar("http://graph.facebook.com/" + facebookId + "/picture?type=large");
        friend.setShareLocation(false);
        FriendDataSource friendDataSource = new FriendDataSource(context());
        friendDataSource.createFriend(friend);
        if (seenHoursAgo != null) {
            // Every positioned friend gets the same coordinates, tied to nearbySpot, with a seen
            // time seenHoursAgo hours back.
            friendDataSource.updateFriendsLocation(facebookId, "53.0325", "5.6595", nearbySpot, hoursFromNow(-seenHoursAgo));
        }
    }

    /** MainActivity as the launcher starts it, with its start-up work run. */
    public static MainActivity start() {
        return start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
    }

    /** The same, launched with the given intent. */
    public static MainActivity start(Intent intent) {
        // setup() takes the activity through create, start and resume; the idle then runs what
        // those steps posted.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    public static Fragment fragment(MainActivity activity, String tag) {
        // Pending transactions run first, so fragments that were committed but not yet added are
        // found by tag.
        activity.fragmentManager.executePendingTransactions();
        return activity.fragmentManager.findFragmentByTag(tag);
    }

    /** The texts of each row the list's adapter shows, joined by " | ". */
    public static List<String> rows(ListView listView) {
        // Each row is inflated fresh with no recycled view, so the list need not be laid out.
        ListAdapter adapter = listView.getAdapter();
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < adapter.getCount(); i++) {
            rows.add(text(adapter.getView(i, null, listView)));
        }
        return rows;
    }

    /**
     * Collects text depth first. A TextView gives its own text, and a group joins its children's
     * non-empty texts with " | ". Any other view gives an empty string. For example, a row with a
     * title TextView and an empty subtitle gives only the title.
     */
    public static String text(View view) {
        if (view instanceof TextView) return ((TextView) view).getText().toString();
        StringBuilder text = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                String child = text(((ViewGroup) view).getChildAt(i));
                if (child.length() > 0) text.append(text.length() > 0 ? " | " : "").append(child);
            }
        }
        return text.toString();
    }

    /** Taps a row as the list does. */
    public static void click(ListView listView, int position) {
        ListAdapter adapter = listView.getAdapter();
        // Passes the adapter's item id, so listeners that read the id see the same value as on a
        // real tap.
        listView.performItemClick(adapter.getView(position, null, listView), position, adapter.getItemId(position));
        idle();
    }
}
