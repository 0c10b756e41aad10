/*
 * Checks what Back does in BrowserActivity, which depends on how the current tab was opened, and
 * checks the location prompts left behind by a page. Each test starts the activity through the
 * BrowserTestSupport rule first. It then drives the Controller singleton with loadUrl or
 * openTabInNewWindow, presses Back, and reads the result through the current tab, the tab count,
 * the task state, the "exit_outer_call" setting and the shadow dialogs. current() only makes sense
 * after the rule has started the activity.
 */
package com.evlador.browser.controller;

import static com.evlador.browser.BrowserTestSupport.idle;
import static com.evlador.browser.BrowserTestSupport.tabCount;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.webkit.GeolocationPermissions;
import android.webkit.WebView;

import com.evlador.browser.BrowserActivity;
import com.evlador.browser.BrowserTestSupport;
import com.evlador.browser.R;
import com.evlador.browser.network.HttpUtils;
import com.evlador.browser.utils.PreferanceUtil;
import com.evlador.browser.view.NavigationTab;
import com.evlador.browser.view.Tab;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * Back when the page has no history left: where the tab came from decides (TabController.goBack).
 */
@RunWith(RobolectricTestRunner.class)
public class TabControllerTest {

    @Rule
    public final BrowserTestSupport mBrowser = new BrowserTestSupport();

    @Before
    public void pointPortalAtLocalhost() {
        // Points the portal address at the local machine, so any portal request made while the
        // browser runs stays off the network.
        System.setProperty(HttpUtils.SERVER_URL_PROPERTY, "http://127.0.0.1:9");
    }

    /**
     * Reads the Controller singleton's current tab, so it reflects each loadUrl, new window or
     * Back that came before it.
     */
    private static Tab current() {
        return Controller.getInstance().getCurrentTab();
    }

    @Test
    public void aNewWindowGoesBackToTheTabThatOpenedIt() {
        BrowserActivity activity = mBrowser.start(new Intent());
        Controller.getInstance().loadUrl("http://example.com/");
        Tab parent = current();

        // A tab opened as a new window is marked FROM_CREATE_TAB. That marking is what lets Back
        // close it and return to the tab that opened it.
        Controller.getInstance().openTabInNewWindow("http://example.com/child");
        Tab child = current();
        assertEquals(Tab.TabWebFromType.FROM_CREATE_TAB, child.getFrom());
        assertEquals("2", tabCount(activity));

        // The child has no history, so Back closes it: the parent becomes current again, the count
        // drops from "2" to "1", and the child's WebView is destroyed.
        activity.onBackPressed();
        assertSame(parent, current());
        assertEquals("1", tabCount(activity));
        assertTrue(shadowOf(child.getWebView()).wasDestroyCalled());
    }

    @Test
    public void aPageOpenedFromOutsideSendsTheTaskBackAndTheLastTabShowsOnReturn() {
        // Starting with an ACTION_VIEW intent that carries a URL marks the first tab FROM_OUT.
        BrowserActivity activity = mBrowser.start(new Intent(Intent.ACTION_VIEW, Uri.parse("http://example.org/")));
        assertEquals(Tab.TabWebFromType.FROM_OUT, current().getFrom());

        // For a FROM_OUT tab, Back moves the task to the back instead of finishing the activity,
        // and it sets the "exit_outer_call" setting to true.
        activity.onBackPressed();
        assertTrue(shadowOf(activity).isTaskMovedToBack());
        assertFalse(activity.isFinishing());
        assertTrue(PreferanceUtil.getSettings("exit_outer_call"));

        // Drives the full stop and restart cycle; idling afterwards lets the work posted on return
        // run before the checks.
        mBrowser.controller().pause().stop().restart().start().resume();
        idle();
        // On return the last tab is a NavigationTab placed in layout_center, and the
        // "exit_outer_call" setting is cleared again.
        assertTrue(current() instanceof NavigationTab);
        assertSame(current().getView().getParent(), activity.findViewById(R.id.layout_center));
        assertFalse(PreferanceUtil.getSettings("exit_outer_call"));
    }

    @Test
    public void leavingAPageHoldsLocationPromptsOnlyUntilTheNextPageStarts() {
        BrowserActivity activity = mBrowser.start(new Intent());
        Controller.getInstance().loadUrl("http://maps.example/");
        WebView left = current().getWebView();
        // Back leaves the maps page, and prompts from the page that was left are held back from
        // then on.
        activity.onBackPressed();

        GeolocationPermissions.Callback callback = (origin, allow, retain) -> { };
        // The prompt comes from the chrome client of the WebView that was left, and it must not
        // show a dialog.
        shadowOf(left).getWebChromeClient().onGeolocationPermissionsShowPrompt("http://maps.example/", callback);
        Dialog shown = ShadowDialog.getLatestDialog();
        assertTrue(shown == null || !shown.isShowing());

        Controller.getInstance().loadUrl("http://maps.example/again");
        WebView view = current().getWebView();
        // Calling onPageStarted for the next page ends the hold, so the same prompt now shows a
        // dialog.
        shadowOf(view).getWebViewClient().onPageStarted(view, "http://maps.example/again", null);
        shadowOf(view).getWebChromeClient().onGeolocationPermissionsShowPrompt("http://maps.example/", callback);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // The dialog is dismissed and the looper idled before the test ends.
        ShadowDialog.getLatestDialog().dismiss();
        idle();
    }
}
