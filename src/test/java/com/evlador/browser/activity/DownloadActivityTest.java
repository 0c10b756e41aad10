/*
 * Tests the download manager screen, reached from the browser's main menu, with one download
 * already finished and one held in progress. The test pauses and resumes the running download,
 * releases it to finish, then opens a finished file. It also enters and leaves multi-select by
 * long press and back, redownloads a damaged file and deletes an entry along with its file. Each
 * step checks the DownloadMgr lists, the task status or the expandable list's rows. The list is
 * read by its visible rows, so each step depends on the rows the steps before it left.
 */
package com.evlador.browser.activity;

import static com.evlador.browser.BrowserTestSupport.idle;
import static com.evlador.browser.BrowserTestSupport.waitFor;
import static com.evlador.browser.controller.DownloadTestSupport.read;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.view.ViewPager;
import android.view.ActionMode;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.GridView;

import com.evlador.browser.BrowserActivity;
import com.evlador.browser.R;
import com.evlador.browser.controller.Controller;
import com.evlador.browser.controller.DownloadFacade;
import com.evlador.browser.controller.DownloadTestSupport;
import com.evlador.browser.utils.PreferanceUtil;
import com.gionee.download.core.DownloadInfo;
import com.gionee.download.manager.DownloadMgr;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class DownloadActivityTest {
    @Rule
    public final DownloadTestSupport mSupport = new DownloadTestSupport();

    @Before
    public void setUp() throws Exception {
        // Reports a Wi-Fi network and points the download folder at "Download" in the support's
        // storage, which is why the opened file path ends in /Download/old.txt.
        DownloadTestSupport.setNetwork(ConnectivityManager.TYPE_WIFI);
        PreferanceUtil.setSettingDownloadPath(new File(mSupport.storage, "Download").getPath());
    }

    private static DownloadMgr manager() {
        return DownloadMgr.getInstance();
    }

    @Test
    public void downloadList() throws Exception {
        BrowserActivity browser = Robolectric.buildActivity(BrowserActivity.class).setup().get();
        // The first download must finish before the second is queued, so the finished group holds
        // exactly one entry when the screen opens.
        DownloadFacade.getInstance().enqueueTask(mSupport.url("/a/old.txt"), "old.txt", false);
        waitFor(() -> manager().getCompleteList().size() == 1);
        // This download stays unfinished until mSupport.release is counted down further on, so it
        // can be paused and resumed while running.
        DownloadFacade.getInstance().enqueueTask(mSupport.url("/slow/big.txt"), "big.txt", false);
        DownloadInfo running = manager().getUncompletedList().get(0);
        // Waits for status value 2, the value it returns to after the resume below.
        waitFor(() -> running.getStatus() == 2);

        // Main menu -> downloads.
        Controller.getInstance().onMenuKey();
        idle();
        GridView menu = (GridView) ((ViewPager) ShadowDialog.getLatestDialog().findViewById(R.id.menu_view_pager))
                .getChildAt(0);
        // Clicks the menu grid item at position 2 with id 2, and the browser starts the downloads
        // screen from it.
        menu.performItemClick(null, 2, 2);
        Intent intent = shadowOf(browser).getNextStartedActivity();
        DownloadActivity activity = Robolectric.buildActivity(DownloadActivity.class, intent).setup().get();
        ExpandableListView list = activity.findViewById(R.id.download_list);
        idle();
        // Group 0 holds the running download and group 1 the finished one, one child each.
        assertEquals(1, list.getExpandableListAdapter().getChildrenCount(0));
        assertEquals(1, list.getExpandableListAdapter().getChildrenCount(1));

        // Pause and resume the running one (rows: group 0, its child, group 1).
        list.getChildAt(1).findViewById(R.id.opt_btn).performClick();
        // The pause must set status 4 during the click itself, before any queued work runs.
        assertEquals(4, running.getStatus());
        idle();
        list.getChildAt(1).findViewById(R.id.opt_btn).performClick();
        waitFor(() -> running.getStatus() == 2);
        // Counting the latch down lets the held download finish, and it then moves to the finished
        // group, which grows to two.
        mSupport.release.countDown();
        waitFor(() -> list.getExpandableListAdapter().getChildrenCount(1) == 2);
        assertEquals("content of /slow/big.txt", read(new File(running.getLocalPath())));

        // Finished group: newest first; a tap opens the file.
        list.performItemClick(list.getChildAt(1), 1, 0);
        idle();
        // Row 3 is old.txt, the older of the two finished entries, because the group lists newest
        // first.
        list.performItemClick(list.getChildAt(3), 3, list.getAdapter().getItemId(3));
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertTrue(open.getData().getPath().endsWith("/Download/old.txt"));

        // Long press: multi-select. Back leaves it and closes the action mode.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(3), 3, 0);
        idle();
        // Finds the platform's action mode bar in the window's decor view to check whether the
        // action mode is showing.
        View contextBar = activity.getWindow().getDecorView()
                .findViewById(com.android.internal.R.id.action_context_bar);
        assertTrue(contextBar.isShown());
        // Back must only close the action mode and leave the activity running.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        idle();
        assertFalse(contextBar.isShown());
        assertFalse(activity.isFinishing());

        // Redownload the selected one.
        File old = new File(mSupport.storage, "Download/old.txt");
        // Overwrites the finished file with 6 bytes, so only a real redownload can make it longer
        // than 6 bytes and restore its content.
        Files.write(old.toPath(), "spoilt".getBytes());
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(3), 3, 0);
        idle();
        // The action mode is read from the activity's private field so its menu items can be run
        // directly.
        actionMode(activity).getMenu().performIdentifierAction(R.id.download_redownload, 0);
        waitFor(() -> manager().getCompleteList().size() == 2 && old.length() > 6);
        assertEquals("content of /a/old.txt", read(old));

        // Delete the selected one, with its file.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(3), 3, 0);
        idle();
        // The child at group 1, index 1 is old.txt. Its path is saved before the delete, because
        // the entry is gone afterwards.
        String path = ((DownloadInfo) list.getExpandableListAdapter().getChild(1, 1)).getLocalPath();
        actionMode(activity).getMenu().performIdentifierAction(R.id.download_delete, 0);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((CheckBox) dialog.findViewById(R.id.delete_file_check_box)).setChecked(true);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // One finished download is left in the manager and on screen, and the deleted file no
        // longer exists.
        assertEquals(1, manager().getCompleteList().size());
        assertFalse(new File(path).exists());
        assertEquals(1, list.getExpandableListAdapter().getChildrenCount(1));
    }

    /**
     * Reads the private mActionMode field of the activity by reflection.
     */
    private static ActionMode actionMode(DownloadActivity activity) {
        return ReflectionHelpers.getField(activity, "mActionMode");
    }
}
