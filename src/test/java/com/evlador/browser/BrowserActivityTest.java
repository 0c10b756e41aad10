/*
 * Drives BrowserActivity under Robolectric through its views and intents. Each test checks the tab
 * held by the Controller singleton, the URL its shadow WebView last received, and the rows written
 * through DBFacade. Robolectric loads no pages, so the tests call the WebView's callbacks
 * themselves with pageLoads. They then run the main looper with idle, so that posted work has
 * taken effect before each assertion. The BrowserTestSupport rule starts every activity, and JUnit
 * has it close that activity after each test.
 */
package com.evlador.browser;

import static com.evlador.browser.BrowserTestSupport.idle;
import static com.evlador.browser.BrowserTestSupport.tabCount;
import static com.evlador.browser.BrowserTestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.SearchManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.evlador.browser.controller.Controller;
import com.evlador.browser.data.DBFacade;
import com.evlador.browser.data.model.HistoryBean;
import com.evlador.browser.data.model.SearchHistoryBean;
import com.evlador.browser.data.model.SuggestBean;
import com.evlador.browser.model.network.KeyWordsBean;
import com.evlador.browser.model.network.ListResponse;
import com.evlador.browser.model.network.SearchHotWordsBean;
import com.evlador.browser.network.HttpUtils;
import com.evlador.browser.network.request.ServerApi;
import com.evlador.browser.support.PlatformUtils;
import com.evlador.browser.utils.GNCache;
import com.evlador.browser.view.FlowView;
import com.evlador.browser.view.NavigationTab;
import com.evlador.browser.view.Tab;
import com.evlador.browser.view.WebTab;
import com.evlador.browser.widget.BrowserUrlInputView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The main screen's jobs, each run through BrowserActivity as the program joins it.
 */
@RunWith(RobolectricTestRunner.class)
public class BrowserActivityTest {

    /**
     * JUnit calls the rule's after() when each test ends, so the activity started last is paused,
     * stopped and destroyed even if an assertion fails.
     */
    @Rule
    public final BrowserTestSupport mBrowser = new BrowserTestSupport();

    /**
     * This runs before every test. System properties last for the whole JVM, and
     * PortalTestSupport.stopPortal clears this one, so a value left by an earlier test cannot
     * carry over.
     */
    @Before
    public void pointPortalAtLocalhost() {
        // Nothing listens there: portal requests fail at once instead of leaving the machine.
        System.setProperty(HttpUtils.SERVER_URL_PROPERTY, "http://127.0.0.1:9");
    }

    /**
     * Every test except the external-intent one starts this way, and each expects the home tab
     * first.
     */
    private BrowserActivity startFromSplash() {
        return mBrowser.start(new Intent().putExtra("callFromSplash", true));
    }

    /**
     * Reads the process-wide Controller, so after a second start it reflects the newest activity.
     */
    private static Tab currentTab() {
        return Controller.getInstance().getCurrentTab();
    }

    /**
     * This is the URL the app passed to the WebView, as the shadow recorded it; nothing is
     * fetched.
     */
    private static String lastLoaded(Tab tab) {
        return shadowOf(tab.getWebView()).getLastLoadedUrl();
    }

    /**
     * Focus comes first, as when a user taps the bar. The operation button then submits the text,
     * and idle runs whatever the click posted.
     */
    private void typeAndGo(BrowserActivity activity, String text) {
        BrowserUrlInputView input = activity.findViewById(R.id.top_url_input);
        input.requestFocus();
        input.setText(text);
        activity.findViewById(R.id.top_operation_btn).performClick();
        idle();
    }

    /** What the WebView reports for a page that loads (Robolectric loads no pages itself). */
    private static void pageLoads(Tab tab, String url, boolean failing) {
        WebView view = tab.getWebView();
        // These calls go straight to the clients the app installed, in the order a real load
        // reports them: started, then the error if any, then finished.
        shadowOf(view).getWebViewClient().onPageStarted(view, url, null);
        if (failing) {
            // -2 is WebViewClient.ERROR_HOST_LOOKUP, the error a failed DNS lookup reports.
            shadowOf(view).getWebViewClient().onReceivedError(view, -2, "host lookup", url);
        }
        shadowOf(view).getWebViewClient().onPageFinished(view, url);
        // A progress of 100 closes the load.
        shadowOf(view).getWebChromeClient().onProgressChanged(view, 100);
        idle();
    }

    @Test
    public void startFromSplashShowsTheHomeTabWithItsBars() {
        BrowserActivity activity = startFromSplash();

        assertTrue(currentTab() instanceof NavigationTab);
        assertSame(activity.findViewById(R.id.layout_center), currentTab().getView().getParent());
        assertTrue(activity.findViewById(R.id.top_url_input).isShown());
        assertTrue(activity.findViewById(R.id.bottom_home).isShown());
        assertEquals("1", tabCount(activity));
        assertFalse(activity.findViewById(R.id.bottom_back).isEnabled());
    }

    @Test
    public void typedAddressOpensInAWebTabThatFollowsThePageAndIsSavedToHistory() {
        BrowserActivity activity = startFromSplash();

        typeAndGo(activity, "example.com");

        Tab tab = currentTab();
        assertTrue(tab instanceof WebTab);
        assertEquals("http://example.com", lastLoaded(tab));
        assertSame(tab.getView(), ((ViewGroup) activity.findViewById(R.id.layout_center)).getChildAt(0));

        // The page reports back with a trailing slash. The tab URL, the bar text and the history
        // row all take this reported URL, not the typed one.
        pageLoads(tab, "http://example.com/", false);
        assertEquals("http://example.com/", tab.getUrl());
        assertEquals("http://example.com/",
                ((TextView) activity.findViewById(R.id.top_url_input)).getText().toString());
        // A null filter selects every history row; exactly one is expected, written by the
        // successful load.
        List<HistoryBean> history = DBFacade.getInstance(activity).getHistoryDBHelper().selectByFilter(null);
        assertEquals(1, history.size());
        assertEquals("http://example.com/", history.get(0).getUrl());
    }

    @Test
    public void typedWordsSearchWithTheEngineAndAreSavedWhileEmptyInputDoesNothing() {
        BrowserActivity activity = startFromSplash();
        BrowserUrlInputView input = activity.findViewById(R.id.top_url_input);

        input.requestFocus();
        // With the bar empty, GO leaves the home tab in place.
        input.onEditorAction(EditorInfo.IME_ACTION_GO);
        idle();
        assertTrue(currentTab() instanceof NavigationTab);

        typeAndGo(activity, "red apples");
        // Text with a space is treated as a search. It goes to the engine URL with the space
        // encoded as +.
        assertEquals("http://m.baidu.com/s?from=1670b&word=red+apples", lastLoaded(currentTab()));
        List<SearchHistoryBean> searches = DBFacade.getInstance(activity).getSearchHistoryDBHelper().selectAll();
        assertEquals(1, searches.size());
        assertEquals("red apples", searches.get(0).getTitle());
    }

    @Test
    @Config(shadows = BrowserTestSupport.PlatformFilter.class)
    public void urlBarDropDownShowsHistoryHotWordsAndSuggestionsAndClearsHistory() {
        BrowserApplication app = (BrowserApplication) RuntimeEnvironment.getApplication();
        app.setShowFlowDialog(false, false);
        SearchHistoryBean searched = new SearchHistoryBean();
        searched.setTitle("kittens");
        searched.setInsertTime(System.currentTimeMillis());
        // The saved search and the hot words are stored before the activity starts, so its first
        // drop-down can show them.
        GNCache.getInstance().initSearchHistory();
        DBFacade.getInstance(app).getSearchHistoryDBHelper().insert(searched);
        List<SearchHotWordsBean> hot = new ArrayList<SearchHotWordsBean>();
        // Eight hot words are shown four at a time: first w1 to w4, then w5 to w8 after the
        // refresh, as the asserts below check.
        for (String word : new String[] { "w1", "w2", "w3", "w4", "w5", "w6", "w7", "w8" }) {
            SearchHotWordsBean bean = new SearchHotWordsBean();
            bean.setKeyWors(word);
            hot.add(bean);
        }
        GNCache.getInstance().updateHotSearchWords(hot);
        BrowserActivity activity = startFromSplash();
        // The connectivity broadcast (sticky on a device) brings the hot words in.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
        BrowserUrlInputView input = activity.findViewById(R.id.top_url_input);
        ListView list = activity.findViewById(R.id.suggest_listview);

        input.requestFocus();
        // The adapter fills only after the filter's worker posts back, so the main looper is run
        // until items appear.
        waitFor(() -> list.getAdapter().getCount() > 0);
        assertTrue(activity.findViewById(R.id.top_drop_down).isShown());
        assertTrue(activity.findViewById(R.id.search_history_top).isShown());
        assertEquals("kittens", ((SuggestBean) list.getAdapter().getItem(0)).getTitle());
        assertTrue(activity.findViewById(R.id.search_hot_top).isShown());
        FlowView flow = activity.findViewById(R.id.hot_flow_view);
        assertEquals("w1", ((TextView) flow.getChildAt(0)).getText().toString());
        activity.findViewById(R.id.hot_search_refresh).performClick();
        assertEquals("w5", ((TextView) flow.getChildAt(0)).getText().toString());
        assertEquals(4, flow.getChildCount());
        // Tapping a hot word searches it and closes the drop-down.
        flow.getChildAt(0).performClick();
        idle();
        assertEquals("http://m.baidu.com/s?from=1670b&word=w5", lastLoaded(currentTab()));
        assertFalse(activity.findViewById(R.id.top_drop_down).isShown());

        input.requestFocus();
        // "kit" matches the saved "kittens". onSuccees then delivers a keyword answer as if the
        // server had replied to the like-words request.
        input.setText("kit");
        KeyWordsBean keyword = new KeyWordsBean();
        keyword.setKeyword("kitten videos");
        ListResponse<KeyWordsBean> answer = new ListResponse<KeyWordsBean>();
        answer.setList(Collections.singletonList(keyword));
        input.onSuccees(ServerApi.SEARCHLIKEWORDS, answer);
        // Three rows are expected: a search for the typed text, the matching history entry, and
        // the server keyword.
        waitFor(() -> list.getAdapter().getCount() == 3);
        SuggestBean.SuggestType[] types = new SuggestBean.SuggestType[list.getAdapter().getCount()];
        for (int i = 0; i < types.length; i++) {
            types[i] = ((SuggestBean) list.getAdapter().getItem(i)).getType();
        }
        assertArrayEquals(new SuggestBean.SuggestType[] { SuggestBean.SuggestType.TYPE_SEARCH,
                SuggestBean.SuggestType.TYPE_SEARCH_HISTORY, SuggestBean.SuggestType.TYPE_KEY_WORD }, types);
        // Position 2 is the keyword row, so its text, "kitten videos", is searched.
        list.performItemClick(null, 2, 2);
        idle();
        assertEquals("http://m.baidu.com/s?from=1670b&word=kitten+videos", lastLoaded(currentTab()));

        input.requestFocus();
        // Emptying the bar shows the history view again. Delete asks for confirmation, and the
        // positive button clears both the list and the table.
        input.setText("");
        idle();
        activity.findViewById(R.id.history_delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> list.getAdapter().getCount() == 0);
        assertFalse(activity.findViewById(R.id.search_history_top).isShown());
        assertEquals(0, DBFacade.getInstance(app).getSearchHistoryDBHelper().selectAll().size());
    }

    @Test
    public void bottomBarAndBackKeyGoBackForwardHomeReloadAndStop() {
        BrowserActivity activity = startFromSplash();
        Button back = activity.findViewById(R.id.bottom_back);
        Button forward = activity.findViewById(R.id.bottom_forward);
        Button operation = activity.findViewById(R.id.top_operation_btn);
        typeAndGo(activity, "example.com");
        Tab page = currentTab();
        WebView view = page.getWebView();

        // While a page is loading, the operation button shows stop. After the load finishes it
        // shows refresh, and the next click reloads exactly once.
        shadowOf(view).getWebViewClient().onPageStarted(view, "http://example.com/", null);
        assertEquals(activity.getString(R.string.top_operation_stop), operation.getText().toString());
        operation.performClick();
        pageLoads(page, "http://example.com/", false);
        assertEquals(activity.getString(R.string.top_operation_refresh), operation.getText().toString());
        operation.performClick();
        assertEquals(1, shadowOf(view).getReloadInvocations());

        // Back in the page's own history first (back key), then to the home tab it came from.
        shadowOf(view).setCanGoBack(true);
        // The back key first goes back within the WebView's own history while canGoBack is true.
        activity.onBackPressed();
        assertEquals(1, shadowOf(view).getGoBackInvocations());
        shadowOf(view).setCanGoBack(false);
        // With no page history left, the bottom back button still leads to the home tab the page
        // came from. That in turn enables forward, which returns the same WebTab object.
        assertTrue(back.isEnabled());
        back.performClick();
        idle();
        assertTrue(currentTab() instanceof NavigationTab);
        assertTrue(forward.isEnabled());

        forward.performClick();
        idle();
        assertSame(page, currentTab());

        activity.findViewById(R.id.bottom_home).performClick();
        idle();
        assertTrue(currentTab() instanceof NavigationTab);
        // Going home leaves the count at 1.
        assertEquals("1", tabCount(activity));

        // Nothing left to go back to on the home tab: the quit prompt.
        activity.onBackPressed();
        AlertDialog quit = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(quit.isShowing());
        quit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void linksSearchesAndShortcutsFromOutsideOpenInWebTabs() {
        // A VIEW intent without the splash extra loads its URL directly and marks the tab as
        // coming from outside.
        mBrowser.start(new Intent(Intent.ACTION_VIEW, Uri.parse("http://example.org/page")));
        assertEquals("http://example.org/page", lastLoaded(currentTab()));
        assertEquals(Tab.TabWebFromType.FROM_OUT, currentTab().getFrom());
        // Closing the browser lets a second one start with a fresh intent.
        mBrowser.close();

        mBrowser.start(new Intent(Intent.ACTION_WEB_SEARCH).putExtra(SearchManager.QUERY, "blue sky"));
        assertEquals("http://m.baidu.com/s?from=1670b&word=blue+sky", lastLoaded(currentTab()));

        // newIntent delivers the search to the running activity rather than starting another.
        mBrowser.controller().newIntent(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "green grass"));
        idle();
        assertEquals("http://m.baidu.com/s?from=1670b&word=green+grass", lastLoaded(currentTab()));

        // As AddBookmarkActivity builds it for the launcher.
        Intent shortcut = new Intent()
                .setClassName(RuntimeEnvironment.getApplication(), PlatformUtils.getMainActivityName())
                .setData(Uri.parse("http://example.net/")).putExtra("com.android.browser.application_id", "1");
        mBrowser.controller().newIntent(shortcut);
        idle();
        assertEquals("http://example.net/", lastLoaded(currentTab()));
        // The count is read from the second browser after three external requests: the web search
        // it started with, the search intent and the shortcut.
        assertEquals("3", tabCount(mBrowser.controller().get()));
    }

    @Test
    public void failedLoadShowsTheErrorViewWhoseRefreshReloads() {
        BrowserActivity activity = startFromSplash();
        typeAndGo(activity, "unreachable.example");
        Tab tab = currentTab();

        // The failing load shows the tab's error view, and no history row is written for it.
        pageLoads(tab, "http://unreachable.example/", true);
        View refresh = tab.getView().findViewById(R.id.btn_refresh);
        assertTrue(refresh.isShown());
        assertTrue(DBFacade.getInstance(activity).getHistoryDBHelper().selectByFilter(null).isEmpty());

        // Refresh reloads the WebView once. The later successful load hides the error view again.
        refresh.performClick();
        assertEquals(1, shadowOf(tab.getWebView()).getReloadInvocations());
        pageLoads(tab, "http://unreachable.example/", false);
        assertFalse(refresh.isShown());
    }
}
