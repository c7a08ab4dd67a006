/*
 * Defines the app's local SQLite schema as string constants and provides one shared
 * SQLiteOpenHelper that builds and migrates it. Other code names tables and columns through the
 * public TABLE_ and _COLUMN_ constants, and the private CREATE_ strings are built from those same
 * constants, so renaming a constant changes both the queries and the schema. Callers get the
 * helper through getHelper, which returns a single instance. The framework calls onCreate when no
 * database file exists and onUpgrade when the stored version is lower than DATABASE_VERSION.
 * onUpgrade reuses onCreate to add missing tables, then runs ALTER TABLE statements chosen by
 * version.
 */
package com.callara.sneekweek.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

/**
 * SQLiteOpenHelper opens the file lazily, so onCreate or onUpgrade run on the first
 * getReadableDatabase or getWritableDatabase call, not when the helper is constructed.
 */
public class DatabaseHelper extends SQLiteOpenHelper {
    /**
     * Changing this name makes the framework look for a different file, which starts empty and
     * goes through onCreate rather than onUpgrade.
     */
    private static final String DATABASE_NAME = "sneekweek.db";
    /**
     * The framework stores this number in the file. When it is raised, existing files go through
     * onUpgrade with both numbers; for example, a file at 7 opened by this code gives oldVersion 7
     * and newVersion 9. A column added to a CREATE_ string reaches existing installs only through
     * a matching ALTER in onUpgrade.
     */
    private static final int DATABASE_VERSION = 9;

    //	Database tables
    public static final String TABLE_ACTION = "action";
    public static final String TABLE_AGENDA = "agenda";
    public static final String TABLE_BEACON = "beacon";
    public static final String TABLE_FRIEND = "friend";
    public static final String TABLE_LOCATION = "location";
    public static final String TABLE_SPOT = "spot";
    public static final String TABLE_USER = "user";
    public static final String TABLE_ARTICLE = "article";
    public static final String TABLE_NOTIFICATION = "notification";

    //	Action table columns
    public static final String ACTION_COLUMN_ID = "_id";
    /**
     * This column is separate from the autoincrement "_id" key, which is the name Android's
     * CursorAdapter expects. It defaults to 0 when an insert leaves it out.
     */
    public static final String ACTION_COLUMN_ACTION_ID = "action_id";
    public static final String ACTION_COLUMN_SPOT_ID = "spot_id";
    public static final String ACTION_COLUMN_TITLE = "title";
    public static final String ACTION_COLUMN_DESCRIPTION = "description";
    public static final String ACTION_COLUMN_IMAGE = "image";
    public static final String ACTION_COLUMN_LOGO = "logo";
    public static final String ACTION_COLUMN_PRICE = "price";
    public static final String ACTION_COLUMN_CREATED = "created";
    public static final String ACTION_COLUMN_MODIFIED = "modified";
    public static final String ACTION_COLUMN_START_DATE = "start_date";
    public static final String ACTION_COLUMN_END_DATE = "end_date";
    /**
     * Added to existing files by the version-3 block of onUpgrade, as a plain TEXT column with no
     * default.
     */
    public static final String ACTION_COLUMN_LOCATION = "location";
    /**
     * Link and cta default to NULL in both the CREATE string and the version-4 ALTER, so old and
     * new rows read the same when these are unset.
     */
    public static final String ACTION_COLUMN_LINK = "link";
    public static final String ACTION_COLUMN_CTA = "cta";

    //	Agenda table columns
    public static final String AGENDA_COLUMN_ID = "_id";
    public static final String AGENDA_COLUMN_AGENDA_ID = "agenda_id";
    public static final String AGENDA_COLUMN_TITLE = "title";
    public static final String AGENDA_COLUMN_ARTIST_ID = "artist_id";
    public static final String AGENDA_COLUMN_SPOT_ID = "spot_id";
    public static final String AGENDA_COLUMN_ADDED = "added";
    public static final String AGENDA_COLUMN_DESCRIPTION = "description";
    /**
     * Stored as INTEGER with default 0, so a row inserted without this value reads back as 0.
     */
    public static final String AGENDA_COLUMN_EVERYDAY = "everyday";
    public static final String AGENDA_COLUMN_START_DATE = "start_date";
    public static final String AGENDA_COLUMN_END_DATE = "end_date";
    public static final String AGENDA_COLUMN_CREATED = "created";
    public static final String AGENDA_COLUMN_MODIFIED = "modified";

    //	Beacon table columns
    public static final String BEACON_COLUMN_ID = "_id";
    public static final String BEACON_COLUMN_BEACON_ID = "beacon_id";
    public static final String BEACON_COLUMN_LABEL = "label";
    public static final String BEACON_COLUMN_MAJOR = "major";
    public static final String BEACON_COLUMN_MINOR = "minor";
    public static final String BEACON_COLUMN_LATITUDE = "latitude";
    public static final String BEACON_COLUMN_LONGITUDE = "longitude";
    public static final String BEACON_COLUMN_UUID = "uuid";
    public static final String BEACON_COLUMN_CREATED = "created";
    public static final String BEACON_COLUMN_MODIFIED = "modified";
    /**
     * CREATE_BEACON_TABLE declares this column TEXT, while the version-3 upgrade adds it as
     * INTEGER DEFAULT 0. Its declared type, and the value of rows inserted without it, therefore
     * depend on whether the file was created fresh or upgraded.
     */
    public static final String BEACON_COLUMN_SPOT = "spot";

    //	Friend table columns
    public static final String FRIEND_COLUMN_ID = "_id";
    public static final String FRIEND_COLUMN_FACEBOOK_ID = "facebook_id";
    public static final String FRIEND_COLUMN_AVATAR = "avatar";
    public static final String FRIEND_COLUMN_NAME = "name";
    public static final String FRIEND_COLUMN_SHARE_LOCATION = "share_location";
    public static final String FRIEND_COLUMN_CREATED = "created";
    public static final String FRIEND_COLUMN_MODIFIED = "modified";
    /**
     * Nearby_spot comes from the version-3 block. Latitude, longitude and latest_location_sync
     * below come from the version-6 block, all TEXT with default NULL.
     */
    public static final String FRIEND_COLUMN_NEARBY_SPOT = "nearby_spot";
    public static final String FRIEND_COLUMN_LATITUDE = "latitude";
    public static final String FRIEND_COLUMN_LONGITUDE = "longitude";
    public static final String FRIEND_COLUMN_LATEST_LOCATION_SYNC = "latest_location_sync";

    //	Location table columns
    public static final String LOCATION_COLUMN_ID = "_id";
    public static final String LOCATION_COLUMN_LATITUDE = "latitude";
    public static final String LOCATION_COLUMN_LONGITUDE = "longitude";
    public static final String LOCATION_COLUMN_TIME = "time";
    /**
     * Beacon and distance are added by the version-3 upgrade with defaults of 0, matching the
     * CREATE string, so rows from before the upgrade read 0 rather than NULL.
     */
    public static final String LOCATION_COLUMN_BEACON = "beacon";
    public static final String LOCATION_COLUMN_DISTANCE = "distance";

    //	Spot table columns
    public static final String SPOT_COLUMN_ID = "_id";
    public static final String SPOT_COLUMN_SPOT_ID = "spot_id";
    public static final String SPOT_COLUMN_AVATAR = "avatar";
    public static final String SPOT_COLUMN_FIRSTNAME = "firstname";
    public static final String SPOT_COLUMN_LASTNAME = "lastname";
    public static final String SPOT_COLUMN_NAME = "name";
    public static final String SPOT_COLUMN_IMAGE = "image";
    public static final String SPOT_COLUMN_DESCRIPTION = "description";
    public static final String SPOT_COLUMN_CREATED = "created";
    public static final String SPOT_COLUMN_MODIFIED = "modified";
    public static final String SPOT_COLUMN_TYPE = "type";
    public static final String SPOT_COLUMN_LATITUDE = "latitude";
    public static final String SPOT_COLUMN_LONGITUDE = "longitude";
    /**
     * Radius, map_icon, popularity and keywords are added by the version-3 upgrade. Friend_count
     * is added by the version-7 upgrade with default 0.
     */
    public static final String SPOT_COLUMN_RADIUS = "radius";
    public static final String SPOT_COLUMN_MAP_ICON = "map_icon";
    public static final String SPOT_COLUMN_POPULARITY = "popularity";
    public static final String SPOT_COLUMN_KEYWORDS = "keywords";
    public static final String SPOT_COLUMN_FRIEND_COUNT = "friend_count";

    //	User table columns
    public static final String USER_COLUMN_ID = "_id";
    public static final String USER_COLUMN_NAME = "name";
    public static final String USER_COLUMN_USERNAME = "username";
    public static final String USER_COLUMN_ACCESS_TOKEN = "access_token";
    public static final String USER_COLUMN_AVATAR = "avatar";
    public static final String USER_COLUMN_FACEBOOK_ID = "facebook_id";
    public static final String USER_COLUMN_FB_ACCESS_TOKEN = "fb_access_token";
    /**
     * Filter and gps are INTEGER columns with default 0 in the CREATE string, and no upgrade block
     * touches them.
     */
    public static final String USER_COLUMN_FILTER = "filter";
    public static final String USER_COLUMN_GENDER = "gender";
    public static final String USER_COLUMN_GPS = "gps";
    public static final String USER_COLUMN_LAST_UPDATE = "last_update";
    public static final String USER_COLUMN_MODIFIED = "modified";
    public static final String USER_COLUMN_CREATED = "created";
    public static final String USER_COLUMN_LOCALE = "locale";
    public static final String USER_COLUMN_USER_ID = "user_id";
    /**
     * Onboard, fb_invite and bluetooth come from the version-3 upgrade with default 0, the same as
     * in CREATE_USER_TABLE.
     */
    public static final String USER_COLUMN_ONBOARD = "onboard";
    public static final String USER_COLUMN_FB_INVITE = "fb_invite";
    public static final String USER_COLUMN_BLUETOOTH = "bluetooth";
    /**
     * Unlike the other user flags, agenda_upcoming and notifications default to 1. When the
     * version-5 and version-9 ALTERs add them, every existing user row reads 1.
     */
    public static final String USER_COLUMN_AGENDA_UPCOMING = "agenda_upcoming";
    public static final String USER_COLUMN_NOTIFICATIONS = "notifications";

    //	Article table columns
    public static final String ARTICLE_COLUMN_ID = "_id";
    /**
     * Unlike the id columns of the other tables, article_id has no DEFAULT, so an insert that
     * leaves it out stores NULL rather than 0.
     */
    public static final String ARTICLE_COLUMN_ARTICLE_ID = "article_id";
    public static final String ARTICLE_COLUMN_AUTHOR = "author";
    public static final String ARTICLE_COLUMN_GUID = "guid";
    public static final String ARTICLE_COLUMN_IMAGE = "image";
    public static final String ARTICLE_COLUMN_LINK = "link";
    public static final String ARTICLE_COLUMN_TITLE = "title";
    public static final String ARTICLE_COLUMN_MODIFIED = "modified";
    public static final String ARTICLE_COLUMN_PUBLISHED = "published";
    public static final String ARTICLE_COLUMN_CREATED = "created";

    //	Notification table columns
    public static final String NOTIFICATION_COLUMN_ID = "_id";
    /**
     * Selleno_id has no default, so an omitted value is NULL. Seen defaults to 0.
     */
    public static final String NOTIFICATION_COLUMN_SELLENO_ID = "selleno_id";
    public static final String NOTIFICATION_COLUMN_SEEN = "seen";

    //	Setup Action table
    private static final String CREATE_ACTION_TABLE = "CREATE TABLE IF NOT EXISTS "
            + TABLE_ACTION
            + " ( "
            + ACTION_COLUMN_ID
            + " INTEGER PRIMARY KEY AUTOINCREMENT,"
            + ACTION_COLUMN_ACTION_ID + " INTEGER DEFAULT 0, "
            + ACTION_COLUMN_SPOT_ID + " INTEGER DEFAULT 0,"
            + ACTION_COLUMN_TITLE + " TEXT, "
            + ACTION_COLUMN_DESCRIPTION + " TEXT,"
            + ACTION_COLUMN_IMAGE + " TEXT, "
            + ACTION_COLUMN_LOGO + " TEXT, "
            + ACTION_COLUMN_PRICE + " TEXT, "
            + ACTION_COLUMN_CREATED + " TEXT, "
            + ACTION_COLUMN_MODIFIED + " TEXT, "
            + ACTION_COLUMN_START_DATE + " TEXT, "
            + ACTION_COLUMN_END_DATE + " TEXT, "
            + ACTION_COLUMN_LOCATION + " TEXT, "
            + ACTION_COLUMN_LINK + " TEXT DEFAULT NULL, "
            + ACTION_COLUMN_CTA + " TEXT DEFAULT NULL"
            + ");";

    //	Setup Agenda table
    private static final String CREATE_AGENDA_TABLE = "CREATE TABLE IF NOT EXISTS "
            + TABLE_AGENDA
            + " ( "
            + AGENDA_COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
            + AGENDA_COLUMN_AGENDA_ID + " INTEGER DEFAULT 0, "
            + AGENDA_COLUMN_TITLE + " TEXT, "
            + AGENDA_COLUMN_ARTIST_ID + " INTEGER DEFAULT 0, "
            + AGENDA_COLUMN_SPOT_ID + " INTEGER DEFAULT 0, "
            + AGENDA_COLUMN_ADDED + " INTEGER DEFAULT 0, "
            + AGENDA_COLUMN_DESCRIPTION + " TEXT, "
            + AGENDA_COLUMN_EVERYDAY + " INTEGER DEFAULT 0, "
            + AGENDA_COLUMN_START_DATE + " TEXT, "
            + AGENDA_COLUMN_END_DATE + " TEXT, "
            + AGENDA_COLUMN_CREATED + " TEXT, "
            + AGENDA_COLUMN_MODIFIED + " TEXT"
            + ");";

    //	Setup Beacon table
    private static final String CREATE_BEACON_TABLE = "CREATE TABLE IF NOT EXISTS "
            + TABLE_BEACON
            + " ( "
            + BEACON_COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
            + BEACON_COLUMN_BEACON_ID + " INTEGER DEFAULT 0, "
            + BEACON_COLUMN_LABEL + " TEXT, "
            + BEACON_COLUMN_MAJOR + " TEXT, "
            + BEACON_COLUMN_MINOR + " TEXT, "
            + BEACON_COLUMN_LATITUDE + " REAL, "
            + BEACON_COLUMN_LONGITUDE + " REAL, "
            + BEACON_COLUMN_UUID + " TEXT, "
            + BEACON_COLUMN_CREATED + " TEXT,"
            + BEACON_COLUMN_MODIFIED + " TEXT, "
            + BEACON_COLUMN_SPOT + " TEXT"
            + ");";

    //	Setup Friend table
    private static final String CREATE_FRIEND_TABLE = "CREATE TABLE IF NOT EXISTS "
            + TABLE_FRIEND
            + " ( "
            + FRIEND_COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
            + FRIEND_COLUMN_FACEBOOK_ID + " TEXT,"
            + FRIEND_COLUMN_AVATAR + " TEXT, "
            + FRIEND_COLUMN_NAME + " TEXT, "
            + FRIEND_COLUMN_SHARE_LOCATION + " TEXT, "
            + FRIEND_COLUMN_CREATED + " TEXT, "
            + FRIEND_COLUMN_MODIFIED + " TEXT, "
            + FRIEND_COLUMN_NEARBY_SPOT + " INTEGER DEFAULT 0,"
            + FRIEND_COLUMN_LATITUDE + " TEXT DEFAULT NULL, "
            + FRIEND_COLUMN_LONGITUDE + " TEXT DEFAULT NULL,"
            + FRIEND_COLUMN_LATEST_LOCATION_SYNC + " TEXT DEFAULT NULL"
            + ");";

    //	Setup Location table
    private static final String CREATE_LOCATION_TABLE = "CREATE TABLE IF NOT EXISTS "
            + TABLE_LOCATION
            + " ( "
            + LOCATION_COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
            + LOCATION_COLUMN_LATITUDE + " TEXT, "
            + LOCATION_COLUMN_LONGITUDE + " TEXT, "
            + LOCATION_COLUMN_TIME + " TEXT, "
            + LOCATION_COLUMN_BEACON + " INTEGER DEFAULT 0, "
            + LOCATION_COLUMN_DISTANCE + " REAL DEFAULT 0"
            + ");";

    //	Setup Spot table
    private static final String CREATE_SPOT_TABLE = "CREATE TABLE IF NOT EXISTS "
            + TABLE_SPOT
            + " ( "
            + SPOT_COLUMN_ID + " integer primary key autoincrement, "
            + SPOT_COLUMN_SPOT_ID + " INTEGER DEFAULT 0, "
            + SPOT_COLUMN_AVATAR + " TEXT, "
            + SPOT_COLUMN_FIRSTNAME + " TEXT, "
            + SPOT_COLUMN_LASTNAME + " TEXT, "
            + SPOT_COLUMN_NAME + " TEXT, "
            + SPOT_COLUMN_IMAGE + " TEXT, "
            + SPOT_COLUMN_DESCRIPTION + " TEXT, "
            + SPOT_COLUMN_CREATED + " TEXT, "
            + SPOT_COLUMN_MODIFIED + " TEXT, "
            + SPOT_COLUMN_TYPE + " TEXT, "
            + SPOT_COLUMN_LATITUDE + " REAL, "
            + SPOT_COLUMN_LONGITUDE + " TEXT, "
            + SPOT_COLUMN_RADIUS + " REAL DEFAULT 0, "
            + SPOT_COLUMN_MAP_ICON + " TEXT, "
            + SPOT_COLUMN_POPULARITY + " REAL DEFAULT 0, "
            + SPOT_COLUMN_KEYWORDS + " TEXT, "
            + SPOT_COLUMN_FRIEND_COUNT + " INTEGER DEFAULT 0"
            + ");"
            + "CREATE INDEX spot_id ON spot(spot_id);"
            + "CREATE INDEX spot_name ON spot(name);";

    //	Setup User table
    private static final String CREATE_USER_TABLE = "CREATE TABLE IF NOT EXISTS "
            + TABLE_USER
            + " ( "
            + USER_COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
            + USER_COLUMN_NAME + " TEXT, "
            + USER_COLUMN_USERNAME + " TEXT, "
            + USER_COLUMN_ACCESS_TOKEN + " TEXT, "
            + USER_COLUMN_AVATAR + " TEXT, "
            + USER_COLUMN_FACEBOOK_ID + " TEXT, "
            + USER_COLUMN_FB_ACCESS_TOKEN + " TEXT, "
            + USER_COLUMN_FILTER + " INTEGER DEFAULT 0, "
            + USER_COLUMN_GENDER + " TEXT, "
            + USER_COLUMN_GPS + " INTEGER DEFAULT 0, "
            + USER_COLUMN_LAST_UPDATE + " TEXT, "
            + USER_COLUMN_MODIFIED + " TEXT, "
            + USER_COLUMN_CREATED + " TEXT, "
            + USER_COLUMN_LOCALE + " TEXT, "
            + USER_COLUMN_USER_ID + " INTEGER DEFAULT 0, "
            + USER_COLUMN_ONBOARD + " INTEGER DEFAULT 0, "
            + USER_COLUMN_FB_INVITE + " INTEGER DEFAULT 0, "
            + USER_COLUMN_BLUETOOTH + " INTEGER DEFAULT 0, "
            + USER_COLUMN_AGENDA_UPCOMING + " INTEGER DEFAULT 1, "
            + USER_COLUMN_NOTIFICATIONS + " INTEGER DEFAULT 1"
            + ");";

    //	Setup Article table
    private static final String CREATE_ARTICLE_TABLE = "CREATE TABLE IF NOT EXISTS "
            + TABLE_ARTICLE
            + " ( "
            + ARTICLE_COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
            + ARTICLE_COLUMN_ARTICLE_ID + " INTEGER, "
            + ARTICLE_COLUMN_AUTHOR + " TEXT, "
            + ARTICLE_COLUMN_GUID + " TEXT, "
            + ARTICLE_COLUMN_IMAGE + " TEXT, "
            + ARTICLE_COLUMN_LINK + " TEXT, "
            + ARTICLE_COLUMN_TITLE + " TEXT, "
            + ARTICLE_COLUMN_MODIFIED + " TEXT, "
            + ARTICLE_COLUMN_PUBLISHED + " TEXT, "
            + ARTICLE_COLUMN_CREATED + " TEXT"
            + ");";

    //	Setup Notification table
    private static final String CREATE_NOTIFICATION_TABLE = "CREATE TABLE IF NOT EXISTS "
            + TABLE_NOTIFICATION
            + " ( "
            + NOTIFICATION_COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
            + NOTIFICATION_COLUMN_SELLENO_ID + " INTEGER, "
            + NOTIFICATION_COLUMN_SEEN + " INTEGER DEFAULT 0"
            + ");";

    /**
     * This is the single instance handed out by getHelper. Because it is static, it lives as long
     * as the process and holds the context it was built with.
     */
    private static DatabaseHelper instance;

    /**
     * The constructor is private, so other code must go through getHelper. Passing null as the
     * factory selects SQLiteDatabase's default cursor factory.
     */
    private DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * The method is synchronized so that two threads calling it at the same moment cannot each
     * build a helper. Only the first call's context is used; later calls return the existing
     * instance and ignore their argument.
     */
    public static synchronized DatabaseHelper getHelper(Context context) {
        if (instance == null) {
            instance = new DatabaseHelper(context);
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase database) {
        // Every statement uses CREATE TABLE IF NOT EXISTS, so running this method on an existing
        // file skips tables already present, which onUpgrade relies on. None of the DDL declares
        // REFERENCES, so the order of creation does not change the result.
        database.execSQL(CREATE_SPOT_TABLE);
        database.execSQL(CREATE_ACTION_TABLE);
        database.execSQL(CREATE_AGENDA_TABLE);
        database.execSQL(CREATE_BEACON_TABLE);
        database.execSQL(CREATE_FRIEND_TABLE);
        database.execSQL(CREATE_LOCATION_TABLE);
        database.execSQL(CREATE_USER_TABLE);
        database.execSQL(CREATE_ARTICLE_TABLE);
        database.execSQL(CREATE_NOTIFICATION_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Logs at warning level, tagged with the class name, with both version numbers in the
        // message.
        Log.w(DatabaseHelper.class.getName(),
                "Upgrading database from version " + oldVersion + " to "
                        + newVersion + ", which will destroy all old data");
        // Creates any tables missing from the old schema; existing tables are altered below
        onCreate(db);

        // Each block adds the columns introduced in the schema after its version and runs for
        // every stored version up to it. For example, a file at version 2 opened with version 9
        // runs every block below, in order.
        if (oldVersion <= 2) {
            // The framework passes the constructor's version as newVersion, so with
            // DATABASE_VERSION at 9 each inner check holds. The outer check on oldVersion decides
            // which blocks run.
            if (newVersion >= 3) {
                db.execSQL("ALTER TABLE " + TABLE_ACTION + " ADD "
                        + ACTION_COLUMN_LOCATION + " TEXT;");
                db.execSQL("ALTER TABLE " + TABLE_BEACON + " ADD "
                        + BEACON_COLUMN_SPOT + " INTEGER DEFAULT 0;");
                db.execSQL("ALTER TABLE " + TABLE_LOCATION + " ADD "
                        + LOCATION_COLUMN_BEACON + " INTEGER DEFAULT 0;");
                db.execSQL("ALTER TABLE " + TABLE_LOCATION + " ADD "
                        + LOCATION_COLUMN_DISTANCE + " REAL DEFAULT 0;");
                db.execSQL("ALTER TABLE " + TABLE_SPOT + " ADD "
                        + SPOT_COLUMN_RADIUS + " REAL DEFAULT 0;");
                db.execSQL("ALTER TABLE " + TABLE_SPOT + " ADD "
                        + SPOT_COLUMN_MAP_ICON + " TEXT;");
                db.execSQL("ALTER TABLE " + TABLE_SPOT + " ADD "
                        + SPOT_COLUMN_POPULARITY + " REAL DEFAULT 0;");
                db.execSQL("ALTER TABLE " + TABLE_SPOT + " ADD "
                        + SPOT_COLUMN_KEYWORDS + " TEXT;");
                db.execSQL("ALTER TABLE " + TABLE_FRIEND + " ADD "
                        + FRIEND_COLUMN_NEARBY_SPOT + " INTEGER DEFAULT 0;");

                // These three user flags are added with default 0, so existing user rows read 0
                // for them after the upgrade.
                db.execSQL("ALTER TABLE " + TABLE_USER + " ADD "
                        + USER_COLUMN_ONBOARD + " INTEGER DEFAULT 0");
                db.execSQL("ALTER TABLE " + TABLE_USER + " ADD "
                        + USER_COLUMN_FB_INVITE + " INTEGER DEFAULT 0");
                db.execSQL("ALTER TABLE " + TABLE_USER + " ADD "
                        + USER_COLUMN_BLUETOOTH + " INTEGER DEFAULT 0");
            }
        }

        // A file at version 3 skips the first block and starts here. It then runs the blocks at
        // 378, 387, 393, 405 and 411 in order.
        if (oldVersion <= 3) {
            if (newVersion >= 4) {
                db.execSQL("ALTER TABLE " + TABLE_ACTION + " ADD "
                        + ACTION_COLUMN_LINK + " TEXT DEFAULT NULL");

                db.execSQL("ALTER TABLE " + TABLE_ACTION + " ADD "
                        + ACTION_COLUMN_CTA + " TEXT DEFAULT NULL");
            }
        }
        // Existing user rows get 1 here, because the DEFAULT in ADD COLUMN fills rows that were
        // already present.
        if (oldVersion <= 4) {
            if (newVersion >= 5) {
                db.execSQL("ALTER TABLE " + TABLE_USER + " ADD "
                        + USER_COLUMN_AGENDA_UPCOMING + " INTEGER DEFAULT 1");
            }
        }
        // The friend location columns are added as TEXT with default NULL, so friends stored
        // before the upgrade have no coordinates and no sync time until they are written again.
        if (oldVersion <= 5) {
            if (newVersion >= 6) {
                db.execSQL("ALTER TABLE " + TABLE_FRIEND + " ADD "
                        + FRIEND_COLUMN_LATITUDE + " TEXT DEFAULT NULL");

                db.execSQL("ALTER TABLE " + TABLE_FRIEND + " ADD "
                        + FRIEND_COLUMN_LONGITUDE + " TEXT DEFAULT NULL");

                db.execSQL("ALTER TABLE " + TABLE_FRIEND + " ADD "
                        + FRIEND_COLUMN_LATEST_LOCATION_SYNC + " TEXT DEFAULT NULL");
            }
        }
        // Adds the spot friend counter with default 0, so every existing spot starts at a count of
        // 0.
        if (oldVersion <= 6) {
            if (newVersion >= 7) {
                db.execSQL("ALTER TABLE " + TABLE_SPOT + " ADD "
                        + SPOT_COLUMN_FRIEND_COUNT + " INTEGER DEFAULT 0");
            }
        }
        // Unlike the blocks above, this one tests only newVersion, so it runs on every upgrade to
        // 9 whatever the value of oldVersion. No block tests oldVersion 7 or 8, so a file at 8
        // opened by this code runs only this block after onCreate.
        if (newVersion >= 9) {
            db.execSQL("ALTER TABLE " + TABLE_USER + " ADD "
                    + USER_COLUMN_NOTIFICATIONS + " INTEGER DEFAULT 1");
        }
    }
}
