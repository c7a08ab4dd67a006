// Stands in for the Selleno beacon service (https://api4.beacon-service.example/misc/specific/service.aspx, not reachable
// here) that the SDK's com.selleno.sdk.api.request.LCAPIRequest posts its JSON "method" calls to: answers every method of
// the SDK's request classes over TLS on loopback, from selleno-data.json, with the localhost key of the setting selleno.keystore.
package stubs.selleno;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class SellenoServer {

    private static final char[] KEYSTORE_PASSWORD = "sneekweek".toCharArray();

    /** A registered user or a device that is not logged in: its profile, inbox and settings. */
    private static class Account {
        String email, password, name, gender;
        long birthdate;
        final List<Integer> inbox = new ArrayList<Integer>();
        final Set<Integer> read = new HashSet<Integer>();
        final Set<Integer> found = new LinkedHashSet<Integer>();
        final Map<Integer, Boolean> companyNotifications = new HashMap<Integer, Boolean>();
        final Map<Integer, Boolean> blocked = new HashMap<Integer, Boolean>();
        final Map<Integer, Boolean> promoNotifications = new HashMap<Integer, Boolean>();
    }

    private final JsonObject data;
    private final HttpsServer server;
    private final List<Account> users = new ArrayList<Account>();
    private final Map<String, Account> devices = new HashMap<String, Account>();
    private final Map<String, Account> sessions = new HashMap<String, Account>();
    private final Map<String, JsonObject> lastRequests = new HashMap<String, JsonObject>();

    private SellenoServer(int port) throws Exception {
        try (Reader in = new InputStreamReader(getClass().getResourceAsStream("/selleno-data.json"), "UTF-8")) {
            data = new JsonParser().parse(in).getAsJsonObject();
        }
        for (JsonElement user : data.getAsJsonArray("users")) {
            Account account = profile(new Account(), user.getAsJsonObject());
            account.password = user.getAsJsonObject().get("password").getAsString();
            users.add(account);
        }

        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("selleno.keystore"))) {
            keyStore.load(in, KEYSTORE_PASSWORD);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, KEYSTORE_PASSWORD);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keys.getKeyManagers(), null, null);
        // A first engine makes the JDK's TLS load its table of curves now: loaded once Robolectric has put Conscrypt first among
        // the security providers, it fails on the curves Conscrypt lacks, and every handshake with it.
        tls.createSSLEngine();

        server = HttpsServer.create(new InetSocketAddress("localhost", port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        server.createContext("/service.aspx", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                answer(exchange);
            }
        });
        server.start();
    }

    public static SellenoServer start(int port) throws Exception {
        return new SellenoServer(port);
    }

    public void stop() {
        server.stop(0);
    }

    /** The last request body received with this method, or null. */
    public synchronized JsonObject lastRequest(String method) {
        return lastRequests.get(method);
    }

    private synchronized void answer(HttpExchange exchange) throws IOException {
        JsonObject request = new JsonParser().parse(new InputStreamReader(exchange.getRequestBody(), "UTF-8")).getAsJsonObject();
        String method = request.get("method").getAsString();
        lastRequests.put(method, request);
        JsonObject answer = answer(method, request);
        boolean success = answer != null;
        if (!success) answer = new JsonObject();
        answer.addProperty("success", success);

        byte[] bytes = answer.toString().getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(HttpURLConnection.HTTP_OK, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    /** The answer's fields for one call, or null where it fails (unknown method, API key, token, user, password or id). */
    private JsonObject answer(String method, JsonObject request) {
        switch (method) {
            case "ConfigureApi": return configureApi(request);
            case "RegisterUser": return registerUser(request);
            case "Login": return login(request);
            case "ResetPassword": return resetPassword(request);
            case "GetContentPage": return contentPage(request);
        }
        String token = string(request, "token");
        Account account = sessions.get(token);
        if (account == null) return null;
        JsonObject answer = new JsonObject();
        switch (method) {
            case "Logout":
                sessions.remove(token);
                return answer;
            case "EditProfile":
                profile(account, request);
                return answer;
            case "ChangePassword":
                account.password = string(request, "password");
                return answer;
            case "RegisterFoundBeacons":
                return registerFoundBeacons(account, request);
            case "GetInbox":
                JsonArray promotions = new JsonArray();
                for (int id : account.inbox) promotions.add(promotion(account, find("promotions", id)));
                answer.addProperty("unreadmessages", unread(account));
                answer.add("items", promotions);
                return answer;
            case "OpenInboxItem":
                if (!account.inbox.contains(id(request))) return null;
                account.read.add(id(request));
                return answer;
            case "DeleteInboxItem":
                if (!account.inbox.remove(id(request))) return null;
                account.read.remove(id(request));
                return answer;
            case "GetFoundCompanies":
                JsonArray companies = new JsonArray();
                for (int id : account.found) companies.add(company(account, find("companies", id)));
                answer.add("items", companies);
                return answer;
            case "UpdateCompanyNotification":
                return setting(account.companyNotifications, "companies", request, "shownotifications");
            case "UpdateCompanyBlocked":
                return setting(account.blocked, "companies", request, "isblocked");
            case "UpdatePromoNotification":
                return setting(account.promoNotifications, "promotions", request, "shownotification");
            case "GetSellenoLocations":
                return locations(request);
            default:
                return null;
        }
    }

    /** A session for the device (the same inbox each time it configures) and the beacon regions of the API key. */
    private JsonObject configureApi(JsonObject request) {
        for (JsonElement key : data.getAsJsonArray("apikeys")) {
            if (!key.getAsJsonObject().get("key").getAsString().equals(string(request, "apiKey"))) continue;
            String deviceId = string(request, "deviceID");
            if (!devices.containsKey(deviceId)) devices.put(deviceId, new Account());
            JsonObject answer = session(devices.get(deviceId));
            answer.add("beacons", key.getAsJsonObject().get("beacons"));
            return answer;
        }
        return null;
    }

    private JsonObject registerUser(JsonObject request) {
        String email = string(request, "email");
        if (email == null || user(email) != null) return null;
        Account account = profile(new Account(), request);
        account.password = string(request, "password");
        users.add(account);
        return session(account);
    }

    private JsonObject login(JsonObject request) {
        Account account = user(string(request, "email"));
        String password = string(request, "password");
        if (account == null || password == null || !password.equals(account.password)) return null;
        JsonObject answer = session(account);
        answer.addProperty("email", account.email);
        answer.addProperty("name", account.name);
        answer.addProperty("gender", account.gender);
        answer.addProperty("birthdate", "/Date(" + account.birthdate + "+0000)/");
        answer.addProperty("unreadmessages", unread(account));
        return answer;
    }

    /** The real service mails the user a new password; here it goes nowhere, and the old one no longer logs in. */
    private JsonObject resetPassword(JsonObject request) {
        Account account = user(string(request, "email"));
        if (account == null) return null;
        account.password = UUID.randomUUID().toString();
        return new JsonObject();
    }

    /** The URL of a content page in the request's locale. */
    private JsonObject contentPage(JsonObject request) {
        JsonObject page = data.getAsJsonObject("contentpages").getAsJsonObject(string(request, "contentID"));
        JsonElement url = page == null ? null : page.get(string(request, "locale"));
        if (url == null) return null;
        JsonObject answer = new JsonObject();
        answer.add("url", url);
        return answer;
    }

    /**
     * The nearest known beacon of the list (the SDK sends it nearest first): its promotion goes into the inbox (once), its
     * company counts as found, and the action tells whether to notify, as the promotion's and company's settings allow.
     */
    private JsonObject registerFoundBeacons(Account account, JsonObject request) {
        for (JsonElement beacon : request.getAsJsonArray("beacons")) {
            JsonObject promotion = promotionAt(beacon.getAsJsonObject());
            if (promotion == null) continue;
            if (!account.inbox.contains(promotion.get("ID").getAsInt())) account.inbox.add(0, promotion.get("ID").getAsInt());
            account.found.add(promotion.get("company").getAsInt());

            JsonObject shown = promotion(account, promotion);
            JsonObject owner = shown.getAsJsonObject("beaconowner");
            JsonObject action = new JsonObject();
            action.add("notificationtitle", owner.get("name"));
            action.add("notificationmessage", shown.get("title"));
            action.addProperty("unreadmessages", unread(account));
            action.addProperty("shownotification", shown.get("shownotification").getAsBoolean()
                    && owner.get("shownotifications").getAsBoolean() && !owner.get("isblocked").getAsBoolean());
            action.add("promotion", shown);
            JsonObject answer = new JsonObject();
            answer.add("action", action);
            return answer;
        }
        return null;
    }

    /** The locations of the data, nearest the given point first. */
    private JsonObject locations(JsonObject request) {
        final double latitude = request.get("latitude").getAsDouble();
        final double longitude = request.get("longitude").getAsDouble();
        List<JsonObject> nearest = new ArrayList<JsonObject>();
        for (JsonElement location : data.getAsJsonArray("locations")) nearest.add(location.getAsJsonObject());
        nearest.sort(Comparator.comparingDouble(location -> {
            double north = location.get("latitude").getAsDouble() - latitude;
            double east = (location.get("longitude").getAsDouble() - longitude) * Math.cos(Math.toRadians(latitude));
            return north * north + east * east;
        }));
        JsonArray items = new JsonArray();
        for (JsonObject location : nearest) items.add(location);
        JsonObject answer = new JsonObject();
        answer.add("items", items);
        return answer;
    }

    /** Keeps the user's setting for a company or promotion of the data. */
    private JsonObject setting(Map<Integer, Boolean> settings, String list, JsonObject request, String key) {
        if (find(list, id(request)) == null) return null;
        settings.put(id(request), request.get(key).getAsBoolean());
        return new JsonObject();
    }

    private JsonObject promotion(Account account, JsonObject promotion) {
        int id = promotion.get("ID").getAsInt();
        JsonObject json = new JsonObject();
        for (String key : new String[] {"ID", "title", "description", "validuntil", "type", "place", "url"}) json.add(key, promotion.get(key));
        json.addProperty("isread", account.read.contains(id));
        json.addProperty("shownotification", account.promoNotifications.getOrDefault(id, promotion.get("shownotification").getAsBoolean()));
        json.add("beaconowner", company(account, find("companies", promotion.get("company").getAsInt())));
        return json;
    }

    private JsonObject company(Account account, JsonObject company) {
        int id = company.get("ID").getAsInt();
        JsonObject json = new JsonObject();
        for (String key : new String[] {"ID", "name", "logo"}) json.add(key, company.get(key));
        json.addProperty("isblocked", account.blocked.getOrDefault(id, false));
        json.addProperty("shownotifications", account.companyNotifications.getOrDefault(id, company.get("shownotifications").getAsBoolean()));
        return json;
    }

    private JsonObject promotionAt(JsonObject beacon) {
        for (JsonElement promotion : data.getAsJsonArray("promotions")) {
            JsonObject at = promotion.getAsJsonObject().getAsJsonObject("beacon");
            if (at.get("uuid").getAsString().equalsIgnoreCase(beacon.get("uuid").getAsString())
                    && at.get("major").equals(beacon.get("major")) && at.get("minor").equals(beacon.get("minor"))) {
                return promotion.getAsJsonObject();
            }
        }
        return null;
    }

    private JsonObject find(String list, int id) {
        for (JsonElement item : data.getAsJsonArray(list)) {
            if (item.getAsJsonObject().get("ID").getAsInt() == id) return item.getAsJsonObject();
        }
        return null;
    }

    private Account user(String email) {
        for (Account user : users) {
            if (user.email.equals(email)) return user;
        }
        return null;
    }

    /** A new token for the account, in an answer. */
    private JsonObject session(Account account) {
        String token = UUID.randomUUID().toString();
        sessions.put(token, account);
        JsonObject answer = new JsonObject();
        answer.addProperty("token", token);
        return answer;
    }

    private static int unread(Account account) {
        int unread = 0;
        for (int id : account.inbox) {
            if (!account.read.contains(id)) unread++;
        }
        return unread;
    }

    /** Takes the profile fields present, a birthdate as /Date(<ms>)/ with or without +0000. */
    private static Account profile(Account account, JsonObject fields) {
        if (fields.has("email")) account.email = fields.get("email").getAsString();
        if (fields.has("name")) account.name = fields.get("name").getAsString();
        if (fields.has("gender")) account.gender = fields.get("gender").getAsString();
        if (fields.has("birthdate")) account.birthdate = Long.parseLong(fields.get("birthdate").getAsString().split("\\(")[1].split("[+)]")[0]);
        return account;
    }

    private static Integer id(JsonObject request) {
        return request.get("ID").getAsInt();
    }

    private static String string(JsonObject request, String key) {
        JsonElement value = request.get(key);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }
}
