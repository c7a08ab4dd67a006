/*
 * Stores Action records in the local SQLite table "action" and reads them back, translating
 * between Action model objects and rows. Writes are built by actionToContentValues. Every read,
 * whether by id, latest-modified, search or full list, maps rows through cursorToAction, which
 * looks up columns by name. Methods that return a Cursor leave it to the caller to close it, while
 * the List variants close it themselves through cursorToActions. The writable database handle is
 * opened in the constructor and shared by all methods.
 */
package com.callara.sneekweek.database.datasource;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.callara.sneekweek.database.DatabaseHelper;
import com.callara.sneekweek.rest.models.Action;
import com.callara.sneekweek.rest.models.Date;

import java.util.ArrayList;
import java.util.List;

public class ActionDataSource {

    /**
     * Writable handle set by open(); every query and write goes through it, and the constructor
     * calls open() so it is ready before any other call.
     */
    private SQLiteDatabase database;
    private DatabaseHelper dbHelper;
    /**
     * Projection used by every single-table query; it includes the local _id as well as action_id,
     * and must name each column that cursorToAction reads by name.
     */
    private String[] allColumns = {
            "_id",
            "action_id",
            "spot_id",
            "title",
            "description",
            "image",
            "logo",
            "price",
            "created",
            "modified",
            "start_date",
            "end_date",
            "location",
            "link",
            "cta"
    };


    public ActionDataSource(Context context) {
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
     * Builds the row for both insert and update. _id is not set, so SQLite assigns it on insert
     * and an update never changes it. Missing start or end dates are stored as SQL NULL, while
     * created and modified are read directly from the model.
     */
    public ContentValues actionToContentValues(Action action) {
        ContentValues values = new ContentValues();

        values.put("action_id", action.getId());
        values.put("spot_id", action.getSpotId());
        values.put("title", action.getTitle());
        values.put("description", action.getDescription());
        values.put("image", action.getImage());
        values.put("logo", action.getLogo());
        values.put("price", action.getPrice());
        values.put("created", action.created.getDate());
        values.put("modified", action.modified.getDate());
        values.put("start_date", action.start_date == null ? null : action.start_date.getDate());
        values.put("end_date", action.end_date == null ? null : action.end_date.getDate());
        values.put("location", action.getLocation());
        values.put("link", action.getLink());
        values.put("cta", action.getCta());

        return values;
    }

    /**
     * Inserts the action, then reads the new row back by the _id that insert returned, so the
     * returned object holds what the table stored rather than the argument itself.
     */
    public Action createAction(Action action) {

        ContentValues values = actionToContentValues(action);

        long insertId = database.insert("action", null, values);

        Cursor cursor = database.query("action",
                allColumns, "_id = " + insertId, null, null, null, null);

        cursor.moveToFirst();

        Action dbAction = cursorToAction(cursor);
        cursor.close();

        return dbAction;
    }


    /**
     * Reopens the handle before writing, then updates every row with this action_id; the result is
     * the number of rows changed, so 0 means no such action is stored.
     */
    public int updateAction(Action action) {
        this.open();
        ContentValues values = actionToContentValues(action);

        return database.update("action", values, "action_id = " + action.getId(), null);
    }

    /**
     * Sorts on the stored modified strings and limits the result to one row, returning the newest
     * action, or null when the table is empty.
     */
    public Action getLatestModifiedAction() {
        Action action = null;

        Cursor cursor = database.query("action", allColumns, null, null, null, null, "modified DESC", "1");

        if(0 != cursor.getCount()) {
            cursor.moveToFirst();
            action = cursorToAction(cursor);
        }
        cursor.close();

        return action;
    }

    public List<Action> searchActions(String searchTerm){
        return cursorToActions(searchActionsCursor(searchTerm));
    }

    /**
     * Matches titles that contain the term anywhere: "jazz" becomes the pattern "%jazz%". The term
     * is bound as an argument, but a % or _ inside it still acts as a LIKE wildcard. The caller
     * must close the returned cursor.
     */
    public Cursor searchActionsCursor(String searchTerm){

        return database.query("action", allColumns, "title LIKE ?", new String[]{"%" + searchTerm + "%"}, null, null, null);
    }

    /**
     * Returns true as soon as any row carries this action_id, so a caller can decide between
     * createAction and updateAction.
     */
    public Boolean checkIfExists(Action action){
        Cursor cursor = database.query("action", allColumns, "action_id = " + action.getId(), null, null, null, "modified DESC");

        cursor.moveToFirst();

        if(cursor.getCount() == 0){
            cursor.close();
            return false;
        }
        cursor.close();

        return true;
    }

    public Action getActionById(int action_id) {

        Action action = null;

        Cursor cursor = database.query("action", allColumns, "action_id = " + action_id, null, null, null, null);

        if(0 != cursor.getCount()) {
            cursor.moveToFirst();
            action = cursorToAction(cursor);
        }
        cursor.close();

        return action;

    }

    public List<Action> getActions(){
        return cursorToActions(getActionsCursor());
    }

    public Cursor getActionsCursor(){

        return database.query("action", allColumns, null, null, null, null, null);
    }

    /**
     * An empty search string gives the pattern "%%", which matches every action whose title is not
     * NULL.
     */
    public Cursor getActionsWithSpotCursor(){
        return searchActionsWithSpotCursor("");
    }

    public Cursor searchActionsWithSpotCursor(String searchQuery){

        // The LEFT JOIN keeps actions that have no matching spot row, and for those spot.name is
        // NULL. The result holds all action columns plus the spot name, so cursorToAction can
        // still map it by column name.
        return database.rawQuery("SELECT action.*, spot.name FROM action LEFT JOIN spot ON action.spot_id = spot.spot_id WHERE action.title LIKE ?", new String[]{"%" + searchQuery + "%"});

    }

    /**
     * Walks from the first row to the end and then closes the cursor, so the passed cursor can't
     * be used afterwards; an empty cursor yields an empty list.
     */
    public List<Action> cursorToActions(Cursor cursor){
        List<Action> actions = new ArrayList<Action>();
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            Action action = cursorToAction(cursor);
            actions.add(action);
            cursor.moveToNext();
        }
        cursor.close();
        return actions;

    }

    /**
     * Reads only the current row and does not move the cursor; _id is not copied. Each date field
     * gets a new Date object even when its column is NULL, so the start and end date references
     * are never null.
     */
    public Action cursorToAction(Cursor c){

        Action action = new Action();
        action.setId(c.getInt(c.getColumnIndex("action_id")));
        action.setSpotId(c.getInt(c.getColumnIndex("spot_id")));
        action.setTitle(c.getString(c.getColumnIndex("title")));
        action.setDescription(c.getString(c.getColumnIndex("description")));
        action.setImage(c.getString(c.getColumnIndex("image")));
        action.setLogo(c.getString(c.getColumnIndex("logo")));
        action.setPrice(c.getString(c.getColumnIndex("price")));
        action.setLocation(c.getString(c.getColumnIndex("location")));
        action.setLink(c.getString(c.getColumnIndex("link")));
        action.setCta(c.getString(c.getColumnIndex("cta")));

        Date created = new Date();
        created.setDate(c.getString(c.getColumnIndex("created")));
        action.setCreated(created);

        Date modified = new Date();
        modified.setDate(c.getString(c.getColumnIndex("modified")));
        action.setModified(modified);

        Date start_date = new Date();
        start_date.setDate(c.getString(c.getColumnIndex("start_date")));
        action.setStartDate(start_date);

        Date end_date = new Date();
        end_date.setDate(c.getString(c.getColumnIndex("end_date")));
        action.setEndDate(end_date);

        return action;
    }
}
