/*
 * Inserts the given event as one "event" row when run; the event's fields are read at run time,
 * not at construction.
 */
package com.zaltavia.statistics.c;

import android.content.Context;

import com.zaltavia.statistics.b.a.EventData;
import com.zaltavia.statistics.e.DatabaseManager;

/**
 * Stores an event.
 */
public class EventTask implements Runnable {

    private final EventData event;

    public EventTask(Context context, EventData event) {
        this.event = event;
    }

    @Override
    public void run() {
        DatabaseManager.getInstance().insert("event", null, event.toContentValues());
    }
}
