package com.zaltavia.statistics.c;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zaltavia.statistics.ZaltaViaAgent;
import com.zaltavia.statistics.a.HttpHelper;
import com.zaltavia.statistics.a.Logger;
import com.zaltavia.statistics.b.Config;
import com.zaltavia.statistics.b.e.HttpCallback;
import com.zaltavia.statistics.e.DatabaseManager;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Records the app launch, then uploads the stored records as one JSON object (app id, channel,
 * app version and an array of rows per table) to Config's upload address. Only when the server
 * answers 200 are the sent rows deleted; otherwise they stay for the next launch. Page visits
 * still open are not sent, and the latest session stays stored (it may still continue), so it
 * is sent again with its later duration.
 */
public class LaunchTask implements Runnable {

    private static final String TAG = LaunchTask.class.getSimpleName();

    private static final String[] TABLES = {"launch", "session", "page", "event", "error"};

    @Override
    public void run() {
        ContentValues launch = new ContentValues();
        launch.put("time", System.currentTimeMillis());
        DatabaseManager.getInstance().insert("launch", null, launch);
        try {
            upload();
        } catch (JSONException e) {
            Logger.debug(TAG, Logger.prefix("run") + e);
        }
    }

    private void upload() throws JSONException {
        final SQLiteDatabase db = DatabaseManager.getInstance().getWritableDatabase();
        JSONObject body = new JSONObject();
        body.put("app_id", ZaltaViaAgent.getAppID());
        body.put("channel", ZaltaViaAgent.getChannelID());
        body.put("app_version", ZaltaViaAgent.getAppVersion());
        final long[] lastIds = new long[TABLES.length];
        for (int i = 0; i < TABLES.length; i++) {
            Cursor cursor = db.query(TABLES[i], null, "page".equals(TABLES[i]) ? "end_time > 0" : null,
                    null, null, null, "_id");
            JSONArray rows = toJson(cursor);
            lastIds[i] = rows.length() == 0 ? -1 : rows.getJSONObject(rows.length() - 1).getLong("_id");
            body.put(TABLES[i], rows);
        }

        HttpPost request = new HttpPost(Config.getInstance().getUploadUrl());
        request.setEntity(new StringEntity(body.toString(), ContentType.APPLICATION_JSON));
        HttpHelper.execute(request, new HttpCallback() {
            @Override
            public void onSuccess(HttpResponse response) throws Exception {
                HttpHelper.readAll(HttpHelper.getInputStream(response));
                for (int i = 0; i < TABLES.length; i++) {
                    if (lastIds[i] >= 0) {
                        db.delete(TABLES[i], deleteSelection(TABLES[i]), new String[]{String.valueOf(lastIds[i])});
                    }
                }
                Logger.info(TAG, "upload accepted");
            }

            @Override
            public void onFailure(Exception e) {
                Logger.info(TAG, "upload failed, records kept: " + e);
            }
        });
    }

    /**
     * Rows sent have _id up to the last one sent; the latest session row is kept.
     */
    private static String deleteSelection(String table) {
        if ("session".equals(table)) {
            return "_id < ?";
        }
        return "page".equals(table) ? "end_time > 0 AND _id <= ?" : "_id <= ?";
    }

    private static JSONArray toJson(Cursor cursor) throws JSONException {
        JSONArray rows = new JSONArray();
        try {
            while (cursor.moveToNext()) {
                JSONObject row = new JSONObject();
                for (int c = 0; c < cursor.getColumnCount(); c++) {
                    switch (cursor.getType(c)) {
                        case Cursor.FIELD_TYPE_INTEGER:
                            row.put(cursor.getColumnName(c), cursor.getLong(c));
                            break;
                        case Cursor.FIELD_TYPE_NULL:
                            row.put(cursor.getColumnName(c), JSONObject.NULL);
                            break;
                        default:
                            row.put(cursor.getColumnName(c), cursor.getString(c));
                    }
                }
                rows.put(row);
            }
        } finally {
            cursor.close();
        }
        return rows;
    }
}
