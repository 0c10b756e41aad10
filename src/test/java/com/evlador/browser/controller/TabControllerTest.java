package com.evlador.browser.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.webkit.GeolocationPermissions;
import android.webkit.WebView;
import android.widget.Button;

import com.evlador.browser.BrowserActivity;
import com.evlador.browser.R;
import com.evlador.browser.network.HttpUtils;
import com.evlador.browser.utils.PreferanceUtil;
import com.evlador.browser.view.NavigationTab;
import com.evlador.browser.view.Tab;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * Back when the page has no history left: where the tab came from decides (TabController.goBack).
 */
@RunWith(RobolectricTestRunner.class)
public class TabControllerTest {

    private ActivityController<BrowserActivity> mController;

    @Before
    public void pointPortalAtLocalhost() {
        System.setProperty(HttpUtils.SERVER_URL_PROPERTY, "http://127.0.0.1:9");
    }

    @After
    public void destroy() {
        mController.pause().stop().destroy();
    }

    private BrowserActivity start(Intent intent) {
        intent.setClass(RuntimeEnvironment.getApplication(), BrowserActivity.class);
        mController = Robolectric.buildActivity(BrowserActivity.class, intent).setup();
        idle();
        return mController.get();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Tab current() {
        return Controller.getInstance().getCurrentTab();
    }

    private static String tabCount(BrowserActivity activity) {
        return ((Button) activity.findViewById(R.id.bottom_tabs)).getText().toString();
    }

    @Test
    public void aNewWindowGoesBackToTheTabThatOpenedIt() {
        BrowserActivity activity = start(new Intent());
        Controller.getInstance().loadUrl("http://example.com/");
        Tab parent = current();

        Controller.getInstance().openTabInNewWindow("http://example.com/child");
        Tab child = current();
        assertEquals(Tab.TabWebFromType.FROM_CREATE_TAB, child.getFrom());
        assertEquals("2", tabCount(activity));

        activity.onBackPressed();
        assertSame(parent, current());
        assertEquals("1", tabCount(activity));
        assertTrue(shadowOf(child.getWebView()).wasDestroyCalled());
    }

    @Test
    public void aPageOpenedFromOutsideSendsTheTaskBackAndTheLastTabShowsOnReturn() {
        BrowserActivity activity = start(new Intent(Intent.ACTION_VIEW, Uri.parse("http://example.org/")));
        assertEquals(Tab.TabWebFromType.FROM_OUT, current().getFrom());

        activity.onBackPressed();
        assertTrue(shadowOf(activity).isTaskMovedToBack());
        assertFalse(activity.isFinishing());
        assertTrue(PreferanceUtil.getSettings("exit_outer_call"));

        mController.pause().stop().restart().start().resume();
        idle();
        assertTrue(current() instanceof NavigationTab);
        assertSame(current().getView().getParent(), activity.findViewById(R.id.layout_center));
        assertFalse(PreferanceUtil.getSettings("exit_outer_call"));
    }

    @Test
    public void leavingAPageHoldsLocationPromptsOnlyUntilTheNextPageStarts() {
        BrowserActivity activity = start(new Intent());
        Controller.getInstance().loadUrl("http://maps.example/");
        WebView left = current().getWebView();
        activity.onBackPressed();

        GeolocationPermissions.Callback callback = (origin, allow, retain) -> { };
        shadowOf(left).getWebChromeClient().onGeolocationPermissionsShowPrompt("http://maps.example/", callback);
        Dialog shown = ShadowDialog.getLatestDialog();
        assertTrue(shown == null || !shown.isShowing());

        Controller.getInstance().loadUrl("http://maps.example/again");
        WebView view = current().getWebView();
        shadowOf(view).getWebViewClient().onPageStarted(view, "http://maps.example/again", null);
        shadowOf(view).getWebChromeClient().onGeolocationPermissionsShowPrompt("http://maps.example/", callback);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().dismiss();
        idle();
    }
}
