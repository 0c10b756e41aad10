/*
 * Checks the dialog screen that a connectivity broadcast brings up for a running download. turnTo
 * switches the shadow network type, sends the connectivity broadcast and returns the activity the
 * receiver started. The single test runs one download through two Wi-Fi to mobile switches,
 * answering pause the first time and continue the second. It reads the download's status and
 * mobile-data flag from the DownloadInfo held by DownloadMgr. The DownloadTestSupport rule
 * supplies the served URLs, the storage directory and the release latch.
 */
package com.evlador.browser.activity;

import static com.evlador.browser.BrowserTestSupport.idle;
import static com.evlador.browser.BrowserTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.evlador.browser.R;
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
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class DownloadNetWorkChangeActivityTest {
    @Rule
    public final DownloadTestSupport mSupport = new DownloadTestSupport();

    @Before
    public void setUp() throws Exception {
        // Points the download path at a Download folder inside the rule's storage directory before
        // any task is enqueued.
        PreferanceUtil.setSettingDownloadPath(new File(mSupport.storage, "Download").getPath());
    }

    /** The network changes; returns the screen the receiver starts, or null. */
    private static Intent turnTo(int type) {
        Application app = RuntimeEnvironment.getApplication();
        DownloadTestSupport.setNetwork(type);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Idles the main looper so the receiver handles the broadcast before the started activity
        // is read. Each getNextStartedActivity call consumes one recorded start, so a screen
        // started earlier is not returned again.
        idle();
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void heldDownloadsOnMobileData() throws Exception {
        // Started on Wi-Fi: not allowed on mobile data.
        assertNull(turnTo(ConnectivityManager.TYPE_WIFI));
        DownloadFacade.getInstance().enqueueTask(mSupport.url("/slow/a.txt"), "a.txt", false);
        // The task just enqueued is the only uncompleted one, so index 0 is that task, and the
        // same info object is read again after each later step.
        DownloadInfo info = DownloadMgr.getInstance().getUncompletedList().get(0);
        waitFor(() -> info.getStatus() == 2);

        Intent screen = turnTo(ConnectivityManager.TYPE_MOBILE);
        assertEquals(DownloadNetWorkChangeActivity.class.getName(), screen.getComponent().getClassName());
        DownloadNetWorkChangeActivity activity = Robolectric.buildActivity(DownloadNetWorkChangeActivity.class, screen)
                .setup().get();
        activity.findViewById(R.id.pause).performClick();
        assertEquals(4, info.getStatus());
        assertTrue(activity.isFinishing());

        // Resumed on Wi-Fi, then mobile data again: "continue" allows mobile data for it.
        assertNull(turnTo(ConnectivityManager.TYPE_WIFI));
        DownloadMgr.getInstance().startTask(info.getDownId());
        waitFor(() -> info.getStatus() == 2);
        screen = turnTo(ConnectivityManager.TYPE_MOBILE);
        activity = Robolectric.buildActivity(DownloadNetWorkChangeActivity.class, screen).setup().get();
        activity.findViewById(R.id.restart).performClick();
        assertTrue(info.isAllowMobileNet());
        // Counts down the rule's release latch; only after that does the test wait for status 8
        // and check that the screen closed.
        mSupport.release.countDown();
        waitFor(() -> info.getStatus() == 8);
        assertTrue(activity.isFinishing());
    }
}
