package com.evlador.browser;

import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.Filter;
import android.widget.GridView;

import com.evlador.browser.controller.Controller;

import java.util.function.BooleanSupplier;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;

/**
 * For the tests that run the browser. As a rule it starts BrowserActivity and closes it after the test (the
 * browser's tabs are kept by a singleton until the browser screen is destroyed). It also runs the main looper,
 * waits for work on other threads, and opens a page or the main menu as the user does.
 */
public class BrowserTestSupport extends ExternalResource {

    /**
     * Robolectric's own Filter shadow filters and publishes on the calling thread; this empty one puts the
     * platform's Filter back: filtering on its worker thread, results on the thread that made the filter.
     */
    @Implements(Filter.class)
    public static class PlatformFilter {
    }

    private ActivityController<BrowserActivity> mController;

    /** Starts BrowserActivity with this intent and runs what the start posted to the main thread. */
    public BrowserActivity start(Intent intent) {
        intent.setClass(RuntimeEnvironment.getApplication(), BrowserActivity.class);
        mController = Robolectric.buildActivity(BrowserActivity.class, intent).setup();
        idle();
        return mController.get();
    }

    public BrowserActivity start() {
        return start(new Intent());
    }

    public ActivityController<BrowserActivity> controller() {
        return mController;
    }

    /** Pauses, stops and destroys the browser started last, unless closed already. */
    public void close() {
        if (mController != null) {
            mController.pause().stop().destroy();
            mController = null;
        }
    }

    @Override
    protected void after() {
        close();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds (other threads post their results to it), for at most 10 s. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The front tab loads the URL and its WebView reports the page started. */
    public static WebView openPage(String url) {
        Controller.getInstance().loadUrl(url);
        WebView webView = Controller.getInstance().getCurrentTab().getWebView();
        shadowOf(webView).getWebViewClient().onPageStarted(webView, url, null);
        idle();
        return webView;
    }

    /** Opens the main menu with the bottom bar's button and taps the item at this position of the given page. */
    public static Dialog tapMenuItem(Activity browser, int page, int position) {
        browser.findViewById(R.id.bottom_menu).performClick();
        idle();
        Dialog menu = ShadowDialog.getLatestDialog();
        GridView grid = (GridView) ((ViewPager) menu.findViewById(R.id.menu_view_pager)).getChildAt(page);
        grid.performItemClick(grid.getChildAt(position), position, position);
        idle();
        assertFalse(menu.isShowing());
        return ShadowDialog.getLatestDialog();
    }

    /** The number the bottom bar's tabs button shows. */
    public static String tabCount(Activity browser) {
        return ((Button) browser.findViewById(R.id.bottom_tabs)).getText().toString();
    }

    /** An installed app whose activity (package.Class) takes ACTION_SEND of this type. */
    public static void addShareTarget(String type, String activityName) {
        ComponentName component = new ComponentName(activityName.substring(0, activityName.lastIndexOf('.')), activityName);
        ShadowPackageManager packageManager = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        packageManager.addActivityIfNotPresent(component);
        try {
            IntentFilter filter = new IntentFilter(Intent.ACTION_SEND, type);
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            packageManager.addIntentFilterForActivity(component, filter);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
