/*
 * Stores beacon definitions in the local "beacon" table and looks them up by their uuid, major and
 * minor identifiers. Rows are built by beaconToContentValues and read back by cursorToBeacon.
 * Inserts re-read the stored row by _id, and updates match on beacon_id. getLatestModifiedBeacon
 * returns the newest row by modified, and getBeacon finds one by its three identifiers. The
 * writable handle is opened in the constructor and reopened before each write.
 */
package com.callara.sneekweek.database.datasource;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.callara.sneekweek.database.DatabaseHelper;
import com.callara.sneekweek.rest.models.Beacon;
import com.callara.sneekweek.rest.models.Date;

public class BeaconDataSource {

    private SQLiteDatabase database;
    private Context context;
    private DatabaseHelper dbHelper;
    /**
     * Projection shared by every query; spot holds an integer spot reference, read back with
     * getInt.
     */
    private String[] allColumns = {
            "_id",
            "beacon_id",
            "label",
            "minor",
            "major",
            "uuid",
            "created",
            "modified",
            "spot"
    };


    public BeaconDataSource(Context context) {
        this.context = context;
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
     * major and minor are stored as the model returns them, and getBeacon later compares them as
     * strings. _id is left for SQLite to assign.
     */
    public ContentValues beaconToContentValues(Beacon beacon) {

        ContentValues values = new ContentValues();

        values.put("beacon_id", beacon.getId());
        values.put("label", beacon.getLabel());
        values.put("minor", beacon.getMinor());
        values.put("major", beacon.getMajor());
        values.put("uuid", beacon.getUuid());
        values.put("created", beacon.created.getDate());
        values.put("modified", beacon.modified.getDate());
        values.put("spot", beacon.getSpot());

        return values;
    }

    /**
     * Reopens the handle, inserts, and returns the row read back by its generated _id rather than
     * the argument.
     */
    public Beacon createBeacon(Beacon beacon) {

        this.open();

        ContentValues values = beaconToContentValues(beacon);

        long insertId = database.insert("beacon", null, values);

        Cursor cursor = database.query("beacon",
                allColumns, "_id = " + insertId, null, null, null, null);

        cursor.moveToFirst();

        Beacon dbBeacon = cursorToBeacon(cursor);
        cursor.close();

        return dbBeacon;
    }


    /**
     * Reopens the handle and updates rows matched on beacon_id; returns the count changed, so 0
     * means the beacon is not stored.
     */
    public int updateBeacon(Beacon beacon) {

        this.open();

        ContentValues values = beaconToContentValues(beacon);

        return database.update("beacon", values, "beacon_id = " + beacon.getId(), null);
    }

    /**
     * Returns the row with the highest modified value, or null for an empty table.
     */
    public Beacon getLatestModifiedBeacon() {
        Beacon beacon = null;

        Cursor cursor = database.query("beacon", allColumns, null, null, null, null, "modified DESC", "1");

        if(0 != cursor.getCount()) {
            cursor.moveToFirst();
            beacon = cursorToBeacon(cursor);
        }
        cursor.close();

        return beacon;
    }

    /**
     * Returns true when any row holds this beacon_id.
     */
    public Boolean checkIfExists(Beacon beacon){

        Cursor cursor = database.query("beacon", allColumns, "beacon_id = " + beacon.id, null, null, null, null);

        cursor.moveToFirst();

        if(cursor.getCount() == 0){
            cursor.close();
            return false;
        }
        cursor.close();

        return true;
    }

    /**
     * Finds the beacon whose uuid, major and minor all match, binding each value as an argument.
     * If several rows match, the first one the cursor returns is used; with no match the result is
     * null.
     */
    public Beacon getBeacon(String uuid, String major, String minor) {
        Beacon beacon;

        Cursor cursor = database.query("beacon", allColumns, "uuid = ? and major = ? and minor = ?",
                new String[]{String.valueOf(uuid), String.valueOf(major), String.valueOf(minor)}, null, null, null);

        // Moves to the first row before the count check, so cursorToBeacon reads that row when one
        // exists.
        cursor.moveToFirst();

        if(cursor.getCount() != 0){
            beacon = cursorToBeacon(cursor);
        }
        else{
            beacon = null;
        }
        cursor.close();

        return beacon;
    }



    /**
     * Maps the current row by column name without moving the cursor; created and modified each get
     * a new Date object.
     */
    public Beacon cursorToBeacon(Cursor c){

        Beacon beacon = new Beacon();
        beacon.setId(c.getInt(c.getColumnIndex("beacon_id")));
        beacon.setLabel(c.getString(c.getColumnIndex("label")));
        beacon.setMinor(c.getString(c.getColumnIndex("minor")));
        beacon.setMajor(c.getString(c.getColumnIndex("major")));
        beacon.setUuid(c.getString(c.getColumnIndex("uuid")));
        beacon.setSpot(c.getInt(c.getColumnIndex("spot")));

        Date created = new Date();
        created.setDate(c.getString(c.getColumnIndex("created")));
        beacon.setCreated(created);

        Date modified = new Date();
        modified.setDate(c.getString(c.getColumnIndex("modified")));
        beacon.setModified(modified);

        return beacon;
    }


}
