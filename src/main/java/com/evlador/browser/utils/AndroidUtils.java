package com.evlador.browser.utils;

import android.content.pm.PackageManager;

import com.evlador.browser.BrowserApplication;

public class AndroidUtils {

    /**
     * The app's versionName from its package, "" when it can't be read.
     */
    public static String getVersionName() {
        BrowserApplication app = BrowserApplication.getInstance();
        try {
            String name = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName;
            return name == null ? "" : name;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
