/*
 * Keeps the app's user profile in the local SQLite `user` table and updates single settings in it.
 * Most methods treat the first row returned by `getUser` as the current user. Each writing method
 * calls `open()` first. Apart from `toggleAgendaMode`, each one also stamps `modified` with the
 * current time as a `yyyy-MM-dd HH:mm:ss` string.
 */
package com.callara.sneekweek.database.datasource;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.callara.sneekweek.database.DatabaseHelper;
import com.callara.sneekweek.rest.models.User;

import java.text.SimpleDateFormat;
import java.util.Date;

public class UserDataSource {
	private SQLiteDatabase database;
	private DatabaseHelper dbHelper;
	private String[] allColumns = {"_id",  "user_id", "username", "name", "access_token",
                         "fb_access_token", "facebook_id", "gender", "avatar", "filter", "gps",
                         "created", "modified", "last_update", "onboard", "fb_invite", "bluetooth", "agenda_upcoming", "notifications"};

	public UserDataSource(Context context) {
		dbHelper = DatabaseHelper.getHelper(context);
		this.open();
	}

	public void open() throws SQLException {
		database = dbHelper.getWritableDatabase();
	}

	public void close() {
        dbHelper.close();
	}

    /**
     * No sort order is given, so with several rows the result is whichever row SQLite returns
     * first. Returns null when the table is empty.
     */
    public User getUser(){
        User user = null;
        Cursor cursor = database.query("user",
                allColumns, null, null, null, null, null, "1");
        cursor.moveToFirst();
        if(cursor.getCount() != 0)
            user = cursorToUser(cursor);
        cursor.close();

        return user;
    }

    /**
     * Compares `modified` as text, so `since_date` must use the same `yyyy-MM-dd HH:mm:ss` layout.
     * Returns null when nothing is at or after it.
     */
    public User getProfileIfModified(String since_date)
    {
        User user = null;

        Cursor cursor = database.query("user", allColumns, "modified >= '"+since_date+"'", null, null, null, null, "1");
        if(cursor.getCount() != 0)
        {
            cursor.moveToFirst();
            user = cursorToUser(cursor);
        }
        cursor.close();

        return user;
    }

    /**
     * Flips `agenda_upcoming`: a stored 1 becomes 0 and any other value becomes 1, because
     * `cursorToUser` loads that column into the hide-history field. Returns the number of rows
     * updated, or 0 when no user exists. Unlike the other setters, it does not touch `modified`.
     */
    public int toggleAgendaMode()
    {
        int updated = 0;
        this.open();

        User user = this.getUser();
        if(user != null) {

            ContentValues values = new ContentValues();
            if(user.getHideHistory() == 1)
                values.put("agenda_upcoming", 0);
            else
                values.put("agenda_upcoming", 1);


            updated = database.update("user", values, "user_id = " + user.getId(), null);
        }

        return updated;
    }

	public User createUser(User user) {

		this.open();

		ContentValues values = new ContentValues();

        values.put("user_id", user.getId());
		values.put("username", user.getUsername());
		values.put("name", user.getName());
		values.put("access_token", user.getAccessToken());
		values.put("fb_access_token", user.getFbAccessToken());
		values.put("facebook_id", user.getFacebookId());
		values.put("gender", user.getGender());
        values.put("avatar", user.getAvatar());
        // The filter always starts at 0 whatever the object holds, and `agenda_upcoming` and
        // `notifications` are not set on insert.
        values.put("filter", 0);
        values.put("gps", user.getGps());
        values.put("created", user.created.getDate());
		values.put("modified", user.modified.getDate());
        values.put("onboard", user.getOnboard());
        values.put("fb_invite", user.getFbInvite());
        values.put("bluetooth", user.getBluetooth());


        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"); // set the format to sql date time
        String currentDate = df.format(new Date());
        // `last_update` is set to the local creation time, not copied from the user object.
        values.put("last_update", currentDate);


		long insertId = database.insert("user", null,
				values);
		// Reads the row back by the `_id` that `insert` returned, so the caller gets the stored
		// values, including the forced filter and `last_update`.
		Cursor cursor = database.query("user",
				allColumns, "_id = " + insertId, null,
				null, null, null);
		cursor.moveToFirst();
		User dbUser = cursorToUser(cursor);
		cursor.close();

		return dbUser;
	}

        public int updateFilter(int id, int filter) {
        this.open();

        ContentValues contentValues = new ContentValues();
        contentValues.put("filter", filter);


        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"); // set the format to sql date time
        String currentDate = df.format(new Date());
        contentValues.put("modified", currentDate);

		return database.update("user", contentValues,  "user_id = " + id, null);
	}

    public int setOnboard(int id, boolean onboard_finished) {
        this.open();

        ContentValues contentValues = new ContentValues();
        // A Boolean stored through `ContentValues` ends up in SQLite as 1 or 0, which
        // `cursorToUser` later reads back with `getInt`.
        contentValues.put("onboard", onboard_finished);


        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"); // set the format to sql date time
        String currentDate = df.format(new Date());
        contentValues.put("modified", currentDate);

        return database.update("user", contentValues,  "user_id = " + id, null);
    }

    public int updateFacebookAccessToken(String accessToken)
    {
        this.open();
        ContentValues contentValues = new ContentValues();
        contentValues.put("fb_access_token", accessToken);
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"); // set the format to sql date time
        String currentDate = df.format(new Date());
        contentValues.put("modified", currentDate);
        // Requires a stored user: `getUser` returns null on an empty table, and `getId` would then
        // throw. The same precondition holds for the next two methods.
        User user = this.getUser();
        return database.update("user", contentValues, "user_id = "+user.getId(), null);
    }

    public int updateNotificationSettings(Boolean notifications)
    {
        this.open();
        ContentValues contentValues = new ContentValues();
        contentValues.put("notifications", notifications);
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"); // set the format to sql date time
        String currentDate = df.format(new Date());
        contentValues.put("modified", currentDate);
        User user = this.getUser();
        return database.update("user", contentValues, "user_id = "+user.getId(), null);
    }

    public int updateFacebookData(String id, String name) {
        this.open();
        // Builds the avatar as a large-picture URL derived from the given id, replacing whatever
        // avatar was stored before.
        String avatar = "http://graph.facebook.com/"+id+"/picture?type=large";

        ContentValues contentValues = new ContentValues();
        contentValues.put("facebook_id", id);

        contentValues.put("avatar", avatar);
        contentValues.put("name", name);
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"); // set the format to sql date time
        String currentDate = df.format(new Date());
        contentValues.put("modified", currentDate);
        User user = this.getUser();
        return database.update("user", contentValues, "user_id = "+user.getId(), null);
    }

    public void setLastUpdated(int user_id)
    {
        this.open();
        ContentValues contentValues = new ContentValues();
        // Uses one timestamp for both columns, so `modified` and `last_update` end up exactly
        // equal.
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"); // set the format to sql date time
        String currentDate = df.format(new Date());
        contentValues.put("modified", currentDate);
        contentValues.put("last_update", currentDate);
        database.update("user", contentValues, "user_id = "+user_id, null);
    }

	/**
	 * Reads columns by name. Note that `agenda_upcoming` is loaded as hide-history, which is the
	 * value `toggleAgendaMode` flips.
	 */
	public User cursorToUser(Cursor c) {
		User user = new User();

        user.setId(c.getInt(c.getColumnIndex("user_id")));
		user.setUsername(c.getString(c.getColumnIndex("username")));
		user.setName(c.getString(c.getColumnIndex("name")));
		user.setAccessToken(c.getString(c.getColumnIndex("access_token")));
		user.setFbAccessToken(c.getString(c.getColumnIndex("fb_access_token")));
		user.setFacebookId(c.getString(c.getColumnIndex("facebook_id")));
		user.setGender(c.getString(c.getColumnIndex("gender")));
        user.setAvatar(c.getString(c.getColumnIndex("avatar")));
        user.setFilter(c.getInt(c.getColumnIndex("filter")));
        user.setGps(c.getInt(c.getColumnIndex("gps")));
        user.setOnboard(c.getInt(c.getColumnIndex("onboard")));
        user.setFbInvite(c.getInt(c.getColumnIndex("fb_invite")));
        user.setBluetooth(c.getInt(c.getColumnIndex("bluetooth")));
        user.setHideHistory(c.getInt(c.getColumnIndex("agenda_upcoming")));
        user.setNotifications(c.getInt(c.getColumnIndex("notifications")));


        com.callara.sneekweek.rest.models.Date created = new com.callara.sneekweek.rest.models.Date();
        created.setDate(c.getString(c.getColumnIndex("created")));
        user.setCreated(created);

        com.callara.sneekweek.rest.models.Date modified = new com.callara.sneekweek.rest.models.Date();
        modified.setDate(c.getString(c.getColumnIndex("modified")));
        user.setModified(modified);

        com.callara.sneekweek.rest.models.Date last_updated = new com.callara.sneekweek.rest.models.Date();
        last_updated.setDate(c.getString(c.getColumnIndex("last_update")));
        user.setLastUpdated(last_updated);

		return user;
	}
}
