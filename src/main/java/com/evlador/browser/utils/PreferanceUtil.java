/*
 * Static accessors for the browser's persisted settings, flags and sync timestamps, backed by
 * three SharedPreferences stores. Nearly every method uses the private "PreferanceUtil" file
 * through getSharedPreferemces and getEditor; the others are a private "NoRecovery" file and the
 * default preferences from AmigoPreferenceManager. The saveString, getString, saveBoolean and
 * getBoolean overloads that take a filename pick their store through getSharedPreferences(String).
 * Writes use commit, which writes synchronously and reports success. Reads supply defaults per
 * key, so a missing key can read as 1, true, a resource value or a path rather than zero.
 */
package com.evlador.browser.utils;

import amigoui.preference.AmigoPreferenceManager;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.text.TextUtils;

import com.evlador.browser.BrowserApplication;
import com.evlador.browser.R;
import com.evlador.browser.support.PlatformUtils;

import java.io.File;

public final class PreferanceUtil {
    private static final String FILENAME = "PreferanceUtil";
    public static final String KEY_WELCOME_FIRST_START = "welcome_first_start";
    public static final String KEY_DOWNLOAD_PATH = "download_path";
    public static final String KEY_DISPLAY_TYPE_C_CARD_SORT = "display_type_c_card_sort";
    public static final String KEY_RECOVERY_CARDS_DEFAULT_STATE = "recovery_cards_default_state";
    public static final String KEY_BANNER_CARD_DELETE_TIME = "banner_card_delete_time";
    public static final String KEY_DSIPALY_SEARCH_CARD = "display_search_card";
    private static final String KEY_TIMESTAMP_ONLINEAPP = "timestamp_onlineapp";
    private static final String KEY_TIMESTAMP_CHANGLIAO = "timestamp_changliao";
    private static final String KEY_CHANGLIAO_URL = "changliao_url";
    private static final String KEY_TIMESTAMP_SEARCHENGINE = "timestamp_searchEngine";
    private static final String KEY_TIMESTAMP_WIDGETSEARCHENGINE = "timestamp_widgetsearchEngine";
    private static final String KEY_TIMESTAMP_BANNER = "timestamp_banner";
    private static final String KEY_TIMESTAMP_HOTSITE = "timestamp_hotSite";
    private static final String KEY_TIMESTAMP_CARDLIST = "timestamp_cardList";
    private static final String KEY_TIMESTAMP_URLSET = "timestamp_urlSet";
    private static final String KEY_TIMESTAMP_RECOMMONDURLSET = "timestamp_recommondUrlSet";
    public static final String IGNORE_VERSION_NAME = "ignore_version_name";
    public static final String KEY_AGREE_LOCATION = "key_agree_location";
    public static final String NO_RECOVERY = "NoRecovery";
    public static final String EXIT_OUTER_CALL = "exit_outer_call";
    public static final int DEFAULT_INT_VALUE = 0;
    /**
     * DEFAULT_BOOLEAN_VALUE and DEFAULT_STRING_VALUE are what the filename-taking getBoolean and
     * getString return for missing keys.
     */
    public static final boolean DEFAULT_BOOLEAN_VALUE = false;
    public static final String DEFAULT_STRING_VALUE = "";
    private static final String KEY_DOWNLOAD_NETWORK_CHANGE = "key_download_network_change";
    /**
     * Evaluated once, when the class is initialized, so later changes to the storage path are not
     * picked up.
     */
    private static final String SD_FOLDER = Environment.getExternalStorageDirectory()
            .getAbsolutePath();
    /**
     * Built during class initialization from two resource strings through Tools.getResourceString,
     * so loading this class already calls BrowserApplication.getInstance().
     */
    private static final String DOWNLOAD_FOLDER = SD_FOLDER + File.separator
            + Tools.getResourceString(R.string.file_dir_path) + File.separator
            + Tools.getResourceString(R.string.file_dir_path_download);

    /**
     * Keys of the stored counters behind getAutoDisplayPriority and getManualDisplayPriority.
     */
    public static final String ONLINEAPP_DISPLAYPRIORITY_AUTO_CARDINAL = "DisplayPriority_auto_cardinal";
    public static final String ONLINEAPP_DISPLAYPRIORITY_MANUAL_CARDINAL = "DisplayPriority_manual_cardinal";
    public static final String KEY_LAST_QUITE_TIME = "key_last_quite_time";

    public static final String KEY_KEEP_SCREEN_ON = "keep_screen_on";
    public static final String KEY_SETTING_FONT_SIZE = "setting_font_size";
    public static final String KEY_SETTING_DOWNLOAD_PATH = "setting_download_path";
    public static final String KEY_ENCODED_IMEI = "encoded_imei";
    public static final String KEY_FULL_SCREEN = "full_screen";
    public static final String KEY_UPDATE_EVERY_DAY = "key_update_every_day";
    public static final String KEY_UPDATE_EVERY_HOUR = "key_update_every_hour";
    public static final String KEY_REQUEST_CARD_DATA_TIME = "request_cards_time";
    public static final String KEY_GET_CONTACTS_PERMISSION = "key_get_contacts_permission";
    public static final String KEY_GET_CONTACT_OPERATION = "key_get_contact_operation";
    private static final String KEY_EXITED = "exited";
    public static final String KEY_SHOW_FLOW_DIALOG = "key_show_flow_dialog";
    public static final String KEY_FIRST_START = "key_first_start";

    /**
     * The main store; most accessors below read and write this private file.
     */
    public static SharedPreferences getSharedPreferemces() {
        SharedPreferences sp = BrowserApplication.getInstance().getSharedPreferences(FILENAME,
                Context.MODE_PRIVATE);
        return sp;
    }

    /**
     * getSharedPreferences(String) sends every unrecognised filename here, and clearPreferance
     * also clears this store.
     */
    public static SharedPreferences getAmigoSharedPreferences() {
        SharedPreferences prefs = AmigoPreferenceManager.getDefaultSharedPreferences(BrowserApplication.getInstance());
        return prefs;
    }

    /**
     * clearPreferance does not touch this file, so values saved under the NO_RECOVERY filename
     * survive it.
     */
    public static SharedPreferences getNoRecoverySharedPreferemces() {
        SharedPreferences preferences =  BrowserApplication.getInstance()
                .getSharedPreferences(NO_RECOVERY,Context.MODE_PRIVATE);
        return preferences;
    }

    private static SharedPreferences getSharedPreferences(String filename) {
        // A null or empty name, or "PreferanceUtil", selects the main file, and "NoRecovery"
        // selects the no-recovery file. Any other name, say "foo", goes to the Amigo default
        // preferences rather than to a file called "foo".
        return TextUtils.isEmpty(filename) ? getSharedPreferemces()
                : (FILENAME.equals(filename) ? getSharedPreferemces()
                        : (NO_RECOVERY.equals(filename) ? getNoRecoverySharedPreferemces()
                        : getAmigoSharedPreferences()));
    }

    /***
     * 保存String类型的key，value;<br>
     * 
     * @param filename
     *            sp文件名字。NULL时默认保存在PreferanceUtil文件中。
     */
    public static void saveString(String filename, String key, String value) {
        getSharedPreferences(filename).edit().putString(key, value).commit();
    }

    /**
     * 获得String类型的value
     * 
     * @param filename
     *            sp文件名字。NULL时默认获取PreferanceUtil文件中的数据。
     * @return 返回key对应的value。
     */
    public static String getString(String filename, String key) {
        return getSharedPreferences(filename).getString(key, DEFAULT_STRING_VALUE);
    }

    /***
     * 保存boolean类型的key，value;<br>
     * 
     * @param filename
     *            sp文件名字。NULL时默认保存在PreferanceUtil文件中。
     */
    public static void saveBoolean(String filename, String key, Boolean value) {
        getSharedPreferences(filename).edit().putBoolean(key, value).commit();
    }

    /**
     * 获得boolean类型的value
     * 
     * @param filename
     *            sp文件名字。NULL时默认获取PreferanceUtil文件中的数据。
     * @return 返回key对应的value。
     */
    public static Boolean getBoolean(String filename, String key) {
        return getSharedPreferences(filename).getBoolean(key, DEFAULT_BOOLEAN_VALUE);
    }

    /**
     * Opens a fresh Editor on the main file for each call, so each getEditor().putX().commit()
     * chain writes one key in one commit.
     */
    private static SharedPreferences.Editor getEditor() {
        SharedPreferences sharedpreferences = getSharedPreferemces();
        return sharedpreferences.edit();
    }

    public static void saveSettings(String flagName, boolean flag) {
        getEditor().putBoolean(flagName, flag).commit();
    }

    public static boolean getSettings(String flagName) {
        // Missing keys read as false; the two-argument overload lets the caller choose the
        // default.
        return getSharedPreferemces().getBoolean(flagName, false);
    }

    public static boolean getSettings(String flagName, boolean value) {
        return getSharedPreferemces().getBoolean(flagName, value);
    }

    public static void saveString(String name, String value) {
        // Writes the main file directly, the same as the three-argument overload with a null or
        // "PreferanceUtil" filename, so both overloads see the same key.
        getEditor().putString(name, value).commit();
    }

    public static String getString(String name) {
        return getSharedPreferemces().getString(name, "");
    }

    public static void saveInt(String name, int value) {
        getEditor().putInt(name, value).commit();
    }

    public static long getLong(String name) {
        // Missing keys read as 0 here, unlike the dedicated timestamp getters, which default to 1.
        return getSharedPreferemces().getLong(name, 0);
    }

    public static void saveLong(String name, Long value) {
        getEditor().putLong(name, value).commit();
    }

    public static int getInt(String name) {
        return getSharedPreferemces().getInt(name, 0);
    }

    public static void saveBoolean(boolean value) {
        // Always writes KEY_DSIPALY_SEARCH_CARD; saveBoolean(String, boolean) takes the key from
        // the caller.
        getEditor().putBoolean(KEY_DSIPALY_SEARCH_CARD, value).commit();
    }

    public static void saveBoolean(String key, boolean value) {
        getEditor().putBoolean(key, value).commit();
    }

    public static boolean getBoolean(String key) {
        return getSharedPreferemces().getBoolean(key, false);
    }

    public static boolean saveOnlineAppTimestamp(long timestamp) {
        // Returns commit's result, so the caller learns whether the write reached storage; the
        // other timestamp savers do the same.
        return getEditor().putLong(KEY_TIMESTAMP_ONLINEAPP, timestamp).commit();
    }

    public static long getOnlineAppTimestamp() {
        // Defaults to 1, not 0, when no timestamp has been saved; each timestamp getter below does
        // the same.
        return getSharedPreferemces().getLong(KEY_TIMESTAMP_ONLINEAPP, 1);
    }

    public static boolean saveChangliaoTimestamp(long timestamp) {
        return getEditor().putLong(KEY_TIMESTAMP_CHANGLIAO, timestamp).commit();
    }

    public static long getChangliaoTimestamp() {
        return getSharedPreferemces().getLong(KEY_TIMESTAMP_CHANGLIAO, 1);
    }

    public static void saveChangliaoUrl(String url) {
        getEditor().putString(KEY_CHANGLIAO_URL, url).commit();
    }

    public static String getChangliaoUrl() {
        // Falls back to a built-in default URL when none has been saved.
        return getSharedPreferemces().getString(KEY_CHANGLIAO_URL,
                "http://portal.example/front/activity/cindex");
    }

    public static boolean saveRecommondUrlSetTimestamp(long timestamp) {
        return getEditor().putLong(KEY_TIMESTAMP_RECOMMONDURLSET, timestamp)
                .commit();
    }

    public static long getRecommondUrlSetTimestamp() {
        return getSharedPreferemces().getLong(KEY_TIMESTAMP_RECOMMONDURLSET, 1);
    }

    public static boolean saveUrlSetTimestamp(long timestamp) {
        return getEditor().putLong(KEY_TIMESTAMP_URLSET, timestamp).commit();
    }

    public static long getUrlSetTimestamp() {
        return getSharedPreferemces().getLong(KEY_TIMESTAMP_URLSET, 1);
    }

    public static boolean saveSearchEngineTimestamp(long timestamp) {
        return getEditor().putLong(KEY_TIMESTAMP_SEARCHENGINE, timestamp).commit();
    }

    public static long getSearchEngineTimestamp() {
        return getSharedPreferemces().getLong(KEY_TIMESTAMP_SEARCHENGINE, 1);
    }

    public static boolean saveWidgetSearchEngineTimestamp(long timestamp) {
        return getEditor()
                .putLong(KEY_TIMESTAMP_WIDGETSEARCHENGINE, timestamp).commit();
    }

    public static long getWidgetSearchEngineTimestamp() {
        return getSharedPreferemces().getLong(KEY_TIMESTAMP_WIDGETSEARCHENGINE, 1);
    }

    public static boolean saveBannerTimestamp(long timestamp) {
        return getEditor().putLong(KEY_TIMESTAMP_BANNER, timestamp).commit();
    }

    public static long getBannerTimestamp() {
        return getSharedPreferemces().getLong(KEY_TIMESTAMP_BANNER, 1);
    }

    public static boolean saveHotSiteTimestamp(long timestamp) {
        return getEditor().putLong(KEY_TIMESTAMP_HOTSITE, timestamp).commit();
    }

    public static long getHotSiteTimestamp() {
        return getSharedPreferemces().getLong(KEY_TIMESTAMP_HOTSITE, 1);
    }

    public static boolean saveCardListTimestamp(long timestamp) {
        return getEditor().putLong(KEY_TIMESTAMP_CARDLIST, timestamp).commit();
    }

    public static long getCardListTimestamp() {
        return getSharedPreferemces().getLong(KEY_TIMESTAMP_CARDLIST, 1);
    }

    public static boolean firstStart() {
        // Marks first start as done by storing false; isFirstStart reads true until this commit
        // has happened.
        return getEditor().putBoolean(PreferanceUtil.KEY_FIRST_START, false)
                .commit();
    }

    public static boolean isFirstStart() {
        return getSharedPreferemces().getBoolean(PreferanceUtil.KEY_FIRST_START,
                true);
    }

    public static boolean saveShowFlowDialog(boolean flag) {
        return getEditor().putBoolean(PreferanceUtil.KEY_SHOW_FLOW_DIALOG, flag)
                .commit();
    }

    public static boolean showFlowDialog() {
        // Reads true until saveShowFlowDialog(false) has been stored.
        return getSharedPreferemces().getBoolean(
                PreferanceUtil.KEY_SHOW_FLOW_DIALOG, true);
    }

    public static boolean isKeepScreenOn() {
        return getSharedPreferemces().getBoolean(KEY_KEEP_SCREEN_ON, false);
    }

    public static void setKeepScreenOn(boolean flag) {
        PreferanceUtil.getEditor().putBoolean(KEY_KEEP_SCREEN_ON, flag).commit();
    }

    public static void setFontSettingSize(int size) {
        PreferanceUtil.getEditor().putInt(KEY_SETTING_FONT_SIZE, size).commit();
    }

    public static int getFontSettingSize() {
        // The default comes from the font_size_normal string, using the text before the first "%":
        // "100%" would give 100. The resource is parsed on every call, even when a size is stored,
        // and a non-numeric prefix throws NumberFormatException.
        int fontSize = Integer.parseInt(BrowserApplication.getInstance()
                .getResources().getString(R.string.font_size_normal).split("%")[0]);
        return PreferanceUtil.getSharedPreferemces().getInt(KEY_SETTING_FONT_SIZE, fontSize);
    }

    public static void setSettingDownloadPath(String path) {
        PreferanceUtil.getEditor().putString(KEY_SETTING_DOWNLOAD_PATH, path).commit();
    }

    public static String getSettingDownloadPath() {
        // Falls back to DOWNLOAD_FOLDER, the path fixed at class initialization.
        return PreferanceUtil.getSharedPreferemces().getString(KEY_SETTING_DOWNLOAD_PATH, DOWNLOAD_FOLDER);
    }

    public static boolean isFullScreenMode() {
        return getSharedPreferemces().getBoolean(KEY_FULL_SCREEN, false);
    }

    public static void setFullScreenMode(boolean flag) {
        PreferanceUtil.getEditor().putBoolean(KEY_FULL_SCREEN, flag).commit();
    }

    /***********************自动/手动在线应用排序DisplayPriority*******************************************************/
    public static int getAutoDisplayPriority() {
        // Returns one below the stored auto counter without saving it: a stored 5 gives 4, and
        // nothing stored gives -1. Until the caller passes the value to saveAutoDisplayPriority,
        // every call returns the same number.
        int baseNumber = getInt(ONLINEAPP_DISPLAYPRIORITY_AUTO_CARDINAL);
        return --baseNumber;
    }

    public static void saveAutoDisplayPriority(int priority) {
        saveInt(ONLINEAPP_DISPLAYPRIORITY_AUTO_CARDINAL, priority);
    }

    public static int getManualDisplayPriority() {
        // Mirrors the auto counter but counts upward: a stored 5 gives 6, and nothing stored gives
        // 1; only saveManualDisplayPriority advances it.
        int baseNumber = getInt(ONLINEAPP_DISPLAYPRIORITY_MANUAL_CARDINAL);
        return ++baseNumber;
    }

    public static void saveManualDisplayPriority(int priority) {
        saveInt(ONLINEAPP_DISPLAYPRIORITY_MANUAL_CARDINAL, priority);
    }

    public static void saveLastQuiteTime() {
        // The stored value comes from TimeHelper.getCurrentTime; getLastQuiteTime returns 0 before
        // the first save.
        long currentTime = TimeHelper.getCurrentTime();
        PreferanceUtil.getEditor().putLong(KEY_LAST_QUITE_TIME, currentTime).commit();
    }

    public static long getLastQuiteTime() {
        return PreferanceUtil.getSharedPreferemces().getLong(KEY_LAST_QUITE_TIME, 0l);
    }

    public static void clearPreferance(){
        // Clears the main file with commit and the Amigo default preferences with apply, which
        // returns before the write finishes; the NoRecovery file is left as it is.
        getEditor().clear().commit();
        getAmigoSharedPreferences().edit().clear().apply();
    }

    public static void saveEncodedIMEI(String imei){
        saveString(KEY_ENCODED_IMEI, imei);
    }
    
    public static String getEncodedIMEI(){
        // Returns the cached value, or on first use derives one by passing PlatformUtils.getIMEI
        // through GNDecodeUtils.get and caches that. If the derived value is empty, it is derived
        // again on every call until it yields text.
        String enCodedIMEI = getString(KEY_ENCODED_IMEI);
        if(TextUtils.isEmpty(enCodedIMEI)){
            String imei = PlatformUtils.getIMEI();
            enCodedIMEI = GNDecodeUtils.get(imei);
            saveEncodedIMEI(enCodedIMEI);
        }
        return enCodedIMEI;
    }

    public static boolean saveExited(boolean exited) {
        return getEditor().putBoolean(KEY_EXITED, exited).commit();
    }

    public static boolean isExited() {
        // Reads true until saveExited has stored a value.
        return getSharedPreferemces().getBoolean(KEY_EXITED, true);
    }

    public static void saveGetContactState(boolean state) {
        getEditor().putBoolean(KEY_GET_CONTACTS_PERMISSION, state).commit();
    }

    public static boolean getContactState() {
        // Missing keys read as false, and the same holds for getContactOperation.
        return getSharedPreferemces().getBoolean(KEY_GET_CONTACTS_PERMISSION,false);
    }

    public static void setContactOperation(boolean state) {
        getEditor().putBoolean(KEY_GET_CONTACT_OPERATION, state).commit();
    }

    public static boolean getContactOperation(){
        return getSharedPreferemces().getBoolean(
                KEY_GET_CONTACT_OPERATION, false);
    }

    public static void agreeLocationForStatistics() {
        // Writes only while the flag is still false, so repeated consent skips a disk commit.
        if (!isAgreeLocationForStatistics()) {
            getEditor().putBoolean(KEY_AGREE_LOCATION, true).commit();
        }
    }

    public static boolean isAgreeLocationForStatistics() {
        return getSharedPreferemces().getBoolean(KEY_AGREE_LOCATION, false);
    }

    public static int getDownloadNetWorkChange() {
        // Reads 1 when no value has been set.
        return getSharedPreferemces().getInt(KEY_DOWNLOAD_NETWORK_CHANGE, 1);
    }

    public static void setDownloadNetWordChange(int value) {
        // Stores the value that getDownloadNetWorkChange reads back, under the same key.
        getEditor().putInt(KEY_DOWNLOAD_NETWORK_CHANGE, value).commit();
    }
}
