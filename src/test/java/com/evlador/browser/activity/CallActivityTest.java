/*
 * Tests a call that a web page starts through the JavaScript interface registered under
 * JSHANDLE_CHANGLIAO, from the dial request through the call screen. The test decodes the
 * interface's JSON replies, reads the Intent the browser activity started and builds CallActivity
 * from that Intent. It then steps the main looper to watch the status line change from the
 * alerting text to a running timer. Finally it hangs up and checks that UCSService is
 * disconnected. setUp and tearDown set and remove the server URL property around the shared
 * BrowserTestSupport rule.
 */
package com.evlador.browser.activity;

import static com.evlador.browser.BrowserTestSupport.idle;
import static com.evlador.browser.BrowserTestSupport.openPage;
import static com.evlador.browser.BrowserTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.util.Base64;
import android.webkit.WebView;
import android.widget.TextView;

import com.evlador.browser.BrowserTestSupport;
import com.evlador.browser.R;
import com.evlador.browser.jshandler.ChangliaoJSInterface;
import com.evlador.browser.jshandler.JSHandlerConstants;
import com.evlador.browser.utils.GNCache;
import com.yzx.api.UCSService;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.nio.charset.StandardCharsets;

/** A call a web page starts through ChangliaoJSInterface.dial, and the call screen it opens. */
@RunWith(RobolectricTestRunner.class)
public class CallActivityTest {

    @Rule
    public final BrowserTestSupport mBrowser = new BrowserTestSupport();

    @Before
    public void setUp() {
        // Points the browser's server URL at loopback port 1 before the browser starts, so start()
        // reads this value and not whatever another test left behind.
        System.setProperty("browser.server.url", "http://127.0.0.1:1");
        mBrowser.start();
    }

    @After
    public void tearDown() {
        mBrowser.close();
        // Cleared after close() so the property does not leak into later tests in the same JVM.
        System.clearProperty("browser.server.url");
    }

    /**
     * Builds the dial argument: the callee's name, number and city plus the account and client
     * credentials, as one JSON object encoded to Base64. Only the number changes between calls, so
     * an empty number can be tested on its own.
     */
    private static String payload(String number) throws Exception {
        JSONObject callee = new JSONObject().put("name", "Ann").put("number", number).put("city", "Lyon")
                .put("accountsid", "dev").put("accountpwd", "devpw").put("clientsid", "client")
                .put("clientpwd", "clientpw");
        // NO_WRAP keeps the Base64 text on one line with no line breaks, as a single string
        // argument.
        return Base64.encodeToString(callee.toString().getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    @Test
    public void dialOpensTheCallScreenWhichConnectsRingsTalksAndHangsUp() throws Exception {
        GNCache.getInstance().updateChangliaoCache("http://chat.example/front/activity/cindex");
        WebView page = openPage("http://chat.example/");
        // Takes the interface object that the page exposes to JavaScript and calls dial on it
        // directly, as page script would.
        ChangliaoJSInterface chat = (ChangliaoJSInterface) shadowOf(page)
                .getJavascriptInterface(JSHandlerConstants.JSHANDLE_CHANGLIAO);

        // An empty number must be refused with OPERATION_FAILURE, and no activity may be started
        // for it.
        JSONObject refused = new JSONObject(chat.dial(payload("")));
        assertEquals(JSHandlerConstants.OPERATION_FAILURE, refused.getInt("result"));
        assertNull(shadowOf(mBrowser.controller().get()).getNextStartedActivity());

        assertEquals(JSHandlerConstants.OPERATION_SUCCESS, new JSONObject(chat.dial(payload("13800138000"))).getInt("result"));
        Intent call = shadowOf(mBrowser.controller().get()).getNextStartedActivity();
        assertEquals(CallActivity.class.getName(), call.getComponent().getClassName());
        // The accountsid value from the payload, "dev", must reach the call screen as the
        // DEVELOP_NAME extra.
        assertEquals("dev", call.getStringExtra(CallActivity.DEVELOP_NAME));

        // Only create() runs here, so the callee's name, number and city can be checked before
        // start and resume begin the call.
        ActivityController<CallActivity> screen = Robolectric.buildActivity(CallActivity.class, call).create();
        CallActivity activity = screen.get();
        TextView state = activity.findViewById(R.id.call_remind_content);
        assertEquals("Ann", ((TextView) activity.findViewById(R.id.call_name)).getText().toString());
        assertEquals("13800138000", ((TextView) activity.findViewById(R.id.call_number)).getText().toString());
        assertEquals("Lyon", ((TextView) activity.findViewById(R.id.call_address)).getText().toString());
        screen.start().resume();
        // Runs main-looper tasks one at a time, at most 100, until the status line has any text.
        // This lets the test catch the alerting text before later tasks replace it with the timer,
        // which idle() would run straight past. The cap keeps the test from spinning forever.
        for (int i = 0; i < 100 && state.getText().length() == 0; i++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        assertTrue(UCSService.isConnected());
        assertEquals(activity.getString(R.string.call_alerting), state.getText().toString());
        // Running the rest of the queued tasks moves the call from ringing to talking, and the
        // timer starts at 00:00:00.
        idle();
        assertEquals("00:00:00", state.getText().toString());
        // Waits for the first timer tick, one second in.
        waitFor(() -> "00:00:01".contentEquals(state.getText()));
        assertEquals("00:00:01", state.getText().toString());

        activity.findViewById(R.id.hang_up).performClick();
        // The hang-up button must finish the activity at once, before the lifecycle is torn down.
        assertTrue(activity.isFinishing());
        screen.pause().stop().destroy();
        // The service is expected to be disconnected once the screen has been destroyed.
        assertFalse(UCSService.isConnected());
    }
}
