/*
 * One session record. Setters fill it before it is saved, and toContentValues maps it to columns.
 * fromCursor rebuilds from a stored row only the fields that the continue check reads.
 */
package com.zaltavia.statistics.b.a;

import android.content.ContentValues;
import android.database.Cursor;

/**
 * A row of the "session" table. last_quit_time and duration are written by SessionManager's
 * updates, not by toContentValues.
 */
public class SessionData {

    private String sessionId;
    private int status;
    private long interval;
    private long startTime;
    private long lastQuitTime;
    private int sessionFlag;
    private String deviceInfo;

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setInterval(long interval) {
        this.interval = interval;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getStartTime() {
        return startTime;
    }

    /**
     * Set only by fromCursor; a SessionData filled through setters returns 0 here.
     */
    public long getLastQuitTime() {
        return lastQuitTime;
    }

    public void setSessionFlag(int sessionFlag) {
        this.sessionFlag = sessionFlag;
    }

    public void setDeviceInfo(String deviceInfo) {
        this.deviceInfo = deviceInfo;
    }

    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        values.put("session_id", sessionId);
        // Numeric fields that were never set are stored as 0.
        values.put("status", status);
        values.put("interval", interval);
        values.put("start_time", startTime);
        values.put("session_flag", sessionFlag);
        values.put("device_info", deviceInfo);
        return values;
    }

    public static SessionData fromCursor(Cursor cursor) {
        // Only session_id, start_time and last_quit_time are read; status, interval, flag and
        // device info keep their defaults of 0 or null. The cursor must already be on a row, such
        // as the one DbUtils.query returns.
        SessionData data = new SessionData();
        data.sessionId = cursor.getString(cursor.getColumnIndexOrThrow("session_id"));
        data.startTime = cursor.getLong(cursor.getColumnIndexOrThrow("start_time"));
        data.lastQuitTime = cursor.getLong(cursor.getColumnIndexOrThrow("last_quit_time"));
        return data;
    }
}
