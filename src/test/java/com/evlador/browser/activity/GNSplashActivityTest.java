/*
 * Exercises the splash screen's start paths with the launcher intent: the welcome pager on first
 * start, the flow dialog, the timed normal start, a back press during the delay and a device
 * flagged by the CTS system property. Each path is judged by what the shadow application recorded.
 * The next started activity must be BrowserActivity with the splash extra and the launch data.
 * UpdateService starts and a statistics log line are checked where the path starts them.
 * Preference flags stored before launch choose the path, and the upload URL property is redirected
 * for the whole class and restored afterwards.
 */
package com.evlador.browser.activity;

import static com.evlador.browser.BrowserTestSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;

import com.evlador.browser.BrowserActivity;
import com.evlador.browser.BrowserApplication;
import com.evlador.browser.R;
import com.evlador.browser.controller.policy.PolicyConstants;
import com.evlador.browser.utils.PreferanceUtil;
import com.zaltavia.statistics.b.Config;

import amigoui.app.AmigoAlertDialog;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSystemProperties;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class GNSplashActivityTest {

    /**
     * Holds the upload URL system property as found before the class ran, null when it was unset.
     */
    private static String sUploadUrl;

    /** The statistics upload goes to a closed local port, never out of the machine. */
    @BeforeClass
    public static void pointStatisticsUploadHome() {
        sUploadUrl = System.getProperty(Config.UPLOAD_URL_PROPERTY);
        System.setProperty(Config.UPLOAD_URL_PROPERTY, "http://127.0.0.1:1/upload");
    }

    @AfterClass
    public static void restoreStatisticsUpload() {
        // Clears the property when it was unset before, so later classes see the state this class
        // found.
        if (sUploadUrl == null) {
            System.clearProperty(Config.UPLOAD_URL_PROPERTY);
        } else {
            System.setProperty(Config.UPLOAD_URL_PROPERTY, sUploadUrl);
        }
    }

    @Test
    public void firstStartShowsWelcomePagesAndEnterOpensBrowserOnce() {
        // With this setting the first launch shows three welcome pages and the service layout, and
        // nothing starts the browser until a page button is pressed.
        app().setShowFlowDialog(false, false);
        GNSplashActivity splash = launch(null);
        ViewPager pager = splash.findViewById(R.id.whatsnew_viewpager);
        assertEquals(View.VISIBLE, splash.findViewById(R.id.service_layout).getVisibility());
        assertEquals(3, pager.getAdapter().getCount());
        swipe(pager);
        assertEquals(1, pager.getCurrentItem());
        swipe(pager);
        assertEquals(2, pager.getCurrentItem());
        assertNull(shadowOf(app()).getNextStartedActivity());

        // The button on the last page opens the browser. A second launch afterwards finds the
        // service layout gone and no pager adapter.
        currentButton(pager).performClick();
        assertBrowserStarted(null);
        assertTrue(splash.isFinishing());

        GNSplashActivity next = launch(null);
        assertEquals(View.GONE, next.findViewById(R.id.service_layout).getVisibility());
        assertNull(((ViewPager) next.findViewById(R.id.whatsnew_viewpager)).getAdapter());
    }

    @Test
    public void skipOnAWelcomePageOpensBrowser() {
        app().setShowFlowDialog(false, false);
        GNSplashActivity splash = launch(null);
        // Pressed on the first page, the page button already opens the browser.
        currentButton((ViewPager) splash.findViewById(R.id.whatsnew_viewpager)).performClick();
        assertBrowserStarted(null);
        assertTrue(splash.isFinishing());
    }

    @Test
    public void flowDialogConfirmedWithDontRemindStartsBrowserRefreshAndStatistics() {
        // With this flag stored, launch shows the flow dialog rather than the welcome pages, and
        // statistics have not begun yet.
        PreferanceUtil.saveBoolean("NoRecovery", "welcome_first_start", true);
        GNSplashActivity splash = launch(null);
        AmigoAlertDialog dialog = (AmigoAlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertFalse(statisticsStarted());

        ((CheckBox) dialog.findViewById(R.id.delete_file_check_box)).performClick();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertBrowserStarted(null);
        assertTrue(splash.isFinishing());
        Intent service = shadowOf(app()).getNextStartedService();
        assertEquals(UpdateService.class.getName(), service.getComponent().getClassName());
        assertTrue(statisticsStarted());

        assertFalse(PreferanceUtil.showFlowDialog());
        launch(null);
        assertSame(dialog, ShadowDialog.getLatestDialog());
    }

    @Test
    public void normalStartOpensBrowserAfterDelayWithDataRefreshAndStatistics() {
        PreferanceUtil.saveBoolean("NoRecovery", "welcome_first_start", true);
        PreferanceUtil.saveShowFlowDialog(false);
        // The next process start reads the stored "don't remind" choice.
        app().onCreate();
        assertTrue(statisticsStarted());
        Intent service = shadowOf(app()).getNextStartedService();
        assertEquals(UpdateService.class.getName(), service.getComponent().getClassName());
        assertEquals(PolicyConstants.ACTION_UPDATE_EVERY_DAY, service.getAction());

        Uri page = Uri.parse("http://example.org/page?q=1");
        // Nothing starts at once; after 300 ms of main-looper time the browser starts with the
        // page URI passed through as its data.
        GNSplashActivity splash = launch(page);
        assertNull(ShadowDialog.getLatestDialog());
        assertNull(shadowOf(app()).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertBrowserStarted(page);
        assertTrue(splash.isFinishing());
    }

    @Test
    public void backDuringTheDelayLeavesWithoutOpeningTheBrowser() {
        PreferanceUtil.saveBoolean("NoRecovery", "welcome_first_start", true);
        PreferanceUtil.saveShowFlowDialog(false);
        Intent intent = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        ActivityController<GNSplashActivity> splash = Robolectric.buildActivity(GNSplashActivity.class, intent).setup();
        // Back within the delay finishes the splash; after the activity is destroyed and the delay
        // has passed, no browser start is recorded.
        splash.get().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(splash.get().isFinishing());
        splash.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertNull(shadowOf(app()).getNextStartedActivity());
    }

    @Test
    public void ctsDeviceOpensBrowserAtOnceAndStartsRefreshAndStatistics() {
        // With this system property the splash opens the browser straight away with no dialog, and
        // still starts a service and statistics.
        ShadowSystemProperties.override("persist.sys.cts.test", "yes");
        launch(null);
        assertNull(ShadowDialog.getLatestDialog());
        assertBrowserStarted(null);
        assertNotNull(shadowOf(app()).getNextStartedService());
        assertTrue(statisticsStarted());
    }

    private static BrowserApplication app() {
        return (BrowserApplication) RuntimeEnvironment.getApplication();
    }

    /** Starts the splash with the launcher intent the system builds from the manifest. */
    private static GNSplashActivity launch(Uri data) {
        Application app = app();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // A null argument sets no data, so assertBrowserStarted(null) expects none.
        intent.setData(data);
        return Robolectric.buildActivity(GNSplashActivity.class, intent).setup().get();
    }

    /** A finger drag of one page width to the left. */
    private static void swipe(ViewPager pager) {
        pager.beginFakeDrag();
        // Dragging by minus the pager width moves one page forward; the idled second lets the
        // settling scroll finish so getCurrentItem has changed.
        pager.fakeDragBy(-pager.getWidth());
        pager.endFakeDrag();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** The shown page's button: the page lies at its index times the pager width, its button row last. */
    private static Button currentButton(ViewPager pager) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            ViewGroup page = (ViewGroup) pager.getChildAt(i);
            // Pages sit side by side, so with the third page current its left edge is 2 times the
            // pager width. Child 1 of the page is taken as the button row and its first child as
            // the button.
            if (page.getLeft() == pager.getCurrentItem() * pager.getWidth()) {
                return (Button) ((ViewGroup) page.getChildAt(1)).getChildAt(0);
            }
        }
        throw new AssertionError("no page shown");
    }

    private static void assertBrowserStarted(Uri data) {
        Intent started = shadowOf(app()).getNextStartedActivity();
        assertEquals(BrowserActivity.class.getName(), started.getComponent().getClassName());
        // CALL_FROM_SPLASH must be set true, and the data must match exactly, null included.
        assertTrue(started.getBooleanExtra(GNSplashActivity.CALL_FROM_SPLASH, false));
        assertEquals(data, started.getData());
    }

    private static boolean statisticsStarted() {
        // Statistics count as started once any log line under this tag contains initZaltaVia.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("GNBrowserStatistics")) {
            if (item.msg.contains("initZaltaVia")) {
                return true;
            }
        }
        return false;
    }
}
