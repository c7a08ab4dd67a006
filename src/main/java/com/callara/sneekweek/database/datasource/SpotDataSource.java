/*
 * Maps `Spot` objects to rows of the local SQLite `spot` table and back, with queries that filter
 * those rows by `type`, by name and by current or upcoming agenda entries. Writes go through
 * `spotToContentValues`, and every read returns either a `Cursor` or a list built from one by
 * `cursorToSpots`/`cursorToSpot`. The database handle is opened in the constructor and fetched
 * again by each writing method. The `df` formatter produces `yyyy-MM-dd HH:mm:ss` strings, and the
 * time-based updates compare `modified` against these strings as text.
 */
package com.callara.sneekweek.database.datasource;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.callara.sneekweek.database.DatabaseHelper;
import com.callara.sneekweek.helpers.Constants;
import com.callara.sneekweek.rest.models.Agenda;
import com.callara.sneekweek.rest.models.Spot;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class SpotDataSource {
    private SQLiteDatabase database;
    private DatabaseHelper dbHelper;
    /**
     * Column projection used by every single-table query, and it includes `friend_count`;
     * `cursorToSpot` looks columns up by name, so their order here does not matter.
     */
    private String[] allColumns = {"_id",  "spot_id", "name", "firstname", "lastname", "image", "avatar", "type", "description",
    "created", "modified", "latitude", "longitude", "radius", "map_icon", "popularity", "keywords", "friend_count"};
    private Context context;


    private SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"); // set the format to sql date time

	/**
	 * Opens the database right away, so the read methods, which never call `open()` themselves,
	 * can run straight after construction.
	 */
	public SpotDataSource(Context context) {
        this.context = context;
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
     * Copies everything except `_id` and `friend_count`, so an insert does not set `friend_count`
     * and an update leaves the stored count unchanged. `created` and `modified` must not be null,
     * because their `date` field is read directly.
     */
    public ContentValues spotToContentValues(Spot spot) {
        ContentValues values = new ContentValues();
        values.put("spot_id", spot.id);
        values.put("name", spot.name);
        values.put("firstname", spot.firstname);
        values.put("lastname", spot.lastname);
        values.put("image", spot.image);
        values.put("avatar", spot.avatar);
        values.put("type", spot.type);
        values.put("description", spot.description);
        values.put("created", spot.created.date);
        values.put("modified", spot.modified.date);
        values.put("latitude", spot.latitude);
        values.put("longitude", spot.longitude);
        values.put("radius", spot.getRadius());
        values.put("map_icon", spot.getMapIcon());
        values.put("popularity", spot.getPopularity());
        values.put("keywords", spot.getKeywords());
        return values;
    }

    public Spot createSpot(Spot spot) {
        this.open();
        ContentValues values = spotToContentValues(spot);
        // `insert` returns the new row's `_id`, and the row is then read back by that id, so the
        // caller gets the values as they were stored rather than the object it passed in.
        long insertId = database.insert("spot", null,
                values);
        Cursor cursor = database.query("spot",
                allColumns, "_id = " + insertId, null,
                null, null, null);
        cursor.moveToFirst();
        Spot dbSpot = cursorToSpot(cursor);
        cursor.close();
        return dbSpot;
    }

    public int updateSpot(Spot spot) {
        this.open();
        ContentValues values = spotToContentValues(spot);
        // Matches on the server-side `spot_id`, not the local `_id`. The return value is the
        // number of rows changed, which is 0 when the spot was never stored.
        return database.update("spot", values, "spot_id = " + spot.getId(),  null);
    }

    public int updateFriendCountForSpot(int spotId, int friendCount)
    {
        this.open();
        ContentValues cv = new ContentValues();
        cv.put("friend_count", friendCount);
        // Stamping `modified` starts the one-hour window that `cleanUpSpotFriends` measures from.
        cv.put("modified", df.format(new Date()));
        return database.update("spot", cv, "spot_id = "+spotId, null);
    }

	public List<Spot> getSpots() {
		Cursor cursor = database.query("spot", allColumns, null, null, null, null,
				null);

        return cursorToSpots(cursor);
	}

    public List<Spot> getSpotsByFilter(int filter, Boolean artist) {

        Cursor cursor = getSpotsByFilterCursor(filter, artist);
        return cursorToSpots(cursor);
    }

    public Cursor getSpotsByFilterPopularityCursor(int filter)
    {

        return searchSpotsByFilterCursor(filter, false, "", true);
    }

    public Cursor getSpotsByFilterCursor(int filter, Boolean artist) {
        return searchSpotsByFilterCursor(filter, artist, "");
    }

    public Cursor searchSpotsByFilterCursor(int filter, Boolean artist, String searchQuery) {
        return searchSpotsByFilterCursor(filter, artist, searchQuery, false);
    }

    /**
     * Each flag bit set in `filter` excludes that type, and artists are excluded unless `artist`
     * is true. For example, `RESTAURANT_FILTER | PLAZA_FILTER` with `artist` false gives `type NOT
     * IN ('restaurant', 'plaza', 'artist')`. Note that the `CLUB_FILTER` bit maps to the type
     * `'cafe'`.
     */
    public Cursor searchSpotsByFilterCursor(int filter, Boolean artist, String searchQuery, Boolean popularity) {

        int type_filter = 0;
        String query_filter = "type NOT IN (";

        if((Constants.RESTAURANT_FILTER & filter) != type_filter)
            query_filter += "'restaurant', ";

        if((Constants.CLUB_FILTER & filter) != type_filter)
            query_filter += "'cafe', ";

        if((Constants.PLAZA_FILTER & filter) != type_filter)
            query_filter += "'plaza', ";

        if((Constants.ACTIVITY_FILTER & filter) != type_filter)
            query_filter += "'activity', ";

        if(!artist)
            query_filter += "'artist', ";

        // Trims the trailing separator, which exists only when at least one type was appended.
        if(query_filter.endsWith(", ")) {
            query_filter = query_filter.substring(0, query_filter.length() -2);
        }

        query_filter += ")";

        String[] args = null;
        // An empty query adds no name condition at all. Any other query is bound as a `%query%`
        // LIKE argument.
        if(!searchQuery.equals("")) {
            query_filter += " AND spot.name LIKE ?";
            args = new String[]{"%" + searchQuery + "%"};
        }

        String sort = "name ASC";

        if(popularity)
        {
            // Popularity ordering ranks by live friend count first, then by the stored popularity,
            // and uses the name only to break ties.
            sort = "friend_count DESC, popularity DESC, name ASC";
        }

        return database.query("spot", allColumns, query_filter, args, null, null, sort);
    }

    /**
     * Returns null when no row has this `spot_id`. If several rows share it, only the first one is
     * returned.
     */
    public Spot getSpotById(int spot_id) {
        Spot spot = null;
        Cursor cursor = database.query("spot", allColumns, "spot_id = " + spot_id, null, null, null, null);
        if(cursor.getCount() != 0)
        {
            cursor.moveToFirst();
            spot = cursorToSpot(cursor);
        }
        cursor.close();

        return spot;
    }

    public Spot getLatestModifiedSpot() {
        Spot spot = null;
        // The timestamps are fixed-width strings, so a descending text sort puts the newest first,
        // and the limit of "1" keeps only that row.
        Cursor cursor = database.query("spot", allColumns, null, null, null, null, "modified DESC", "1");
        if(cursor.getCount() != 0)
        {
            cursor.moveToFirst();
            spot = cursorToSpot(cursor);
        }
        cursor.close();

        return spot;
    }

    public List<Spot> getMusicSpots() {
        // This and the other `cafe`/`plaza` queries treat those two types as the music venues.
        Cursor cursor = database.query("spot", allColumns, "type = 'cafe' OR type = 'plaza'", null, null, null, null);
        return cursorToSpots(cursor);
    }

    public Cursor getMusicSpotsCursor() {
        return database.query("spot", allColumns, "type = 'cafe' OR type = 'plaza'", null, null, null, null);
    }

    public List<Spot> searchMusicSpots(String query) {
        return cursorToSpots(searchMusicSpotsCursor(query));
    }

    public Cursor searchMusicSpotsCursor(String query) {
        return database.query("spot", allColumns, "name LIKE ? AND ( type = 'cafe' OR type = 'plaza')", new String[]{"%"+query+"%"}, null, null, null);
    }

    public List<Spot> searchSpot(String query, String type)
    {
        return cursorToSpots(searchSpotCursor(query, type));
    }

    public Cursor searchSpotCursor(String query, String type) {
        // The `query` text is bound as a `%query%` LIKE pattern, while `type` is spliced directly
        // into the SQL text.
        return database.query("spot", allColumns, "name LIKE ? AND type = '"+type+"'", new String[]{"%"+query+"%"}, null, null, null);
    }

    /**
     * For each `cafe`/`plaza` spot whose name matches, this left-joins one agenda entry that is
     * running now, meaning it has started and not yet ended. It adds that entry's dates and title,
     * plus the name of the spot it takes place at as `place_name`. Venues without a current entry
     * still appear, with those columns null.
     */
    public Cursor searchMusicWithArtist(String query)
    {
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"); // set the format to sql date time
        String currentDate = df.format(new Date());

        return database.rawQuery("SELECT spot.*, agenda.start_date, agenda.end_date, agenda.title, " +
                " `place`.`name` as 'place_name'" +
                " FROM spot" +
                " LEFT JOIN (SELECT *, MIN(end_date) FROM agenda WHERE agenda.start_date <= '"+currentDate+"' AND agenda.end_date >= '"+currentDate+"' GROUP BY artist_id ORDER BY end_date ASC) as agenda ON spot.spot_id = agenda.spot_id" +
                " LEFT JOIN spot as `place` ON agenda.spot_id =  `place`.spot_id" +
                " WHERE (spot.type = 'plaza' OR spot.type = 'cafe') AND spot.name LIKE ? ORDER BY name", new String[]{"%"+query+"%"});
    }

    public Cursor getMusicWithShowCursor() {
        // An empty query becomes the pattern `%%`, which matches every non-null name.
        return searchMusicWithArtist("");
    }

    public List<Spot> getArtists() {
        Cursor cursor = getArtistsCursor();
        return cursorToSpots(cursor);
    }

    public Cursor getArtistsCursor() {
        return database.query("spot", allColumns, "type = 'artist'", null, null, null, null);
    }


    /**
     * Runs one agenda lookup per artist. Artists with no upcoming show keep an unset show instead
     * of being dropped from the list.
     */
    public List<Spot> getArtistsWithShow() {
        List<Spot> artists = getArtists();

        AgendaDataSource agendaDataSource = new AgendaDataSource(context);
        for(Spot artist : artists)
        {
            Agenda show = agendaDataSource.upcomingShowForArtist(artist.getId());
            if(show != null)
                artist.setUpcomingShow(show);
        }

        return artists;
    }

    public Cursor getArtistsWithShowCursor() {
        return searchArtistWithShowCursor("");
    }

    /**
     * Same shape as `searchMusicWithArtist`, with two differences: the subquery keeps every entry
     * that has not ended yet, including future ones, and it joins on `artist_id`. Each artist
     * therefore gets its soonest-ending show, and `place_name` is the venue of that show.
     */
    public Cursor searchArtistWithShowCursor(String query) {
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"); // set the format to sql date time
        String currentDate = df.format(new Date());

        return database.rawQuery("SELECT spot.*, agenda.start_date, agenda.end_date, agenda.title, " +
                " `place`.`name` as 'place_name'" +
                " FROM spot" +
                " LEFT JOIN (SELECT *, MIN(end_date) FROM agenda WHERE agenda.end_date >= '"+currentDate+"' GROUP BY artist_id ORDER BY end_date ASC) as agenda ON spot.spot_id = agenda.artist_id" +
                " LEFT JOIN spot as `place` ON agenda.spot_id =  `place`.spot_id" +
                " WHERE spot.type = 'artist' AND spot.name LIKE ? ORDER BY name", new String[]{"%"+query+"%"});
    }

    public List<Spot> getActivities() {
        return cursorToSpots(getActivitiesCursor());
    }

    public Cursor getActivitiesCursor() {
        return database.query("spot", allColumns,
                "type = 'activity'", null, null, null, "name ASC");
    }

    public List<Spot> getPlazas() {
        Cursor cursor = database.query("spot", allColumns,
                "type = 'plaza'", null, null, null, null);
        return cursorToSpots(cursor);
    }

    public List<Spot> getCafes(){
        Cursor cursor = database.query("spot", allColumns,
                "type = 'cafe'", null, null, null, null);

        return cursorToSpots(cursor);
    }

    public List<Spot> getRestaurants() {
        return cursorToSpots(getRestaurantsCursor());
    }

    public Cursor getRestaurantsCursor() {
        return database.query("spot", allColumns,
                "type = 'restaurant'", null, null, null, null);
    }

    /**
     * Uses only `spot.id`, so two objects with the same id count as the same spot whatever their
     * other fields hold.
     */
    public Boolean checkIfExists(Spot spot){
        Cursor cursor = database.query("spot", allColumns,
                "spot_id = " + spot.id, null, null, null, null);
        cursor.moveToFirst();
        Boolean exists = cursor.getCount() == 0 ?  false : true;
        cursor.close();

        return exists;
    }

    /**
     * Closes the cursor it is given, so the caller must not use that cursor afterwards. An empty
     * cursor leaves `isAfterLast` true after `moveToFirst`, and the result is an empty list.
     */
    public List<Spot> cursorToSpots(Cursor cursor){
        List<Spot> spots = new ArrayList<Spot>();
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            Spot spot = cursorToSpot(cursor);
            spots.add(spot);
            cursor.moveToNext();
        }
        cursor.close();//avoid memory leaks

        return spots;
    }

    /**
     * Zeroes the friend counts that have not been refreshed for an hour. For example, at 14:30 the
     * cutoff is "…13:30:00", so a spot modified at 13:00 with a count of 3 is reset and restamped
     * with the current time. The text comparison works only because both sides use the same
     * zero-padded format.
     */
    public int cleanUpSpotFriends() {
        this.open();

        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.HOUR, -1);
        java.util.Date oneHourBack = cal.getTime();

        String hourAgo = df.format(oneHourBack);

        ContentValues cv = new ContentValues();
        cv.put("friend_count", 0);
        cv.put("modified", df.format(new Date()));
        // The `friend_count <> 0` condition skips rows that are already zero, so their `modified`
        // is not bumped and the returned count covers only real resets.
        return database.update("spot", cv, "modified <= '"+hourAgo+"' and friend_count <> 0", null);
    }

    public int resetAllFriendCount() {
        this.open();
        ContentValues cv = new ContentValues();
        cv.put("friend_count", 0);
        cv.put("modified", df.format(new Date()));
        return database.update("spot", cv, "friend_count <> 0", null);
    }

    /**
     * Reads columns by name, so it also works on the raw joined cursors, because `spot.*` supplies
     * every column read here. The extra agenda columns in those cursors are ignored.
     */
    public Spot cursorToSpot(Cursor c) {
        Spot spot = new Spot();

        spot.setId(c.getInt(c.getColumnIndex("spot_id")));
        spot.setName(c.getString(c.getColumnIndex("name")));
        spot.setFirstname(c.getString(c.getColumnIndex("firstname")));
        spot.setLastname(c.getString(c.getColumnIndex("lastname")));
        spot.setImage(c.getString(c.getColumnIndex("image")));
        spot.setAvatar(c.getString(c.getColumnIndex("avatar")));
        spot.setType(c.getString(c.getColumnIndex("type")));
        spot.setDescription(c.getString(c.getColumnIndex("description")));
        spot.setRadius(c.getDouble(c.getColumnIndex("radius")));
        spot.setMapIcon(c.getString(c.getColumnIndex("map_icon")));
        spot.setPopularity(c.getDouble(c.getColumnIndex("popularity")));
        spot.setFriendCount(c.getInt(c.getColumnIndex("friend_count")));

        com.callara.sneekweek.rest.models.Date created = new com.callara.sneekweek.rest.models.Date();
        created.setDate(c.getString(c.getColumnIndex("created")));
        spot.setCreated(created);

        com.callara.sneekweek.rest.models.Date modified = new com.callara.sneekweek.rest.models.Date();
        modified.setDate(c.getString(c.getColumnIndex("modified")));
        spot.setModified(modified);

        spot.setLatitude(c.getDouble(c.getColumnIndex("latitude")));
        spot.setLongitude(c.getDouble(c.getColumnIndex("longitude")));

        return spot;
    }
}
