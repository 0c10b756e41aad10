package com.evlador.browser.utils;

import com.evlador.browser.support.PlatformUtils;

public class AndroidUtils {

    /**
     * The app's versionName, as PlatformUtils reads it for the server requests.
     */
    public static String getVersionName() {
        return PlatformUtils.getBrowserVersion();
    }
}
