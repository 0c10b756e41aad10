// Stand-in for the Umeng analytics SDK's com.umeng.analytics.MobclickAgent: no network, calls are only logged.
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

public class MobclickAgent {
    private static final String TAG = "MobclickAgent";
    private static boolean sDebug;

    public static void setAutoLocation(boolean autoLocation) {
        log("setAutoLocation " + autoLocation);
    }

    public static void setDebugMode(boolean debug) {
        sDebug = debug;
    }

    public static void onResume(Context context) {
        log("onResume " + context);
    }

    public static void onPause(Context context) {
        log("onPause " + context);
    }

    public static void onEvent(Context context, String eventId) {
        log("onEvent " + eventId);
    }

    public static void onEvent(Context context, String eventId, String label) {
        log("onEvent " + eventId + " " + label);
    }

    public static void reportError(Context context, Throwable throwable) {
        Log.w(TAG, "reportError", throwable);
    }

    /**
     * Only setDebugMode(true) lets these calls print; the real SDK records events and sessions
     * whatever this flag.
     */
    private static void log(String msg) {
        if (sDebug) {
            Log.d(TAG, msg);
        }
    }
}
