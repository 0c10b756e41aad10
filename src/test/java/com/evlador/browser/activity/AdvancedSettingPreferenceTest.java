/*
 * Robolectric tests of the advanced settings screen opened from the browser menu, run against a
 * local portal server whose JSON data file the tests edit. setUp resets singletons and the
 * download manager, sends statistics uploads to a closed local port, starts the portal on a file
 * in a temporary folder and offers version 4.0.0; tearDown closes the browser and stops the
 * portal. startBrowser waits until the app's upgrade manager holds the feature text last offered,
 * so each test goes on only after the start-up version check has answered. Settings rows are
 * tapped through the preference list's adapter, and results are read back from the preference
 * utilities, web view settings, dialogs, toasts and started intents.
 */
package com.evlador.browser.activity;

import static com.evlador.browser.BrowserTestSupport.idle;
import static com.evlador.browser.BrowserTestSupport.waitFor;
import static com.evlador.browser.activity.FavoritesActivityTest.openFromMenu;
import static com.evlador.browser.activity.FavoritesActivityTest.start;
import static com.evlador.browser.activity.FavoritesActivityTest.visit;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import amigoui.preference.AmigoCheckBoxPreference;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Process;
import android.os.storage.StorageManager;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.evlador.browser.BrowserApplication;
import com.evlador.browser.BrowserTestSupport;
import com.evlador.browser.PortalTestSupport;
import com.evlador.browser.R;
import com.evlador.browser.controller.Controller;
import com.evlador.browser.data.DBFacade;
import com.evlador.browser.data.model.CardBean;
import com.evlador.browser.downloadtrace.Util;
import com.evlador.browser.network.HttpUtils;
import com.evlador.browser.server.PortalServer;
import com.evlador.browser.utils.DefaultPreferenceUtil;
import com.evlador.browser.utils.PreferanceUtil;
import com.gionee.download.core.DownloadInfo;
import com.gionee.download.manager.DownloadMgr;
import com.umeng.fb.FeedbackAgent;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboWebSettings;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.StorageVolumeBuilder;
import org.robolectric.util.ReflectionHelpers;

/** Advanced settings from the main menu: font size, switches, reset, update check, feedback, download folder. */
@RunWith(RobolectricTestRunner.class)
public class AdvancedSettingPreferenceTest {

    /**
     * Menu position handed to openFromMenu to reach the settings screen.
     */
    private static final int SETTINGS_ITEM = 3;

    /**
     * Holds portal.json, so each test starts from its own data file.
     */
    @Rule
    public TemporaryFolder mFolder = new TemporaryFolder();
    private File mData;
    private PortalServer mServer;
    /**
     * Feature text of the last offered version; startBrowser compares the upgrade manager's
     * feature with it to tell that the check has answered.
     */
    private String mOffered;
    @Rule
    public final BrowserTestSupport mBrowser = new BrowserTestSupport();

    @Before
    public void setUp() throws Exception {
        PortalTestSupport.resetSingletons();
        // Clearing the static instance makes DownloadMgr.getInstance build a fresh manager, so
        // completed downloads from earlier tests are not counted.
        ReflectionHelpers.setStaticField(DownloadMgr.class, "sInstance", null);
        // Statistics uploads go to port 1 on the loopback address, which refuses them.
        System.setProperty(com.zaltavia.statistics.b.Config.UPLOAD_URL_PROPERTY, "http://127.0.0.1:1/upload");
        mData = new File(mFolder.getRoot(), "portal.json");
        mServer = PortalTestSupport.startPortal(mData);
        // The app itself reports version 4.0.0 (see the request checked in the update test), so
        // this offer is not newer and no start-up dialog appears.
        offerVersion("4.0.0", "At start");
    }

    @After
    public void tearDown() {
        mBrowser.close();
        PortalTestSupport.stopPortal(mServer);
        // System properties outlive the test, so the upload address is cleared here.
        System.clearProperty(com.zaltavia.statistics.b.Config.UPLOAD_URL_PROPERTY);
    }

    /** Job 1: the chosen size is stored, shown as the summary, and used by the open page and new pages. */
    @Test
    public void fontSizeIsStoredShownAndUsedByWebPages() {
        WebView page = startBrowserOn("http://page.example/");
        // Before any choice the page uses 100% text zoom.
        assertEquals(100, page.getSettings().getTextZoom());
        AdvancedSettingPreference settings = openSettings();
        assertEquals("100%", summary(settings, "font_size_setting"));

        click(settings, "font_size_setting");
        // Item 3 of the font size list is the 150% entry, as the summary and stored size then
        // show.
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(3);
        idle();
        assertEquals("150%", summary(settings, "font_size_setting"));
        assertEquals(150, PreferanceUtil.getFontSettingSize());

        // After returning, both the page that was already open and a newly opened tab must use the
        // new size.
        backToBrowser();
        assertEquals(150, page.getSettings().getTextZoom());
        Controller.getInstance().openTabInNewWindow("http://other.example/");
        WebView newPage = Controller.getInstance().getCurrentTab().getWebView();
        assertNotSame(page, newPage);
        assertEquals(150, newPage.getSettings().getTextZoom());
    }

    /** Job 2: location, block pop-ups and quit prompt are stored and read by the pages and the back key. */
    @Test
    public void switchesAreStoredAndReadByTheBrowser() {
        RoboWebSettings page = (RoboWebSettings) startBrowserOn("http://page.example/").getSettings();
        // Starting state: location is enabled and pop-ups are blocked, so scripts cannot open
        // windows on their own.
        assertTrue(page.getGeolocationEnabled());
        assertFalse(page.getJavaScriptCanOpenWindowsAutomatically());
        AdvancedSettingPreference settings = openSettings();
        // Each tap turns off one of the three switches that begin checked.
        click(settings, "location_info_enable");
        click(settings, "block_popup_windows");
        click(settings, "quit_show_prompt_dialog");
        assertFalse(DefaultPreferenceUtil.getEnableGeolocation());
        assertFalse(DefaultPreferenceUtil.getBlockPopupWindows());
        assertFalse(DefaultPreferenceUtil.getEnableQuitBrowserPrompt());

        backToBrowser();
        assertFalse(page.getGeolocationEnabled());
        assertTrue(page.getJavaScriptCanOpenWindowsAutomatically());
        Controller.getInstance().goHome();
        // The dialog shown before the back key is kept, so assertSame proves that no quit prompt
        // appeared and the browser finished straight away.
        Dialog before = ShadowDialog.getLatestDialog();
        Controller.getInstance().onBackKey();
        assertSame(before, ShadowDialog.getLatestDialog());
        assertTrue(mBrowser.controller().get().isFinishing());
    }

    /** Job 3: after the confirm dialog the settings are cleared, cards restored and the screen shows defaults. */
    @Test
    public void resetAfterConfirmClearsSettingsRestoresCardsAndShowsDefaults() {
        startBrowser();
        // Card 401 starts hidden, with its default state saved as "401:true" under NoRecovery.
        hiddenCardWithSavedDefault(401);
        PreferanceUtil.setFontSettingSize(150);
        // Non-default values are written straight into the stored preferences before the screen
        // opens, so the screen has to read them (150%) and reset has to undo them.
        DefaultPreferenceUtil.getSharedPreferemces().edit().putString("font_size_setting", "150")
                .putBoolean("location_info_enable", false).putBoolean("block_popup_windows", false).commit();
        PreferanceUtil.setSettingDownloadPath("/elsewhere/Movies");
        AdvancedSettingPreference settings = openSettings();
        assertEquals("150%", summary(settings, "font_size_setting"));

        click(settings, "reset_default_setting");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("Settings reset to defaults", ShadowToast.getTextOfLatestToast());
        assertEquals(100, PreferanceUtil.getFontSettingSize());
        assertTrue(DefaultPreferenceUtil.getEnableGeolocation() && DefaultPreferenceUtil.getBlockPopupWindows());
        assertEquals("100%", summary(settings, "font_size_setting"));
        assertTrue(checked(settings, "location_info_enable") && checked(settings, "block_popup_windows")
                && checked(settings, "quit_show_prompt_dialog"));
        // The download path summary must match the translated label of the reset path and must no
        // longer show the seeded folder.
        assertEquals(Util.translateDownloadPath(settings, PreferanceUtil.getSettingDownloadPath()),
                summary(settings, "default_download_path"));
        assertFalse(summary(settings, "default_download_path").contains("elsewhere"));
        // Cards are restored asynchronously, so the test waits for card 401 to show, while the
        // saved default state stays untouched.
        waitFor(() -> cardShown(401));
        assertEquals("401:true", PreferanceUtil.getString("NoRecovery", "recovery_cards_default_state"));
    }

    /** The reset rule: cancelling the confirm dialog keeps the settings and the cards as they are. */
    @Test
    public void resetCancelKeepsSettingsAndCards() {
        startBrowser();
        hiddenCardWithSavedDefault(402);
        DefaultPreferenceUtil.getSharedPreferemces().edit().putBoolean("quit_show_prompt_dialog", false).commit();
        AdvancedSettingPreference settings = openSettings();
        click(settings, "reset_default_setting");
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        // Cancel only dismisses the dialog: the switch stays off in storage and on screen, and
        // card 402 stays hidden.
        confirm.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(confirm.isShowing());
        assertFalse(DefaultPreferenceUtil.getEnableQuitBrowserPrompt());
        assertFalse(checked(settings, "quit_show_prompt_dialog"));
        assertFalse(cardShown(402));
    }

    /** Job 5: a newer version on the portal opens the details; "upgrade now" downloads the package. */
    @Test
    public void checkUpdateShowsNewVersionAndUpgradeNowDownloadsIt() throws Exception {
        startBrowser();
        // The newer version is offered after start-up, when the start check has already answered
        // with 4.0.0, so only the manual check sees it.
        offerVersion("4.1.0", "Faster pages");
        // Mounted external storage lets the package download be written.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        AdvancedSettingPreference settings = openSettings();
        click(settings, "check_update");
        assertEquals("Checking for updates…", ShadowToast.getTextOfLatestToast());
        // The check answers in the background, so the test waits for the upgrade screen's start to
        // be queued.
        waitFor(() -> shadowOf(settings).peekNextStartedActivity() != null);
        UpgradeActivity upgrade = start(UpgradeActivity.class, shadowOf(settings).getNextStartedActivity());
        assertEquals("Version: 4.1.0  Size: 5.2M", text(upgrade, R.id.upgrade_version));
        assertEquals("Faster pages", text(upgrade, R.id.upgrade_detail));
        // The portal request carries the app's own version.
        assertTrue(mServer.getRequests().contains(PortalServer.API + "upgrade?app_ver=4.0.0"));

        upgrade.findViewById(R.id.upgrade_now).performClick();
        // The package is saved in the download folder under a name built from the version.
        File apk = new File(PreferanceUtil.getSettingDownloadPath(), "Browser_4.1.0.apk");
        waitFor(() -> DownloadMgr.getInstance().getCompleteList().size() == 1);
        DownloadInfo info = DownloadMgr.getInstance().getCompleteList().get(0);
        // The "{base}" in the offered url comes back as the server's base url.
        assertEquals(mServer.getBaseUrl() + "/download/browser-4.1.0.apk", info.getUrl());
        assertEquals("stand-in package /download/browser-4.1.0.apk",
                new String(Files.readAllBytes(apk.toPath()), StandardCharsets.UTF_8));
    }

    /** The update check's answers: same or older version, a portal failure, an unreachable portal. */
    @Test
    public void checkUpdateReportsNoNewVersionAndErrors() throws Exception {
        startBrowser();
        AdvancedSettingPreference settings = openSettings();
        // Each row pairs a portal state with the expected toast: same and older versions both
        // count as current; the two failure cases come last because neither is undone inside the
        // loop.
        String[][] cases = {{"4.0.0", "You have the latest version"}, {"3.9.12", "You have the latest version"},
            {"success:false", "Server error"}, {"unreachable", "Network error"}};
        for (String[] each : cases) {
            if (each[0].equals("success:false")) {
                PortalTestSupport.editData(mData, "success", false);
            } else if (each[0].equals("unreachable")) {
                System.setProperty(HttpUtils.SERVER_URL_PROPERTY, "http://127.0.0.1:1");
            } else {
                offerVersion(each[0], "");
            }
            click(settings, "check_update");
            // The toast arrives asynchronously, so the test waits for the expected text rather
            // than reading it once.
            waitFor(() -> each[1].equals(ShadowToast.getTextOfLatestToast()));
            // No answer in this table may start the upgrade screen.
            assertNull(shadowOf(settings).getNextStartedActivity());
        }
    }

    /** Job 6: feedback for the default conversation; its help button shows the FAQ page, links stay in it. */
    @Test
    public void feedbackOpensDefaultConversationAndHelpPage() {
        startBrowser();
        AdvancedSettingPreference settings = openSettings();
        click(settings, "feed_back");
        Intent intent = shadowOf(settings).getNextStartedActivity();
        // The started intent must carry the id of FeedbackAgent's default conversation, and the
        // feedback screen must pass it on to its fragment.
        assertEquals(new FeedbackAgent(settings).getDefaultConversation().getId(), intent.getStringExtra("conversation_id"));
        UmengFeedBackActivity feedback = start(UmengFeedBackActivity.class, intent);
        assertEquals(intent.getStringExtra("conversation_id"), feedback.getSupportFragmentManager()
                .findFragmentById(R.id.container).getArguments().getString("conversation_id"));

        feedback.findViewById(R.id.fb_help).performClick();
        UmengFeedHelpActivity help = start(UmengFeedHelpActivity.class, shadowOf(feedback).getNextStartedActivity());
        assertEquals("Help", text(help, R.id.title));
        WebView faq = (WebView) ((FrameLayout) help.findViewById(R.id.content)).getChildAt(0);
        // The help page loads the URL that HttpUtils gives for feedback help.
        assertEquals(HttpUtils.getInstance().getFeedBackHelpHrl(), shadowOf(faq).getLastLoadedUrl());
        // The client answers true for a foreign link and no activity is started, so the link is
        // handled inside the help screen.
        assertTrue(shadowOf(faq).getWebViewClient().shouldOverrideUrlLoading(faq, "http://elsewhere.example/"));
        assertNull(shadowOf(help).getNextStartedActivity());

        feedback.findViewById(R.id.back).performClick();
        assertTrue(feedback.isFinishing());
    }

    /** Job 7: the default download folder entry shows the stored folder's label. */
    @Test
    public void downloadFolderEntryShowsTheFolderLabel() {
        startBrowser();
        File root = Environment.getExternalStorageDirectory();
        // A mounted volume labelled "Phone" at the external storage root lets the stored path be
        // shown by its label.
        shadowOf(mBrowser.controller().get().getSystemService(StorageManager.class)).addStorageVolume(
                new StorageVolumeBuilder("phone", root, "Phone", Process.myUserHandle(), Environment.MEDIA_MOUNTED).build());
        PreferanceUtil.setSettingDownloadPath(root + "/Movies");
        // The folder is shown as a readable label path, not as the raw file path.
        assertEquals("Storage/Phone storage/Movies", summary(openSettings(), "default_download_path"));
    }

    /** Job 8: at the browser's start a newer version shows the dialog; "ignore this version" stops it for that version. */
    @Test
    public void startCheckShowsDialogUntilTheVersionIsIgnored() throws Exception {
        // Offered before start-up, so the start check sees 4.1.0 and shows the dialog.
        offerVersion("4.1.0", "Faster pages");
        startBrowser();
        AlertDialog dialog = awaitUpgradeDialog(null);
        assertEquals("New version: 4.1.0 (5.2M)", text(dialog, R.id.new_version_text));
        // Ticking the ignore box and then pressing the negative button stores 4.1.0 as the ignored
        // version.
        dialog.findViewById(R.id.is_ignore_check_box).performClick();
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals("4.1.0", PreferanceUtil.getString("ignore_version_name"));

        restartBrowser("4.1.0", "Again");
        // After a restart with the same version the latest dialog is still the old one, so no new
        // dialog was shown.
        assertSame(dialog, ShadowDialog.getLatestDialog());

        restartBrowser("4.2.0", "Newer");
        // A newer version than the ignored one shows the dialog again.
        assertEquals("New version: 4.2.0 (5.2M)", text(awaitUpgradeDialog(dialog), R.id.new_version_text));
    }

    private AlertDialog awaitUpgradeDialog(Dialog previous) {
        // Waits for a dialog other than the previous one that is actually showing; null accepts
        // any showing dialog.
        waitFor(() -> ShadowDialog.getLatestDialog() != previous && ShadowDialog.getLatestDialog().isShowing());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotSame(previous, dialog);
        return dialog;
    }

    private void restartBrowser(String version, String feature) throws Exception {
        mBrowser.close();
        offerVersion(version, feature);
        startBrowser();
    }

    /** Starts the browser and waits for the answer to its version check. */
    private void startBrowser() {
        mBrowser.start();
        // Waiting for the offered feature text shows that the start check has answered; idle then
        // runs whatever that answer posted.
        waitFor(() -> mOffered.equals(BrowserApplication.getInstance().getUpgradeMgr().getNewVersionFeature()));
        idle();
    }

    private WebView startBrowserOn(String url) {
        startBrowser();
        return visit(url);
    }

    private AdvancedSettingPreference openSettings() {
        return openFromMenu(mBrowser.controller().get(), SETTINGS_ITEM, AdvancedSettingPreference.class);
    }

    private void backToBrowser() {
        // Pausing and resuming the browser makes it pass through its resume step, as when the user
        // returns from settings.
        mBrowser.controller().pause().resume();
        idle();
    }

    private void offerVersion(String version, String feature) throws Exception {
        mOffered = feature;
        // Rewrites the portal's upgrade entry; the size "5.2M" is what the version texts in the
        // tests show.
        PortalTestSupport.editData(mData, "upgrade", new JSONObject().put("version", version).put("feature", feature)
                .put("size", "5.2M").put("url", "{base}/download/browser-" + version + ".apk"));
    }

    private void hiddenCardWithSavedDefault(int id) {
        CardBean card = new CardBean();
        card.setId(id);
        card.setType(3);
        card.setName("Card " + id);
        card.setShow(false);
        DBFacade.getInstance(BrowserApplication.getInstance()).getCardListDBHelper().insertByCardId(card);
        // Saves the card's default state as "id:true", which reset is expected to leave as it is.
        PreferanceUtil.saveString("NoRecovery", "recovery_cards_default_state", id + ":true");
        assertFalse(cardShown(id));
    }

    /**
     * A card that is not stored counts as not shown.
     */
    private static boolean cardShown(int id) {
        for (CardBean card : DBFacade.getInstance(BrowserApplication.getInstance()).getCardListDBHelper().selectAll()) {
            if (card.getId() == id) {
                return card.isShow();
            }
        }
        return false;
    }

    /** Taps the preference's row in the screen's list. */
    static void click(PreferenceActivity screen, String key) {
        // The row is found by identity between the adapter item and the preference; a key that has
        // no row fails the test.
        Preference pref = screen.findPreference(key);
        ListView list = screen.getListView();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i) == pref) {
                // Clicking through the list, with the row's view, goes the same way as a user's
                // tap, not by calling the preference directly.
                list.performItemClick(adapter.getView(i, null, list), i, adapter.getItemId(i));
                idle();
                return;
            }
        }
        fail(key);
    }

    private static String summary(PreferenceActivity screen, String key) {
        // String.valueOf turns a missing summary into "null" rather than throwing.
        return String.valueOf(screen.findPreference(key).getSummary());
    }

    private static boolean checked(PreferenceActivity screen, String key) {
        return ((AmigoCheckBoxPreference) screen.findPreference(key)).isChecked();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }
}
