package com.evlador.browser.share;

import static com.evlador.browser.BrowserTestSupport.addShareTarget;
import static com.evlador.browser.BrowserTestSupport.idle;
import static com.evlador.browser.BrowserTestSupport.openPage;
import static com.evlador.browser.BrowserTestSupport.tapMenuItem;
import static com.evlador.browser.BrowserTestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.widget.GridView;
import android.widget.TextView;

import com.evlador.browser.BrowserActivity;
import com.evlador.browser.BrowserTestSupport;
import com.evlador.browser.PortalTestSupport;
import com.evlador.browser.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

/** The share grid opened from the main menu (page URL) and from the screenshot dialog (image). */
@RunWith(RobolectricTestRunner.class)
public class ShareHelperTest {

    @Rule
    public final BrowserTestSupport mBrowser = new BrowserTestSupport();
    private BrowserActivity mActivity;

    @Before
    public void setUp() throws Exception {
        PortalTestSupport.resetSingletons();
        // The server URL points at loopback port 1, so portal requests made while the activity
        // runs reach no real server.
        System.setProperty("browser.server.url", "http://127.0.0.1:1");
        // Storage is reported as mounted, so the screenshot share can write an image file; its
        // length is checked at the end of the first test.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        mActivity = mBrowser.start();
        // An open page gives the menu share a URL, which is expected later as EXTRA_TEXT.
        openPage("http://a.example/page");
    }

    @After
    public void tearDown() {
        mBrowser.close();
        System.clearProperty("browser.server.url");
    }

    /**
     * Only laid-out children are read, so the count follows the visible cells: 8 before "more" is
     * tapped and 10 after.
     */
    private static String[] labels(GridView grid) {
        String[] labels = new String[grid.getChildCount()];
        for (int i = 0; i < labels.length; i++) {
            labels[i] = ((TextView) grid.getChildAt(i).findViewById(R.id.share_item_name)).getText().toString();
        }
        return labels;
    }

    /**
     * idle runs the work posted by the click. The result is null when the tap started no activity,
     * as for the "more" cell.
     */
    private Intent tap(Dialog shareDialog, int position) {
        GridView grid = (GridView) shareDialog.findViewById(R.id.share_gridview);
        grid.performItemClick(grid.getChildAt(position), position, position);
        idle();
        return shadowOf(mActivity).getNextStartedActivity();
    }

    @Test
    public void sharesThePageUrlFromTheMenuAndAScreenshotImage() throws Exception {
        addShareTarget("text/plain", "com.example.notes.Send");
        addShareTarget("image/*", "com.example.gallery.Send");

        Dialog shareDialog = tapMenuItem(mActivity, 0, 4);
        GridView grid = (GridView) shareDialog.findViewById(R.id.share_gridview);
        assertArrayEquals(new String[] {"com.example.notes.Send"}, labels(grid));
        Intent sent = tap(shareDialog, 0);
        // Choosing a target dismisses the dialog.
        assertFalse(shareDialog.isShowing());
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals(new ComponentName("com.example.notes", "com.example.notes.Send"), sent.getComponent());
        assertEquals("http://a.example/page", sent.getStringExtra(Intent.EXTRA_TEXT));

        // This menu item opens the screenshot dialog, whose share button opens a second share
        // dialog.
        Dialog screenShot = tapMenuItem(mActivity, 1, 0);
        screenShot.findViewById(R.id.screen_shot_share).performClick();
        // The second share grid appears later, so the test polls the latest dialog until it has a
        // share_gridview.
        waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.share_gridview) != null);
        sent = tap(ShadowDialog.getLatestDialog(), 0);
        assertEquals(new ComponentName("com.example.gallery", "com.example.gallery.Send"), sent.getComponent());
        assertEquals("image/*", sent.getType());
        Uri image = sent.getParcelableExtra(Intent.EXTRA_STREAM);
        // The image is passed as a file URI whose file must be non-empty.
        assertTrue(new File(image.getPath()).length() > 0);
    }

    @Test
    public void gridFollowsTheShareSortListAndFoldsPastEightAppsIntoMore() throws Exception {
        // Five unlisted targets are registered before the five listed names, so registration order
        // alone cannot put the listed ones first.
        for (int i = 1; i <= 5; i++) {
            addShareTarget("text/plain", "com.example.other" + i + ".Send");
        }
        String[] listed = {"com.android.bluetooth.Send", "com.sina.weibo.Send", "com.tencent.mm.Send",
                "com.android.email.Send", "com.android.mms.Send"};
        for (String name : listed) {
            addShareTarget("text/plain", name);
        }

        Dialog shareDialog = tapMenuItem(mActivity, 0, 4);
        GridView grid = (GridView) shareDialog.findViewById(R.id.share_gridview);
        String[] shown = labels(grid);
        // The grid shows eight cells: the five listed apps, two unlisted ones and the "more" cell.
        assertEquals(8, shown.length);
        // The listed apps appear in reverse of the array order: cell 0 is com.android.mms.Send and
        // cell 4 is com.android.bluetooth.Send.
        for (int i = 0; i < listed.length; i++) {
            assertEquals(listed[listed.length - 1 - i], shown[i]);
        }
        assertTrue(shown[5].startsWith("com.example.other"));
        assertEquals(mActivity.getString(R.string.share_more), shown[7]);

        // Tapping "more" starts nothing and keeps the dialog open; the grid grows to all ten apps,
        // with no "more" cell left.
        assertNull(tap(shareDialog, 7));
        assertTrue(shareDialog.isShowing());
        assertEquals(10, grid.getAdapter().getCount());
        assertEquals(10, labels(grid).length);
        // Position 9 exists only after expansion and holds one of the unlisted targets.
        Intent sent = tap(shareDialog, 9);
        assertTrue(sent.getComponent().getClassName().startsWith("com.example.other"));
        assertFalse(shareDialog.isShowing());
    }
}
