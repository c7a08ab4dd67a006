/*
 * Fetches each kind of record from the Sneekweek API into the local data sources and pushes the
 * user's own changes back. Every call builds a fresh Retrofit service through api, and each
 * download first asks since for rows modified after the newest stored one, then upserts every
 * returned row by checking existence before create or update. Results arrive later on Retrofit
 * callbacks, so each method returns before anything is stored, and failures are only logged
 * through failed. getSpots and getFriendsLocation send local broadcasts so listeners can redraw
 * once data is in, and updateToServer sends nothing until a user is stored, as registerUser does
 * on success.
 */
package com.callara.sneekweek.helpers;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.callara.sneekweek.database.datasource.ActionDataSource;
import com.callara.sneekweek.database.datasource.AgendaDataSource;
import com.callara.sneekweek.database.datasource.ArticleDataSource;
import com.callara.sneekweek.database.datasource.BeaconDataSource;
import com.callara.sneekweek.database.datasource.FriendDataSource;
import com.callara.sneekweek.database.datasource.LocationDataSource;
import com.callara.sneekweek.database.datasource.SpotDataSource;
import com.callara.sneekweek.database.datasource.UserDataSource;
import com.callara.sneekweek.rest.interceptor.TokenRequestIntercepter;
import com.callara.sneekweek.rest.models.Action;
import com.callara.sneekweek.rest.models.Agenda;
import com.callara.sneekweek.rest.models.Article;
import com.callara.sneekweek.rest.models.Beacon;
import com.callara.sneekweek.rest.models.Friend;
import com.callara.sneekweek.rest.models.Spot;
import com.callara.sneekweek.rest.models.User;
import com.callara.sneekweek.rest.services.ApiService;
import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.google.gson.Gson;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * The app's client of the Sneekweek API: downloads into the local database what changed since the
 * newest stored row, and uploads locations, profile and friend sharing.
 */
public class Database {

    /**
     * Read once when the class loads: the sneekweek.api.url system property when set, otherwise
     * the fixed default.
     */
    private static final String API_URL = System.getProperty("sneekweek.api.url", "https://api.live-host.example");

    /**
     * A new adapter per call, so the interceptor sends the token stored at that moment.
     */
    private static ApiService api(Context context) {
        // Only the endpoint and interceptor are set, so Retrofit's default Gson converter decodes
        // the JSON bodies, which is why the model fields carry the API's own key names.
        return new RestAdapter.Builder()
                .setEndpoint(API_URL)
                .setRequestInterceptor(new TokenRequestIntercepter(context))
                .build()
                .create(ApiService.class);
    }

    /**
     * Asks only for what changed since the given stored row's modified date; everything when there is none.
     */
    private static Map<String, String> since(com.callara.sneekweek.rest.models.Date modified) {
        // Without a stored row the map stays empty and the request has no since option, which is
        // how the first download gets every row; with one, its stored yyyy-MM-dd HH:mm:ss text is
        // passed on unchanged.
        Map<String, String> options = new HashMap<String, String>();
        if (modified != null) options.put("since", modified.getDate());
        return options;
    }

    /**
     * Only logs under the API tag; nothing is retried and the stored data is left as it was, so
     * the next call of the same method asks again from the same since.
     */
    private static void failed(String call, RetrofitError error) {
        Log.e("API", call + " failed: " + error.getMessage());
    }

    public static void registerUser(final Context context) {
        // The three client values are sent as they are, and the response body is decoded as one
        // User.
        api(context).createUser(Constants.CLIENT_ID, Constants.CLIENT_SECRET, Constants.GRANT_TYPE, new Callback<User>() {
            @Override
            public void success(User user, Response response) {
                // The whole returned user is stored; this is the row that updateToServer later
                // reads, so nothing is uploaded before this succeeds.
                new UserDataSource(context).createUser(user);
            }

            @Override
            public void failure(RetrofitError error) {
                failed("registerUser", error);
            }
        });
    }

    public static void getSpots(final Context context) {
        final SpotDataSource spotDataSource = new SpotDataSource(context);
        // The since value is fixed here, before the request, from the newest stored row.
        Spot latest = spotDataSource.getLatestModifiedSpot();
        api(context).getSpots(since(latest == null ? null : latest.modified), new Callback<List<Spot>>() {
            @Override
            public void success(List<Spot> spots, Response response) {
                for (Spot spot : spots) {
                    // checkIfExists decides between update and create, so a row changed on the
                    // server replaces the local copy instead of being added twice.
                    if (spotDataSource.checkIfExists(spot)) spotDataSource.updateSpot(spot);
                    else spotDataSource.createSpot(spot);
                }
                // Only a non-empty delta sends spotsLoaded, so a refresh with no changes does not
                // make listeners reload.
                if (spots.size() > 0) {
                    LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("spotsLoaded"));
                }
            }

            @Override
            public void failure(RetrofitError error) {
                failed("getSpots", error);
            }
        });
    }

    public static void getActions(Context context) {
        final ActionDataSource actionDataSource = new ActionDataSource(context);
        // Same pattern as getSpots for actions, keyed on the newest stored action's modified date,
        // but with no broadcast when rows arrive.
        Action latest = actionDataSource.getLatestModifiedAction();
        api(context).getActions(since(latest == null ? null : latest.modified), new Callback<List<Action>>() {
            @Override
            public void success(List<Action> actions, Response response) {
                for (Action action : actions) {
                    if (actionDataSource.checkIfExists(action)) actionDataSource.updateAction(action);
                    else actionDataSource.createAction(action);
                }
            }

            @Override
            public void failure(RetrofitError error) {
                failed("getActions", error);
            }
        });
    }

    public static void getBeacons(Context context) {
        final BeaconDataSource beaconDataSource = new BeaconDataSource(context);
        // Same delta-and-upsert pattern for beacons; nothing is broadcast afterwards.
        Beacon latest = beaconDataSource.getLatestModifiedBeacon();
        api(context).getBeacons(since(latest == null ? null : latest.modified), new Callback<List<Beacon>>() {
            @Override
            public void success(List<Beacon> beacons, Response response) {
                for (Beacon beacon : beacons) {
                    if (beaconDataSource.checkIfExists(beacon)) beaconDataSource.updateBeacon(beacon);
                    else beaconDataSource.createBeacon(beacon);
                }
            }

            @Override
            public void failure(RetrofitError error) {
                failed("getBeacons", error);
            }
        });
    }

    public static void getAgenda(Context context) {
        final AgendaDataSource agendaDataSource = new AgendaDataSource(context);
        // Same delta-and-upsert pattern for agenda items; an item already stored is updated in
        // place.
        Agenda latest = agendaDataSource.getLatestModifiedAgendaItem();
        api(context).getAgenda(since(latest == null ? null : latest.modified), new Callback<List<Agenda>>() {
            @Override
            public void success(List<Agenda> items, Response response) {
                for (Agenda item : items) {
                    if (agendaDataSource.checkIfExists(item)) agendaDataSource.updateAgendaItem(item);
                    else agendaDataSource.createAgendaItem(item);
                }
            }

            @Override
            public void failure(RetrofitError error) {
                failed("getAgenda", error);
            }
        });
    }

    public static void getNews(Context context) {
        final ArticleDataSource articleDataSource = new ArticleDataSource(context);
        // Same delta-and-upsert pattern for news articles.
        Article latest = articleDataSource.getLatestModifiedArticle();
        api(context).getNews(since(latest == null ? null : latest.modified), new Callback<List<Article>>() {
            @Override
            public void success(List<Article> articles, Response response) {
                for (Article article : articles) {
                    if (articleDataSource.checkIfExists(article)) articleDataSource.updateArticle(article);
                    else articleDataSource.createArticle(article);
                }
            }

            @Override
            public void failure(RetrofitError error) {
                failed("getNews", error);
            }
        });
    }

    /**
     * With a Facebook token, stores each Facebook friend who uses the app and is not stored yet.
     */
    public static void getFriends(Context context) {
        final FriendDataSource friendDataSource = new FriendDataSource(context);
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        // With no current Facebook token nothing is requested and no friend is stored.
        if (accessToken == null) return;
        GraphRequest.newMyFriendsRequest(accessToken, new GraphRequest.GraphJSONArrayCallback() {
            @Override
            public void onCompleted(JSONArray friends, GraphResponse response) {
                // A null array leaves the stored friends as they were.
                if (friends == null) return;
                for (int i = 0; i < friends.length(); i++) {
                    JSONObject fbFriend = friends.optJSONObject(i);
                    String id = fbFriend.optString("id");
                    // Friends are keyed by Facebook id; one already stored is skipped, so a name
                    // change on Facebook does not reach the stored row.
                    if (!friendDataSource.checkIfExists(id)) {
                        Friend friend = new Friend();
                        friend.setFacebookId(id);
                        friend.setName(fbFriend.optString("name"));
                        // The avatar is the Graph picture address built from the friend's id,
                        // asking for the large size.
                        friend.setAvatar("http://graph.facebook.com/" + id + "/picture?type=large");
                        // A new friend starts with location sharing off.
                        friend.setShareLocation(false);
                        friendDataSource.createFriend(friend);
                    }
                }
            }
        }).executeAsync();
    }

    /**
     * Uploads what changed since the user's last update; on success that moment becomes the last update.
     */
    public static void updateToServer(Context context) {
        final UserDataSource userDataSource = new UserDataSource(context);
        final User user = userDataSource.getUser();
        // No stored user means no request and no change to the last update.
        if (user == null) return;
        // Each of the three parts below is limited to what changed after this text.
        String since = user.getLastUpdated().getDate();

        // All three parts go in one body under the keys locations, profile and friends.
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("locations", new LocationDataSource(context).getLocationsSince(since));
        map.put("profile", userDataSource.getProfileIfModified(since));
        map.put("friends", new FriendDataSource(context).getFriendsSince(since));

        api(context).updateData(map, new Callback<Response>() {
            @Override
            public void success(Response result, Response response) {
                // Only a success moves the last update, so after a failure the same changes are
                // gathered and sent again next time.
                userDataSource.setLastUpdated(user.getId());
            }

            @Override
            public void failure(RetrofitError error) {
                failed("updateToServer", error);
            }
        });
    }

    /**
     * Stores each friend's position, nearby spot and time, and sets the friend count of each spot afresh.
     * With updateMap, the map is told to redraw.
     */
    public static void getFriendsLocation(final Context context, final boolean updateMap) {
        // No options are sent, and the body is taken as a raw Response so it can be decoded by
        // hand below.
        api(context).getFriendsLocation(new HashMap<String, String>(), new Callback<Response>() {
            @Override
            public void success(Response result, Response response) {
                Friend[] friends;
                try {
                    // Any exception while reading or decoding the UTF-8 body is logged and ends
                    // the callback before anything is stored, so friend rows and spot counts keep
                    // their old values.
                    friends = new Gson().fromJson(new InputStreamReader(response.getBody().in(), "UTF-8"), Friend[].class);
                } catch (Exception e) {
                    Log.e("API", "getFriendsLocation: " + e.getMessage());
                    return;
                }
                FriendDataSource friendDataSource = new FriendDataSource(context);
                SpotDataSource spotDataSource = new SpotDataSource(context);
                // Counts friends per nearby spot id: three friends near spots 4, 4 and 7 give
                // {4=2, 7=1}.
                Map<Integer, Integer> friendCount = new HashMap<Integer, Integer>();
                for (Friend friend : friends) {
                    friendDataSource.updateFriendsLocation(friend.getFacebookId(), friend.getLatitude(), friend.getLongitude(),
                            friend.getNearbySpot(), friend.getLatest_location_sync());
                    Integer count = friendCount.get(friend.getNearbySpot());
                    friendCount.put(friend.getNearbySpot(), count == null ? 1 : count + 1);
                }
                // Every count is set to zero first, so a spot that no friend is near any more
                // shows zero instead of its old count.
                spotDataSource.resetAllFriendCount();
                for (Map.Entry<Integer, Integer> entry : friendCount.entrySet()) {
                    spotDataSource.updateFriendCountForSpot(entry.getKey(), entry.getValue());
                }
                // The map is only told to redraw when the caller asked for it.
                if (updateMap) {
                    LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("updateMap"));
                }
            }

            @Override
            public void failure(RetrofitError error) {
                failed("getFriendsLocation", error);
            }
        });
    }
}
