/*
 * Finds the newest "page" row for this page name that is still open (end_time 0) and sets its end
 * time and its duration. When there is no such row, it logs and changes nothing.
 */
package com.zaltavia.statistics.c;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.zaltavia.statistics.a.DbUtils;
import com.zaltavia.statistics.a.Logger;
import com.zaltavia.statistics.a.Utils;
import com.zaltavia.statistics.e.DatabaseManager;

/**
 * Closes the latest open visit of the page: its end time and duration in seconds.
 */
public class PageEndTask implements Runnable {

    private static final String TAG = PageEndTask.class.getSimpleName();

    protected final String pageName;
    protected final long time;

    public PageEndTask(Context context, String pageName, long time) {
        this.pageName = pageName;
        this.time = time;
    }

    @Override
    public void run() {
        // Newest open row first with a limit of 1, so with two open visits of the same page only
        // the later one is closed.
        Cursor cursor = DatabaseManager.getInstance().getReadableDatabase().query("page",
                new String[]{"_id", "start_time"}, "page = ? AND end_time = 0", new String[]{pageName},
                null, null, "_id DESC", "1");
        try {
            if (!cursor.moveToFirst()) {
                Logger.debug(TAG, Logger.prefix("run") + "no open page " + pageName);
                return;
            }
            ContentValues values = new ContentValues();
            values.put("end_time", time);
            // Duration is in whole seconds: a start of 10000 and a time of 25400 give 15400 ms, so
            // 15.
            values.put("duration", Utils.millisToSeconds(time - DbUtils.getLong(cursor, "start_time")));
            DbUtils.update("page", DbUtils.getLong(cursor, "_id"), values);
        } finally {
            // This also runs after the early return.
            DbUtils.close(cursor);
        }
    }
}
