/*
 * Checks the path of a push message under Robolectric. A message handed to the push SDK's
 * PushAgent must start BrowserUmengPushService. The test runs that service by hand and checks the
 * notification it posts, then what tapping or dismissing that notification launches. setUp serves
 * one small PNG from a loopback HTTP server so that big-picture messages can download a real
 * image, and tearDown stops the server. Messages are built as JSON by plain() and custom(), and
 * push() ties delivery, the service run and the notification count together.
 */
package com.evlador.browser.controller;

import static com.evlador.browser.BrowserTestSupport.idle;
import static com.evlador.browser.BrowserTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;

import com.evlador.browser.BrowserActivity;
import com.evlador.browser.activity.AddBookmarkActivity;
import com.evlador.browser.activity.AdvancedSettingPreference;
import com.evlador.browser.activity.DownloadActivity;
import com.evlador.browser.activity.FavoritesActivity;
import com.sun.net.httpserver.HttpServer;
import com.umeng.message.PushAgent;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNotificationManager;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.List;

/** Push messages: delivered to BrowserUmengPushService, shown as notifications, routed by BrowserUmengPushRecever. */
@RunWith(RobolectricTestRunner.class)
public class BrowserUmengPushServiceTest {

    /**
     * Application of the current Robolectric run; its shadow records the services and activities
     * that get started.
     */
    private Application mApp;
    /**
     * Shadow of the notification manager, used to count and read the posted notifications.
     */
    private ShadowNotificationManager mNotifications;
    private HttpServer mServer;

    @Before
    public void setUp() throws Exception {
        mApp = RuntimeEnvironment.getApplication();
        mNotifications = shadowOf((NotificationManager) mApp.getSystemService(Context.NOTIFICATION_SERVICE));
        // External storage is reported as mounted, so the picture handling under test sees usable
        // storage.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A blank 8x8 ARGB bitmap compressed to PNG gives a small, valid image body; its pixels
        // are never checked.
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        final byte[] picture = png.toByteArray();
        // Port 0 lets the system choose a free port on the loopback address; backlog 0 means the
        // system default.
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // Every path gets the same picture, so both "/pic.png" and "/other.png" succeed.
        mServer.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, picture.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(picture);
            }
        });
        mServer.start();
    }

    @After
    public void tearDown() {
        // Stops at once, without a grace period for open exchanges.
        mServer.stop(0);
    }

    /** The push SDK hands the message to the service the application registered; returns the new notification. */
    private Notification push(String body, boolean posted) throws Exception {
        // The count before delivery doubles as the index where a newly posted notification is
        // expected in getAllNotifications.
        int before = mNotifications.size();
        PushAgent.getInstance(mApp).deliver(body);
        // The SDK must have started a service; its intent is captured here and replayed into a
        // service built by hand.
        Intent delivered = shadowOf(mApp).getNextStartedService();
        assertEquals(BrowserUmengPushService.class.getName(), delivered.getComponent().getClassName());
        // create() followed by startCommand(flags 0, startId 1) drives the service through the
        // same lifecycle the system would.
        BrowserUmengPushService service = Robolectric.buildService(BrowserUmengPushService.class, delivered)
                .create().startCommand(0, 1).get();
        // Waits until the service has stopped itself and, if a post is expected, a new
        // notification has appeared. When posted is false only the stop is awaited, so the next
        // assertion then proves nothing was posted.
        waitFor(() -> shadowOf(service).isStoppedBySelf() && (mNotifications.size() > before || !posted));
        assertEquals(posted, mNotifications.size() > before);
        return posted ? mNotifications.getAllNotifications().get(before) : null;
    }

    /**
     * A plain message carries title, text, after_open, url and activity at its top level.
     */
    private static String plain(String afterOpen, String url, String activity) throws Exception {
        return new JSONObject().put("title", "Hello").put("text", "World").put("after_open", afterOpen)
                .put("url", url).put("activity", activity).toString();
    }

    private static String custom(String type, String afterOpen, String pictureUrl, String url, String activity)
            throws Exception {
        JSONObject custom = new JSONObject().put("type", type).put("title", "Custom title").put("text", "Long text")
                .put("after_open", afterOpen).put("big_picture_url", pictureUrl).put("url", url)
                .put("activity", activity);
        // The custom fields travel as a JSON string inside the outer object, so they are escaped
        // twice, e.g. {"custom":"{\"type\":\"big_text\",...}"}.
        return new JSONObject().put("custom", custom.toString()).toString();
    }

    /** Taps (or swipes away) the notification; returns the screen it opened. */
    private Intent send(PendingIntent pendingIntent) throws Exception {
        pendingIntent.send();
        // Runs the main looper so that the broadcast or activity start behind the PendingIntent
        // takes place before the started-activity queue is read.
        idle();
        // Returns null when nothing was launched, as with a delete intent.
        return shadowOf(mApp).getNextStartedActivity();
    }

    @Test
    public void messagesPostNotificationsThatOpenTheAppAUrlOrAScreen() throws Exception {
        // go_app opens BrowserActivity. NEW_TASK is asserted because the activity is started from
        // a non-activity context.
        Notification plain = push(plain("go_app", "", ""), true);
        assertEquals("Hello", plain.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("World", plain.extras.getString(Notification.EXTRA_TEXT));
        Intent opened = send(plain.contentIntent);
        assertEquals(BrowserActivity.class.getName(), opened.getComponent().getClassName());
        assertTrue((opened.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        // With big_text, the custom "text" field becomes the big text. go_url opens
        // BrowserActivity with the URL as data and the from_search_widget extra set.
        Notification bigText = push(custom("big_text", "go_url", "", "http://b.example/news", ""), true);
        assertEquals("Long text", bigText.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
        opened = send(bigText.contentIntent);
        assertEquals(BrowserActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(Uri.parse("http://b.example/news"), opened.getData());
        assertTrue(opened.getBooleanExtra("from_search_widget", false));

        // The picture URL uses the port the server actually bound.
        String pictureUrl = "http://127.0.0.1:" + mServer.getAddress().getPort() + "/pic.png";
        // With big_picture, the image is downloaded and attached and the text moves to the sub
        // text. go_activity with GODOWNLOAD opens DownloadActivity.
        Notification bigPicture = push(custom("big_picture", "go_activity", pictureUrl, "",
                BrowserUmengPushService.GODOWNLOAD), true);
        assertNotNull(bigPicture.extras.getParcelable(Notification.EXTRA_PICTURE));
        assertEquals("Long text", bigPicture.extras.getString(Notification.EXTRA_SUB_TEXT));
        opened = send(bigPicture.contentIntent);
        assertEquals(DownloadActivity.class.getName(), opened.getComponent().getClassName());

        // the same picture again is already on disk; a new one is downloaded and posted once
        push(custom("big_picture", "go_app", pictureUrl, "", ""), true);
        int shown = mNotifications.size();
        // Replacing "pic" gives ".../other.png", a URL not fetched before; the handler still
        // serves it.
        push(custom("big_picture", "go_app", pictureUrl.replace("pic", "other"), "", ""), true);
        assertEquals(shown + 1, mNotifications.size());

        // The log is cleared so that only the dismissal's tracking entry is counted.
        ShadowLog.clear();
        // The delete intent launches no activity and leaves exactly one "UTrack" log line,
        // beginning with "dismissed".
        assertNull(send(bigPicture.deleteIntent));
        List<ShadowLog.LogItem> tracked = ShadowLog.getLogsForTag("UTrack");
        assertEquals(1, tracked.size());
        assertTrue(tracked.get(0).msg.startsWith("dismissed"));
    }

    @Test
    public void afterOpenDecidesWhetherTheMessageIsShownAndWhereATapGoes() throws Exception {
        // Each row pairs an activity constant from the message with the activity class a tap must
        // open.
        String[][] screens = {
                {BrowserUmengPushService.GOFAVORITES, FavoritesActivity.class.getName()},
                {BrowserUmengPushService.GOADDBOOKMARK, AddBookmarkActivity.class.getName()},
                {BrowserUmengPushService.GOADVANCEDSETTING, AdvancedSettingPreference.class.getName()}};
        for (String[] screen : screens) {
            Notification notification = push(plain("go_activity", "", screen[0]), true);
            assertEquals(screen[1], send(notification.contentIntent).getComponent().getClassName());
        }

        // No notification is posted for any of these: go_activity naming an unknown class, go_url
        // without a URL, go_custom, and big_text whose text is empty.
        push(plain("go_activity", "", "com.example.Unknown"), false);
        push(plain("go_url", "", ""), false);
        push(plain("go_custom", "http://b.example/", ""), false);
        // The replace acts on the outer JSON string, where "Long text" appears inside the escaped
        // custom value, so the nested text field becomes "".
        push(custom("big_text", "go_app", "", "", "").replace("Long text", ""), false);

        // A click broadcast sent straight to the receiver, bypassing any notification, with a
        // minimal "{}" message and an unknown target activity.
        Intent click = new Intent(BrowserUmengPushService.BROWSERUMENGPUSHSERVICEACTION)
                .setClass(mApp, BrowserUmengPushRecever.class)
                .putExtra(BrowserUmengPushService.EXTRAACTION, BrowserUmengPushService.EXTRAACTIONCLICK)
                .putExtra(BrowserUmengPushService.EXTRAUMESSAGE, "{}")
                .putExtra(BrowserUmengPushService.AFTEROPEN, BrowserUmengPushService.GOACTIVITY)
                .putExtra(BrowserUmengPushService.GOACTIVITY, "com.example.Unknown");
        mApp.sendBroadcast(click);
        idle();
        // The unknown class falls back to opening BrowserActivity.
        assertEquals(BrowserActivity.class.getName(), shadowOf(mApp).getNextStartedActivity().getComponent().getClassName());
    }
}
