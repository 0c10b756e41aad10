package com.evlador.browser.share;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.GridView;
import android.widget.TextView;

import com.evlador.browser.BrowserActivity;
import com.evlador.browser.R;
import com.evlador.browser.controller.Controller;
import com.evlador.browser.view.GNWebView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.File;

/** The share grid opened from the main menu (page URL) and from the screenshot dialog (image). */
@RunWith(RobolectricTestRunner.class)
public class ShareHelperTest {

    private ActivityController<BrowserActivity> mController;
    private BrowserActivity mActivity;

    @Before
    public void setUp() {
        System.setProperty("browser.server.url", "http://127.0.0.1:1");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        mController = Robolectric.buildActivity(BrowserActivity.class).setup();
        mActivity = mController.get();
        idle();
        String url = "http://a.example/page";
        Controller.getInstance().loadUrl(url);
        GNWebView webView = (GNWebView) Controller.getInstance().getCurrentTab().getWebView();
        webView.getWebViewClient().onPageStarted(webView, url, null);
        idle();
    }

    @After
    public void tearDown() {
        mController.pause().stop().destroy();
        System.clearProperty("browser.server.url");
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void addSender(String type, String activityName) throws Exception {
        ComponentName component = new ComponentName(activityName.substring(0, activityName.lastIndexOf('.')), activityName);
        ShadowPackageManager packageManager = shadowOf(mActivity.getPackageManager());
        packageManager.addActivityIfNotPresent(component);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND, type);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        packageManager.addIntentFilterForActivity(component, filter);
    }

    private Dialog tapMenuItem(int page, int position) {
        mActivity.findViewById(R.id.bottom_menu).performClick();
        idle();
        Dialog menu = ShadowDialog.getLatestDialog();
        GridView grid = (GridView) ((ViewPager) menu.findViewById(R.id.menu_view_pager)).getChildAt(page);
        grid.performItemClick(grid.getChildAt(position), position, position);
        idle();
        return ShadowDialog.getLatestDialog();
    }

    private static String[] labels(GridView grid) {
        String[] labels = new String[grid.getChildCount()];
        for (int i = 0; i < labels.length; i++) {
            labels[i] = ((TextView) grid.getChildAt(i).findViewById(R.id.share_item_name)).getText().toString();
        }
        return labels;
    }

    private Intent tap(Dialog shareDialog, int position) {
        GridView grid = (GridView) shareDialog.findViewById(R.id.share_gridview);
        grid.performItemClick(grid.getChildAt(position), position, position);
        idle();
        return shadowOf(mActivity).getNextStartedActivity();
    }

    @Test
    public void sharesThePageUrlFromTheMenuAndAScreenshotImage() throws Exception {
        addSender("text/plain", "com.example.notes.Send");
        addSender("image/*", "com.example.gallery.Send");

        Dialog shareDialog = tapMenuItem(0, 4);
        GridView grid = (GridView) shareDialog.findViewById(R.id.share_gridview);
        assertArrayEquals(new String[] {"com.example.notes.Send"}, labels(grid));
        Intent sent = tap(shareDialog, 0);
        assertFalse(shareDialog.isShowing());
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals(new ComponentName("com.example.notes", "com.example.notes.Send"), sent.getComponent());
        assertEquals("http://a.example/page", sent.getStringExtra(Intent.EXTRA_TEXT));

        Dialog screenShot = tapMenuItem(1, 0);
        screenShot.findViewById(R.id.screen_shot_share).performClick();
        Dialog imageShare = screenShot;
        for (int i = 0; i < 200 && imageShare == screenShot; i++) {
            Thread.sleep(10);
            idle();
            Dialog latest = ShadowDialog.getLatestDialog();
            if (latest.findViewById(R.id.share_gridview) != null) {
                imageShare = latest;
            }
        }
        sent = tap(imageShare, 0);
        assertEquals(new ComponentName("com.example.gallery", "com.example.gallery.Send"), sent.getComponent());
        assertEquals("image/*", sent.getType());
        Uri image = sent.getParcelableExtra(Intent.EXTRA_STREAM);
        assertTrue(new File(image.getPath()).length() > 0);
    }

    @Test
    public void gridFollowsTheShareSortListAndFoldsPastEightAppsIntoMore() throws Exception {
        for (int i = 1; i <= 5; i++) {
            addSender("text/plain", "com.example.other" + i + ".Send");
        }
        String[] listed = {"com.android.bluetooth.Send", "com.sina.weibo.Send", "com.tencent.mm.Send",
                "com.android.email.Send", "com.android.mms.Send"};
        for (String name : listed) {
            addSender("text/plain", name);
        }

        Dialog shareDialog = tapMenuItem(0, 4);
        GridView grid = (GridView) shareDialog.findViewById(R.id.share_gridview);
        String[] shown = labels(grid);
        assertEquals(8, shown.length);
        for (int i = 0; i < listed.length; i++) {
            assertEquals(listed[listed.length - 1 - i], shown[i]);
        }
        assertTrue(shown[5].startsWith("com.example.other"));
        assertEquals(mActivity.getString(R.string.share_more), shown[7]);

        assertNull(tap(shareDialog, 7));
        assertTrue(shareDialog.isShowing());
        assertEquals(10, grid.getAdapter().getCount());
        assertEquals(10, labels(grid).length);
        Intent sent = tap(shareDialog, 9);
        assertTrue(sent.getComponent().getClassName().startsWith("com.example.other"));
        assertFalse(shareDialog.isShowing());
    }
}
