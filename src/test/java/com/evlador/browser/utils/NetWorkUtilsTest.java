/*
 * Checks which downloads NetWorkUtils reports as pending once the network changes from Wi-Fi to
 * mobile data. Four downloads are enqueued through DownloadMgr with different mobile permissions
 * and states, and status values 1 and 2 are compared as named in the test's comments. The expected
 * pending list holds the running and waiting downloads that lack mobile permission, in enqueue
 * order. The download allowed on mobile data and the paused one are left out.
 */
package com.evlador.browser.utils;

import static com.evlador.browser.BrowserTestSupport.waitFor;
import static org.junit.Assert.assertEquals;

import android.net.ConnectivityManager;

import com.evlador.browser.controller.DownloadTestSupport;
import com.gionee.download.core.DownloadInfo;
import com.gionee.download.manager.DownloadMgr;
import com.gionee.download.manager.DownloadRequest;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NetWorkUtilsTest {
    @Rule
    public final DownloadTestSupport mSupport = new DownloadTestSupport();

    /**
     * Returns the last entry of the uncompleted list, which relies on a newly enqueued request
     * being appended at its end.
     */
    private DownloadInfo enqueue(String name, boolean allowMobile) {
        DownloadRequest request = new DownloadRequest(mSupport.url("/slow/" + name), name,
                new File(mSupport.storage, name).getPath());
        request.setAllowByMobileNet(allowMobile);
        DownloadMgr.getInstance().enqueue(request);
        List<DownloadInfo> list = DownloadMgr.getInstance().getUncompletedList();
        return list.get(list.size() - 1);
    }

    @Test
    public void pendingOnMobileRule() throws Exception {
        // Running (2) on Wi-Fi without mobile permission: held when the network turns to mobile data.
        DownloadTestSupport.setNetwork(ConnectivityManager.TYPE_WIFI);
        DownloadInfo running = enqueue("running.txt", false);
        // The first download must be running before the switch to mobile data, so it counts as a
        // running download that gets held.
        waitFor(() -> running.getStatus() == 2);
        DownloadTestSupport.setNetwork(ConnectivityManager.TYPE_MOBILE);
        // Waiting (1) on mobile data without permission.
        DownloadInfo waiting = enqueue("waiting.txt", false);
        assertEquals(1, waiting.getStatus());
        // Allowed on mobile data, or paused: not held.
        DownloadInfo allowed = enqueue("allowed.txt", true);
        DownloadInfo paused = enqueue("paused.txt", false);
        DownloadMgr.getInstance().pauseTask(paused.getDownId());
        // Waiting until the mobile-allowed download runs makes sure the manager has handled every
        // enqueue and the pause before the list is read.
        waitFor(() -> allowed.getStatus() == 2);

        assertEquals(Arrays.asList(running, waiting), NetWorkUtils.getInstance().getPendingDownloadList());
    }
}
