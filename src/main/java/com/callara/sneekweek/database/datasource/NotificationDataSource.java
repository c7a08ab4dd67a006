/*
 * Keeps rows of a selleno id with a seen flag in the "notification" table. createNotification
 * inserts a row and reads it back through cursorToNotification, and checkIfExists tells whether a
 * row for an id is already recorded.
 */
package com.callara.sneekweek.database.datasource;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.callara.sneekweek.database.DatabaseHelper;
import com.callara.sneekweek.rest.models.Notification;

import java.text.SimpleDateFormat;

/**
 * Keeps a record for each selleno notification and whether it has been seen.
 */
public class NotificationDataSource {
  // Database fields
  private Context context;
  private SQLiteDatabase database;
  private DatabaseHelper dbHelper;
  /**
   * _id is fetched but cursorToNotification does not read it.
   */
  private String[] allColumns = { "_id",
      "selleno_id",
      "seen"};

  private static final SimpleDateFormat sd=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

  public NotificationDataSource(Context ctx) {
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

  /**
   * Inserts the id and seen flag, then re-reads the row by its new _id so the returned object
   * reflects what the table holds.
   */
  public Notification createNotification(Notification notification) {

    this.open();

    ContentValues values = new ContentValues();
    values.put("selleno_id", notification.getSellenoId());
    values.put("seen", notification.getSeen());

    long insertId = database.insert("notification", null, values);

    Cursor cursor = database.query("notification",
        allColumns, "_id" + " = " + insertId, null,
        null, null, null);
    cursor.moveToFirst();
    Notification dbNotification = cursorToNotification(cursor);
    cursor.close();

    return dbNotification;
  }

  /**
   * The id is joined straight into the where clause, which works since it is an int.
   */
  public Boolean checkIfExists(int sellenoId) {

    Boolean returnBoolean;

    Cursor cursor = database.query("notification",
        allColumns, "selleno_id = " + sellenoId, null,
        null, null, null);
    cursor.moveToFirst();

    // Any matching row, including duplicates, gives true.
    if (cursor.getCount() == 0) {
      returnBoolean = false;
    }
    else {
      returnBoolean = true;
    }
    cursor.close();
    return returnBoolean;
  }

  public Notification cursorToNotification(Cursor cursor) {

    Notification notification = new Notification();
    notification.setSellenoId(cursor.getInt(cursor.getColumnIndex("selleno_id")));

    // Only a stored 1 counts as seen; any other value, including 0, reads as false.
    int seen = cursor.getInt(cursor.getColumnIndex("seen"));
    if (seen == 1) {
      notification.setSeen(true);
    }
    else {
      notification.setSeen(false);
    }
    return notification;
  }
}
