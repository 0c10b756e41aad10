/*
 * A single SQLiteOpenHelper for the whole process that creates five tables (launch, session, page,
 * event, error), each keyed by an autoincrement _id, and passes inserts to the writable database.
 * The instance is built lazily from the context Config holds, so Config must have its context
 * before the first getInstance call.
 */
package com.zaltavia.statistics.e;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.zaltavia.statistics.b.Config;

/**
 * The local store of the statistics SDK: launches, sessions, page visits, events and errors kept
 * until the server accepts them. Opened on the context Config.init was given.
 */
public class DatabaseManager extends SQLiteOpenHelper {

    private static final String DB_NAME = "zaltavia_statistics.db";
    private static final int DB_VERSION = 1;

    /**
     * Set once, by the first getInstance call, and kept for the life of the process.
     */
    private static DatabaseManager instance;

    private DatabaseManager(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    /**
     * Synchronized on the class, so two threads making the first call at once still build only one
     * helper; once it exists, later calls no longer read Config.
     */
    public static synchronized DatabaseManager getInstance() {
        if (instance == null) {
            instance = new DatabaseManager(Config.getInstance().getContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // SQLiteOpenHelper calls this only when the database file does not exist yet. In page and
        // session, duration and the end or quit time start at 0 until a later write sets them.
        db.execSQL("CREATE TABLE launch (_id INTEGER PRIMARY KEY AUTOINCREMENT, time INTEGER)");
        db.execSQL("CREATE TABLE session (_id INTEGER PRIMARY KEY AUTOINCREMENT, session_id TEXT,"
                + " status INTEGER, interval INTEGER, start_time INTEGER, last_quit_time INTEGER DEFAULT 0,"
                + " duration INTEGER DEFAULT 0, session_flag INTEGER, device_info TEXT)");
        db.execSQL("CREATE TABLE page (_id INTEGER PRIMARY KEY AUTOINCREMENT, page TEXT,"
                + " start_time INTEGER, end_time INTEGER DEFAULT 0, duration INTEGER DEFAULT 0)");
        db.execSQL("CREATE TABLE event (_id INTEGER PRIMARY KEY AUTOINCREMENT, event_id TEXT,"
                + " label TEXT, params TEXT, time INTEGER)");
        db.execSQL("CREATE TABLE error (_id INTEGER PRIMARY KEY AUTOINCREMENT, stack_trace TEXT, time INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * getWritableDatabase opens the file, creating it and running onCreate on first use.
     * SQLiteDatabase.insert returns the new row id, or -1 if the insert fails.
     */
    public long insert(String table, String nullColumnHack, ContentValues values) {
        return getWritableDatabase().insert(table, nullColumnHack, values);
    }
}
