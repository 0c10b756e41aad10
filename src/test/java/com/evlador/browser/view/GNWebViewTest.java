/*
 * Tests the long-press menu of the page WebView. The helper sets a fake hit-test result, calls the
 * view's long-click listener directly, picks the popup row whose text matches, and checks that the
 * popup has closed. The test makes three picks in order on the same browser, so each pick starts
 * from the tabs the previous one left. "Open" brings a new front tab, "open in background" adds a
 * tab without changing the front one, and "copy link" fills the clipboard.
 */
package com.evlador.browser.view;

import static com.evlador.browser.BrowserTestSupport.idle;
import static com.evlador.browser.BrowserTestSupport.tabCount;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evlador.browser.BrowserActivity;
import com.evlador.browser.BrowserTestSupport;
import com.evlador.browser.R;
import com.evlador.browser.controller.Controller;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

/** Long-press menu in a web page. */
@RunWith(RobolectricTestRunner.class)
public class GNWebViewTest {

    @Rule
    public final BrowserTestSupport mBrowser = new BrowserTestSupport();
    private BrowserActivity mActivity;

    @Before
    public void setUp() {
        mActivity = mBrowser.start();
        // Loads a page so the current tab has a WebView to long-press.
        Controller.getInstance().loadUrl("http://a.example/");
        idle();
    }

    /** Long-presses the current page on a hit of this type and picks the menu row with this text. */
    private void longPressAndPick(int hitType, String extra, int itemText) {
        WebView webView = Controller.getInstance().getCurrentTab().getWebView();
        // The hit-test type picks the kind of menu shown, and extra is the link URL the menu acts
        // on.
        shadowOf(webView).setHitTestResult(ShadowWebView.createHitTestResult(hitType, extra));
        // WebView's own performLongClick goes to its (absent) provider; the view's listener is what it calls.
        shadowOf(webView).getOnLongClickListener().onLongClick(webView);
        idle();
        // The menu is found as the application's most recent popup window.
        PopupWindow popup = shadowOf(mActivity.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        ListView list = (ListView) popup.getContentView();
        // Only laid-out rows are searched; if no row text matches, the AssertionError names the
        // missing item.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (mActivity.getString(itemText).equals(((TextView) list.getChildAt(i)).getText().toString())) {
                list.performItemClick(list.getChildAt(i), i, i);
                idle();
                assertFalse(popup.isShowing());
                return;
            }
        }
        throw new AssertionError("no menu item " + mActivity.getString(itemText));
    }

    @Test
    public void linkMenuOpensInNewOrBackgroundTabAndCopiesTheLink() {
        Tab page = Controller.getInstance().getCurrentTab();
        longPressAndPick(WebView.HitTestResult.ANCHOR_TYPE, "http://b.example/", R.string.popoup_menu_openurl);
        Tab front = Controller.getInstance().getCurrentTab();
        assertNotSame(page, front);
        assertEquals("http://b.example/", shadowOf(front.getWebView()).getLastLoadedUrl());
        // tabCount returns the count as text, so the comparison is with the string "2".
        assertEquals("2", tabCount(mActivity));

        // A SRC_ANCHOR hit offers the same link menu; opening in the background adds a third tab
        // while the front tab stays the same.
        longPressAndPick(WebView.HitTestResult.SRC_ANCHOR_TYPE, "http://c.example/", R.string.popoup_menu_openurl_background);
        assertSame(front, Controller.getInstance().getCurrentTab());
        assertEquals("3", tabCount(mActivity));

        // Copying the link leaves the tabs alone and puts the URL on the clipboard.
        longPressAndPick(WebView.HitTestResult.ANCHOR_TYPE, "http://d.example/", R.string.popoup_menu_copy_link);
        ClipboardManager clipboard = (ClipboardManager) mActivity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("http://d.example/", clipboard.getText().toString());
    }
}
