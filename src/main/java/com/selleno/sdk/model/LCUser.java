/*
 * Holds one user's profile and session values and moves them between four forms: the app's private
 * SharedPreferences file, a JSON object, an Android Parcel, and plain getters and setters. The
 * Context constructor, save and clearPersistentData all use the same preferences file and key
 * names, so a user written by save can be rebuilt later with new LCUser(context). The Parcel
 * constructor reads fields in exactly the order writeToParcel writes them, and CREATOR links the
 * two so the object can travel in Intents and Bundles. A null birthdate is carried as -1 in both
 * preferences and parcels.
 */
package com.selleno.sdk.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;
import java.util.Locale;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class LCUser implements Parcelable {

    private Date birthdate;
    private String gender;
    private String name;
    private String email;
    private String token;
    private int unreadmessages;
    private String password;
    private String deviceId;
    private String apiKey;
    private boolean loggedIn;

    public LCUser() {
    }

    public LCUser(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("com.selleno.example", Context.MODE_PRIVATE);
        // save writes -1 when birthdate is null, so a missing key and the -1 marker both leave
        // birthdate null here.
        if (preferences.contains("birthdate") && preferences.getLong("birthdate", -1) != -1) {
            setBirthdate(new Date(preferences.getLong("birthdate", -1)));
        }
        if (preferences.contains("gender")) {
            setGender(preferences.getString("gender", null));
        }
        if (preferences.contains("name")) {
            setName(preferences.getString("name", null));
        }
        if (preferences.contains("email")) {
            setEmail(preferences.getString("email", null));
        }
        if (preferences.contains("token")) {
            setToken(preferences.getString("token", null));
        }
        if (preferences.contains("unreadmessages")) {
            setUnreadmessages(preferences.getInt("unreadmessages", 0));
        }
        // save removes the password key, so after a save this branch finds nothing and password
        // stays null.
        if (preferences.contains("password")) {
            setPassword(preferences.getString("password", null));
        }
        if (preferences.contains("deviceId")) {
            setDeviceId(preferences.getString("deviceId", null));
        }
        if (preferences.contains("apiKey")) {
            setApiKey(preferences.getString("apiKey", null));
        }
        if (preferences.contains("loggedIn")) {
            setLoggedIn(preferences.getBoolean("loggedIn", false));
        }
    }

    public LCUser(JSONObject jsonObject) {
        initWithJSONObject(jsonObject);
    }

    /**
     * Reads must keep the same order and types as writeToParcel; moving one read shifts every
     * later field.
     */
    public LCUser(Parcel in) {
        long time = in.readLong();
        // -1 is the marker writeToParcel uses for a null birthdate.
        setBirthdate(time != -1 ? new Date(time) : null);
        setGender(in.readString());
        setName(in.readString());
        setEmail(in.readString());
        setToken(in.readString());
        setUnreadmessages(in.readInt());
        setPassword(in.readString());
        setDeviceId(in.readString());
        setApiKey(in.readString());
        setLoggedIn(in.readByte() != 0);
    }

    /**
     * Only keys present in the object are assigned; absent keys keep the values the instance
     * already holds, so this can also merge a partial object into an existing user.
     */
    public void initWithJSONObject(JSONObject jsonObject) {
        try {
            // The date text must contain '(' followed by the millisecond count. For example,
            // "/Date(631152000000+0100)/" is cut after '(' to "631152000000+0100)/", then at the
            // first '+', '-' or ')' that follows a digit, leaving 631152000000. The digit
            // lookbehind keeps a leading minus, so "/Date(-1000)/" gives -1000. Other shapes throw
            // runtime exceptions that the JSONException catch does not cover.
            if (jsonObject.has("birthdate") && !jsonObject.isNull("birthdate")) {
                String dateString = jsonObject.getString("birthdate").split("\\(")[1].split("(?<=\\d)[+\\-)]")[0];
                birthdate = new Date(Long.parseLong(dateString));
            }
            if (jsonObject.has("gender")) {
                gender = jsonObject.getString("gender");
            }
            if (jsonObject.has("name")) {
                name = jsonObject.getString("name");
            }
            if (jsonObject.has("email")) {
                email = jsonObject.getString("email");
            }
            if (jsonObject.has("token")) {
                token = jsonObject.getString("token");
            }
            if (jsonObject.has("unreadmessages")) {
                unreadmessages = jsonObject.getInt("unreadmessages");
            }
            if (jsonObject.has("password")) {
                password = jsonObject.getString("password");
            }
            if (jsonObject.has("deviceId")) {
                deviceId = jsonObject.getString("deviceId");
            }
            if (jsonObject.has("apiKey")) {
                apiKey = jsonObject.getString("apiKey");
            }
            if (jsonObject.has("loggedIn")) {
                loggedIn = jsonObject.getBoolean("loggedIn");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes only the listed keys; email, deviceId and apiKey stay in the file, so a later new
     * LCUser(context) still reads them.
     */
    public void clearPersistentData(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("com.selleno.example", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.remove("birthdate");
        editor.remove("gender");
        editor.remove("token");
        editor.remove("name");
        editor.remove("unreadmessages");
        editor.remove("password");
        editor.remove("loggedIn");
        editor.apply();
    }

    public void save(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("com.selleno.example", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        // -1 stands for no birthdate and is turned back into null by the Context constructor.
        editor.putLong("birthdate", birthdate != null ? birthdate.getTime() : -1);
        editor.putString("gender", gender);
        editor.putString("token", token);
        editor.putString("name", name);
        editor.putString("email", email);
        editor.putInt("unreadmessages", unreadmessages);
        // The password is removed from storage rather than written, even when the field holds a
        // value.
        editor.remove("password");
        editor.putString("deviceId", deviceId);
        editor.putString("apiKey", apiKey);
        editor.putBoolean("loggedIn", loggedIn);
        editor.apply();
    }

    public Date getBirthdate() {
        return birthdate;
    }

    public void setBirthdate(Date birthdate) {
        this.birthdate = birthdate;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public int getUnreadmessages() {
        return unreadmessages;
    }

    public void setUnreadmessages(int unreadmessages) {
        this.unreadmessages = unreadmessages;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getApiKey() {
        return apiKey;
    }

    public void setApiKey(String apiKey) {
        this.apiKey = apiKey;
    }

    public boolean isLoggedIn() {
        return loggedIn;
    }

    public void setLoggedIn(boolean loggedIn) {
        this.loggedIn = loggedIn;
    }

    /**
     * Keeps an existing non-empty id, so repeated calls keep the first id. A random UUID is made
     * only when the id is null or empty. This only sets the field; save writes it to preferences.
     */
    public void generateDeviceId() {
        if (getDeviceId() == null || getDeviceId().length() == 0) {
            setDeviceId(UUID.randomUUID().toString());
        }
    }

    /**
     * Maps the default language to a fixed tag: "nl" gives "nl-nl", "fr" gives "fr-fr", and any
     * other language, such as "de", gives "en-us".
     */
    public String getLocale() {
        String language = Locale.getDefault().getLanguage();
        return language.equals("nl") ? "nl-nl" : language.equals("fr") ? "fr-fr" : "en-us";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(birthdate != null ? birthdate.getTime() : -1);
        dest.writeString(gender);
        dest.writeString(name);
        dest.writeString(email);
        dest.writeString(token);
        dest.writeInt(unreadmessages);
        dest.writeString(password);
        dest.writeString(deviceId);
        dest.writeString(apiKey);
        // The boolean goes out as one byte, 1 or 0; the Parcel constructor treats any non-zero
        // byte as true.
        dest.writeByte((byte) (loggedIn ? 1 : 0));
    }

    /**
     * Lets Android rebuild an LCUser from a Parcel by passing it to the Parcel constructor.
     */
    public static final Parcelable.Creator<LCUser> CREATOR = new Parcelable.Creator<LCUser>() {
        @Override
        public LCUser createFromParcel(Parcel source) {
            return new LCUser(source);
        }

        @Override
        public LCUser[] newArray(int size) {
            return new LCUser[size];
        }
    };
}
