/*
 * Takes a screenshot through the second menu page and saves it to external storage. setUp marks
 * storage as mounted before the activity starts. The test checks that the dialog's image has the
 * size of the activity's content view, that saving dismisses the dialog at once, and that a PNG
 * file and a success toast appear later.
 */
package com.evlador.browser.view;

import static com.evlador.browser.BrowserTestSupport.tapMenuItem;
import static com.evlador.browser.BrowserTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;

import com.evlador.browser.BrowserActivity;
import com.evlador.browser.BrowserTestSupport;
import com.evlador.browser.R;
import com.evlador.browser.downloadtrace.Util;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** Screenshot dialog, opened from the main menu's second page. */
@RunWith(RobolectricTestRunner.class)
public class ScreenShotViewTest {

    @Rule
    public final BrowserTestSupport mBrowser = new BrowserTestSupport();
    private BrowserActivity mActivity;

    @Before
    public void setUp() {
        // The storage state must be set before start, so the activity sees mounted storage when it
        // runs.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        mActivity = mBrowser.start();
    }

    @Test
    public void screenShotIsShownAndSavedAsPng() throws Exception {
        // tapMenuItem returns the dialog the tapped item opened.
        Dialog dialog = tapMenuItem(mActivity, 1, 0);
        Bitmap shot = ((BitmapDrawable) ((ImageView) dialog.findViewById(R.id.screen_shot_image)).getDrawable()).getBitmap();
        View root = mActivity.findViewById(android.R.id.content);
        // The bitmap is captured from the content root, so its size matches that view exactly.
        assertEquals(root.getWidth(), shot.getWidth());
        assertEquals(root.getHeight(), shot.getHeight());

        ShadowToast.reset();
        dialog.findViewById(R.id.screen_shot_save).performClick();
        assertFalse(dialog.isShowing());
        // Saving finishes after the dialog closes, and the toast is the sign that it is done, so
        // the test waits for it before listing files.
        waitFor(() -> ShadowToast.getLatestToast() != null);
        File[] saved = new File(Environment.getExternalStorageDirectory(), "Browser/Screenshot").listFiles();
        assertEquals(1, saved.length);
        // File names are "Screenshot" plus digits with a .png extension.
        assertTrue(saved[0].getName().matches("Screenshot\\d+\\.png"));
        assertTrue(saved[0].length() > 0);
        // The toast shows the saved path as rewritten by Util.translateDownloadPath.
        assertEquals(mActivity.getString(R.string.screen_shot_save_success,
                Util.translateDownloadPath(mActivity, saved[0].getPath())), ShadowToast.getTextOfLatestToast());

    }
}
