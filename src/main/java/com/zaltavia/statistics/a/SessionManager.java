/*
 * Keeps a session record in the local session table and derives values from it. A new session gets
 * a random id, a flag and the seconds since the previous session's start. Later updates write the
 * quit time and a duration in whole seconds. Lookups go through DbUtils.query, and a
 * SessionNotFoundException from it marks the no-record case, which each method handles by logging,
 * returning a default or passing it on. createSession reads the stored record, so it must run
 * before the new session is stored with saveSession.
 */
package com.zaltavia.statistics.a;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.zaltavia.statistics.b.Config;
import com.zaltavia.statistics.b.a.SessionData;
import com.zaltavia.statistics.d.SessionNotFoundException;
import com.zaltavia.statistics.e.DatabaseManager;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

public class SessionManager {

    private static final String TAG = SessionManager.class.getSimpleName();

    public static SessionData createSession(Context context, long now, int sessionFlag) {
        // Computed from the stored record before this new session exists; it is 0 when there is no
        // prior session.
        long sessionInterval = getSessionInterval(now);

        String sessionId = generateSessionId();

        SessionData session = new SessionData();
        session.setSessionId(sessionId);
        session.setStatus(0);
        session.setInterval(sessionInterval);
        session.setStartTime(now);
        session.setSessionFlag(sessionFlag);

        // Device details are attached before returning; nothing is written to the database here.
        Utils.attachDeviceInfo(session, context);

        return session;
    }

    public static synchronized String generateSessionId() {
        SecureRandom sr = new SecureRandom();
        // 16 random bytes are hashed with MD5, giving 16 bytes that become a 32-character
        // lowercase hex id.
        byte[] randomBytes = new byte[16];
        sr.nextBytes(randomBytes);

        MessageDigest digest = getMd5Digest();
        byte[] md5 = digest.digest(randomBytes);

        // hex string of the MD5 of the random bytes
        StringBuffer hash = new StringBuffer();
        byte b1 = 0;
        byte b2 = 0;
        for (int i = 0; i < md5.length; i++) {
            // The masks keep each nibble unsigned despite Java's signed bytes. For 0xA3, b1 is 10
            // and b2 is 3, which give 'a' (10 - 10 + 97) and '3' (3 + 48), so the pair reads "a3".
            b1 = (byte) (((md5[i]) & 0xf0) >> 4);
            b2 = (byte) (md5[i] & 0xf);
            if (b1 < 10) {
                hash.append((char) (b1 + 48));
            } else {
                hash.append((char) (b1 - 10 + 97));
            }

            if (b2 < 10) {
                hash.append((char) (b2 + 48));
            } else {
                hash.append((char) (b2 - 10 + 97));
            }
        }
        return hash.toString();
    }

    public static void updateSessionQuitTime(long quitTime) {
        try {
            // The update targets the row whose _id comes from the query result. With no row, only
            // a debug line is logged.
            long sessionId = getSessionId();

            ContentValues values = new ContentValues();
            values.put("last_quit_time", quitTime);

            DbUtils.update("session", sessionId, values);
        } catch (SessionNotFoundException e) {
            Logger.debug(TAG, Logger.prefix("updateSessionQuitTime") + "no session record");
        }
    }

    public static void saveSession(SessionData sessionData) {
        DatabaseManager.getInstance().insert("session",
                null, sessionData.toContentValues());
    }

    public static boolean isNewSession(long lastStartTime, long startTime) {
        long sessionInterval = startTime - lastStartTime;

        boolean isNew = false;
        // The comparison is strictly greater. With a 30000 ms window, a gap of exactly 30000 ms
        // continues the old session and 30001 ms starts a new one.
        if (sessionInterval > Config.getInstance().getContinueSessionMillis()) {
            isNew = true;
            Logger.debug(TAG, Logger.prefix("isNewSession") + " new session, " + "sessionInterval " + sessionInterval);
        }

        return isNew;
    }

    public static int getSessionFlag() {
        // The flag is 0 when no session record exists or the stored session has an empty id.
        return isSessionEmpty() ? 0 : 1;
    }

    public static void updateSessionDuration() {
        Cursor cursor = null;
        try {
            cursor = DbUtils.query("session");

            long _id = DbUtils.getLong(cursor, "_id");

            long startTime = DbUtils.getLong(cursor, "start_time");
            long lastQuitTime = DbUtils.getLong(cursor, "last_quit_time");

            // Duration runs from the stored start time to the last recorded quit time.
            long duration = lastQuitTime - startTime;

            duration = Utils.millisToSeconds(duration);
            // Clamped to at least 1 second, so a quit time of zero or one earlier than the start
            // still stores 1.
            duration = duration <= 0 ? 1 : duration;

            ContentValues values = new ContentValues();
            values.put("duration", (int) (duration <= 1 ? 1 : duration));

            DbUtils.update("session", _id, values);
        } catch (Exception e) {
            // Any failure, including a missing session row, is printed rather than thrown.
            e.printStackTrace();
        } finally {
            DbUtils.close(cursor);
        }
    }

    private static long getSessionInterval(long nowMillis) {
        long sessionInterval = 0;

        try {
            SessionData data = getLastSession();

            long lastStartTime = data.getStartTime();

            // A stored start time of 0 counts as no previous start and leaves the interval at 0.
            if (lastStartTime != 0) {
                // Example: now 1,090,000 ms and a last start of 1,000,000 ms pass 90,000 ms to
                // millisToSeconds.
                sessionInterval = Utils.millisToSeconds(nowMillis - lastStartTime);
            }
        } catch (SessionNotFoundException e) {
            Logger.debug(TAG, Logger.prefix("getInterval") + "no session record");
        }

        return sessionInterval;
    }

    private static MessageDigest getMd5Digest() {
        MessageDigest digest = null;
        try {
            digest = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return digest;
    }

    /**
     * 没有会话记录时返回true
     */
    public static boolean isSessionMissing() {
        boolean missing = true;
        try {
            // The cursor is opened only to test for a record and is closed at once. A
            // SessionNotFoundException leaves missing as true.
            DbUtils.close(DbUtils.query("session"));
            missing = false;
        } catch (SessionNotFoundException e) {
        }

        return missing;
    }

    public static SessionData getLastSession() throws SessionNotFoundException {
        SessionData data = new SessionData();

        Cursor cursor = null;
        try {
            cursor = DbUtils.query("session");

            // If the query throws, the exception goes to the caller and the blank SessionData
            // created above is never returned.
            data = SessionData.fromCursor(cursor);
        } finally {
            DbUtils.close(cursor);
        }

        return data;
    }

    private static boolean isSessionEmpty() {
        try {
            // A record whose session id is empty counts as empty, the same as having no record.
            if (Utils.isEmpty(getLastSession().getSessionId())) {
                return true;
            }
        } catch (SessionNotFoundException e) {
            return true;
        }

        return false;
    }

    private static long getSessionId() throws SessionNotFoundException {
        Cursor cursor = null;
        try {
            cursor = DbUtils.query("session");

            return DbUtils.getLong(cursor, "_id");

        } finally {
            DbUtils.close(cursor);
        }
    }
}
