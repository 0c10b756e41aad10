/*
 * Caches bitmaps as PNG files in a picture folder under the app's external data directory, one
 * file per URL, and later removes files that were not written in the current process. Reads and
 * writes map a URL to a path through getImgCachePath, which also creates the folder when it is
 * missing. Each successful write records its file in a static list, and deleteOldImgs deletes
 * every file in the folder that is not in that list. deleteOldImgs therefore has to run after the
 * current images have been written, or they are removed as well.
 */
package com.evlador.browser.utils;

import android.graphics.Bitmap;
import android.os.Environment;
import android.text.TextUtils;

import com.evlador.browser.BrowserApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 对文件缓存的操作类，复用
 */
public class FileCacheOperatorUtil {
    
    private static final String LOGTAG = "FileCacheOperatorUtil";

    /** 图片缓存路径、文件后缀 **/
    private static String PIC_CACHE_PATH;
    private static final String EXTENSION = ".png";
    
    // 新数据的文件列表
    private static List<File> sNewFileList = new ArrayList<File>();
    
    /**
     * Builds the path on the first call and reuses it from PIC_CACHE_PATH afterwards. The first
     * call needs BrowserApplication.getInstance() to return the running application.
     */
    private static String getPicCachePath(){
        if (TextUtils.isEmpty(PIC_CACHE_PATH)) {
            String path =Environment.getExternalStorageDirectory().getAbsolutePath();
            String packageName = BrowserApplication.getInstance().getPackageName();
            PIC_CACHE_PATH = path + "/Android/data/" + packageName
                    + File.separator + "cache"+ File.separator + "picture";
        }
        
        return PIC_CACHE_PATH;
    }
    /**
     * Decoding exceptions are swallowed, so a missing or unreadable file yields null instead of an
     * exception.
     */
    public static Bitmap readImgFromCacheFile(String urlString) {
        String filePathString = getImgCachePath(urlString);
        File file = new File(filePathString);
        Bitmap mBitmap = null;
        try {
            mBitmap = GNBitmapHelper.getInstance().decodeFile(file.toString());
        } catch (Exception e) {
        }
       
        if (mBitmap == null) {
            return null;
        } else {
            return mBitmap;
        }
    }
    
    public static boolean writeImgToCacheFileByUrl(String urlString,
            Bitmap iconBitmap) {
        FileOutputStream fOut = null;
        File imgFile = null;
        boolean result = false;
        if (iconBitmap == null) {
            return result;
        }
        String filePathString = getImgCachePath(urlString);
        if (TextUtils.isEmpty(filePathString)) {
            return result;
        }
        try {
            imgFile = new File(filePathString);
            // createNewFile returns false when the file already exists; in that case the stream
            // opened below simply overwrites it.
            if (imgFile.createNewFile()) {
                Log.d(LOGTAG, "writeImgToCacheFileByUrl file.createNewFile()");
            }
            fOut = new FileOutputStream(imgFile);
            // The quality argument does not affect PNG output, because PNG is lossless.
            iconBitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
            fOut.flush();
            // Recording the file here is what keeps deleteOldImgs from deleting it. A write that
            // throws never reaches this line, so its file stays unrecorded.
            sNewFileList.add(imgFile);
            result = true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fOut != null) {
                try {
                    fOut.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    /**
     * The file name is the URL's String.hashCode plus ".png", for example "-1234567.png" when the
     * hash is negative. urlString must not be null, and two URLs with equal hash codes share one
     * file. A failure to create the folder is only logged.
     */
    private static String getImgCachePath(String urlString) {
      
        StringBuilder strBuilder = new StringBuilder();
        strBuilder.append(getPicCachePath());
        try {
            File file = new File(strBuilder.toString());
            if (!file.exists()) {
                if (file.mkdirs()) {
                    Log.d(LOGTAG, "getImgCachePath dir.mkdirs()");
                }
            }
        } catch (Exception e) {
            Log.d(LOGTAG, "Unable to create directory: ");
            e.printStackTrace();
        }
        int urlHash = urlString.hashCode();
        strBuilder.append(File.separator).append(urlHash).append(EXTENSION);
        return strBuilder.toString();
    }
    
    // 删除旧的文件
    public static void deleteOldImgs() {
        List<File> currentDirFileList = getCurrentDirFile();
        for (int i = 0; i < currentDirFileList.size(); i++) {
            File imgFile = currentDirFileList.get(i);
            // File.equals compares paths, so a folder entry counts as new when a file with the
            // same path was written by writeImgToCacheFileByUrl earlier in this process.
            if (!sNewFileList.contains(imgFile)) {
                if (imgFile.delete()) {
                    Log.d(LOGTAG, "deleteOldImgs imgFile.delete()");
                }
            }
        }
    }
    
    private static List<File> getCurrentDirFile() {
        List<File> fileList = new ArrayList<File>();
        File imgFile = new File(getPicCachePath());
        File[] images = imgFile.listFiles();
        // 目录不存在或无法读取时没有文件
        if (images == null) {
            return fileList;
        }
        for (File image : images) {
            fileList.add(image);
        }
        return fileList;
    }
    
}
