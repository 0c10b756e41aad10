/*
 * Shared path and key strings; ROOT_PATH is the root that the path-select activity gives to the
 * hub.
 */
package com.evlador.browser.downloadtrace;

abstract public class GlobalConsts {

    public static final String SDCARD_PATH = "/sdcard";

    public static final String INTENT_EXTRA_TAB = "TAB";

    public static final String KEY_BASE_SD = "key_base_sd";

    public static final String KEY_SHOW_CATEGORY = "key_show_category";

    public static final String ROOT_PATH = "/";
}
