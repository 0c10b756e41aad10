/*
 * Calls the current tab's WebChromeClient directly, as a page would, and checks the dialogs, tabs,
 * views and activities it opens. setUp loads a page and takes the client from the WebView's
 * shadow, so each test works on a real tab. Answers and Permission stand in for WebView's
 * callbacks and record every call they get, so the tests can count answers and read their values.
 * Buttons are pressed through click, which idles and checks that the dialog closed.
 */
package com.evlador.browser.widget;

import static com.evlador.browser.BrowserTestSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.webkit.GeolocationPermissions;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;

import com.evlador.browser.BrowserActivity;
import com.evlador.browser.BrowserTestSupport;
import com.evlador.browser.R;
import com.evlador.browser.controller.Controller;
import com.evlador.browser.view.Tab;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Dialogs, windows, full-screen video and file choosers a page asks for. */
@RunWith(RobolectricTestRunner.class)
public class GNWebChromeClientTest {

    @Rule
    public final BrowserTestSupport mBrowser = new BrowserTestSupport();
    private BrowserActivity mActivity;
    private WebView mWebView;
    private WebChromeClient mClient;

    @Before
    public void setUp() {
        mActivity = mBrowser.start();
        Controller.getInstance().loadUrl("http://a.example/");
        idle();
        // The client is read from the shadow of the tab's WebView, the same client the browser set
        // on it.
        mWebView = Controller.getInstance().getCurrentTab().getWebView();
        mClient = shadowOf(mWebView).getWebChromeClient();
    }

    private static AlertDialog latestDialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * Presses a dialog button, idles the looper and asserts the dialog has been dismissed.
     */
    private static void click(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        idle();
        assertFalse(dialog.isShowing());
    }

    /**
     * Every answer a JsResult gets: confirms reach the receiver; Robolectric's JsResult shadow records a
     * cancel instead of passing it on.
     */
    private static class Answers implements JsResult.ResultReceiver {
        /**
         * Holds the string result of each confirm, which is null when the dialog had no text
         * field.
         */
        final List<Object> confirmed = new ArrayList<Object>();
        /**
         * The result is built with this object as its receiver, so a confirm calls
         * onJsResultComplete here.
         */
        final JsPromptResult result = new JsPromptResult(this);

        @Override
        public void onJsResultComplete(JsResult result) {
            confirmed.add(((JsPromptResult) result).getStringResult());
        }

        /**
         * Joins the confirms with one "cancel" when the shadow saw a cancel, so a dialog that
         * answered twice would give two entries.
         */
        List<Object> all() {
            List<Object> all = new ArrayList<Object>(confirmed);
            if (shadowOf(result).wasCancelled()) {
                all.add("cancel");
            }
            return all;
        }
    }

    @Test
    public void jsAlertConfirmAndPromptAreEachAnsweredOnce() {
        Answers alert = new Answers();
        // Returning true tells WebView the client handles the alert itself.
        assertTrue(mClient.onJsAlert(mWebView, "http://a.example/", "hello", alert.result));
        idle();
        click(latestDialog(), AlertDialog.BUTTON_POSITIVE);
        // An alert's OK confirms once with a null string.
        assertEquals(Arrays.asList((Object) null), alert.all());

        Answers confirm = new Answers();
        mClient.onJsConfirm(mWebView, "http://a.example/", "sure?", confirm.result);
        idle();
        click(latestDialog(), AlertDialog.BUTTON_NEGATIVE);
        assertEquals(List.of("cancel"), confirm.all());

        Answers backedOut = new Answers();
        mClient.onJsConfirm(mWebView, "http://a.example/", "sure?", backedOut.result);
        idle();
        // Backing out of the dialog counts as a cancel, the same as the negative button.
        latestDialog().cancel();
        idle();
        assertEquals(List.of("cancel"), backedOut.all());

        Answers prompt = new Answers();
        mClient.onJsPrompt(mWebView, "http://a.example/", "name?", "x", prompt.result);
        idle();
        AlertDialog dialog = latestDialog();
        ((EditText) dialog.findViewById(R.id.js_prompt_edit)).setText(" Ann ");
        click(dialog, AlertDialog.BUTTON_POSITIVE);
        assertEquals(List.of("Ann"), prompt.all());

        Answers empty = new Answers();
        mClient.onJsAlert(mWebView, "http://a.example/", "", empty.result);
        idle();
        // An alert with an empty message gets exactly one answer without any button being pressed.
        assertEquals(1, empty.all().size());
    }

    private static class Permission implements GeolocationPermissions.Callback {
        final List<String> calls = new ArrayList<String>();

        @Override
        public void invoke(String origin, boolean allow, boolean retain) {
            calls.add(origin + " " + allow + " " + retain);
        }
    }

    @Test
    public void geolocationPromptSharesOrRefusesAndRemembers() {
        Permission share = new Permission();
        mClient.onGeolocationPermissionsShowPrompt("http://a.example/", share);
        idle();
        AlertDialog dialog = latestDialog();
        assertEquals(mActivity.getString(R.string.geolocation_permissions_prompt_share),
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        ((CheckBox) dialog.findViewById(R.id.remember)).setChecked(true);
        // Sharing with the remember box checked passes both allow and retain as true.
        click(dialog, AlertDialog.BUTTON_POSITIVE);
        assertEquals(List.of("http://a.example/ true true"), share.calls);

        // Going back out of the page and opening another one: the prompt is shown again.
        mActivity.onBackPressed();
        Controller.getInstance().loadUrl("http://b.example/");
        idle();
        Permission refuse = new Permission();
        // The prompt is asked through the client of the tab now current, which is the tab that
        // loaded b.example.
        shadowOf(Controller.getInstance().getCurrentTab().getWebView()).getWebChromeClient()
                .onGeolocationPermissionsShowPrompt("http://b.example/", refuse);
        idle();
        click(latestDialog(), AlertDialog.BUTTON_NEGATIVE);
        // Refusing without the remember box passes false for both allow and retain.
        assertEquals(List.of("http://b.example/ false false"), refuse.calls);
    }

    @Test
    public void windowOpenWithAUserGestureOpensAChildTab() {
        Tab opener = Controller.getInstance().getCurrentTab();
        final List<Message> delivered = new ArrayList<Message>();
        // Counts the messages the client sends back, so the test can see the result message is
        // sent once.
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                delivered.add(msg);
            }
        };
        WebView.WebViewTransport transport = mWebView.new WebViewTransport();
        // Without a user gesture the window request is refused and no tab opens.
        assertFalse(mClient.onCreateWindow(mWebView, false, false, Message.obtain(handler, 1, transport)));
        assertSame(opener, Controller.getInstance().getCurrentTab());

        // The same transport is reused; with a gesture a child tab opens and becomes current.
        assertTrue(mClient.onCreateWindow(mWebView, false, true, Message.obtain(handler, 1, transport)));
        idle();
        Tab child = Controller.getInstance().getCurrentTab();
        assertNotSame(opener, child);
        assertTrue(child.isChildTab());
        // The new tab's WebView is handed to WebView through the transport carried by the message.
        assertSame(child.getWebView(), transport.getWebView());
        // The message is only delivered once the looper is idled, hence the idle above.
        assertEquals(1, delivered.size());
    }

    @Test
    public void fullScreenVideoIsShownAndHidden() {
        View video = new View(mActivity);
        // A one-element array lets the anonymous callback change the count.
        final int[] hidden = {0};
        mClient.onShowCustomView(video, new WebChromeClient.CustomViewCallback() {
            @Override
            public void onCustomViewHidden() {
                hidden[0]++;
            }
        });
        // The client wraps the video view in a holder and adds that holder to the window's decor
        // view.
        View holder = (View) video.getParent();
        assertSame(mActivity.getWindow().getDecorView(), holder.getParent());
        mClient.onHideCustomView();
        // Hiding takes the holder out of the decor view and calls the callback exactly once.
        assertNull(holder.getParent());
        assertEquals(1, hidden[0]);
    }

    @Test
    public void fileChooserStartsAPickerAndReturnsItsResult() {
        final List<Uri[]> chosen = new ArrayList<Uri[]>();
        WebChromeClient.FileChooserParams params = new WebChromeClient.FileChooserParams() {
            public int getMode() { return MODE_OPEN; }
            public String[] getAcceptTypes() { return new String[] {"image/*", ".png"}; }
            public boolean isCaptureEnabled() { return false; }
            public CharSequence getTitle() { return null; }
            public String getFilenameHint() { return null; }
            public Intent createIntent() { return null; }
        };
        assertTrue(mClient.onShowFileChooser(mWebView, new ValueCallback<Uri[]>() {
            @Override
            public void onReceiveValue(Uri[] value) {
                chosen.add(value);
            }
        }, params));
        ShadowActivity.IntentForResult started = shadowOf(mActivity).getNextStartedActivityForResult();
        // The started intent wraps the picker in EXTRA_INTENT, and the GET_CONTENT action and type
        // are checked on that inner intent.
        Intent picker = started.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        assertEquals("image/*", picker.getType());

        Uri file = Uri.parse("content://media/external/images/1");
        // The result is delivered for the same intent, so the activity sends it to the waiting
        // callback with the chosen URI.
        shadowOf(mActivity).receiveResult(started.intent, Activity.RESULT_OK, new Intent().setData(file));
        assertEquals(1, chosen.size());
        assertEquals(file, chosen.get(0)[0]);
    }
}
