// Stand-in for the Gionee download library's com.gionee.download.utils.LogUtils: logging to android.util.Log.
package com.gionee.download.utils;

import android.util.Log;

public class LogUtils {

    public static void logi(String tag, String msg) {
        Log.i(tag, msg);
    }
}
