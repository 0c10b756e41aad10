/*
 * Inserts a "page" row with the page name and start time when run. PageEndTask and LaunchTask's
 * upload treat a row as open while end_time is 0, so the table must give end_time 0 here.
 */
package com.zaltavia.statistics.c;

import android.content.ContentValues;
import android.content.Context;

import com.zaltavia.statistics.e.DatabaseManager;

/**
 * Opens a page visit: a "page" row with its start time; PageEndTask closes it.
 */
public class PageStartTask implements Runnable {

    protected final Context context;
    protected final String pageName;
    protected final long time;

    public PageStartTask(Context context, String pageName, long time) {
        this.context = context;
        this.pageName = pageName;
        this.time = time;
    }

    @Override
    public void run() {
        ContentValues values = new ContentValues();
        values.put("page", pageName);
        values.put("start_time", time);
        DatabaseManager.getInstance().insert("page", null, values);
    }
}
