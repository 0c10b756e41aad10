/*
 * Row helpers over DatabaseManager's database: fetching a table's newest row, reading a long
 * column, updating one row by _id, and closing a cursor that may be null.
 */
package com.zaltavia.statistics.a;

import android.content.ContentValues;
import android.database.Cursor;

import com.zaltavia.statistics.d.SessionNotFoundException;
import com.zaltavia.statistics.e.DatabaseManager;

/**
 * Row helpers over the statistics database.
 */
public class DbUtils {

    /**
     * @return a cursor on the table's last row (highest _id)
     * @throws SessionNotFoundException when the table is empty
     */
    public static Cursor query(String table) throws SessionNotFoundException {
        // Ordering by _id descending with a limit of "1" returns only the newest row. On success
        // the cursor is left on that row, and the caller must close it.
        Cursor cursor = DatabaseManager.getInstance().getReadableDatabase()
                .query(table, null, null, null, null, null, "_id DESC", "1");
        if (!cursor.moveToFirst()) {
            cursor.close();
            throw new SessionNotFoundException("no record in " + table);
        }
        return cursor;
    }

    public static long getLong(Cursor cursor, String column) {
        // Throws IllegalArgumentException when the cursor has no such column.
        return cursor.getLong(cursor.getColumnIndexOrThrow(column));
    }

    public static void update(String table, long _id, ContentValues values) {
        // When no row has this _id, nothing changes and no error is raised.
        DatabaseManager.getInstance().getWritableDatabase()
                .update(table, values, "_id = ?", new String[]{String.valueOf(_id)});
    }

    public static void close(Cursor cursor) {
        if (cursor != null) {
            cursor.close();
        }
    }
}
