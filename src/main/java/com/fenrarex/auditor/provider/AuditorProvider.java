/*
 * Serves three SQLite tables (activity, events and exception) behind the content authority "ap",
 * stored in a database named ap.db. A UriMatcher maps each table path to an odd code and its
 * numeric item path to the next even code. getType answers for all six codes, while query, insert,
 * update and delete act only on the whole-table codes, passing selection, projection and values
 * straight to SQLiteDatabase. The helper is built in onCreate, and every operation re-fetches a
 * readable or writable database from it into static fields.
 */
package com.fenrarex.auditor.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

public class AuditorProvider extends ContentProvider {

    public static final String Authority = "ap";
    public static final String DatabaseName = Authority + ".db";
    /**
     * Raising this makes onUpgrade drop and recreate all three tables, discarding the stored rows.
     */
    public static final int DatabaseVersion = 1;

    public static final String BASE_TABLE_NAME = "base";
    /**
     * MIME types follow the vnd.android.cursor.dir and .item pattern, giving for example
     * vnd.android.cursor.dir/vnd.ap.base.
     */
    public static final String BASE_Content_Type = "vnd.android.cursor.dir/vnd." + Authority + "." + BASE_TABLE_NAME;
    public static final String BASE_Content_Item_Type = "vnd.android.cursor.item/vnd." + Authority + "." + BASE_TABLE_NAME;
    public static final String BASE_SN = "sn";
    public static final String BASE_CPU = "cpu_version";
    public static final String BASE_PHONE_BRAND = "phone_brand";
    public static final String BASE_SYSTEM_VER = "system_version";

    public static final String ACTIVITY_TABLE_NAME = "activity";
    /**
     * The path segment equals the table name, which is the form the matcher's table codes expect.
     */
    public static final Uri ACTIVITY_CONTENT_URL = Uri.parse("content://" + Authority + "/" + ACTIVITY_TABLE_NAME);
    public static final String ACTIVITY_Content_Type = "vnd.android.cursor.dir/vnd." + Authority + "." + ACTIVITY_TABLE_NAME;
    public static final String ACTIVITY_Content_Item_Type = "vnd.android.cursor.item/vnd." + Authority + "." + ACTIVITY_TABLE_NAME;
    /**
     * Caller-chosen activity key, separate from the autoincrement _id primary key; it is not
     * unique, so several rows can share one value.
     */
    public static final String ACTIVITY_ID = "id";
    public static final String ACTIVITY_END = "end";
    public static final String ACTIVITY_START = "start";

    public static final String EVENTS_TABLE_NAME = "events";
    public static final Uri EVENTS_CONTENT_URL = Uri.parse("content://" + Authority + "/" + EVENTS_TABLE_NAME);
    public static final String EVENTS_Content_Type = "vnd.android.cursor.dir/vnd." + Authority + "." + EVENTS_TABLE_NAME;
    public static final String EVENTS_Content_Item_Type = "vnd.android.cursor.item/vnd." + Authority + "." + EVENTS_TABLE_NAME;
    public static final String EVENTS_NAME = "name";
    public static final String EVENTS_PARAM = "param";
    public static final String EVENTS_VALUE = "value";
    public static final String EVENTS_CREATE_AT = "created_at";
    public static final String EVENTS_VERSION = "version";
    public static final String EVENTS_ID = "id";


    public static final String EXCEPTION_TABLE_NAME = "exception";
    public static final Uri EXCEPTION_CONTENT_URL = Uri.parse("content://" + Authority + "/" + EXCEPTION_TABLE_NAME);
    public static final String EXCEPTION_Content_Type = "vnd.android.cursor.dir/vnd." + Authority + "." + EXCEPTION_TABLE_NAME;
    public static final String EXCEPTION_Content_Item_Type = "vnd.android.cursor.item/vnd." + Authority + "." + EXCEPTION_TABLE_NAME;
    public static final String EXCEPTION_ID = "id";
    public static final String EXCEPTION_CREATE = "created_at";
    public static final String EXCEPTION_MD5 = "md5";
    public static final String EXCEPTION_VALUE = "value";

    /**
     * Because these are static, every call overwrites them and all provider instances in the
     * process share them; each method assigns one before using it.
     */
    private static SQLiteDatabase db_w = null;
    private static SQLiteDatabase db_r = null;

    /**
     * Codes 1/2, 3/4 and 5/6 are the table and item paths of activity, events and exception; "#"
     * matches only a numeric last segment, so activity/12 gives code 2.
     */
    private static final UriMatcher AppMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        AppMatcher.addURI(Authority, ACTIVITY_TABLE_NAME, 1);
        AppMatcher.addURI(Authority, ACTIVITY_TABLE_NAME + "/#", 2);

        AppMatcher.addURI(Authority, EVENTS_TABLE_NAME, 3);
        AppMatcher.addURI(Authority, EVENTS_TABLE_NAME + "/#", 4);

        AppMatcher.addURI(Authority, EXCEPTION_TABLE_NAME, 5);
        AppMatcher.addURI(Authority, EXCEPTION_TABLE_NAME + "/#", 6);

    }

    /**
     * Null until onCreate runs, and every query and write dereferences it.
     */
    private AuditorDatabase mDatabase = null;

    class AuditorDatabase extends SQLiteOpenHelper {

        public AuditorDatabase(Context context) {
            // A null factory uses the default cursor factory.
            super(context, DatabaseName, null, DatabaseVersion);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL(CREATE_ACTIVITY_TABLE);
            db.execSQL(CREATE_EVENT_TABLE);
            db.execSQL(CREATE_EXCEPTION_TABLE);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

            // Any higher version drops and recreates each table, so stored rows are lost rather
            // than migrated.
            if (newVersion > oldVersion) {
                db.execSQL("drop table if exists " + ACTIVITY_TABLE_NAME);
                db.execSQL(CREATE_ACTIVITY_TABLE);

                db.execSQL("drop table if exists " + EVENTS_TABLE_NAME);
                db.execSQL(CREATE_EVENT_TABLE);

                db.execSQL("drop table if exists " + EXCEPTION_TABLE_NAME);
                db.execSQL(CREATE_EXCEPTION_TABLE);
            }

        }
    }

    public static final String CREATE_BASE_TABLE = "create table " + BASE_TABLE_NAME +
            "(" +
            "_id integer primary key autoincrement," +
            BASE_SN + " varchar(40)," +
            BASE_CPU + " varchar(40)," +
            BASE_PHONE_BRAND + " varchar(40)" +
            ")";

    /**
     * Every data column is varchar(40), so start and end times are stored as strings, such as the
     * millisecond counts passed by callers.
     */
    public static final String CREATE_ACTIVITY_TABLE = "create table " + ACTIVITY_TABLE_NAME +
            "(" +
            "_id integer primary key autoincrement," +
            ACTIVITY_START + " varchar(40)," +
            ACTIVITY_END + " varchar(40)," +
            ACTIVITY_ID + " varchar(40)" +
            ")";

    public static final String CREATE_EVENT_TABLE = "create table " + EVENTS_TABLE_NAME +
            "(" +
            "_id integer primary key autoincrement," +
            EVENTS_ID + " varchar(40)," +
            EVENTS_NAME + " varchar(40)," +
            EVENTS_PARAM + " varchar(40)," +
            EVENTS_VALUE + " varchar(40)," +
            EVENTS_VERSION + " varchar(40)," +
            EVENTS_CREATE_AT + " varchar(40)" +
            ")";


    /**
     * Only the value column uses the text type; the other columns are varchar(40).
     */
    public static final String CREATE_EXCEPTION_TABLE = "create table " + EXCEPTION_TABLE_NAME +
            "(" +
            "_id integer primary key autoincrement," +
            EXCEPTION_ID + " varchar(40)," +
            EXCEPTION_MD5 + " varchar(40)," +
            EXCEPTION_VALUE + " text," +
            EXCEPTION_CREATE + " varchar(40)" +
            ")";


    @Override
    public boolean onCreate() {
        mDatabase = new AuditorDatabase(getContext());
        mDatabase.getWritableDatabase();
        return true;
    }


    @Override
    public String getType(Uri uri) {
        String type = null;
        // Item paths are answered here even though query, insert, update and delete do not serve
        // them; an unmatched URI throws.
        switch (AppMatcher.match(uri)) {
            case 1:
                type = ACTIVITY_Content_Type;
                break;
            case 2:
                type = ACTIVITY_Content_Item_Type;
                break;
            case 3:
                type = EVENTS_Content_Type;
                break;
            case 4:
                type = EVENTS_Content_Item_Type;
                break;
            case 5:
                type = EXCEPTION_Content_Type;
                break;
            case 6:
                type = EXCEPTION_Content_Item_Type;
                break;
            default:
                throw new IllegalArgumentException("Unkonw URI:" + uri);
        }
        return type;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {

        Cursor c = null;
        // Only whole-table codes are served; an item URI such as activity/5, or any unknown path,
        // throws IllegalArgumentException.
        switch (AppMatcher.match(uri)) {
            case 1:
                c = queryActivity(projection, selection, selectionArgs, sortOrder);
                break;
            case 3:
                c = queryEvent(projection, selection, selectionArgs, sortOrder);
                break;
            case 5:
                c = queryException(projection, selection, selectionArgs, sortOrder);
                break;
            default:
                throw new IllegalArgumentException("Unkonw URI:" + uri);
        }

        return c;

    }

    private Cursor queryActivity(String[] projection, String selection, String[] selectionArgs, String sortOrder) {

        // The returned cursor belongs to the caller; the readers in AuditorModel pass it to
        // Utility.closeCursor.
        db_r = mDatabase.getReadableDatabase();
        return db_r.query(ACTIVITY_TABLE_NAME, projection, selection, selectionArgs, null, null, sortOrder);
    }

    private Cursor queryEvent(String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        db_r = mDatabase.getReadableDatabase();

        return db_r.query(EVENTS_TABLE_NAME, projection, selection, selectionArgs, null, null, sortOrder);
    }

    private Cursor queryException(String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        db_r = mDatabase.getReadableDatabase();

        return db_r.query(EXCEPTION_TABLE_NAME, projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        Uri returnuri = null;
        switch (AppMatcher.match(uri)) {
            case 1:
                returnuri = insertActivityContent(values);
                break;
            case 3:
                returnuri = insertEventContent(values);
                break;
            case 5:
                returnuri = insertExceptionContent(values);
                break;
            default:
                throw new IllegalArgumentException("Unkonw URI:" + uri);
        }

        return returnuri;
    }

    public Uri insertActivityContent(ContentValues values) {
        Uri myuri = null;
        // Null values skip the insert and return null without sending a change notification.
        if (values != null) {
            try {
                db_w = mDatabase.getWritableDatabase();
                long rowId = db_w.insert(ACTIVITY_TABLE_NAME, null, values);
                if (rowId > 0) {
                    // The appended id is the table's _id primary key, not the id column.
                    myuri = ContentUris.withAppendedId(ACTIVITY_CONTENT_URL, rowId);
                    getContext().getContentResolver().notifyChange(myuri, null);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return myuri;


    }

    /**
     * Same steps as insertActivityContent, applied to the events table.
     */
    public Uri insertEventContent(ContentValues values) {

        Uri myuri = null;
        if (values != null) {
            try {
                db_w = mDatabase.getWritableDatabase();
                long rowId = db_w.insert(EVENTS_TABLE_NAME, null, values);
                if (rowId > 0) {
                    myuri = ContentUris.withAppendedId(EVENTS_CONTENT_URL, rowId);
                    getContext().getContentResolver().notifyChange(myuri, null);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }


        }
        return myuri;
    }

    public Uri insertExceptionContent(ContentValues values) {
        Uri myuri = null;
        if (values != null) {
            try {
                db_w = mDatabase.getWritableDatabase();
                long rowId = db_w.insert(EXCEPTION_TABLE_NAME, null, values);

                if (rowId > 0) {
                    myuri = ContentUris.withAppendedId(EXCEPTION_CONTENT_URL, rowId);
                    getContext().getContentResolver().notifyChange(myuri, null);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        return myuri;
    }



    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int result = 0;
        switch (AppMatcher.match(uri)) {
            case 1:
                result = deleteActivity(selection, selectionArgs);
                break;
            case 3:
                result = deleteEvent(selection, selectionArgs);
                break;
            case 5:
                result = deleteException(selection, selectionArgs);
                break;
            default:
                break;
        }

        return result;
    }

    /**
     * A null selection removes every row in the table, and the return value is the number of rows
     * removed.
     */
    private int deleteActivity(String selection, String[] selectionArgs) {
        db_w = mDatabase.getWritableDatabase();
        return db_w.delete(ACTIVITY_TABLE_NAME, selection, selectionArgs);
    }

    private int deleteEvent(String selection, String[] selectionArgs) {
        db_w = mDatabase.getWritableDatabase();
        return db_w.delete(EVENTS_TABLE_NAME, selection, selectionArgs);
    }

    private int deleteException(String selection, String[] selectionArgs) {
        db_w = mDatabase.getWritableDatabase();
        return db_w.delete(EXCEPTION_TABLE_NAME, selection, selectionArgs);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {

        int result = 0;
        switch (AppMatcher.match(uri)) {
            case 1:
                result = updateActivity(values, selection, selectionArgs);
                break;
            case 3:
                result = updateEvent(values, selection, selectionArgs);
                break;
            case 5:
                result = updateException(values, selection, selectionArgs);
                break;
            default:
                break;
        }

        return result;

    }

    /**
     * selection and selectionArgs go straight to SQLite, so "id=?" with ["abc"] updates every
     * activity row whose id is abc.
     */
    private int updateActivity(ContentValues values, String selection, String[] selectionArgs) {
        db_w = mDatabase.getWritableDatabase();
        return db_w.update(ACTIVITY_TABLE_NAME, values, selection, selectionArgs);
    }

    /**
     * Events and exception updates follow the same pattern on their own tables, returning the
     * number of rows changed.
     */
    private int updateEvent(ContentValues values, String selection, String[] selectionArgs) {
        db_w = mDatabase.getWritableDatabase();
        return db_w.update(EVENTS_TABLE_NAME, values, selection, selectionArgs);
    }

    private int updateException(ContentValues values, String selection, String[] selectionArgs) {
        db_w = mDatabase.getWritableDatabase();
        return db_w.update(EXCEPTION_TABLE_NAME, values, selection, selectionArgs);
    }
}
