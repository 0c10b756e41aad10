/*
 * Checks the download folder picker. The picker is started with a directory path as the intent
 * data and lists that directory in file_path_list. Its create button opens a dialog that proposes
 * a folder name. An existing name or a name that cannot be made each gets its own toast. Back
 * moves up one level, or finishes the picker when no storage volume is present. The
 * DownloadTestSupport rule supplies the storage root. Each listing check polls with waitFor until
 * the rows it expects are shown.
 */
package com.evlador.browser.downloadtrace;

import static com.evlador.browser.BrowserTestSupport.idle;
import static com.evlador.browser.BrowserTestSupport.waitFor;
import static com.evlador.browser.controller.DownloadTestSupport.position;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.content.Context;
import android.os.storage.StorageManager;
import android.widget.EditText;
import android.widget.ListView;

import com.evlador.browser.R;
import com.evlador.browser.controller.DownloadTestSupport;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class DownloadPathSelectActivityTest {
    @Rule
    public final DownloadTestSupport mSupport = new DownloadTestSupport();

    /**
     * Opens the create dialog, types the name and confirms. It relies on the latest dialog being
     * the one just opened, and it idles so that the resulting toast or listing change has been
     * posted before the caller checks.
     */
    private static void createFolder(DownloadPathSelectActivity picker, String name) {
        picker.findViewById(R.id.operation_create).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.text)).setText(name);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    /**
     * Reads a string resource, so the toast text is compared with the app's own message.
     */
    private static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    @Test
    public void createFolderRules() throws Exception {
        File music = new File(mSupport.storage, "Music");
        // Only "New folder" exists under Music, so the listing holds one row and the first free
        // proposed name is "New folder1".
        new File(music, "New folder").mkdirs();
        DownloadPathSelectActivity picker = Robolectric.buildActivity(DownloadPathSelectActivity.class,
                new Intent().setData(Uri.parse(music.getPath()))).setup().get();
        ListView list = picker.findViewById(R.id.file_path_list);
        // Polls until the listing shows the one existing folder before the create button is used.
        waitFor(() -> list.getAdapter().getCount() == 1);

        // The proposed name is the first free one.
        picker.findViewById(R.id.operation_create).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("New folder1", ((EditText) dialog.findViewById(R.id.text)).getText().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Confirming the proposed name creates the folder; the listing is polled until it shows
        // "New folder1".
        waitFor(() -> position(list, "New folder1") >= 0);
        // An existing name, then a name that cannot be made: each has its own message.
        createFolder(picker, "New folder");
        // "New folder" already exists, which gives fail_to_create_folder.
        assertEquals(string(R.string.fail_to_create_folder), ShadowToast.getTextOfLatestToast());
        // "a/b" holds a path separator and gets the other message, gn_fail_to_create_folder.
        createFolder(picker, "a/b");
        assertEquals(string(R.string.gn_fail_to_create_folder), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void backKey() throws Exception {
        File music = new File(mSupport.storage, "Music");
        music.mkdirs();
        DownloadPathSelectActivity picker = Robolectric.buildActivity(DownloadPathSelectActivity.class,
                new Intent().setData(Uri.parse(music.getPath()))).setup().get();
        ListView list = picker.findViewById(R.id.file_path_list);
        // Back goes up a level.
        picker.onBackPressed();
        // Back from Music lists the storage root, which holds Music, and the picker stays open.
        waitFor(() -> position(list, "Music") >= 0);
        assertFalse(picker.isFinishing());

        // Without storage, Back closes the picker.
        shadowOf((StorageManager) picker.getSystemService(Context.STORAGE_SERVICE)).resetStorageVolumeList();
        // Started with no directory in the intent and with the storage volume list emptied.
        DownloadPathSelectActivity noStorage = Robolectric.buildActivity(DownloadPathSelectActivity.class).setup()
                .get();
        noStorage.onBackPressed();
        // With no storage volume, Back finishes the picker.
        assertTrue(noStorage.isFinishing());
    }
}
