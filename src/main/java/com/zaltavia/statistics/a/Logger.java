package com.zaltavia.statistics.a;

import android.util.Log;

/**
 * Log output of the statistics SDK; every tag gets the SDK's prefix.
 */
public class Logger {

    private static final String TAG_PREFIX = "ZaltaVia.";

    public static void info(String tag, String msg) {
        Log.i(TAG_PREFIX + tag, msg);
    }

    public static void debug(String tag, String msg) {
        Log.d(TAG_PREFIX + tag, msg);
    }

    /**
     * @return the method name as a message prefix, e.g. "init: "
     */
    public static String prefix(String method) {
        return method + ": ";
    }
}
