/*
 * Static helpers for file listing and storage: they join and split path strings, turn a File into
 * a FileInfo record, hide dot-files and system cache folders, and format counts, byte sizes and
 * timestamps for display. The storage helpers get a StorageManager through getStorageManager, read
 * its volume list and compare volume states with "mounted". The internal and external mount-point
 * lookups first classify the device with getSDCardSupportType, then choose between the first two
 * volumes by writability, while an OTG volume is recognised by a substring of its path. The
 * mounted checks and translateDownloadPath build on those lookups, so each call scans the volume
 * list again.
 */
package com.evlador.browser.downloadtrace;

import android.content.Context;
import android.os.Environment;
import android.os.SystemProperties;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.evlador.browser.BrowserApplication;
import com.evlador.browser.R;

import java.io.File;
import java.io.FilenameFilter;
import java.text.DateFormat;
import java.util.Date;

public class Util {
    private static final String TAG = "FileManager_Util";
    private static final boolean DEBUG = true;

    /**
     * Hidden secure folders on two card mount points. isNormalFile rejects exactly these two
     * strings, so a match needs the whole absolute path, not a prefix.
     */
    private static String ANDROID_SECURE = "/mnt/sdcard/.android_secure";
    private static String GN_ANDROID_SECURE = "/mnt/sdcard2/.android_secure";

    /**
     * Both GetFileInfo overloads put this in place of 0 from File.lastModified, which the JDK
     * returns for a missing file or an I/O error, so listings never carry a zero timestamp.
     */
    private static final long DEFAULT_MODIFIED_DATE = 1325347217000L;

    /**
     * Checked with contains against every volume path to spot a USB OTG volume, so a path that
     * holds this text anywhere counts as OTG.
     */
    private static final String OTG_STORAGE_MOUNT_POINT = "usbotg";
    /**
     * getStorageManager returns this when it is non-null; otherwise it asks the application
     * context for the service.
     */
    private static StorageManager mStorageManager = null;
    // store path of sys-usage files
    private static String[] SysFileDirs = { "miren_browser/imagecaches", };

    /**
     * Storage layout as classified by getSDCardSupportType from the number of non-OTG volumes.
     */
    public static enum SDCardSupportType {
        BOTH, // internal and external sd both supported
        INTERNAL, // only internal sd supported
        EXTERNAL // only external sd supported
    };

    public static final String SORT_TYPE = "com.gionee.filemanager_preferences";
    public static final String SORT_VALUE = "sort_value";

    /**
     * True only when the primary external storage state is exactly MEDIA_MOUNTED; a read-only
     * mount reports a different state and counts as not ready.
     */
    public static boolean isSDCardReady() {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    /**
     * Adds a separator only when path lacks a trailing one: "/sdcard" and "/sdcard/" joined with
     * "a.txt" both give "/sdcard/a.txt".
     */
    public static String makePath(String path, String name) {
        return path.endsWith(File.separator) ? (path + name) : (path + File.separator + name);
    }

    public static String getSdDirectory() {
        return Environment.getExternalStorageDirectory().getPath();
    }

    /**
     * Takes the first component of the primary external storage path: splitting
     * "/storage/emulated/0" on "/" gives "", "storage", "emulated", "0", so index 1 yields
     * "/storage".
     */
    public static String getRootDirectory() {
        String sdPath = Environment.getExternalStorageDirectory().getPath();
        String[] pathes = sdPath.split("/");
        String root = "/" + pathes[1];
        return root;
    }

    /**
     * Callers pass absolute paths, so the literal comparison with the secure-folder constants can
     * match; every other path is normal.
     */
    public static boolean isNormalFile(String fullName) {
        return !(fullName.equals(ANDROID_SECURE)) && !(fullName.equals(GN_ANDROID_SECURE));
    }

    /**
     * Builds a FileInfo from a path string, or returns null when nothing exists there. The name is
     * the text after the last '/', so a path with no slash gets an empty name. Count is left
     * unset, and fileSize comes from length(), whose value for a directory depends on the
     * filesystem.
     */
    public static FileInfo GetFileInfo(String filePath) {
        FileInfo lFileInfo = null;
        File lFile = new File(filePath);
        if (!lFile.exists())
            return null;
        lFileInfo = new FileInfo();
        lFileInfo.canRead = lFile.canRead();
        lFileInfo.canWrite = lFile.canWrite();
        lFileInfo.fileName = getNameFromFilepath(filePath);
        lFileInfo.ModifiedDate = lFile.lastModified();
        lFileInfo.IsDir = lFile.isDirectory();
        lFileInfo.filePath = filePath;
        lFileInfo.fileSize = lFile.length();

        // A zero here means lastModified failed; the fixed constant keeps sorting and display away
        // from zero.
        if (0 == lFileInfo.ModifiedDate) {
            lFileInfo.ModifiedDate = DEFAULT_MODIFIED_DATE;
        }
        return lFileInfo;
    }

    /**
     * Builds a FileInfo for a listing entry without checking that it exists. For a directory,
     * Count is the number of children that pass filter and isNormalFile, and hidden children also
     * drop out unless showHidden is set; fileSize stays unset. For a file, fileSize is the byte
     * length and Count stays unset.
     */
    public static FileInfo GetFileInfo(File f, FilenameFilter filter, boolean showHidden) {
        FileInfo lFileInfo = null;
        lFileInfo = new FileInfo();

        String filePath = f.getPath();

        // The flags below come from a new File made from f's path; f itself supplies only that
        // path and the name.
        File lFile = new File(filePath);
        lFileInfo.canRead = lFile.canRead();
        lFileInfo.canWrite = lFile.canWrite();
        lFileInfo.fileName = f.getName();
        lFileInfo.ModifiedDate = lFile.lastModified();
        lFileInfo.IsDir = lFile.isDirectory();
        lFileInfo.filePath = filePath;
        if (lFileInfo.IsDir) {
            int lCount = 0;
            File[] files = lFile.listFiles(filter);
            // listFiles returns null when the directory cannot be listed, and then the whole entry
            // becomes null, so callers must null-check the result.
            if (null == files)
                return null;
            for (File child : files) {
                // Example: listing /mnt/sdcard with children .nomedia, a.jpg and .android_secure
                // gives Count 1 when showHidden is false and 2 when it is true, because the secure
                // folder is excluded either way.
                if (!showHidden) {
                    if (!child.isHidden() && Util.isNormalFile(child.getAbsolutePath())) {
                        lCount++;
                    }
                } else {
                    if (Util.isNormalFile(child.getAbsolutePath())) {
                        lCount++;
                    }
                }
            }
            lFileInfo.Count = lCount;
        } else {
            lFileInfo.fileSize = lFile.length();
        }
        if (0 == lFileInfo.ModifiedDate) {
            lFileInfo.ModifiedDate = DEFAULT_MODIFIED_DATE;
        }
        return lFileInfo;
    }

    /*
     * Get the extension of a file.
     */
    public static String getExtFromFilename(String filename) {
        // Text after the last dot: "a.tar.gz" gives "gz", and "name." gives "". With no dot the
        // result is also "". A dot inside a directory part of a full path is matched as well.
        int dotPosition = filename.lastIndexOf('.');
        if (dotPosition != -1) {
            return filename.substring(dotPosition + 1, filename.length());
        }
        return "";
    }

    /*
     * Get the name of a file.
     */
    public static String getNameFromFilename(String filename) {
        // Text before the last dot: "a.tar.gz" gives "a.tar". With no dot this returns "", while
        // getFileName returns the whole name in that case.
        int dotPosition = filename.lastIndexOf('.');
        if (dotPosition != -1) {
            return filename.substring(0, dotPosition);
        }
        return "";
    }

    /*
     * Get the path of a filepath.
     */
    public static String getPathFromFilepath(String filepath) {
        // Everything before the last '/': "/sdcard/dl/a.apk" gives "/sdcard/dl", "/a" gives "",
        // and a string without '/' also gives "".
        int pos = filepath.lastIndexOf('/');
        if (pos != -1) {
            return filepath.substring(0, pos);
        }
        return "";
    }

    /*
     * Get the name of a filepath.
     */
    public static String getNameFromFilepath(String filepath) {
        // Everything after the last '/': "/sdcard/a.apk" gives "a.apk", a trailing slash gives "",
        // and a bare name without '/' also gives "".
        int pos = filepath.lastIndexOf('/');
        if (pos != -1) {
            return filepath.substring(pos + 1);
        }
        return "";
    }

    public static boolean shouldShowFile(String path) {
        return shouldShowFile(new File(path));
    }

    /**
     * Dot-names are rejected first. After that, any path that starts with a sys-usage directory
     * joined onto the primary external storage path is rejected as well. The test compares
     * strings, so the path must have the same form as getSdDirectory's result.
     */
    public static boolean shouldShowFile(File file) {
        if (file.getName().startsWith(".")) {
            return false;
        }

        // skip sys-usage files
        String sd = Util.getSdDirectory();
        for (String f : SysFileDirs) {
            if (file.getPath().startsWith(Util.makePath(sd, f))) {
                return false;
            }
        }

        return true;
    }

    /**
     * Finds a TextView by id under view and sets the string. It returns false when no child has
     * that id, so callers can tell the layout lacked it. The cast throws ClassCastException if the
     * view with that id is not a TextView.
     */
    public static boolean setText(View view, int resId, String value) {
        TextView tv = (TextView) view.findViewById(resId);
        if (tv == null)
            return false;
        tv.setText(value);
        return true;
    }

    /**
     * The int goes to TextView.setText(int), which treats it as a string resource id, not as a
     * number to show; use convertNumber to display numbers.
     */
    public static boolean setText(View view, int resId, int value) {
        TextView tv = (TextView) view.findViewById(resId);
        if (tv == null)
            return false;
        tv.setText(value);
        return true;
    }

    /**
     * Groups digits with the default locale's separator; 1234567 gives "1,234,567" in English
     * locales.
     */
    public static String convertNumber(long number) {
        return String.format("%,d", number);
    }

    /**
     * Uses 1024-based units. Examples: 1536 gives "1.5 KB"; 157286400 is 150 MB, and since that is
     * above 100 it prints as "150 MB" without a decimal; 3221225472 gives "3.0 GB". Values under
     * 1024, negatives included, print as plain bytes. The default locale picks the decimal mark.
     */
    public static String convertStorage(long size) {
        String ret = "";
        long kb = 1024;
        long mb = kb * 1024;
        long gb = mb * 1024;

        if (size >= gb) {
            ret = String.format("%.1f GB", (float) size / gb);
        } else if (size >= mb) {
            float f = (float) size / mb;
            ret = String.format(f > 100 ? "%.0f MB" : "%.1f MB", f);
        } else if (size >= kb) {
            float f = (float) size / kb;
            ret = String.format(f > 100 ? "%.0f KB" : "%.1f KB", f);
        } else {
            ret = String.format("%d B", size);
        }
        return ret;
    }

    /**
     * Formats epoch milliseconds with the user's date and time format settings read through
     * context, joined by a single space.
     */
    public static String formatDateString(Context context, long time) {
        DateFormat dateFormat = android.text.format.DateFormat.getDateFormat(context);
        DateFormat timeFormat = android.text.format.DateFormat.getTimeFormat(context);
        Date date = new Date(time);
        return dateFormat.format(date) + " " + timeFormat.format(date);
    }

    /********************** Begin: For General Sdcard Support Abstract ***********************************/
    /*
     * get the absolute path, for storage api usage
     */
    public static final String getAbsolutePath(String sPath) {
        // Resolves a relative path against the process working directory, with no symlink
        // resolution and no existence check. A null input logs and returns null, and the
        // mount-point helpers pass that null on to their callers.
        String sRes = null;

        if (null == sPath) {
            Log.e(TAG, "getAbsolutePath: invalid param");
            return null;
        }

        File fFile = new File(sPath);
        sRes = fFile.getAbsolutePath();
        Log.d(TAG, "getAbsolutePath: path = " + sPath + ", sRes = " + sRes);

        return sRes;
    }

    /*
     * get storage manager instance
     */
    public static StorageManager getStorageManager() {
        // Each storage helper below treats a null from this method as "nothing available" and
        // returns its default: 0, null, false or INTERNAL. Null comes back when the application
        // singleton or its context is missing.
        if (null != mStorageManager) {
            return mStorageManager;
        }

        BrowserApplication insApp = BrowserApplication.getInstance();
        if (null == insApp) {
            Log.e(TAG, "insApp is null!");
            return null;
        }

        Context mCntx = insApp.getApplicationContext();
        if (null == mCntx) {
            Log.e(TAG, "get context fails!");
            return null;
        }

        StorageManager mStMg = (StorageManager) mCntx
                .getSystemService(Context.STORAGE_SERVICE);
        return mStMg;
    }

    /*
     * get the number of mounted storage points
     */
    public static int getMountedStorgeCount() {
        // Counts volumes whose state equals "mounted". Unmounted, removed or read-only volumes are
        // skipped. A result of 0 can mean no mounted volume or no StorageManager.
        int iRes = 0;

        StorageManager mStMg = getStorageManager();
        if (null == mStMg) {
            Log.e(TAG, "getMountedStorgeCount: can not get storagemanager!");
            return iRes;
        }

        StorageVolume[] storageVolume = mStMg.getVolumeList();
        if (null == storageVolume) {
            Log.e(TAG, "getMountedStorgeCount: storage vol list is invalid null");
            return iRes;
        }

        /* check if mounted */
        for (int i = 0; i < storageVolume.length; i++) {
            String sVol = storageVolume[i].getPath();
            String state = mStMg.getVolumeState(sVol);
            Log.d(TAG, "getMountedStorgeCount: sVol = " + sVol + ", state = " + state);
            if ((null != state) && ("mounted".equals(state))) {
                iRes++;
            }
        }

        return iRes;
    }

    /*
     * get the first mounted storage point
     */
    public static String getFirstMountedStoragePoint() {
        // Returns the absolute path of the first volume, in list order, that reports "mounted";
        // the result is null when no volume is mounted or the list is empty.
        String sRes = null;

        StorageManager mStMg = getStorageManager();
        if (null == mStMg) {
            Log.e(TAG, "getFirstMountedStoragePoint: can not get storagemanager!");
            return sRes;
        }

        StorageVolume[] storageVolume = mStMg.getVolumeList();
        if ((null == storageVolume) || (storageVolume.length < 1)) {
            Log.e(TAG, "getFirstMountedStoragePoint: storage vol list is invalid");
            return sRes;
        }

        /* check if mounted */
        for (int i = 0; i < storageVolume.length; i++) {
            String sVol = storageVolume[i].getPath();
            String state = mStMg.getVolumeState(sVol);
            Log.d(TAG, "getFirstMountedStoragePoint: sVol = " + sVol + ", state = " + state);
            if ((null != state) && ("mounted".equals(state))) {
                sRes = getAbsolutePath(sVol);
                return sRes;
            }
        }

        return sRes;
    }

    /*
     * get sdcard support type
     */
    public static SDCardSupportType getSDCardSupportType() {
        // INTERNAL is also the answer on any lookup failure. count starts at the number of volumes
        // and drops by one for the first path holding the OTG marker; the loop stops there. Mount
        // state is not considered. Example: three volumes with one OTG give count 2, which is
        // BOTH; two volumes with one OTG give 1, which is INTERNAL; a count of 0 keeps INTERNAL.
        SDCardSupportType type = SDCardSupportType.INTERNAL;

        StorageManager mStMg = getStorageManager();
        if (null == mStMg) {
            Log.e(TAG, "getSDCardSupportType: can not get storagemanager!");
            return type;
        }

        StorageVolume[] storageVolume = mStMg.getVolumeList();
        if ((null == storageVolume) || (storageVolume.length < 1)) {
            Log.e(TAG, "getSDCardSupportType: storage vol list is invalid");
            return type;
        }

        int count = storageVolume.length;
        for (int i = 0; i < storageVolume.length; i++) {
            /* get otg storage path, remove it from sd count */
            String vol = storageVolume[i].getPath();
            if (vol != null) {
                if (vol.contains(OTG_STORAGE_MOUNT_POINT)) {
                    count--;
                    break;
                }
            }
        }
        if (1 == count) {
            type = SDCardSupportType.INTERNAL;
        } else if (count >= 2) {
            type = SDCardSupportType.BOTH;
        }

        Log.d(TAG, "sd support type = " + type);
        return type;
    }

    /*
     * get internal sdcard mount point, for storage api usage
     */
    public static String getInternalSDCardMountPoint() {
        // Classifies the layout first. With INTERNAL, the first volume is taken as internal; with
        // BOTH, the private overload chooses between the first two. The chosen path is made
        // absolute before returning, and the result is null when the manager or the list is
        // missing.
        String sRes = null;
        SDCardSupportType type = getSDCardSupportType();
        if (SDCardSupportType.EXTERNAL == type) {
            Log.d(TAG, "getInternalSDCardMountPoint: only external sd supported!");
            return sRes;
        }

        StorageManager mStMg = getStorageManager();
        if (null == mStMg) {
            Log.e(TAG, "getInternalSDCardMountPoint: can not get storagemanager!");
            return sRes;
        }

        StorageVolume[] storageVolume = mStMg.getVolumeList();
        if ((null == storageVolume) || (storageVolume.length < 1)) {
            Log.e(TAG, "getInternalSDCardMountPoint: storage vol list is invalid");
            return sRes;
        }

        if (SDCardSupportType.INTERNAL == type) {
            sRes = storageVolume[0].getPath();
        } else if (SDCardSupportType.BOTH == type) {
            /* get internal mount point */
            sRes = getInternalSDCardMountPoint(storageVolume);
        } else {
            sRes = storageVolume[0].getPath();
        }

        sRes = getAbsolutePath(sRes);
        Log.d(TAG, "getInternalSDCardMountPoint: sRes = " + sRes);

        return sRes;
    }

    /**
     * Called only for BOTH, and BOTH needs a count of at least 2, which means the list has at
     * least two volumes, so index 1 exists. The second volume is chosen when this process can
     * write to it, otherwise the first.
     */
    private static String getInternalSDCardMountPoint(StorageVolume[] volume) {
        String path1 = volume[0].getPath();
        String path2 = volume[1].getPath();

        // weak judgement
        File f1 = new File(path1);
        File f2 = new File(path2);
        // Example: with volumes /storage/sdcard0 and /storage/sdcard1 and only the second
        // writable, /storage/sdcard1 is reported as internal.
        return f2.canWrite() ? volume[1].getPath() : volume[0].getPath();
    }

    // get external sdcard mount point, for storage api usage
    private static String getExternalSDCardMountPoint(StorageVolume[] volume) {
        // Mirrors the internal choice. When the second volume is writable it counts as internal,
        // so the first is returned as external; otherwise the result is null, meaning no external
        // card is reported.
        String path1 = volume[0].getPath();
        String path2 = volume[1].getPath();

        // weak judgement
        File f1 = new File(path1);
        File f2 = new File(path2);
        return f2.canWrite() ? volume[0].getPath() : null;
    }

    // get external sdcard mount point, for storage api usage
    public static String getExternalSDCardMountPoint() {
        // Returns null at once for INTERNAL. For BOTH, the private overload may return null, and
        // getAbsolutePath then logs and passes that null through.
        String sRes = null;
        SDCardSupportType type = getSDCardSupportType();
        if (SDCardSupportType.INTERNAL == type) {
            Log.d(TAG, "getExternalSDCardMountPoint: only internal sd supported!");
            return sRes;
        }

        StorageManager mStMg = getStorageManager();
        if (null == mStMg) {
            Log.e(TAG, "getExternalSDCardMountPoint: can not get storagemanager!");
            return sRes;
        }

        StorageVolume[] storageVolume = mStMg.getVolumeList();
        if ((null == storageVolume) || (storageVolume.length < 1)) {
            Log.e(TAG, "getExternalSDCardMountPoint: storage vol list is invalid or not support external");
            return sRes;
        }

        if (SDCardSupportType.EXTERNAL == type) {
            sRes = storageVolume[0].getPath();
        } else if (SDCardSupportType.BOTH == type) {
            /* get external mount point */
            sRes = getExternalSDCardMountPoint(storageVolume);
        } else {
            sRes = storageVolume[0].getPath();
        }

        sRes = getAbsolutePath(sRes);
        Log.d(TAG, "getExternalSDCardMountPoint: sRes = " + sRes);

        return sRes;
    }

    // get otg storage mount point, for storage api usage
    public static String getOTGStorageMountPoint() {
        // Returns the absolute path of the first volume whose path contains the OTG marker,
        // whether or not it is mounted, or null when no path matches.
        String sRes = null;
        StorageManager mStMg = getStorageManager();
        if (null == mStMg) {
            Log.e(TAG, "getOTGStorageMountPoint: can not get storagemanager!");
            return sRes;
        }

        StorageVolume[] storageVolume = mStMg.getVolumeList();
        if ((null == storageVolume) || (storageVolume.length < 1)) {
            Log.e(TAG, "getOTGStorageMountPoint: storage vol list is invalid or not support OTG");
            return sRes;
        }

        for (int i = 0; i < storageVolume.length; i++) {
            String vol = storageVolume[i].getPath();
            if (vol != null) {
                if (vol.contains(OTG_STORAGE_MOUNT_POINT)) {
                    sRes = vol;
                    break;
                }
            }
        }

        if (null != sRes) {
            sRes = getAbsolutePath(sRes);
        }

        Log.d(TAG, "getOTGStorageMountPoint: sRes = " + sRes);
        return sRes;
    }

    public static boolean isSDCardSwaped() {
        // Reads a system property whose default is "yes", so an unset property counts as swapped.
        // Any other value, including "YES", gives false.
        String sSDSwapEnabled = SystemProperties.get("ro.gn.gn2sdcardswap", "yes");
        Log.d(TAG, "sSDSwapEnabled = " + sSDSwapEnabled);

        boolean bRes = sSDSwapEnabled.equals("yes") ? true : false;
        return bRes;
    }

    /**
     * True only when StorageManager reports exactly "mounted" for this path. A null mount point, a
     * missing manager or a null state all give false.
     */
    public static boolean isStorageMounted(String mountPoint) {
        boolean bRes = false;

        if (null == mountPoint) {
            Log.e(TAG, "invalid mountPoint: null");
            return bRes;
        }

        StorageManager mStMg = getStorageManager();
        if (null == mStMg) {
            Log.e(TAG, "can not get storagemanager!");
            return bRes;
        }

        String state = mStMg.getVolumeState(mountPoint);
        if (null == state) {
            Log.e(TAG, "get volume state error, mountPoint = " + mountPoint);
            return bRes;
        }

        Log.d(TAG, "mountPoint = " + mountPoint + ", state = " + state);
        bRes = "mounted".equals(state) ? true : false;
        return bRes;
    }

    /**
     * Returns true only when mountPoint is a mounted volume other than the internal, external and
     * OTG points; each of those three lookups does its own scan. The comparison uses equals, so a
     * trailing slash or relative form of a known point is treated as a different one. equals is
     * called on mountPoint whenever one of the lookups is non-null, so mountPoint must not be
     * null.
     */
    public static boolean getAdditionalMountPoint(String mountPoint) {
        boolean bRes = false;
        String InterMountPoint = getInternalSDCardMountPoint();
        String SdMountPoint = getExternalSDCardMountPoint();
        String OtgMountPoint = getOTGStorageMountPoint();

        if ((InterMountPoint == null || !mountPoint.equals(InterMountPoint))
                && (SdMountPoint == null || !mountPoint.equals(SdMountPoint))
                && (OtgMountPoint == null || !mountPoint.equals(OtgMountPoint))) {
            StorageManager mStMg = getStorageManager();
            if (null == mStMg) {
                Log.e(TAG, "isInternalSDCardMounted: can not get storagemanager!");
                return bRes;
            }
            String state = mStMg.getVolumeState(mountPoint);
            if (null == state) {
                Log.e(TAG, "isInternalSDCardMounted : get volume state error, sMountPoint = " + mountPoint);
                return bRes;
            }

            Log.d(TAG, "isInternalSDCardMounted: sMountPoint = " + mountPoint + ", state = " + state);
            bRes = "mounted".equals(state) ? true : false;
        }
        return bRes;
    }

    /**
     * Looks only when there are at least two volumes, so a list holding a single OTG volume gives
     * false. Otherwise the result is true when any path contains the OTG marker, mounted or not.
     */
    public static boolean isOTGSupport() {
        boolean bRes = false;
        StorageManager mStMg = getStorageManager();
        if (null == mStMg) {
            Log.e(TAG, "isOTGSupport: can not get storagemanager!");
            return bRes;
        }

        StorageVolume[] storageVolume = mStMg.getVolumeList();
        if ((null == storageVolume) || (storageVolume.length < 2)) {
            Log.e(TAG, "storage vol list is invalid: ");
            return bRes;
        }

        for (int i = 0; i < storageVolume.length; i++) {
            String vol = storageVolume[i].getPath();
            if (vol != null) {
                if (vol.contains(OTG_STORAGE_MOUNT_POINT)) {
                    bRes = true;
                    break;
                }
            }
        }

        Log.d(TAG, "isOTGSupport = " + bRes);
        return bRes;
    }

    /**
     * Resolves the internal mount point and then asks for its state. A failure at any step returns
     * false, and the result is true only for the state "mounted".
     */
    public static boolean isInternalSDCardMounted() {
        boolean bRes = false;

        if (SDCardSupportType.EXTERNAL == getSDCardSupportType()) {
            Log.d(TAG, "isInternalSDCardMounted: only external sd supported!");
            return bRes;
        }

        String sMountPoint = getInternalSDCardMountPoint();
        if (null == sMountPoint) {
            Log.e(TAG, "isInternalSDCardMounted: get mount point error!");
            return bRes;
        }

        StorageManager mStMg = getStorageManager();
        if (null == mStMg) {
            Log.e(TAG, "isInternalSDCardMounted: can not get storagemanager!");
            return bRes;
        }

        String state = mStMg.getVolumeState(sMountPoint);
        if (null == state) {
            Log.e(TAG, "isInternalSDCardMounted : get volume state error, sMountPoint = " + sMountPoint);
            return bRes;
        }

        Log.d(TAG, "isInternalSDCardMounted: sMountPoint = " + sMountPoint + ", state = " + state);
        bRes = "mounted".equals(state) ? true : false;
        return bRes;
    }

    /**
     * With an INTERNAL-only layout this returns false without asking for any state. With BOTH, the
     * answer depends on the second volume being writable, because that decides whether an external
     * point exists at all.
     */
    public static boolean isExternalSDCardMounted() {
        boolean bRes = false;

        if (SDCardSupportType.INTERNAL == getSDCardSupportType()) {
            Log.d(TAG, "isExternalSDCardMounted: only internal sd supported!");
            return bRes;
        }

        String sMountPoint = getExternalSDCardMountPoint();
        if (null == sMountPoint) {
            Log.e(TAG, "isExternalSDCardMounted: get mount point error!");
            return bRes;
        }

        StorageManager mStMg = getStorageManager();
        if (null == mStMg) {
            Log.e(TAG, "isExternalSDCardMounted: can not get storagemanager!");
            return bRes;
        }

        String state = mStMg.getVolumeState(sMountPoint);
        if (null == state) {
            Log.e(TAG, "isExternalSDCardMounted : get volume state error, sMountPoint = " + sMountPoint);
            return bRes;
        }

        Log.d(TAG, "isExternalSDCardMounted: sMountPoint = " + sMountPoint + ", state = " + state);
        bRes = "mounted".equals(state) ? true : false;
        return bRes;
    }

    /**
     * Finds the OTG volume by its path marker, then confirms it is actually mounted, which
     * getOTGStorageMountPoint alone does not check.
     */
    public static boolean isOTGStorageMounted() {
        boolean bRes = false;

        String sMountPoint = getOTGStorageMountPoint();
        if (null == sMountPoint) {
            Log.e(TAG, "isOTGStorageMounted: get mount point error!");
            return bRes;
        }

        StorageManager mStMg = getStorageManager();
        if (null == mStMg) {
            Log.e(TAG, "isOTGStorageMounted: can not get storagemanager!");
            return bRes;
        }

        String state = mStMg.getVolumeState(sMountPoint);
        if (null == state) {
            Log.e(TAG, "isOTGStorageMounted : get volume state error, sMountPoint = " + sMountPoint);
            return bRes;
        }

        Log.d(TAG, "isOTGStorageMounted: sMountPoint = " + sMountPoint + ", state = " + state);
        bRes = "mounted".equals(state) ? true : false;
        return bRes;
    }

    /**
     * Compares path with each volume path both as listed and after getAbsolutePath, so either form
     * matches. The match is exact, so a subdirectory or a trailing slash is not treated as a mount
     * point.
     */
    public static boolean isMountPoint(String path) {
        boolean bRes = false;

        if ((null == path) || ("".equals(path))) {
            Log.e(TAG, "isMountPoint: invalid param!");
            return bRes;
        }

        StorageManager mStMg = getStorageManager();
        if (null == mStMg) {
            Log.e(TAG, "isMountPoint: can not get storagemanager!");
            return bRes;
        }

        String[] storagePathList = mStMg.getVolumePaths();
        if (null == storagePathList) {
            Log.e(TAG, "isMountPoint: get volume paths error!");
            return bRes;
        }

        for (int i = 0; i < storagePathList.length; i++) {
            String sAbs = getAbsolutePath(storagePathList[i]);
            if (path.equals(storagePathList[i]) || ((null != sAbs) && (path.equals(sAbs)))) {
                bRes = true;
                break;
            }
        }

        return bRes;
    }

    /**
     * Lower-cased text after the last dot, using the default locale. The result is null when there
     * is no dot or the dot is the last character: "Photo.JPG" gives "jpg", and "file." gives null.
     */
    public static String getFileExtension(String fileName) {
        String fileExtension = null;
        int lastIndex = fileName.lastIndexOf('.');

        if (lastIndex >= 0 && lastIndex < fileName.length() - 1) {
            fileExtension = fileName.substring(lastIndex + 1).toLowerCase();
        }
        return fileExtension;
    }

    /**
     * Strips the last extension: "a.b.txt" gives "a.b", and a name with no dot is returned whole.
     * A leading dot, as in ".nomedia", gives index 0, which matches neither branch, so the result
     * is null.
     */
    public static String getFileName(String fileFullName) {
        String fileName = null;
        int lastIndex = fileFullName.lastIndexOf('.');

        if (lastIndex > 0) {
            fileName = fileFullName.substring(0, lastIndex);
        } else if (-1 == lastIndex) {
            fileName = fileFullName;
        }
        return fileName;
    }

    /********************** End: For General Sdcard Support Abstract ***********************************/

    public static class StorageInfo {
        public long total;
        public long free;

        @Override
        public String toString() {
            return "total size: " + total + "free size: " + free;
        }
    }

    // display the sdcard path in the download activity
    public static String translateDownloadPath(Context context, String downloadPath) {
        // Rewrites a download path for display by replacing a leading mount point with localized
        // labels. The internal point is tried first, so it wins when both points share a prefix.
        // Example: with internal point /storage/sdcard0, "/storage/sdcard0/Download/a.apk" becomes
        // the root label, "/", the internal label, then "/Download/a.apk". Empty input gives "",
        // and a path under neither point comes back unchanged.
        String releativePath = "";
        if (!TextUtils.isEmpty(downloadPath)) {
            String inSDMountPt = Util.getInternalSDCardMountPoint();
            // A null mount point becomes "" so the isEmpty guards below can skip it; an empty
            // prefix would otherwise match every path through startsWith.
            inSDMountPt = inSDMountPt == null ? "" : inSDMountPt;
            String exSDMountPt = Util.getExternalSDCardMountPoint();
            exSDMountPt = exSDMountPt == null ? "" : exSDMountPt;

            if (!inSDMountPt.isEmpty() && downloadPath.startsWith(inSDMountPt)) {
                releativePath = context.getString(R.string.storage_root) + "/"
                        + context.getString(R.string.storage_internall)
                        + downloadPath.substring(inSDMountPt.length());
            } else if (!exSDMountPt.isEmpty() && downloadPath.startsWith(exSDMountPt)) {
                releativePath = context.getString(R.string.storage_root) + "/"
                        + context.getString(R.string.storage_external)
                        + downloadPath.substring(exSDMountPt.length());
            } else {
                releativePath = downloadPath;
            }
        }
        return releativePath;
    }
}
