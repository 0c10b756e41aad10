/*
 * Reads and writes boolean settings in the default shared preferences, fetched from the
 * application instance on every call. Writes use a fresh editor and commit at once; reads take a
 * caller default, while the three named getters default to true for keys never stored.
 */
package com.evlador.browser.utils;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.evlador.browser.BrowserApplication;

/**
 * store settings into default shared preferences .
 *
 */
public class DefaultPreferenceUtil {
    /**
     * @return Return shared preference for the default file of the caller's
     *         application
     */
    public static SharedPreferences getSharedPreferemces() {
        return PreferenceManager.getDefaultSharedPreferences(BrowserApplication.getInstance());
    }

    private static SharedPreferences.Editor getEditor() {
        SharedPreferences preferences = getSharedPreferemces();
        return preferences.edit();

    }

    public static void saveSettings(String key, boolean checked) {
        // commit writes synchronously and returns a success flag, which is ignored here.
        getEditor().putBoolean(key, checked).commit();

    }

    public static boolean getSettings(String key, boolean defaultValue) {
        return getSharedPreferemces().getBoolean(key, defaultValue);
    }

    public static boolean getEnableGeolocation() {
        return getSharedPreferemces().getBoolean("location_info_enable", true);
    }

    public static boolean getBlockPopupWindows() {
        return getSharedPreferemces().getBoolean("block_popup_windows", true);
    }

    public static boolean getEnableQuitBrowserPrompt() {
        return getSharedPreferemces().getBoolean("quit_show_prompt_dialog", true);
    }
}
