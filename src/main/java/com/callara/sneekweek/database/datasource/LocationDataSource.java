/*
 * Logs beacon sightings into the SQLite "location" table and reads them back.
 * shouldSaveNewLocation checks the newest "time" stamp to limit inserts to one per 30 seconds.
 * createBeaconLocation writes a row stamped now, and getLocationsSince returns rows newer than a
 * given stamp. All stamps share one fixed-width pattern, so text comparison matches time order.
 */
package com.callara.sneekweek.database.datasource;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.callara.sneekweek.database.DatabaseHelper;
import com.callara.sneekweek.rest.models.Location;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class LocationDataSource {

  // Database fields
  private Context context;
  private SQLiteDatabase database;
  private DatabaseHelper dbHelper;
  /**
   * cursorToLocation reads by column name, so the order here is free.
   */
  private String[] allColumns = { "_id", "longitude", "latitude", "distance", "beacon", "time" };

  private static final SimpleDateFormat sd=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

  public LocationDataSource(Context ctx) {
    context = ctx;
    dbHelper = DatabaseHelper.getHelper(context);
    open();
  }

  public void open() throws SQLException {
    database = dbHelper.getWritableDatabase();
  }

  public void close() {
    dbHelper.close();
  }

  public ContentValues locationToContentValues(Location location) {

    return new ContentValues();
  }


  /**
   * Returns true when the table is empty, when the newest stamp is older than 30 seconds, or when
   * it cannot be parsed. For a save 20 seconds ago the stamp falls after the threshold and the
   * result is false.
   */
  public Boolean shouldSaveNewLocation() {

    this.open();
    Boolean saveLocation;

    // Ordering by "time" descending with limit "1" fetches only the newest row.
    Cursor cursor = database.query("location",
        allColumns, null, null,
        null, null, "time DESC", "1");

    if (cursor.getCount() == 0) {
      saveLocation = true;
    }
    else {
      cursor.moveToFirst();

      String lastSave = cursor.getString(cursor.getColumnIndex("time"));
      Log.i("BEACON", lastSave + "");

      try {
        Date lastSaveDate = sd.parse(lastSave);
        lastSaveDate = sd.parse(sd.format(lastSaveDate));
        Log.i("BEACON", "Last save2 " +  lastSaveDate.toString());

        Calendar cal = Calendar.getInstance();
        // Moving the clock back 30 seconds gives the cutoff; any save before it is old enough to
        // allow a new row.
        cal.add(Calendar.SECOND, - 30);
        Date updateThreshold = cal.getTime();

        Log.i("BEACON", "Update threshold " +  updateThreshold.toString());

        if (lastSaveDate.before(updateThreshold)) {
          saveLocation = true;
        }
        else {
          saveLocation = false;
        }
      }
      catch (Exception e) {
        saveLocation = true;
      }
    }
    cursor.close();

    return saveLocation;
  }

  public List<Location> getLocationsSince(String since_date) {

    List<Location> locationList = null;

    // Uses a strict ">", so a row stamped exactly at since_date is left out. Returns null, not an
    // empty list, when nothing matches.
    Cursor cursor = database.query("location",
        allColumns, "time" + " > ?", new String[] { String.valueOf(since_date) },
        null, null, null);
    if (cursor.getCount() != 0) {
      locationList = cursorToLocations(cursor);
    }
    else {
      cursor.close();
    }

    return locationList;
  }

  /**
   * Writes only distance, beacon and time, so latitude and longitude stay unset for these rows;
   * the result is true whatever insert returns.
   */
  public Boolean createBeaconLocation(Location location) {

    this.open();
    String currentDate = sd.format(new Date());

    ContentValues values = new ContentValues();
    values.put("distance", location.getDistance());
    values.put("beacon", location.getBeaconId());
    values.put("time", currentDate); // Set date to now.

    // Insert location.
    database.insert("location", null, values);

    return true;
  }

  /**
   * Walks all rows from the first and closes the cursor; an empty cursor yields an empty list.
   */
  public List<Location> cursorToLocations(Cursor cursor) {
    List<Location> locationList = new ArrayList<Location>();

    cursor.moveToFirst();
    while (!cursor.isAfterLast()) {
      Location location = cursorToLocation(cursor);
      locationList.add(location);
      cursor.moveToNext();
    }
    // make sure to close the cursor
    cursor.close();
    return locationList;
  }

  public Location cursorToLocation(Cursor cursor) {

    Location location = new Location();



    location.setBeaconId(cursor.getInt(cursor.getColumnIndex("beacon")));
    location.setDistance(cursor.getDouble(cursor.getColumnIndex("distance")));
    location.setLatitude(cursor.getString(cursor.getColumnIndex("latitude")));
    location.setLongitude(cursor.getString(cursor.getColumnIndex("longitude")));
    location.setTime(cursor.getString(cursor.getColumnIndex("time")));


    return location;
  }

}
