/*
 * Saves one error as an "error" row holding its full stack-trace text and the time passed in at
 * construction, not the time the task runs.
 */
package com.zaltavia.statistics.c;

import android.content.ContentValues;
import android.content.Context;

import com.zaltavia.statistics.e.DatabaseManager;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Stores an error's stack trace and time.
 */
public class ErrorTask implements Runnable {

    private final Throwable throwable;
    private final long time;

    public ErrorTask(Context context, Throwable throwable, long time) {
        this.throwable = throwable;
        this.time = time;
    }

    @Override
    public void run() {
        StringWriter trace = new StringWriter();
        // printStackTrace writes the whole trace, including any causes, into the buffer.
        throwable.printStackTrace(new PrintWriter(trace));
        ContentValues values = new ContentValues();
        values.put("stack_trace", trace.toString());
        values.put("time", time);
        DatabaseManager.getInstance().insert("error", null, values);
    }
}
