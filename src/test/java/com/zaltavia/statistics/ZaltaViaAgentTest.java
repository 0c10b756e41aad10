/*
 * Runs the statistics agent under Robolectric through BrowserActivity lifecycles,
 * GNBrowserStatistics events, crash handling, LaunchTask uploads and the geolocation prompt. setUp
 * points the upload URL property at a local StatisticsServer and initialises statistics, then
 * empties the agent's tables and discards queued uploads. Each test then acts and calls
 * drainAgent, so the agent's posted writes have run before it queries SQLite through
 * DatabaseManager. It reads what reached the server with takeUpload. tearDown puts the static
 * agent settings back and stops the server.
 */
package com.zaltavia.statistics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.webkit.GeolocationPermissions;

import amigoui.app.AmigoAlertDialog;

import com.evlador.browser.BrowserActivity;
import com.evlador.browser.controller.Controller;
import com.evlador.browser.controller.TabController;
import com.evlador.browser.utils.GNBrowserStatistics;
import com.zaltavia.statistics.b.Config;
import com.zaltavia.statistics.c.LaunchTask;
import com.zaltavia.statistics.e.DatabaseManager;
import com.zaltavia.statistics.server.StatisticsServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

/**
 * The statistics as the browser drives them: GNBrowserStatistics.init (as the splash screen calls
 * it), BrowserActivity's resume and pause, events, and uploads to the statistics stand-in. The
 * agent's thread, store and settings live once per Robolectric sandbox, so each test starts from an
 * empty store.
 */
@RunWith(RobolectricTestRunner.class)
public class ZaltaViaAgentTest {

    /**
     * Every table the agent writes to; setUp empties each one, and count() takes these names.
     */
    private static final String[] TABLES = {"launch", "session", "page", "event", "error"};

    private StatisticsServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        server = StatisticsServer.start();
        // Set before init and before any LaunchTask, so the uploads the tests wait for with
        // takeUpload arrive at this server.
        System.setProperty(Config.UPLOAD_URL_PROPERTY, server.getUploadUrl());
        app = RuntimeEnvironment.getApplication();
        GNBrowserStatistics.init(app);
        // Rows that init's posted tasks write must land before the deletes below, or they would
        // appear after them and be counted by the test.
        drainAgent();
        for (String table : TABLES) {
            db().delete(table, null, null);
        }
        // takeUpload(0) gives null once nothing is queued, so this loop drops every upload that is
        // already waiting.
        while (server.takeUpload(0) != null) {
            // the first launch's upload, if this sandbox's first init ran here
        }
    }

    @After
    public void tearDown() {
        // The interval and location flag are static and outlive the test within the sandbox, so
        // they are restored here.
        ZaltaViaAgent.setContinueSessionMillis(Config.DEFAULT_CONTINUE_SESSION_MILLIS);
        ZaltaViaAgent.setLocationEnabled(false);
        // Lets tasks posted by the two resets run before the property is cleared and the server
        // stops.
        drainAgent();
        System.clearProperty(Config.UPLOAD_URL_PROPERTY);
        server.stop();
    }

    @Test
    public void storedRecordsAreUploadedAtTheNextLaunchAndDeleted() throws Exception {
        // setup() runs create, start and resume, which opens a session and a page row.
        ActivityController<BrowserActivity> browser = Robolectric.buildActivity(BrowserActivity.class).setup();
        GNBrowserStatistics.onEvent(browser.get(), "topsites_click", "3");
        // Pausing ends the page and session, so both rows hold their end data before the upload.
        browser.pause();
        drainAgent();
        assertEquals(1, count("session"));
        assertEquals(1, DatabaseUtils.queryNumEntries(db(), "event", "event_id = ?", new String[]{"topsites_click"}));

        // Run directly, as a launch would, it records one launch and uploads every stored row.
        new LaunchTask().run();

        JSONObject upload = new JSONObject(server.takeUpload(5000));
        assertEquals("evlador-browser", upload.getString("app_id"));
        // One launch because setUp deleted the one from init, and this run adds one.
        assertEquals(1, upload.getJSONArray("launch").length());
        assertEquals(1, upload.getJSONArray("session").length());
        JSONObject page = upload.getJSONArray("page").getJSONObject(0);
        assertEquals("BrowserActivity", page.getString("page"));
        assertTrue(page.getLong("end_time") >= page.getLong("start_time"));
        JSONArray events = upload.getJSONArray("event");
        String label = null;
        // The upload may hold other events besides this one, so the label is looked up by
        // event_id.
        for (int i = 0; i < events.length(); i++) {
            if ("topsites_click".equals(events.getJSONObject(i).getString("event_id"))) {
                label = events.getJSONObject(i).getString("label");
            }
        }
        assertEquals("3", label);
        // accepted rows are gone; the latest session stays, as it may still continue
        assertEquals(0, count("launch") + count("page") + count("event"));
        assertEquals(1, count("session"));
        browser.stop().destroy();
    }

    @Test
    public void resumeWithinTheIntervalContinuesTheSessionAfterItANewOneStarts() throws Exception {
        ActivityController<BrowserActivity> browser = Robolectric.buildActivity(BrowserActivity.class).setup();
        // Pause and resume come back at once, well within the default interval, so the session
        // continues and each resume adds a page: 1 session, 2 pages.
        browser.pause().resume();
        drainAgent();
        assertEquals(1, count("session"));
        assertEquals(2, count("page"));

        // With a 1 ms interval, the 20 ms sleep below makes the gap between pause and resume
        // longer than the interval, so the resume starts a second session.
        ZaltaViaAgent.setContinueSessionMillis(1);
        browser.pause();
        Thread.sleep(20);
        browser.resume();
        drainAgent();
        // Ordered by _id so the first row is the earlier session.
        try (Cursor sessions = db().query("session", null, null, null, null, null, "_id")) {
            assertEquals(2, sessions.getCount());
            sessions.moveToFirst();
            String first = sessions.getString(sessions.getColumnIndexOrThrow("session_id"));
            assertEquals("first session has no earlier one", 0,
                    sessions.getInt(sessions.getColumnIndexOrThrow("session_flag")));
            assertTrue(sessions.getInt(sessions.getColumnIndexOrThrow("duration")) >= 1);
            sessions.moveToNext();
            assertNotEquals(first, sessions.getString(sessions.getColumnIndexOrThrow("session_id")));
            // The second session's flag is 1, in contrast to the 0 of the first, which had no
            // session before it.
            assertEquals(1, sessions.getInt(sessions.getColumnIndexOrThrow("session_flag")));
        }
        browser.pause().stop().destroy();
    }

    @Test
    public void uncaughtExceptionIsRecordedAndHandedOnAndEventParamsAreKept() throws Exception {
        Thread.UncaughtExceptionHandler original = Thread.getDefaultUncaughtExceptionHandler();
        AtomicReference<Throwable> handedOn = new AtomicReference<>();
        try {
            // The recorder is installed first, so the agent's handler set on the next line finds
            // it as the default to hand the throwable on to; reversing the order would leave the
            // agent's handler replaced.
            Thread.setDefaultUncaughtExceptionHandler((thread, throwable) -> handedOn.set(throwable));
            ZaltaViaAgent.setExceptionHandler(app);
            Thread crashing = new Thread(() -> {
                throw new IllegalStateException("crash for the statistics");
            });
            crashing.start();
            // The 5000 ms timeout keeps the test from hanging if the handler never returns.
            crashing.join(5000);
        } finally {
            // Restored in finally so later tests in the sandbox keep the runner's handler.
            Thread.setDefaultUncaughtExceptionHandler(original);
        }
        assertEquals("crash for the statistics", handedOn.get().getMessage());
        // Checked without drainAgent, so the error row must be stored by the time the crashing
        // thread has finished.
        assertEquals(1, count("error"));
        assertTrue(DatabaseUtils.stringForQuery(db(), "SELECT stack_trace FROM error", null)
                .contains("IllegalStateException: crash for the statistics"));

        // One string and one int value; both must come back from the JSON in the params column
        // with their types intact.
        Map<String, Object> params = new HashMap<>();
        params.put("version", "4.0.1");
        params.put("count", 3);
        GNBrowserStatistics.onEvent(app, "setting_update", "0", params);
        drainAgent();
        JSONObject stored = new JSONObject(DatabaseUtils.stringForQuery(db(), "SELECT params FROM event", null));
        assertEquals("4.0.1", stored.getString("version"));
        assertEquals(3, stored.getInt("count"));
    }

    @Test
    public void refusedUploadKeepsTheRecordsForTheNextTry() throws Exception {
        GNBrowserStatistics.onEvent(app, "banner_click");
        drainAgent();
        // The server answers the next upload with 503, so the upload is sent but not accepted.
        server.setStatus(503);
        new LaunchTask().run();
        assertNotNull(server.takeUpload(5000));
        // After the refusal nothing is deleted: the event and the launch from this run remain.
        assertEquals(1, count("event"));
        assertEquals(1, count("launch"));

        server.setStatus(200);
        new LaunchTask().run();
        JSONObject upload = new JSONObject(server.takeUpload(5000));
        assertEquals("banner_click", upload.getJSONArray("event").getJSONObject(0).getString("event_id"));
        // Two launches, the one kept from the refused try plus this run's own.
        assertEquals(2, upload.getJSONArray("launch").length());
        // Only after the 200 are the event and launch rows removed.
        assertEquals(0, count("event") + count("launch"));
    }

    @Test
    public void shareInTheGeolocationPromptTurnsLocationOnInTheAgent() throws Exception {
        // Off at the start because tearDown turns location off after every test.
        assertFalse(Config.getInstance().isLocationEnabled());
        ActivityController<BrowserActivity> browser = Robolectric.buildActivity(BrowserActivity.class).setup();
        AtomicReference<Boolean> allowed = new AtomicReference<>();
        // Records the allow flag the prompt passes back to the page.
        GeolocationPermissions.Callback callback = (origin, allow, retain) -> allowed.set(allow);
        // as GNWebChromeClient hands a page's location request on
        TabController.getInstance(Controller.getInstance(), null)
                .onGeolocationPermissionsShowPrompt("http://maps.example", callback);
        // The prompt is expected to be an AmigoAlertDialog; its positive button is the share
        // choice.
        AmigoAlertDialog prompt = (AmigoAlertDialog) ShadowDialog.getLatestDialog();
        prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the click work the button posted to the main thread before the agent is drained.
        shadowOf(Looper.getMainLooper()).idle();
        drainAgent();
        assertTrue(allowed.get());
        assertTrue(Config.getInstance().isLocationEnabled());

        // the consent is kept: the next start of the statistics leaves location on
        GNBrowserStatistics.init(app);
        drainAgent();
        assertTrue(Config.getInstance().isLocationEnabled());
        browser.pause().stop().destroy();
    }

    /** Waits until the agent's thread has run every task posted so far. */
    private static void drainAgent() {
        // Main-thread work runs first because it may post tasks to the agent.
        shadowOf(Looper.getMainLooper()).idle();
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            // Only the agent's looper is picked out, by its thread name; the other loopers are
            // left as they are.
            if ("backgroud Handler thread".equals(looper.getThread().getName())) {
                shadowOf(looper).idle();
            }
        }
    }

    private static SQLiteDatabase db() {
        // The same singleton database the agent writes to, so queries see its rows.
        return DatabaseManager.getInstance().getWritableDatabase();
    }

    private static long count(String table) {
        // No selection, so this counts all rows in the table.
        return DatabaseUtils.queryNumEntries(db(), table);
    }
}
