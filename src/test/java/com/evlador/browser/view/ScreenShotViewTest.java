package com.evlador.browser.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.GridView;
import android.view.View;
import android.widget.ImageView;

import com.evlador.browser.BrowserActivity;
import com.evlador.browser.R;
import com.evlador.browser.downloadtrace.Util;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** Screenshot dialog, opened from the main menu's second page. */
@RunWith(RobolectricTestRunner.class)
public class ScreenShotViewTest {

    private ActivityController<BrowserActivity> mActivityController;
    private BrowserActivity mActivity;

    @Before
    public void setUp() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        mActivityController = Robolectric.buildActivity(BrowserActivity.class).setup();
        mActivity = mActivityController.get();
        idle();
    }

    @After
    public void tearDown() {
        mActivityController.pause().stop().destroy();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The file is written on a worker thread, whose result comes back through the main looper. */
    private static void waitFor(java.util.concurrent.Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 200 && !done.call(); i++) {
            Thread.sleep(10);
            idle();
        }
        assertTrue(done.call());
    }

    private Dialog openScreenShot() {
        mActivity.findViewById(R.id.bottom_menu).performClick();
        idle();
        ViewPager pager = (ViewPager) ShadowDialog.getLatestDialog().findViewById(R.id.menu_view_pager);
        GridView settingPage = (GridView) pager.getChildAt(1);
        settingPage.performItemClick(settingPage.getChildAt(0), 0, 0);
        idle();
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void screenShotIsShownSavedAsPngAndShared() throws Exception {
        Dialog dialog = openScreenShot();
        Bitmap shot = ((BitmapDrawable) ((ImageView) dialog.findViewById(R.id.screen_shot_image)).getDrawable()).getBitmap();
        View root = mActivity.findViewById(android.R.id.content);
        assertEquals(root.getWidth(), shot.getWidth());
        assertEquals(root.getHeight(), shot.getHeight());

        ShadowToast.reset();
        dialog.findViewById(R.id.screen_shot_save).performClick();
        assertFalse(dialog.isShowing());
        waitFor(() -> ShadowToast.getLatestToast() != null);
        File[] saved = new File(Environment.getExternalStorageDirectory(), "Browser/Screenshot").listFiles();
        assertEquals(1, saved.length);
        assertTrue(saved[0].getName().matches("Screenshot\\d+\\.png"));
        assertTrue(saved[0].length() > 0);
        assertEquals(mActivity.getString(R.string.screen_shot_save_success,
                Util.translateDownloadPath(mActivity, saved[0].getPath())), ShadowToast.getTextOfLatestToast());

        ResolveInfo sender = new ResolveInfo();
        sender.activityInfo = new ActivityInfo();
        sender.activityInfo.packageName = "com.example.sender";
        sender.activityInfo.name = "com.example.sender.Send";
        shadowOf(mActivity.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_SEND).setType("image/*").addCategory(Intent.CATEGORY_DEFAULT), sender);
        openScreenShot().findViewById(R.id.screen_shot_share).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.share_gridview) != null);
        GridView shareGrid = (GridView) ShadowDialog.getLatestDialog().findViewById(R.id.share_gridview);
        shareGrid.performItemClick(shareGrid.getChildAt(0), 0, 0);
        Intent sent = shadowOf(mActivity).getNextStartedActivity();
        File shared = new File(Environment.getExternalStorageDirectory(), "browser_shot.png");
        assertEquals(Uri.fromFile(shared), sent.getParcelableExtra(Intent.EXTRA_STREAM));
        assertTrue(shared.length() > 0);
    }
}
