/*
 * Settings screen that inflates a preference hierarchy, binds each item by key and keeps its
 * summaries in step with stored settings. onCreate builds the title bar and then the preferences,
 * onResume refreshes the font and version summaries, and onPause closes any open dialogs. One
 * change listener and one click listener dispatch on the preference key. Font changes are parsed
 * and saved, and the download-path item launches a picker whose result returns through
 * onActivityResult. The reset item opens a confirm dialog whose listener clears stored settings
 * and rewrites the bound widgets, and a language change re-applies the titles.
 */
package com.evlador.browser.activity;

import amigoui.preference.AmigoListPreference;
import amigoui.preference.AmigoPreference;
import amigoui.preference.AmigoPreferenceCategory;
import amigoui.preference.AmigoPreferenceScreen;
import amigoui.preference.AmigoSwitchPreference;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.evlador.browser.BrowserApplication;
import com.evlador.browser.R;
import com.evlador.browser.downloadtrace.DownloadPathSelectActivity;
import com.evlador.browser.downloadtrace.Util;
import com.evlador.browser.model.AppUpgradeModule;
import com.evlador.browser.support.ConfigController;
import com.evlador.browser.support.PlatformUtils;
import com.evlador.browser.utils.DefaultPreferenceUtil;
import com.evlador.browser.utils.DialogUtils;
import com.evlador.browser.utils.PreferanceUtil;
import com.evlador.browser.utils.Tools;
import com.evlador.browser.view.NavigationPageManager;
import com.umeng.fb.FeedbackAgent;

import java.io.File;

public class AdvancedSettingPreference extends BrowserAmigoPreferenceActivity {
    /**
     * Request code for the download-path picker; onActivityResult matches it to route the returned
     * Intent to handleDownloadTrace.
     */
    public final static int DOWNLOAD_TRACE_SELECT_ACTION = 1;

    private AmigoPreferenceCategory mBaseSettingGroup;
    private AmigoPreferenceCategory mPrivacyGrup;
    private AmigoPreferenceCategory mAbountUsGroup;
    private AmigoPreferenceCategory mResetGroup;

    private AmigoListPreference mFontSizeSettingPref;
    private AmigoPreferenceScreen mCleanData;
    private AmigoPreferenceScreen mScreenDownloadPath;
    private AmigoSwitchPreference mLocationEnablePref;
    private AmigoSwitchPreference mBlockPopupPref;
    private AmigoSwitchPreference mQuitBrowserPromptPref;
    private AmigoPreference mResetDefaultSettingPref;

    private AmigoPreference mCheckPref;
    private AmigoPreference mFeedBack;

    private Context mContext;
    /**
     * Percent sign appended to the font summary and also used as the split delimiter when the
     * chosen value is parsed back to a number.
     */
    private static final String CHANGE_DIVIDE_SIGN = "%";
    private TextView mTitle;

    /**
     * Decides per key whether a new value is accepted: returning true lets the preference store
     * it, and false rejects it. Only the font, location and quit-prompt items register this
     * listener, and the font item also updates its summary and the saved font size.
     */
    private AmigoPreference.OnPreferenceChangeListener mOnChangeListener = new AmigoPreference.OnPreferenceChangeListener() {

        @Override
        public boolean onPreferenceChange(AmigoPreference pref, Object value) {
            boolean ret = true;
            String key = pref.getKey();
            if (key.equals("font_size_setting")) {
                handleFontSetting(pref, value);
            } else if (key.equals("location_info_enable")
                || key.equals("quit_show_prompt_dialog")) {
                ret = true;
            } else {
                // Any other key is refused, so its value is not stored.
                ret = false;
            }
            return ret;
        }
    };

    /**
     * Handles clicks for update check, download path, reset and feedback; returning false for
     * other keys leaves the click to the preference's default handling.
     */
    private AmigoPreference.OnPreferenceClickListener mOnClickListener = new AmigoPreference.OnPreferenceClickListener() {

        @Override
        public boolean onPreferenceClick(AmigoPreference pref) {
            boolean ret = true;
            String key = pref.getKey();
            if (key.equals("check_update")) {
                // A fresh module is created on each click and kept in the field so refreshContent
                // can redraw its dialog after a language change.
                mAppUpgardeModule = new AppUpgradeModule(AdvancedSettingPreference.this);
                mAppUpgardeModule.StartCheckUpgrade(false);
            } else if (key.equals("default_download_path")) {
                selectDownloadPath();
            } else if (key.equals("reset_default_setting")) {
                DialogUtils.showResetDefaultSettingDialog(AdvancedSettingPreference.this,
                        mResetDefaultSettingListenter);
            } else if (key.equals("feed_back")) {
                Intent intent = new Intent();
                intent.setClass(mContext, UmengFeedBackActivity.class);

                // The feedback screen receives the default conversation's id under the
                // conversation_id extra.
                FeedbackAgent agent = new FeedbackAgent(mContext);
                String id = agent.getDefaultConversation().getId();
                intent.putExtra("conversation_id", id);
                startActivity(intent);

            } else {
                ret = false;
            }
            return ret;
        }
    };

    /**
     * Null until the first update check; refreshContent checks for that before using it.
     */
    private AppUpgradeModule mAppUpgardeModule;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(R.layout.advanced_setting_layout);
        // Both must finish here, before onResume, because refreshPreferenceUI and setTitle
        // dereference the views and preferences they bind.
        initView();
        initPreference();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        refreshContent(newConfig);
    }

    /**
     * Compares the configuration still held by the resources with the incoming one. Only a
     * language change re-applies every title and closes the reset dialog, and an existing upgrade
     * dialog is asked to redraw.
     */
    private void refreshContent(Configuration newConfig) {
        Resources res = getResources();
        boolean changed = ConfigController.getInstance().isChangedLanguage(res.getConfiguration(), newConfig);
        if (changed) {
            setTitle();
            DialogUtils.dismissResetDefaultSettingDialog();
            if (mAppUpgardeModule != null) {
                mAppUpgardeModule.refreshUpgradeDialog();
            }
        }
    }

    /**
     * Re-resolves each title from its string resource so text already shown switches to the new
     * language. The version summary is rebuilt too because its format string is localized.
     */
    private void setTitle() {
        setTitleBarTitle();
        mFontSizeSettingPref.setTitle(R.string.font_size_setting);
        mCleanData.setTitle(R.string.clear_data);
        mScreenDownloadPath.setTitle(R.string.default_download_path);
        mBlockPopupPref.setTitle(R.string.block_popups);
        mQuitBrowserPromptPref.setTitle(R.string.quit_show_prompt);
        mLocationEnablePref.setTitle(R.string.location_prompt);
        mResetDefaultSettingPref.setTitle(R.string.reset_default_setting_summary);
        mCheckPref.setTitle(R.string.check_update);
        mCheckPref.setSummary(getVersionInfo());
        mFeedBack.setTitle(R.string.feed_back_text);
        mBaseSettingGroup.setTitle(R.string.base_setting);
        mPrivacyGrup.setTitle(R.string.privacy_setting);
        mAbountUsGroup.setTitle(R.string.about_us);
        mResetGroup.setTitle(R.string.reset_default_setting_summary);
    }

    /**
     * Formats the platform version into the cur_version_name string, which takes it as its
     * argument.
     */
    private String getVersionInfo() {
        String version = PlatformUtils.getBrowserVersion();
        String info = getResources().getString(R.string.cur_version_name, version);
        return info;
    }

    private void initView() {
        ImageView backBtn = (ImageView) findViewById(R.id.back_btn);
        backBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mTitle = (TextView) findViewById(R.id.title);
        setTitleBarTitle();
    }

    private void setTitleBarTitle() {
        String title = getResources().getString(R.string.setting_title_back);
        mTitle.setText(title);
    }

    @Override
    protected void onResume() {
        // Summaries are rebuilt from stored values on every resume, not only at creation.
        refreshPreferenceUI();
        super.onResume();
    }

    @Override
    protected void onPause() {
        // Closes the font list dialog and the reset dialog so neither stays attached to a paused
        // activity.
        dimissFontSettingDialog();
        DialogUtils.dismissResetDefaultSettingDialog();
        super.onPause();
    }

    private void refreshPreferenceUI() {
        refreshFontSizeType();
        refreshVersionInfo();
    }

    private void dimissFontSettingDialog() {
        Dialog dialog = mFontSizeSettingPref.getDialog();
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    private void refreshFontSizeType() {
        String fontTextSize = getFontTextType();
        // For a stored value of 120, the summary reads 120%.
        mFontSizeSettingPref.setSummary(fontTextSize + CHANGE_DIVIDE_SIGN);
    }

    /**
     * Static and context-free: reads font_size_setting from the shared preferences, falling back
     * to the localized font_size_normal string when nothing is stored.
     */
    private static String getFontTextType() {
        String fontText = BrowserApplication.getInstance().getResources()
                .getString(R.string.font_size_normal);
        return PreferanceUtil.getAmigoSharedPreferences().getString(
                "font_size_setting", fontText);
    }

    private void refreshVersionInfo() {
        mCheckPref.setSummary(getVersionInfo());
    }

    @SuppressWarnings("deprecation")
    private void initPreference() {
        // The XML must define every key looked up below; findPreference returns null for a missing
        // key, and the calls that follow would then fail.
        addPreferencesFromResource(R.xml.advanced_setting_preference);
        
        findGroupPreference();

        mFontSizeSettingPref = (AmigoListPreference) findPreference("font_size_setting");
        mFontSizeSettingPref.setOnPreferenceChangeListener(mOnChangeListener);
        mCleanData = (AmigoPreferenceScreen) findPreference("go_clear_data_page");
        mScreenDownloadPath = (AmigoPreferenceScreen) findPreference("default_download_path");
        mScreenDownloadPath.setOnPreferenceClickListener(mOnClickListener);
        // The summary shows the stored path in its translated display form rather than as the raw
        // value.
        String downloadPathe = PreferanceUtil.getSettingDownloadPath();
        mScreenDownloadPath.setSummary(Util.translateDownloadPath(BrowserApplication.getInstance(),
                downloadPathe));

        mLocationEnablePref = (AmigoSwitchPreference) findPreference("location_info_enable");
        mLocationEnablePref.setOnPreferenceChangeListener(mOnChangeListener);

        mBlockPopupPref = (AmigoSwitchPreference) findPreference("block_popup_windows");
        mQuitBrowserPromptPref = (AmigoSwitchPreference) findPreference("quit_show_prompt_dialog");
        mQuitBrowserPromptPref.setOnPreferenceChangeListener(mOnChangeListener);

        mResetDefaultSettingPref = findPreference("reset_default_setting");
        mResetDefaultSettingPref.setOnPreferenceClickListener(mOnClickListener);
        mCheckPref = findPreference("check_update");
        mCheckPref.setOnPreferenceClickListener(mOnClickListener);
        mFeedBack = findPreference("feed_back");
        mFeedBack.setOnPreferenceClickListener(mOnClickListener);
    }

    private void findGroupPreference() {
        mBaseSettingGroup = (AmigoPreferenceCategory) findPreference("base_setting_group");
        mPrivacyGrup = (AmigoPreferenceCategory) findPreference("privacy_setting_group");
        mAbountUsGroup = (AmigoPreferenceCategory) findPreference("about_us_group");
        mResetGroup = (AmigoPreferenceCategory) findPreference("reset_group");
    }

    /**
     * Example: the value 120 sets the summary to 120%, splitting on % yields 120, and that integer
     * is saved as the font size. A value that is not numeric before the first % makes parseInt
     * throw.
     */
    private void handleFontSetting(AmigoPreference pref, Object value) {
        String fontTextType = String.valueOf(value);
        pref.setSummary(fontTextType + CHANGE_DIVIDE_SIGN);
        int fontSize = Integer.parseInt(fontTextType.split(CHANGE_DIVIDE_SIGN)[0]);
        PreferanceUtil.setFontSettingSize(fontSize);
    }

    /**
     * If no storage is available, a toast is shown and no picker opens. Otherwise the picker gets
     * the stored path as its data Uri only when that path exists and is writable. An empty,
     * missing or read-only path is sent as null data.
     */
    private void selectDownloadPath() {
        boolean b = PlatformUtils.isStorageAvaliable();
        if (!b) {
            Toast.makeText(BrowserApplication.getInstance(), R.string.no_sdcard_exit,
                    Toast.LENGTH_SHORT).show();
            return;
        }

        Intent intent = new Intent();
        intent.setClass(this, DownloadPathSelectActivity.class);
        String settingDefaultPath = PreferanceUtil.getSettingDownloadPath();
        boolean dirValid = checkCurrentDirCanUse(settingDefaultPath);
        if (!dirValid) {
            settingDefaultPath = null;
        }
        if (TextUtils.isEmpty(settingDefaultPath)) {
            intent.setData(null);
        } else {
            intent.setData(Uri.parse(settingDefaultPath));
        }
        startActivityForResult(intent, DOWNLOAD_TRACE_SELECT_ACTION);
    }

    /**
     * Returns false for a null or empty path and for a file that is missing or not writable;
     * otherwise returns true.
     */
    private boolean checkCurrentDirCanUse(String downloadPath) {
        File downloadFile = null;
        boolean canUse;
        if (!TextUtils.isEmpty(downloadPath)) {
            downloadFile = new File(downloadPath);

        }
        if (downloadFile == null) {
            canUse = false;
        } else if (!downloadFile.exists() || !downloadFile.canWrite()) {
            canUse = false;
        } else {
            canUse = true;
        }

        return canUse;

    }

    /**
     * Runs for whichever dialog button it is attached to, since which is not checked; it dismisses
     * the dialog before resetting.
     */
    private DialogInterface.OnClickListener mResetDefaultSettingListenter = new DialogInterface.OnClickListener() {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
            recoveryDefault();
        }
    };

    /**
     * Clearing stored preferences does not update widgets already on screen, so each bound item is
     * rewritten. The font list gets the value getFontTextType returns after clearing, and the
     * download summary is rebuilt from the stored path. The three switches take their defaults
     * from DefaultPreferenceUtil, and navigation cards are reset before a toast confirms.
     */
    private void recoveryDefault() {
        PreferanceUtil.clearPreferance();
        NavigationPageManager.getInstance(getApplicationContext()).recoveryCardsDefaultState();
        String fontTextSize = BrowserApplication.getInstance().getResources()
                .getString(R.string.font_size_default);
        mFontSizeSettingPref.setSummary(fontTextSize);
        mFontSizeSettingPref.setValue(getFontTextType());
        String path = PreferanceUtil.getSettingDownloadPath();
        path = Util.translateDownloadPath(BrowserApplication.getInstance(), path);
        mScreenDownloadPath.setSummary(path);

        mLocationEnablePref.setChecked(DefaultPreferenceUtil.getEnableGeolocation());
        mQuitBrowserPromptPref.setChecked(DefaultPreferenceUtil.getEnableQuitBrowserPrompt());
        mBlockPopupPref.setChecked(DefaultPreferenceUtil.getBlockPopupWindows());

        String text = BrowserApplication.getInstance().getResources()
                .getString(R.string.recovery_default_setting_title);
        Tools.showShortToast(this, text);
    }

    /**
     * Only a non-null result updates the path: the raw data string is stored, and its translated
     * form becomes the summary.
     */
    private void handleDownloadTrace(Intent data) {
        if (data != null) {
            String downloadTrace = data.getDataString();
            PreferanceUtil.setSettingDownloadPath(downloadTrace);
            downloadTrace = Util.translateDownloadPath(BrowserApplication.getInstance(),
                    downloadTrace);
            mScreenDownloadPath.setSummary(downloadTrace);
        }
    }

    /**
     * Other request codes are ignored, and resultCode is not consulted.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case DOWNLOAD_TRACE_SELECT_ACTION: {
                handleDownloadTrace(data);
                break;
            }
            default:
                break;
        }
    }
}
