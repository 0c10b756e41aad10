package com.zaltavia.statistics.a;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Bundle;

/**
 * Reads the app id and channel from the application's manifest meta-data, and the app version from
 * the package. A meta-data value may be plain or a reference to a string resource.
 */
public class DeviceInfo {

    private static final String TAG = DeviceInfo.class.getSimpleName();

    public static final String META_APP_ID = "ZALTAVIA_APPID";
    public static final String META_CHANNEL = "ZALTAVIA_CHANNEL";

    public static String getAppId(Context context) {
        return getMetaData(context, META_APP_ID);
    }

    public static String getChannelId(Context context) {
        return getMetaData(context, META_CHANNEL);
    }

    public static String getAppVersion(Context context) {
        try {
            String versionName = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0).versionName;
            return versionName == null ? "" : versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Logger.debug(TAG, Logger.prefix("getAppVersion") + e);
            return "";
        }
    }

    private static String getMetaData(Context context, String key) {
        try {
            Bundle metaData = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            Object value = metaData == null ? null : metaData.get(key);
            if (value == null) {
                return "";
            }
            if (value instanceof Integer) {
                // A reference to a string resource is stored as its id; a plain number as itself.
                try {
                    return context.getString((Integer) value);
                } catch (Resources.NotFoundException e) {
                    return String.valueOf(value);
                }
            }
            return String.valueOf(value);
        } catch (PackageManager.NameNotFoundException e) {
            Logger.debug(TAG, Logger.prefix("getMetaData") + e);
            return "";
        }
    }
}
