package com.evlador.browser.downloadtrace;

import android.util.Log;

import java.io.File;

public class FileOperationHelper {

    private static final String TAG = "FileOperationHelper";

    public static final String GIONEE_FILE_EXIST = "exists";

    /**
     * Creates one folder under path. It returns false if anything already exists there, and then
     * getFileExists returns GIONEE_FILE_EXIST until the next call.
     */
    public boolean CreateFolder(String path, String name) {
        Log.d(TAG, "CreateFolder, path: " + path + ", name: " + name);
        mFileExists = null;
        File f = new File(Util.makePath(path, name));

        boolean ret = false;
        if (f.exists()) {
            mFileExists = GIONEE_FILE_EXIST;
            ret = false;
        } else {
            ret = f.mkdir();
        }
        return ret;
    }
    
    private String mFileExists;
    
    public String getFileExists() {
        return mFileExists;
    }
}
