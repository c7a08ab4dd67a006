/*
 * Stores friend rows in the local SQLite "friend" table and turns them back into Friend objects
 * for lists and sync. Writes stamp "created", "modified" and location sync times as text in one
 * fixed-width pattern, so the read queries can compare them as plain strings against a threshold
 * formatted the same way. Every read goes through cursorToFriends and cursorToFriend, which tag
 * each Friend with a type number. getFriendsLocationList then mixes these rows with header and
 * placeholder rows into one flat list. Write methods call open() first to fetch the database
 * handle again after close(), while read methods use the handle set by the constructor or an
 * earlier open().
 */
package com.callara.sneekweek.database.datasource;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.callara.sneekweek.database.DatabaseHelper;
import com.callara.sneekweek.rest.models.Friend;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class FriendDataSource {

  // Database fields
  private SQLiteDatabase database;
  private DatabaseHelper dbHelper;
  /**
   * Column order here does not matter to the readers, since cursorToFriend looks every column up
   * by name.
   */
  private String[] allColumns = { "_id",
      "facebook_id",
      "name",
      "avatar",
      "share_location",
      "created",
      "modified",
      "nearby_spot",
      "latitude",
      "longitude",
      "latest_location_sync" };

  /**
   * Zero-padded fields in largest-to-smallest order make the text sort like the time itself, which
   * the ">=" string comparisons in the queries rely on.
   */
  private SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

  public FriendDataSource(Context context) {
    dbHelper = DatabaseHelper.getHelper(context);
    open();
  }
  public void open() throws SQLException {
    database = dbHelper.getWritableDatabase();
  }


  /**
   * Inserts the friend with both timestamps set to now, then reads the row back by its new _id so
   * the caller gets what was stored, tagged type 2; latitude, longitude and sync time are not
   * written here, so they stay unset.
   */
  public Friend createFriend(Friend friend) {

    this.open();
    String currentDate = df.format(new java.util.Date());

    ContentValues values = new ContentValues();
    values.put("facebook_id", friend.getFacebookId());
    values.put("name", friend.getName());
    values.put("avatar", friend.getAvatar());
    values.put("share_location", friend.getShareLocation());
    values.put("created", currentDate); // Set date to now.
    values.put("modified", currentDate); // Set date to now.
    values.put("nearby_spot", friend.getNearbySpot());

    long insertId = database.insert("friend", null, values);

    Cursor cursor = database.query("friend",
        allColumns, "_id" + " = " + insertId, null,
        null, null, null);
    cursor.moveToFirst();
    Friend dbFriend = cursorToFriend(cursor, 2);
    cursor.close();

    return dbFriend;
  }

  /**
   * Returns every friend, unsorted, each tagged type 2; cursorToFriends closes the cursor.
   */
  public List<Friend> getFriends() {
    Cursor cursor = database.query("friend",
        allColumns, null, null,
        null, null, null);

    return cursorToFriends(cursor, 2);
  }

  /**
   * Matches on facebook_id and returns the number of rows changed, 0 for an unknown friend.
   * "modified" is bumped so getFriendsSince picks the change up.
   */
  public int updateShareLocation(Boolean shareLocation, Friend friend) {
    this.open();
    ContentValues values = new ContentValues();
    values.put("share_location", shareLocation);
    values.put("modified", df.format(new java.util.Date())); // Set date to now.

    return database.update("friend", values, "facebook_id = ?",
        new String[] { String.valueOf(friend.getFacebookId()) });
  }

  /**
   * Get the list of friends who beacon their location in the last hour.
   * @return List of friends with sync date in last hour.
   */
  public List<Friend> getFriendsLocationLastHour() {
    Calendar calendar = Calendar.getInstance();
    // Calendar.HOUR with -1 moves the clock back one hour, and formatting it with df keeps it
    // comparable to stored values. Rows with no sync time never match.
    calendar.add(Calendar.HOUR, -1);
    String oneHourAgo = df.format(calendar.getTime());

    Cursor cursor = database.query("friend",
        allColumns, "latest_location_sync >= '" + oneHourAgo + "'", null,
        null, null, "latest_location_sync DESC");

    return cursorToFriends(cursor, 1);
  }

  /**
   * Get list of friends for the nearby and share location sections.
   * @return List of friends.
   */
  public List<Friend> getFriendsLocationList() {

    // Builds the flat list: a header with the nearby count, then recent friends as type 1 or one
    // type 3 message, then a second header and all friends by name as type 2 or another type 3
    // message. With 2 recent friends out of 3 the list holds 1+2+1+3 = 7 rows; with no friends at
    // all it holds 4.
    List<Friend> friendsList = new ArrayList<Friend>();

    //------------------------------------------------------------------------------------------
    // Friends that beaconed location less than a hour ago.
    Calendar calendar = Calendar.getInstance();
    calendar.add(Calendar.HOUR, -1);
    String oneHourAgo = df.format(calendar.getTime());
    Log.i("BEACON", "Uur geleden vrienden; " + oneHourAgo);

    Log.i("LS", "SELECT friend.*, spot.name FROM friend LEFT JOIN spot ON (spot_id = nearby_spot) WHERE latest_location_sync >= '" + oneHourAgo + "' ORDER BY latest_location_sync DESC");

    // The LEFT JOIN keeps friends whose nearby_spot has no matching spot and adds the spot name as
    // "spot_name", which cursorToFriend picks up only when that column exists.
    Cursor cursor = database.rawQuery("SELECT friend.*, spot.name as spot_name FROM friend LEFT JOIN spot ON (spot_id = nearby_spot) WHERE latest_location_sync >= '"+ oneHourAgo + "' ORDER BY latest_location_sync DESC", null);
    List<Friend> friendsNearbyList = cursorToFriends(cursor, 1);

    // Add recently active friend list to friend list.
    Friend friendSection = new Friend();
    // Type 0 marks a header row; only its name is set.
    friendSection.setType(0);
    friendSection.setName("Vrienden vlakbij (" + friendsNearbyList.size() + ")");
    friendsList.add(friendSection);

    // cursorToFriends always returns a list, so the size test alone decides between friends and
    // the placeholder.
    if (friendsNearbyList != null && friendsNearbyList.size() > 0) {

      friendsList.addAll(friendsNearbyList);
    }
    else { // No recent active friends
      Friend noFriendsFriend = new Friend();
      noFriendsFriend.setType(3);
      noFriendsFriend.setName("Er zijn geen vrienden gevonden in Sneek. Het kan een paar minuten duren voordat je vrienden zichtbaar zijn.");
      friendsList.add(noFriendsFriend);
    }

    //------------------------------------------------------------------------------------------
    // All friends, sorted by name. Type 2.
    cursor = database.query("friend",
        allColumns, null, null,
        null, null, "name ASC");

    List<Friend> friendListLocation = cursorToFriends(cursor, 2);
    Friend friendSectionLocation = new Friend();
    friendSectionLocation.setType(0);
    friendSectionLocation.setName("Deel locatie met");
    friendsList.add(friendSectionLocation);

    if (friendListLocation != null && friendListLocation.size() > 0) {
      friendsList.addAll(friendListLocation);
    }
    else { // No friends at all
      Friend noFriendsFriend = new Friend();
      noFriendsFriend.setType(3);
      noFriendsFriend.setName("Geen van je vrienden gebruikt de Sneekweek App.");
      friendsList.add(noFriendsFriend);
    }

    return friendsList;
  }

  /**
   * Returns friends whose "modified" text is at or after since_date, or null rather than an empty
   * list when none match; since_date must use the df pattern for the comparison to hold.
   */
  public List<Friend> getFriendsSince(String since_date) {

    List<Friend> friendsList = null;

    Cursor cursor = database.query("friend",
        allColumns, "modified" + " >= ?", new String[] { String.valueOf(since_date) },
        null, null, null);
    // cursorToFriends closes the cursor itself, so only the empty branch closes it here.
    if (cursor.getCount() != 0) {
      friendsList = cursorToFriends(cursor, 2);
    }
    else {
      cursor.close();
    }

    return friendsList;
  }

  /**
   * Updates by facebook_id and returns the rows changed. "modified" is left as is, so
   * getFriendsSince does not report location-only changes.
   */
  public int updateFriendsLocation(String id, String latitude, String longitude, int nearbySpot, String latestLocationSync) {

    this.open();
    ContentValues values = new ContentValues();
    values.put("latitude", latitude);
    values.put("longitude", longitude);
    values.put("nearby_spot", nearbySpot);
    values.put("latest_location_sync", latestLocationSync);

    return database.update("friend", values, "facebook_id = ?", new String[] { String.valueOf(id) });
  }

  /**
   * Reads from the first row to the end and then closes the cursor, so callers must not use it
   * afterwards; an empty cursor gives an empty list.
   */
  public List<Friend> cursorToFriends(Cursor cursor, int type) {
    List<Friend> friendsList = new ArrayList<Friend>();

    cursor.moveToFirst();
    while (!cursor.isAfterLast()) {
      Friend friend = cursorToFriend(cursor, type);
      friendsList.add(friend);
      cursor.moveToNext();
    }
    // make sure to close the cursor
    cursor.close();
    return friendsList;
  }


  /**
   * Counts rows with this facebook_id; any count above zero, including duplicates, gives true.
   */
  public Boolean checkIfExists(String friendId) {

    Boolean returnBoolean;

    Cursor cursor = database.query("friend",
        allColumns, "facebook_id = ?", new String[] { String.valueOf(friendId) },
        null, null, null);
    cursor.moveToFirst();

    if (cursor.getCount() == 0) {
      returnBoolean = false;
    }
    else {
      returnBoolean = true;
    }
    cursor.close();

    return returnBoolean;
  }

  /**
   * Reads the current row only, so the caller must position the cursor. Columns are found by name,
   * so both the plain query and the join query work.
   */
  public Friend cursorToFriend(Cursor cursor, int type) {

    Friend friend = new Friend();
    friend.setFacebookId(cursor.getString(cursor.getColumnIndex("facebook_id")));
    friend.setName(cursor.getString(cursor.getColumnIndex("name")));
    friend.setAvatar(cursor.getString(cursor.getColumnIndex("avatar")));
    friend.setNearbySpot(cursor.getInt(cursor.getColumnIndex("nearby_spot")));
    friend.setLatitude(cursor.getString(cursor.getColumnIndex("latitude")));
    friend.setLongitude(cursor.getString(cursor.getColumnIndex("longitude")));
    friend.setLatest_location_sync(cursor.getString(cursor.getColumnIndex("latest_location_sync")));

    // Get spot name when using join query.
    try {
      // getColumnIndexOrThrow throws IllegalArgumentException when the query has no spot_name
      // column, which is how plain queries leave the spot name unset.
      friend.setSpotName(cursor.getString(cursor.getColumnIndexOrThrow("spot_name")));
    }
    catch (IllegalArgumentException e) {
      // No column found
    }

    // Booleans are stored as integers; any non-zero value reads as true.
    int share_location = cursor.getInt(cursor.getColumnIndex("share_location"));
    if (share_location == 0) {
      friend.setShareLocation(false);
    }
    else {
      friend.setShareLocation(true);
    }

    com.callara.sneekweek.rest.models.Date created = new com.callara.sneekweek.rest.models.Date();
    created.setDate(cursor.getString(cursor.getColumnIndex("created")));
    friend.setCreated(created);

    com.callara.sneekweek.rest.models.Date modified = new com.callara.sneekweek.rest.models.Date();
    modified.setDate(cursor.getString(cursor.getColumnIndex("modified")));
    friend.setModified(modified);

    // The type is supplied by the caller, for example 1 for recent-location rows and 2 for the
    // full list.
    friend.setType(type);

    return friend;
  }

  public void close() {
    dbHelper.close();
  }
}
