// Stands in for the Sneekweek REST API (https://api.live-host.example, not reachable here) that the app's helpers.Database
// calls through rest/services/ApiService: serves the endpoints of ApiService on loopback from sneekweek-data.json.
package stubs.sneekweek;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class SneekweekApiServer {

    private static final Map<String, String> LISTS = new HashMap<String, String>();
    static {
        LISTS.put("/spots/", "spots");
        LISTS.put("/actions/", "actions");
        LISTS.put("/agenda/", "agenda");
        LISTS.put("/beacons/", "beacons");
        LISTS.put("/news/", "news");
    }

    private final SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private final JsonObject data;
    private final HttpServer server;
    private String clientSecret;

    private SneekweekApiServer(int port) throws Exception {
        try (Reader in = new InputStreamReader(getClass().getResourceAsStream("/sneekweek-data.json"), "UTF-8")) {
            data = new JsonParser().parse(in).getAsJsonObject();
        }
        clientSecret = data.getAsJsonObject("client").get("secret").getAsString();
        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                answer(exchange);
            }
        });
        server.start();
    }

    public static SneekweekApiServer start(int port) throws Exception {
        return new SneekweekApiServer(port);
    }

    public void stop() {
        server.stop(0);
    }

    /** Renames a spot as the festival's editors would; it counts as changed now. */
    public synchronized void changeSpot(int id, String name) {
        JsonObject spot = find("spots", "id", id);
        spot.addProperty("name", name);
        spot.add("modified", date(df.format(new Date())));
    }

    /** The client secret that registering users must send. */
    public synchronized void setClientSecret(String secret) {
        clientSecret = secret;
    }

    /** What the user with this token has uploaded: its locations. */
    public synchronized JsonArray locations(String accessToken) {
        return userByToken(accessToken).getAsJsonArray("locations");
    }

    /** What the user with this token has uploaded: its sharing per friend. */
    public synchronized JsonArray friends(String accessToken) {
        return new JsonParser().parse(userByToken(accessToken).getAsJsonArray("friends").toString()).getAsJsonArray();
    }

    private synchronized void answer(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String body = read(exchange);
        Map<String, String> query = form(exchange.getRequestURI().getRawQuery());
        JsonElement answer;
        int status = HttpURLConnection.HTTP_OK;

        String auth = exchange.getRequestHeaders().getFirst("Authorization");
        JsonObject user = auth != null && auth.startsWith("Bearer ") ? userByToken(auth.substring(7)) : null;

        if (path.equals("/users/") && exchange.getRequestMethod().equals("POST")) {
            Map<String, String> fields = form(body);
            JsonObject client = data.getAsJsonObject("client");
            if (client.get("id").getAsString().equals(fields.get("client_id")) && clientSecret.equals(fields.get("client_secret"))
                    && client.get("grant_type").getAsString().equals(fields.get("grant_type"))) {
                answer = register();
            } else {
                status = HttpURLConnection.HTTP_UNAUTHORIZED;
                answer = error("invalid_client");
            }
        } else if (user == null) {
            status = HttpURLConnection.HTTP_UNAUTHORIZED;
            answer = error("invalid_token");
        } else if (LISTS.containsKey(path)) {
            answer = changedSince(data.getAsJsonArray(LISTS.get(path)), query.get("since"));
        } else if (path.equals("/status/updates/") && exchange.getRequestMethod().equals("POST")) {
            keep(user, new JsonParser().parse(body).getAsJsonObject());
            answer = new JsonObject();
            answer.getAsJsonObject().addProperty("status", "ok");
        } else if (path.equals("/users/me/friends/")) {
            answer = friendsLocation(user);
        } else {
            status = HttpURLConnection.HTTP_NOT_FOUND;
            answer = error("not_found");
        }

        byte[] bytes = answer.toString().getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    /** A new user with a token of its own, and room for what it uploads. */
    private JsonObject register() {
        JsonArray users = data.getAsJsonArray("users");
        int id = users.size() == 0 ? 1 : users.get(users.size() - 1).getAsJsonObject().get("id").getAsInt() + 1;
        String now = df.format(new Date());
        JsonObject user = new JsonObject();
        user.addProperty("id", id);
        user.addProperty("username", "user" + id);
        user.addProperty("access_token", UUID.randomUUID().toString());
        user.add("created", date(now));
        user.add("modified", date(now));
        user.add("friends", new JsonArray());
        user.add("locations", new JsonArray());
        users.add(user);
        return user;
    }

    /** The items modified after since (all items without it). */
    private JsonArray changedSince(JsonArray items, String since) {
        JsonArray changed = new JsonArray();
        for (JsonElement item : items) {
            if (since == null || modified(item.getAsJsonObject()).compareTo(since) > 0) changed.add(item);
        }
        return changed;
    }

    /** Keeps an upload: the profile's fields, the locations, and the sharing per friend (a friend sent again replaces the kept one). */
    private void keep(JsonObject user, JsonObject upload) {
        if (upload.has("profile")) {
            for (Map.Entry<String, JsonElement> field : upload.getAsJsonObject("profile").entrySet()) {
                if (!field.getKey().equals("id") && !field.getKey().equals("access_token")) user.add(field.getKey(), field.getValue());
            }
        }
        if (upload.has("locations")) user.getAsJsonArray("locations").addAll(upload.getAsJsonArray("locations"));
        if (upload.has("friends")) {
            JsonArray kept = user.getAsJsonArray("friends");
            for (JsonElement friend : upload.getAsJsonArray("friends")) {
                JsonObject old = find(kept, "facebook_id", friend.getAsJsonObject().get("facebook_id"));
                if (old != null) kept.remove(old);
                kept.add(friend);
            }
        }
    }

    /**
     * For each other user who shares location with the caller's Facebook id: the spot of the beacon of
     * that user's latest location, as position and nearby spot, and the time of that location.
     */
    private JsonArray friendsLocation(JsonObject caller) {
        JsonArray answer = new JsonArray();
        if (!caller.has("facebook_id") || caller.get("facebook_id").isJsonNull()) return answer;
        for (JsonElement element : data.getAsJsonArray("users")) {
            JsonObject other = element.getAsJsonObject();
            if (other == caller) continue;
            JsonObject sharing = find(other.getAsJsonArray("friends"), "facebook_id", caller.get("facebook_id"));
            if (sharing == null || !sharing.get("share_location").getAsBoolean()) continue;

            JsonObject latest = null;
            for (JsonElement location : other.getAsJsonArray("locations")) {
                if (latest == null || location.getAsJsonObject().get("time").getAsString().compareTo(latest.get("time").getAsString()) > 0) {
                    latest = location.getAsJsonObject();
                }
            }
            JsonObject beacon = latest == null ? null : find("beacons", "id", latest.get("beacon_id").getAsInt());
            JsonObject spot = beacon == null ? null : find("spots", "id", beacon.get("spot").getAsInt());
            if (spot == null) continue;

            JsonObject friend = new JsonObject();
            friend.add("facebook_id", other.get("facebook_id"));
            friend.addProperty("latitude", spot.get("latitude").getAsString());
            friend.addProperty("longitude", spot.get("longitude").getAsString());
            friend.add("nearby_spot", spot.get("id"));
            friend.add("latest_location_sync", latest.get("time"));
            answer.add(friend);
        }
        return answer;
    }

    private JsonObject userByToken(String token) {
        return find(data.getAsJsonArray("users"), "access_token", new JsonPrimitive(token));
    }

    private JsonObject find(String list, String key, int value) {
        return find(data.getAsJsonArray(list), key, new JsonPrimitive(value));
    }

    private static JsonObject find(JsonArray items, String key, JsonElement value) {
        for (JsonElement item : items) {
            if (value.equals(item.getAsJsonObject().get(key))) return item.getAsJsonObject();
        }
        return null;
    }

    private static String modified(JsonObject item) {
        return item.getAsJsonObject("modified").get("date").getAsString();
    }

    /** A date in the API's form. */
    private static JsonObject date(String text) {
        JsonObject date = new JsonObject();
        date.addProperty("date", text);
        return date;
    }

    private static JsonObject error(String code) {
        JsonObject answer = new JsonObject();
        answer.addProperty("error", code);
        return answer;
    }

    private static String read(HttpExchange exchange) throws IOException {
        StringBuilder text = new StringBuilder();
        Reader in = new InputStreamReader(exchange.getRequestBody(), "UTF-8");
        char[] buffer = new char[4096];
        for (int n; (n = in.read(buffer)) > 0; ) text.append(buffer, 0, n);
        return text.toString();
    }

    /** Decodes a=b&c=d (a query or a form body). */
    private static Map<String, String> form(String text) throws IOException {
        Map<String, String> fields = new HashMap<String, String>();
        if (text == null || text.isEmpty()) return fields;
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) fields.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return fields;
    }
}
