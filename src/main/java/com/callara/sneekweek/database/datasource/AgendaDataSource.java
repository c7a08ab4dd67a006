/*
 * Manages agenda entries in the local "agenda" table and prepares them as lists for display.
 * Several read methods check the stored user through UserDataSource. When hide-history is 1, they
 * return only entries whose end_date is not before the current time, compared as text against a
 * "yyyy-MM-dd HH:mm:ss" string. Results are sorted by start_date, and most list methods then pass
 * them through addSectionsToItems, which inserts a header entry for each day. Writes use
 * agendaToContentValues, and every read maps rows with cursorToAgenda.
 */
package com.callara.sneekweek.database.datasource;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.callara.sneekweek.database.DatabaseHelper;
import com.callara.sneekweek.rest.models.Agenda;
import com.callara.sneekweek.rest.models.User;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class AgendaDataSource {

    private SQLiteDatabase database;
    private DatabaseHelper dbHelper;
    /**
     * Supplies the user record whose hide-history setting decides the date filter in the list
     * queries.
     */
    private UserDataSource userDataSource;
    private String[] allColumns = {
            "_id",
            "agenda_id",
            "artist_id",
            "spot_id",
            "title",
            "description",
            "added",
            "everyday",
            "created",
            "modified",
            "start_date",
            "end_date"
    };

    /**
     * Formats the current time for end_date comparisons. The comparison is textual, so it orders
     * correctly only when stored end dates use this same layout.
     */
    private SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");


    public AgendaDataSource(Context context) {
        dbHelper = DatabaseHelper.getHelper(context);
        userDataSource = new UserDataSource(context);
        open();
    }

    public void open() throws SQLException {
        database = dbHelper.getWritableDatabase();
    }

    public void close() {
        dbHelper.close();
    }

    /**
     * All four dates are read from the item without checks, so the item must carry created,
     * modified, start and end Date objects. _id is left for SQLite to assign.
     */
    public ContentValues agendaToContentValues(Agenda item){

        ContentValues values = new ContentValues();

        values.put("agenda_id", item.getId());
        values.put("artist_id", item.getArtistId());
        values.put("spot_id", item.getSpotId());
        values.put("title", item.getTitle());
        values.put("description", item.getDescription());
        values.put("added", item.getAdded());
        values.put("everyday", item.getEveryday());
        values.put("created", item.created.getDate());
        values.put("modified", item.modified.getDate());
        values.put("start_date", item.start_date.getDate());
        values.put("end_date", item.end_date.getDate());

        return values;

    }

    /**
     * Inserts the item, then reads the stored row back by its generated _id and returns that.
     */
    public Agenda createAgendaItem(Agenda item) {

        ContentValues values = agendaToContentValues(item);

        long insertId = database.insert("agenda", null, values);

        Cursor cursor = database.query("agenda",
                allColumns, "_id = " + insertId, null, null, null, null);

        cursor.moveToFirst();

        Agenda dbAgenda = cursorToAgenda(cursor);
        cursor.close();

        return dbAgenda;
    }


    /**
     * Updates rows matched on agenda_id and returns how many changed; 0 means the item is not
     * stored yet.
     */
    public int updateAgendaItem(Agenda item) {

        ContentValues values = agendaToContentValues(item);

        return database.update("agenda", values, "agenda_id = " + item.getId(), null);
    }

    /**
     * Newest row by modified, limited to one, or null when the table is empty.
     */
    public Agenda getLatestModifiedAgendaItem(){

        Agenda agenda = null;

        Cursor cursor = database.query("agenda", allColumns, null, null, null, null, "modified DESC", "1");

        if(0 != cursor.getCount()) {
            cursor.moveToFirst();
            agenda = cursorToAgenda(cursor);
        }
        cursor.close();

        return agenda;
    }

    public List<Agenda> getItems() {

        User user = userDataSource.getUser();

        Cursor cursor;

        // With hide-history on, entries that end now or later are kept, so an event that started
        // earlier but is still running stays in the list.
        if(user.getHideHistory() == 1){

            // now
            String date = df.format(new Date());

            cursor = database.query(
                    "agenda",
                    allColumns,
                    "end_date >= '" + date + "'",
                    null,
                    null,
                    null,
                    "start_date ASC"
            );

        }
        else{

            cursor = database.query(
                    "agenda", allColumns, null, null, null, null, "start_date ASC"
            );

        }

        // Sorting by start_date ascending is what lets addSectionsToItems emit a single header per
        // day.
        return addSectionsToItems(cursorToAgendaItems(cursor));
    }

    /**
     * Applies the same hide-history rule as getItems, adds a bound title substring match, and
     * returns the result grouped by day.
     */
    public List<Agenda> searchItems(String search){

        User user = userDataSource.getUser();

        Cursor cursor;

        if(user.getHideHistory() == 1){

            // now
            String date = df.format(new Date());

            cursor = database.query(
                    "agenda",
                    allColumns,
                    "title LIKE ? and end_date >= '" + date + "'",
                    new String[]{"%" + search + "%"},
                    null,
                    null,
                    "start_date ASC"
            );

        }
        else{

            cursor = database.query(
                    "agenda", allColumns, "title LIKE ?", new String[]{"%" + search + "%"}, null, null, "start_date ASC"
            );

        }

        return addSectionsToItems(cursorToAgendaItems(cursor));
    }

    /**
     * Inserts a header entry before the first item of each new day. The start date is parsed with
     * "yyyy-MM-dd", which reads only the leading date part, so two times on the same day produce
     * equal Dates. For example, items starting at 14:00 and 20:00 on day A and one on day B give
     * header A, item, item, header B, item, which is five entries. Each item is compared only with
     * the previous one, so unsorted input repeats headers.
     */
    public List<Agenda> addSectionsToItems(List<Agenda> items){

        List<Agenda> itemsWithSection = new ArrayList<Agenda>();

        Date prevDate = null;
        // This local day-only format hides the timestamp field of the same name inside this
        // method.
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        // Produces day name, day number and month name in the device's default locale.
        SimpleDateFormat dfSection = new SimpleDateFormat("EEEE d MMMM");
        Date currentDate = null;


        for(Agenda item : items){

            try {

                String date = item.start_date.getDate();

                currentDate = df.parse(date);

                // A header is made for the first item and whenever the day differs from the last
                // one seen.
                if(prevDate == null || !(prevDate.equals(currentDate))){

                    prevDate = currentDate;

                    Agenda dateSection = new Agenda();
                    // List type 1 marks the entry as a header rather than an event; only its title
                    // is set.
                    dateSection.setListType(1);

                    // capitalize first letter
                    String sectionDate = dfSection.format(currentDate);
                    // Upper-cases the first character, because some locales produce lowercase day
                    // names.
                    sectionDate = sectionDate.substring(0, 1).toUpperCase() + sectionDate.substring(1);

                    dateSection.setTitle(sectionDate);

                    itemsWithSection.add(dateSection);
                }

                itemsWithSection.add(item);

            } catch(Exception e){
                // An item whose start date cannot be parsed is dropped together with any header it
                // would have started, so it does not appear in the result.
                Log.d("", "Unable to parse date");
            }
        }

        return itemsWithSection;
    }

    /**
     * Returns the entries flagged added, grouped by day, without applying the hide-history filter.
     */
    public List<Agenda> getAddedItems(){

        Cursor cursor = database.query(
                "agenda",
                allColumns,
                "added = 1",
                null,
                null,
                null,
                "start_date ASC");

        return addSectionsToItems(cursorToAgendaItems(cursor));
    }

    public List<Agenda> searchAddedItems(String search){

        Cursor cursor = database.query(
                "agenda",
                allColumns,
                "added = 1 AND title LIKE ?",
                new String[]{"%" + search + "%"},
                null,
                null,
                "start_date ASC");

        return addSectionsToItems(cursorToAgendaItems(cursor));
    }

    /**
     * Returns an unsectioned list for one spot, using the same hide-history filter as getItems;
     * getSectionItemsBySpotId adds day headers on top.
     */
    public List<Agenda> getItemsBySpotId(int spot_id){


        User user = userDataSource.getUser();

        Cursor cursor;

        if(user.getHideHistory() == 1){

            // now
            String date = df.format(new Date());

            cursor = database.query(
                    "agenda",
                    allColumns,
                    "spot_id = " + spot_id + " and end_date >= '" + date + "'",
                    null,
                    null,
                    null,
                    "start_date ASC");

        }
        else{

            cursor = database.query(
                    "agenda",
                    allColumns,
                    "spot_id = " + spot_id,
                    null,
                    null,
                    null,
                    "start_date ASC");

        }


        return cursorToAgendaItems(cursor);

    }

    public List<Agenda> getSectionItemsBySpotId(int spot_id){
        return addSectionsToItems(getItemsBySpotId(spot_id));
    }

    /**
     * Same as the spot query, but filtered on artist_id; getSectionItemsByArtistId adds day
     * headers.
     */
    public List<Agenda> getItemsByArtistId(int artist_id){

        User user = userDataSource.getUser();

        Cursor cursor;

        if(user.getHideHistory() == 1){

            // now
            String date = df.format(new Date());

            cursor = database.query(
                    "agenda",
                    allColumns,
                    "artist_id = " + artist_id + " and end_date >= '" + date + "'",
                    null,
                    null,
                    null,
                    "start_date ASC");


        }
        else{

            cursor = database.query(
                    "agenda",
                    allColumns,
                    "artist_id = " + artist_id,
                    null,
                    null,
                    null,
                    "start_date ASC");

        }


        return cursorToAgendaItems(cursor);

    }

    public List<Agenda> getSectionItemsByArtistId(int artist_id){
        return addSectionsToItems(getItemsByArtistId(artist_id));
    }

    /**
     * Changes only the added column of matching rows and leaves other columns untouched.
     * getAddedItems selects rows where this value is 1. Returns the number of rows updated.
     */
    public int setItemAdded(int agenda_id, int added) {

        ContentValues contentValues = new ContentValues();
        contentValues.put("added", added);

        return database.update("agenda", contentValues, "agenda_id = " + agenda_id, null);
    }

    /**
     * Ignores hide-history and returns the artist's entry with the earliest end_date that has not
     * yet passed. That entry may already be under way. Returns null when there is none.
     */
    public Agenda upcomingShowForArtist(int artist_id){

        Agenda agenda = null;

        // Local formatter with the same pattern as the field, used for the current time.
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String currentDate = df.format(new Date());

        Cursor cursor = database.query(
                "agenda",
                allColumns,
                "artist_id = " + artist_id + " AND end_date >= '" + currentDate + "'",
                null,
                null,
                null,
                "end_date ASC",
            "1"
        );

        if(0 != cursor.getCount()) {
            cursor.moveToFirst();
            agenda = cursorToAgenda(cursor);
        }
        cursor.close();

        return agenda;
    }

    /**
     * Returns true when any row holds the item's id as agenda_id.
     */
    public Boolean checkIfExists(Agenda item){

        Cursor cursor = database.query("agenda", allColumns, "agenda_id = " + item.id, null, null, null, null);

        cursor.moveToFirst();

        if(cursor.getCount() == 0){
            cursor.close();
            return false;
        }
        cursor.close();

        return true;
    }

    /**
     * Reads the cursor from its first row to the end, then closes it; an empty cursor gives an
     * empty list.
     */
    public List<Agenda> cursorToAgendaItems(Cursor cursor){
        List<Agenda> items = new ArrayList<Agenda>();
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            Agenda item = cursorToAgenda(cursor);
            items.add(item);
            cursor.moveToNext();
        }
        cursor.close();
        return items;
    }

    /**
     * Reads the current row by column name. The model's own Date type is written fully qualified
     * because java.util.Date is imported for time handling. Every date field gets a new object,
     * even when its column is NULL.
     */
    public Agenda cursorToAgenda(Cursor c){

        Agenda item = new Agenda();
        item.setId(c.getInt(c.getColumnIndex("agenda_id")));
        item.setArtistId(c.getInt(c.getColumnIndex("artist_id")));
        item.setSpotId(c.getInt(c.getColumnIndex("spot_id")));
        item.setTitle(c.getString(c.getColumnIndex("title")));
        item.setDescription(c.getString(c.getColumnIndex("description")));
        item.setAdded(c.getInt(c.getColumnIndex("added")));
        item.setEveryday(c.getInt(c.getColumnIndex("everyday")));

        com.callara.sneekweek.rest.models.Date created = new com.callara.sneekweek.rest.models.Date();
        created.setDate(c.getString(c.getColumnIndex("created")));
        item.setCreated(created);

        com.callara.sneekweek.rest.models.Date modified = new com.callara.sneekweek.rest.models.Date();
        modified.setDate(c.getString(c.getColumnIndex("modified")));
        item.setModified(modified);

        com.callara.sneekweek.rest.models.Date start_date = new com.callara.sneekweek.rest.models.Date();
        start_date.setDate(c.getString(c.getColumnIndex("start_date")));
        item.setStartDate(start_date);

        com.callara.sneekweek.rest.models.Date end_date = new com.callara.sneekweek.rest.models.Date();
        end_date.setDate(c.getString(c.getColumnIndex("end_date")));
        item.setEndDate(end_date);

        return item;

    }

}
