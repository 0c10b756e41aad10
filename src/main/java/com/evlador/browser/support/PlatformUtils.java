/*
 * Static helpers that read device facts (system properties, telephony and Wi-Fi identifiers,
 * package info) and check external storage and free space. Most getters catch exceptions and
 * return a fallback, such as a default version, VALUE_PHONE, an empty string or the Android
 * release, so callers seldom see a failure. Many methods reach the context through
 * BrowserApplication.getInstance(), so that instance must exist before they are called.
 * isEnoughFileMemory builds on the private getAvailableFileMemory and keeps
 * STORAGE_RESERVE_SPACE_SIZE free.
 */
package com.evlador.browser.support;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.os.SystemProperties;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.evlador.browser.BrowserApplication;

import java.io.File;

public class PlatformUtils {

    private static final String KEY_NOWALLPAPER = "ro.gn.nowallpaper";
    private static final String KEY_NAVIL_LOCK_SCRN = "ro.gn.navil.lock.scrn";
    private static final String KEY_MODEL = "ro.product.model";
    private static final String KEY_ROMVERSION = "ro.gn.gnromvernumber";
    private static final String KEY_OPERATOR = "ro.operator.optr";
    private static final String KEY_EXTMODEL = "ro.gn.extmodel";

    private static final String KEY_PERSIST_SYS_CTS_TEST = "persist.sys.cts.test";
    private static final String DEFAULT_BROWSER_VERSION = "4.0.0";

    private static final String VALUE_YES = "yes";

    private static final String MAIN_ACTIVITY = "com.evlador.browser.BrowserActivity";

    /**
     * reserved memories to make sure Browser can work
     */
    private static final int STORAGE_RESERVE_SPACE_SIZE = 20 * 1024 * 1024; // 20M
    /**
     * Fallback returned by getModel and getExtModel when the model property is unset.
     */
    private static final String VALUE_PHONE = "Phone";
    /**
     * Prefix removed from the ROM version property by getRomVersion.
     */
    private static final String PREFIX_ROMVERSION = "GiONEE ROM";
    private static final int INDEX_START = 0;
    private static final int INDEX_END = 3;

    /**
     * get IMEI (International Mobile Equipment Identity)模块
     */
    public static String getImei(Context context) {
        // Unlike getIMEI, this variant rejects a null context up front rather than using the
        // application instance.
        if (context == null) {
            throw new NullPointerException("context must mot be null !");
        }
        // Stays null if the service lookup or getDeviceId throws, since the catch below swallows
        // the exception silently.
        String imei = null;
        try {
            TelephonyManager manager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
            imei = manager.getDeviceId();
        } catch (Exception e) {

        }
        return imei;
    }

    /**
     * get the version of browser
     */
    public static String getBrowserVersion() {
        // Kept as the result when the package lookup fails for any reason.
        String version = DEFAULT_BROWSER_VERSION;
        try {
            version = BrowserApplication.getInstance().getPackageManager().getPackageInfo(BrowserApplication.getInstance().getPackageName(), 0).versionName;
        } catch (Exception e) {
        }
        return version;

    }

    /**
     * 机型型号
     */
    public static String getModel() {
        String model = "";
        try {
            model = SystemProperties.get(KEY_MODEL, VALUE_PHONE);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return model;
    }

    /**
     * 机型型号（含附加码）
     */
    public static String getExtModel() {
        String model = "";
        try {
            // On an unset property this returns VALUE_PHONE; getModel is used only when the lookup
            // throws.
            model = SystemProperties.get(KEY_EXTMODEL, VALUE_PHONE);
        } catch (Exception e) {
            e.printStackTrace();
            model = getModel();
        }
        return model;
    }

    /**
     * rom version without its vendor prefix, falling back to the Android release.
     */
    public static String getRomVersion() {
        String rv = null;
        try {
            // The one-argument get yields an empty string for an unset property, hence the empty
            // check below.
            rv = SystemProperties.get(KEY_ROMVERSION);
            if (!TextUtils.isEmpty(rv)) {
                if (rv.startsWith(PREFIX_ROMVERSION)) {
                    // Removes every occurrence of the prefix but keeps any separator after it, so
                    // the prefix followed by " 1.0" gives " 1.0".
                    rv = rv.replaceAll(PREFIX_ROMVERSION, "");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Falls back when the property is unset, held only the prefix, or the lookup threw.
        if (TextUtils.isEmpty(rv)) {
            rv = Build.VERSION.RELEASE;
        }
        return rv;
    }

    public static String getRELEASE() {
        return Build.VERSION.RELEASE;
    }

    public static String subVersion() {
        String version = getRELEASE();
        if (!TextUtils.isEmpty(version)) {
            if (version.length() >= 3) {

                // Keeps the first three characters, so "4.4.2" becomes "4.4"; shorter strings are
                // returned unchanged.
                version = version.substring(0, 3);
            }
        }
        return version;
    }

    /**
     * 运营商
     */
    public static String getOperators() {
        String oper = "";

        try {
            // Empty when the property is unset or when the lookup throws.
            oper = SystemProperties.get(KEY_OPERATOR);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return oper;
    }

    public static String getIMEI() {
        String imei = "";
        try {
            // Returns "" only if the lookup throws before assignment; a value returned by
            // getDeviceId, even null, is passed through.
            TelephonyManager phoneManager = (TelephonyManager)BrowserApplication.getInstance().getSystemService(Context.TELEPHONY_SERVICE);
            imei = phoneManager.getDeviceId();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return imei;
    }

    public static String getMacAddress() {
        WifiManager wifi = (WifiManager)BrowserApplication.getInstance().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifi.getConnectionInfo();
        return info.getMacAddress();
    }

    /**
     * return if the phone is in a normal desktop status.
     */
    public static boolean isNormalDeskTop() {
        String isNaviOpen = SystemProperties.get(KEY_NAVIL_LOCK_SCRN);
        String noSetLaunch = SystemProperties.get(KEY_NOWALLPAPER);
        // True only when neither property is exactly "yes"; unset properties count as not set.
        if (!VALUE_YES.equals(isNaviOpen) && !VALUE_YES.equals(noSetLaunch)) {
            return true;
        }
        return false;

    }

    /**
     * scan file for gallery
     */
    public static void fileToGalleryScan(String path) {
        // Null or empty paths are ignored, and only existing files are handed to the scanner.
        if (TextUtils.isEmpty(path)) {
            return;
        }
        File file = new File(path);
        if (file.exists()) {
            try {
                // Null MIME types and callback, so the type is inferred and no completion is
                // reported.
                MediaScannerConnection.scanFile(BrowserApplication.getInstance(), new String[] {
                    path
                }, null, null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * get root path of storage
     */
    public static String getStorageRootPath() {
        if (isStorageAvaliable()) {
            // Callers must handle null, returned whenever storage is not mounted.
            return Environment.getExternalStorageDirectory().getPath();
        }
        return null;
    }

    /**
     * check whether there is enough memory to download the file.
     */
    public static boolean isEnoughFileMemory(String mCacheDir, long contentLength) {
        long mAvailableBytes = getAvailableFileMemory(mCacheDir);
        // The reserve is kept free: with 100 MB available, up to 80 MB fits and 85 MB fails; zero
        // or negative space is always false.
        return mAvailableBytes > 0 && (mAvailableBytes - STORAGE_RESERVE_SPACE_SIZE) >= contentLength;
    }

    /**
     * This method takes a cache directory as a parameter and calculates the amount of free space on the file system.
     * 
     * @param path The cache directory.
     * @return Returns the number of free bytes on the file system.
     */
    private static long getAvailableFileMemory(String path) {
        StatFs stats = new StatFs(path);
        // Block size is cast to long before multiplying so large volumes do not overflow int
        // arithmetic.
        long availableBytes = (long)stats.getBlockSize() * stats.getAvailableBlocks();
        return availableBytes;
    }

    /**
     * to check whether the external storage is mounted.
     */
    public static boolean isStorageAvaliable() {
        // True only for MEDIA_MOUNTED; a read-only or removed card counts as unavailable.
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    public static DisplayMetrics getDisplayMetrics() {
        DisplayMetrics dm = BrowserApplication.getInstance().getResources().getDisplayMetrics();
        return dm;
    }

    public static boolean isCts() {
        String result = SystemProperties.get(KEY_PERSIST_SYS_CTS_TEST);
        // True only when the property is exactly "yes"; an unset property gives false.
        if (!TextUtils.isEmpty(result) && VALUE_YES.equals(result)) {
            return true;
        }
        return false;
    }

    public static String getPackageName() {
        return BrowserApplication.getInstance().getPackageName();
    }

    /**
     * Returns the fixed class name rather than querying the package manager.
     */
    public static String getMainActivityName() {
        return MAIN_ACTIVITY;
    }

}
