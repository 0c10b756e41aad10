/*
 * Helpers for the statistics SDK: string and null checks, the User-Agent for uploads, quiet
 * closing, the device-info JSON stored on a session, and millisecond-to-second conversion.
 * Coordinates in that JSON come from the first enabled provider with a known last fix, and only
 * when Config allows location.
 */
package com.zaltavia.statistics.a;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;

import com.zaltavia.statistics.b.Config;
import com.zaltavia.statistics.b.a.SessionData;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Closeable;
import java.io.IOException;
import java.util.Locale;

public class Utils {

    private static final String TAG = Utils.class.getSimpleName();

    /**
     * Until initNetwork runs, this is the bare system agent, or "" if that property is unset.
     */
    private static String userAgent = System.getProperty("http.agent", "");

    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    public static boolean isNull(Object o) {
        return o == null;
    }

    /**
     * Sets up the uploads' network identity: the User-Agent is the system's HTTP agent followed by
     * the app's package and version.
     */
    public static void initNetwork(Context context) {
        userAgent = System.getProperty("http.agent", "") + " " + context.getPackageName()
                + "/" + DeviceInfo.getAppVersion(context);
    }

    public static String getUserAgent() {
        return userAgent;
    }

    /**
     * Keeps only the characters a header value may carry (printable ASCII); others become '?'.
     */
    public static String filterUserAgent(String agent) {
        if (agent == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder(agent.length());
        for (int i = 0; i < agent.length(); i++) {
            char c = agent.charAt(i);
            // For example, a tab (0x09) or 'é' (0xE9) becomes '?', while letters, digits, spaces
            // and '~' (0x7E) are kept.
            sb.append(c >= 0x20 && c < 0x7f ? c : '?');
        }
        // trim runs after the replacement, so it removes only plain spaces at the ends; a '?' at
        // either end stays.
        return sb.toString().trim();
    }

    public static void closeQuietly(Closeable... closeables) {
        for (Closeable closeable : closeables) {
            if (closeable == null) {
                continue;
            }
            try {
                closeable.close();
            } catch (IOException e) {
                Logger.debug(TAG, Logger.prefix("closeQuietly") + e);
            }
        }
    }

    /**
     * Stores the device description as JSON on the session; the last known location is added
     * only when location is enabled in Config.
     */
    public static void attachDeviceInfo(SessionData session, Context context) {
        JSONObject info = new JSONObject();
        try {
            info.put("os_version", Build.VERSION.RELEASE);
            info.put("sdk_int", Build.VERSION.SDK_INT);
            info.put("manufacturer", Build.MANUFACTURER);
            info.put("model", Build.MODEL);
            info.put("locale", Locale.getDefault().toString());
            info.put("app_version", DeviceInfo.getAppVersion(context));
            // When location is disabled, no lookup happens and no coordinates are added.
            Location location = Config.getInstance().isLocationEnabled() ? getLastLocation(context) : null;
            if (location != null) {
                info.put("latitude", location.getLatitude());
                info.put("longitude", location.getLongitude());
            }
        } catch (JSONException e) {
            Logger.debug(TAG, Logger.prefix("attachDeviceInfo") + e);
        }
        session.setDeviceInfo(info.toString());
    }

    private static Location getLastLocation(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        try {
            // Only enabled providers are asked, and the first one with a non-null last fix wins,
            // so the order that getProviders returns decides.
            for (String provider : manager.getProviders(true)) {
                Location location = manager.getLastKnownLocation(provider);
                if (location != null) {
                    return location;
                }
            }
        } catch (SecurityException e) {
            Logger.debug(TAG, Logger.prefix("getLastLocation") + "no location permission");
        }
        return null;
    }

    public static long millisToSeconds(long millis) {
        // Integer division truncates toward zero: 1999 ms gives 1 s, and -1500 gives -1.
        return millis / 1000;
    }
}
