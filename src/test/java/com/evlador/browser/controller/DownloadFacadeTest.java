/*
 * Tests the browser's download flow end to end through the UI. A page hands a download to the
 * current tab's WebView download listener. That opens a prompt holding the file name and a folder
 * shown under a display prefix, and confirming it saves the file from the loopback server of
 * DownloadTestSupport. Results are awaited through toasts, files on disk and notifications,
 * because downloads finish on other threads. Folders are changed with the picker, either from the
 * prompt or from the default-folder setting in AdvancedSettingPreference, and the tests also cover
 * file name rules and storage checks.
 */
package com.evlador.browser.controller;

import static com.evlador.browser.BrowserTestSupport.idle;
import static com.evlador.browser.BrowserTestSupport.waitFor;
import static com.evlador.browser.controller.DownloadTestSupport.pickFolder;
import static com.evlador.browser.controller.DownloadTestSupport.read;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.preference.Preference;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.evlador.browser.BrowserActivity;
import com.evlador.browser.R;
import com.evlador.browser.activity.AdvancedSettingPreference;
import com.evlador.browser.utils.PreferanceUtil;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class DownloadFacadeTest {
    /**
     * The prompt and the toasts show paths under the storage root with this prefix, e.g.
     * storage/Browser/Download appears as "Storage/Phone storage/Browser/Download".
     */
    private static final String PHONE = "Storage/Phone storage";
    /**
     * The rule's before() runs ahead of setUp and its after() runs after each test, so storage and
     * the server already exist here.
     */
    @Rule
    public final DownloadTestSupport mSupport = new DownloadTestSupport();
    private BrowserActivity mBrowser;
    private File mFolder;

    @Before
    public void setUp() throws Exception {
        // The settings' default folder, not created yet.
        mFolder = new File(mSupport.storage, "Browser/Download");
        // The setting is written before the activity is built, so the prompt offers this folder as
        // the default.
        PreferanceUtil.setSettingDownloadPath(mFolder.getPath());
        mBrowser = Robolectric.buildActivity(BrowserActivity.class).setup().get();
        // Loading a page gives the current tab a WebView whose download listener the tests then
        // call.
        Controller.getInstance().loadUrl("http://127.0.0.1/page.html");
        idle();
    }

    private WebView webView() {
        return Controller.getInstance().getCurrentTab().getWebView();
    }

    private Dialog prompt(String path) {
        return prompt(path, null, "text/plain");
    }

    /** The page hands a download to the browser; the prompt opens. */
    private Dialog prompt(String path, String contentDisposition, String mimetype) {
        // The arguments are URL, user agent, Content-Disposition, MIME type and a content length
        // of 0.
        shadowOf(webView()).getDownloadListener().onDownloadStart(mSupport.url(path), "agent", contentDisposition,
                mimetype, 0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private static String string(int id, Object... args) {
        return RuntimeEnvironment.getApplication().getString(id, args);
    }

    /**
     * idle() runs the main looper so that any toast, error or follow-up dialog from the click
     * exists before the caller checks.
     */
    private static void confirm(Dialog dialog, String name) {
        ((TextView) dialog.findViewById(R.id.download_file_edit)).setText(name);
        dialog.findViewById(R.id.positive).performClick();
        idle();
    }

    private static void waitForToast(String text) {
        // Polled rather than checked once, because the success toast only appears when the
        // download thread finishes.
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void downloadFromPage() throws Exception {
        Dialog dialog = prompt("/files/notes.txt");
        // The name comes from the last URL segment, and the folder comes from the settings
        // default.
        assertEquals("notes.txt", text(dialog, R.id.download_file_edit));
        assertEquals(PHONE + "/Browser/Download", text(dialog, R.id.download_path_edit));
        dialog.findViewById(R.id.positive).performClick();
        assertFalse(dialog.isShowing());
        idle();
        // A toast confirms that the download was queued.
        assertTrue(ShadowToast.showedToast(string(R.string.dialog_download_toast)));

        waitForToast(string(R.string.toast_download_succeed, "notes.txt", PHONE + "/Browser/Download/notes.txt"));
        assertEquals("content of /files/notes.txt", read(new File(mFolder, "notes.txt")));
        NotificationManager manager = (NotificationManager) mBrowser.getSystemService(Context.NOTIFICATION_SERVICE);
        // Exactly one notification, titled as one finished download.
        waitFor(() -> shadowOf(manager).getAllNotifications().size() == 1
                && string(R.string.download_notification_finished, 1).equals(
                        shadowOf(manager).getAllNotifications().get(0).extras.getString(Notification.EXTRA_TITLE)));

        // The same URL and name a second time is refused with the task-exists toast.
        confirm(prompt("/files/notes.txt"), "notes.txt");
        assertEquals(string(R.string.toast_task_exists), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void changeFolderInPrompt() throws Exception {
        new File(mSupport.storage, "Music").mkdirs();
        Dialog dialog = prompt("/files/song.txt");
        dialog.findViewById(R.id.download_path_edit).performClick();
        ShadowActivity.IntentForResult request = shadowOf(mBrowser).getNextStartedActivityForResult();
        // The prompt asks for a folder with request code 203, and the result is fed back to
        // BrowserActivity.
        assertEquals(203, request.requestCode);

        // Browse into Music, create Songs there, save.
        shadowOf(mBrowser).receiveResult(request.intent, Activity.RESULT_OK,
                pickFolder(request.intent, "Songs", "Music"));
        assertEquals(PHONE + "/Music/Songs", text(dialog, R.id.download_path_edit));

        dialog.findViewById(R.id.positive).performClick();
        File file = new File(mSupport.storage, "Music/Songs/song.txt");
        waitFor(file::exists);
        waitForToast(string(R.string.toast_download_succeed, "song.txt", PHONE + "/Music/Songs/song.txt"));
        assertEquals("content of /files/song.txt", read(file));
    }

    @Test
    public void folderPickedInCancelledPromptIsForgotten() throws Exception {
        new File(mSupport.storage, "Pictures").mkdirs();
        Dialog dialog = prompt("/files/ledger.txt");
        dialog.findViewById(R.id.download_path_edit).performClick();
        ShadowActivity.IntentForResult request = shadowOf(mBrowser).getNextStartedActivityForResult();
        shadowOf(mBrowser).receiveResult(request.intent, Activity.RESULT_OK,
                pickFolder(request.intent, null, "Pictures"));
        // Cancelling the prompt must drop the picked folder, so the next prompt shows the default
        // again and the file lands there.
        dialog.findViewById(R.id.negative).performClick();
        assertFalse(dialog.isShowing());

        dialog = prompt("/files/ledger.txt");
        assertEquals(PHONE + "/Browser/Download", text(dialog, R.id.download_path_edit));
        dialog.findViewById(R.id.positive).performClick();
        File file = new File(mFolder, "ledger.txt");
        waitFor(file::exists);
        assertFalse(new File(mSupport.storage, "Pictures/ledger.txt").exists());
    }

    @Test
    public void saveImageFromLongPress() throws Exception {
        // The image save runs with an active Wi-Fi connection on the connectivity shadow.
        DownloadTestSupport.setNetwork(ConnectivityManager.TYPE_WIFI);
        WebView web = webView();
        // The long-pressed element is an image whose URL has a query; it is saved as cat.png, so
        // the query is dropped from the name.
        shadowOf(web).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.IMAGE_TYPE,
                mSupport.url("/img/cat.png?w=2")));
        // WebView.performLongClick goes to its (absent) provider; the long-press listener gets the press.
        shadowOf(web).getOnLongClickListener().onLongClick(web);
        // The long press shows a popup whose first list item is the save-image entry.
        ListView items = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView();
        assertEquals(string(R.string.popoup_menu_save_image), ((TextView) items.getAdapter().getView(0, null, items))
                .getText().toString());
        items.performItemClick(null, 0, 0);

        waitForToast(string(R.string.toast_download_image_succeed, PHONE + "/Browser/Download/cat.png"));
        assertEquals("content of /img/cat.png", read(new File(mFolder, "cat.png")));
    }

    @Test
    public void defaultFolderFromSettings() throws Exception {
        new File(mSupport.storage, "Movies").mkdirs();
        // Picking Movies from the settings screen updates the preference summary, and later
        // prompts use it as their default folder.
        AdvancedSettingPreference settings = Robolectric.buildActivity(AdvancedSettingPreference.class).setup().get();
        Preference item = settings.findPreference("default_download_path");
        item.performClick(settings.getPreferenceScreen());
        ShadowActivity.IntentForResult request = shadowOf(settings).getNextStartedActivityForResult();
        shadowOf(settings).receiveResult(request.intent, Activity.RESULT_OK,
                pickFolder(request.intent, null, "Movies"));
        assertEquals(PHONE + "/Movies", item.getSummary().toString());

        Dialog dialog = prompt("/files/film.txt");
        assertEquals(PHONE + "/Movies", text(dialog, R.id.download_path_edit));
        dialog.findViewById(R.id.positive).performClick();
        File file = new File(mSupport.storage, "Movies/film.txt");
        waitFor(file::exists);
        waitForToast(string(R.string.toast_download_succeed, "film.txt", PHONE + "/Movies/film.txt"));
        assertEquals("content of /files/film.txt", read(file));
    }

    @Test
    public void fileNameFromUrlAndContentDisposition() {
        // The Content-Disposition filename wins over the URL's last segment "get".
        Dialog dialog = prompt("/attach/get?id=7", "attachment; filename=\"report.pdf\"", "application/pdf");
        assertEquals("report.pdf", text(dialog, R.id.download_file_edit));
        DownloadFacade facade = DownloadFacade.getInstance();
        // The query is stripped from the image URL. A name without an image extension gets ".jpg"
        // appended, so get.php becomes get.php.jpg.
        assertEquals("cat.png", facade.getImageFileNameFormUrl("http://h/img/cat.png?w=2"));
        assertEquals("get.php.jpg", facade.getImageFileNameFormUrl("http://h/get.php"));
    }

    @Test
    public void nameRules() throws Exception {
        Dialog dialog = prompt("/files/notes.txt");
        // An empty name and a name starting with a dot each leave the prompt open with an error on
        // the name field.
        confirm(dialog, "");
        assertTrue(dialog.isShowing());
        assertEquals(string(R.string.please_input_file_name), errorOf(dialog));
        confirm(dialog, ".a.txt");
        assertTrue(dialog.isShowing());
        assertEquals(string(R.string.invalidate_filename), errorOf(dialog));

        // The same extension: the new name is used at once.
        confirm(prompt("/files/notes.txt"), "renamed.txt");
        waitFor(() -> new File(mFolder, "renamed.txt").exists());
        // Another extension asks; cancel keeps the old extension, modify takes the new one.
        confirm(prompt("/files/notes.txt"), "memo.md");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        waitFor(() -> new File(mFolder, "memo.txt").exists());
        confirm(prompt("/files/notes.txt"), "memo.md");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> new File(mFolder, "memo.md").exists());
    }

    private static String errorOf(Dialog dialog) {
        // String.valueOf turns a missing error into "null" instead of throwing.
        return String.valueOf(((TextView) dialog.findViewById(R.id.download_file_edit)).getError());
    }

    @Test
    public void storageChecks() throws Exception {
        // A folder that cannot be made (a file is in the way): the prompt stays open.
        new File(mSupport.storage, "Browser").createNewFile();
        Dialog dialog = prompt("/files/notes.txt");
        confirm(dialog, "notes.txt");
        assertEquals(string(R.string.current_dir_no_use), ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());

        // Too little free space (20 MB are kept back): the prompt stays open.
        new File(mSupport.storage, "Browser").delete();
        // With the shadow's 4096-byte blocks, 1000 available blocks are about 4 MB, below the 20
        // MB reserve.
        ShadowStatFs.registerStats(mSupport.storage, 10000, 1000, 1000);
        confirm(dialog, "notes.txt");
        assertEquals(string(R.string.storage_no_enough_memory_retry), ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());

        // No storage: the prompt closes.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        confirm(dialog, "notes.txt");
        assertEquals(string(R.string.no_sdcard_exit), ShadowToast.getTextOfLatestToast());
        assertFalse(dialog.isShowing());
        assertFalse(new File(mFolder, "notes.txt").exists());
    }
}
