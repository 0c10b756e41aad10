/*
 * Holds one event's id, label, params and time as set by the caller, and maps them to
 * ContentValues for an "event" row.
 */
package com.zaltavia.statistics.b.a;

import android.content.ContentValues;

import org.json.JSONObject;

import java.util.Map;

/**
 * A row of the "event" table; the params map is stored as a JSON object string.
 */
public class EventData {

    private String eventId;
    private String label;
    private Map<String, Object> params;
    private long timestamp;

    public void setEventId(String eventId) {
        this.eventId = eventId;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setParams(Map<String, Object> params) {
        this.params = params;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        values.put("event_id", eventId);
        values.put("label", label);
        // A null map leaves the column null. Otherwise JSONObject turns each entry into a member,
        // e.g. a map {count=3} becomes {"count":3}.
        values.put("params", params == null ? null : new JSONObject(params).toString());
        values.put("time", timestamp);
        return values;
    }
}
