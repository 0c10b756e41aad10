/*
 * Robolectric tests of the exported search screen that other apps start with an explicit intent,
 * covering typed searches, portal hot words, search history, the flow dialog and the back key.
 * Before each test, singletons are reset, portal and upload addresses point at a closed local
 * port, and one widget engine named "local" is stored whose url puts the terms after SEARCH. The
 * hot-word portal test serves replies from a JDK HttpServer on a free local port, which stopPortal
 * stops. launch switches the flow dialog off first; results are read from the intents the
 * application recorded as started, the search history table and the FlowView's text children.
 */
package com.evlador.browser.activity;

import static com.evlador.browser.BrowserTestSupport.idle;
import static com.evlador.browser.BrowserTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.evlador.browser.BrowserActivity;
import com.evlador.browser.BrowserApplication;
import com.evlador.browser.BrowserTestSupport;
import com.evlador.browser.PortalTestSupport;
import com.evlador.browser.R;
import com.evlador.browser.data.DBFacade;
import com.evlador.browser.data.model.SearchEngineBean;
import com.evlador.browser.data.model.SearchHistoryBean;
import com.evlador.browser.model.network.SearchHotWordsBean;
import com.evlador.browser.network.HttpUtils;
import com.evlador.browser.utils.GNCache;
import com.evlador.browser.utils.PreferanceUtil;
import com.evlador.browser.utils.UrlUtils;
import com.evlador.browser.view.FlowView;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = BrowserTestSupport.PlatformFilter.class)
public class BrowserSearchActivityTest {

    /**
     * Prefix of the stored engine's url; "{searchTerms}" after it is replaced by the encoded
     * terms, e.g. "hello world" gives SEARCH + "hello+world".
     */
    private static final String SEARCH = "http://127.0.0.1/s?q=";

    /**
     * Stays null unless servePortalHotWords ran; stopPortal checks for that.
     */
    private HttpServer mPortal;

    /** A fresh process: the singletons that keep the last test's database and cache are dropped. */
    @Before
    public void newProcess() throws Exception {
        PortalTestSupport.resetSingletons();
        // Uploads and portal requests go to a closed local port unless a test serves them.
        System.setProperty(com.zaltavia.statistics.b.Config.UPLOAD_URL_PROPERTY, "http://127.0.0.1:1/upload");
        System.setProperty(HttpUtils.SERVER_URL_PROPERTY, "http://127.0.0.1:1");
        // Stored in the widget engine table, which getWidgetSearchUrl reads.
        SearchEngineBean engine = new SearchEngineBean();
        engine.setTitle("local");
        engine.setUrl(SEARCH + "{searchTerms}");
        DBFacade.getInstance(app()).getWidgetSearchEngineDBHelper().insert(engine);
    }

    @After
    public void stopPortal() {
        System.clearProperty(com.zaltavia.statistics.b.Config.UPLOAD_URL_PROPERTY);
        System.clearProperty(HttpUtils.SERVER_URL_PROPERTY);
        if (mPortal != null) {
            mPortal.stop(0);
        }
    }

    @Test
    public void searchOpensBrowserWithSearchUrlSavesWordsAndCloses() throws Exception {
        ComponentName name = new ComponentName(app(), BrowserSearchActivity.class);
        // Other apps can start the screen only because it is exported.
        assertTrue(app().getPackageManager().getActivityInfo(name, 0).exported);

        BrowserSearchActivity search = launch();
        typeAndPressSearch(search, "hello world");
        assertBrowserStarted(SEARCH + "hello+world");
        assertTrue(search.isFinishing());
        // The typed words are saved to the history before the screen closes.
        assertEquals("hello world", history().get(0));

        BrowserSearchActivity address = launch();
        typeAndPressSearch(address, "example.org/a?b=C");
        assertBrowserStarted("http://example.org/a?b=C");
        assertTrue(address.isFinishing());
    }

    @Test
    public void searchButtonOnEmptyInputCancels() {
        BrowserSearchActivity search = launch();
        search.findViewById(R.id.search).performClick();
        assertNull(shadowOf(app()).getNextStartedActivity());
        assertTrue(search.isFinishing());
    }

    @Test
    public void hotWordsComeFromPortalThenCachePageByPageAndTapSearches() throws Exception {
        // Nine words are served, enough for two full pages of four.
        AtomicInteger requests = servePortalHotWords(9);
        BrowserSearchActivity search = launch();
        FlowView flow = search.findViewById(R.id.hot_flow_view);

        refresh(search);
        // The first page comes from the portal in the background, so the test waits for it.
        waitFor(() -> flow.getDisplayHotDataCount() > 0);
        assertEquals("[w0, w1, w2, w3]", words(flow));
        assertNull(ShadowToast.getLatestToast());
        refresh(search);
        assertEquals("[w4, w5, w6, w7]", words(flow));
        // The second page comes from the cache: the portal was asked only once.
        assertEquals(1, requests.get());

        // Child 1 of the page [w4, w5, w6, w7] is w5; a hot-word tap searches it without adding it
        // to the history.
        flow.getChildAt(1).performClick();
        assertBrowserStarted(SEARCH + "w5");
        assertTrue(search.isFinishing());
        assertTrue(history().isEmpty());
    }

    @Test
    public void historyShowsThreeTapSearchesDeleteRemovesOneClearEmptiesAll() {
        // Each launch stores one word and is finished, so "four" is the newest of four stored
        // words.
        for (String word : new String[] { "one", "two", "three" }) {
            launchWithHistory(word).finish();
        }
        BrowserSearchActivity search = launchWithHistory("four");
        ListView list = search.findViewById(R.id.suggest_listview);
        // Four words are stored but only three rows are shown, newest first.
        waitFor(() -> list.getAdapter().getCount() == 3);
        idle();
        assertEquals(View.VISIBLE, search.findViewById(R.id.search_history_top).getVisibility());
        assertEquals("four", rowText(list, 0));

        // Deleting row 0 removes "four"; "three" moves up and "one" fills the third row, so the
        // count stays 3.
        list.getChildAt(0).findViewById(R.id.operation_icon).performClick();
        waitFor(() -> !history().contains("four"));
        waitFor(() -> "three".equals(rowText(list, 0)));
        assertEquals(3, list.getAdapter().getCount());

        // Clearing after the confirm dialog empties the table and the list and hides the history
        // header.
        search.findViewById(R.id.history_delete).performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> list.getAdapter().getCount() == 0);
        assertTrue(history().isEmpty());
        assertEquals(View.GONE, search.findViewById(R.id.search_history_top).getVisibility());

        BrowserSearchActivity again = launchWithHistory("two");
        ListView rows = again.findViewById(R.id.suggest_listview);
        waitFor(() -> rows.getAdapter().getCount() == 1);
        idle();
        // Tapping a history row searches that word, like typing it.
        rows.performItemClick(rows.getChildAt(0), 0, 0);
        assertBrowserStarted(SEARCH + "two");
        assertTrue(again.isFinishing());
    }

    @Test
    public void flowDialogConfirmWithDontRemindStoresItCancelCloses() {
        // With both flags on, the screen opens with the flow dialog.
        app().setShowFlowDialog(true, true);
        BrowserSearchActivity search = Robolectric.buildActivity(BrowserSearchActivity.class, intent()).setup().get();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ((CheckBox) dialog.findViewById(R.id.delete_file_check_box)).performClick();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(dialog.isShowing());
        assertFalse(search.isFinishing());
        assertFalse(PreferanceUtil.showFlowDialog());
        assertFalse(app().showFlowDialog());

        app().setShowFlowDialog(true, true);
        BrowserSearchActivity cancelled = Robolectric.buildActivity(BrowserSearchActivity.class, intent()).setup().get();
        AlertDialog again = (AlertDialog) ShadowDialog.getLatestDialog();
        // Cancel finishes the screen and leaves the stored flag set.
        again.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(cancelled.isFinishing());
        assertTrue(PreferanceUtil.showFlowDialog());
    }

    @Test
    public void backKeyReturnsToBrowser() {
        BrowserSearchActivity search = launch();
        // Back starts the browser with the same from_search_widget flag that searches use.
        search.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Intent started = shadowOf(app()).getNextStartedActivity();
        assertEquals(BrowserActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(started.getBooleanExtra("from_search_widget", false));
        assertTrue(search.isFinishing());
    }

    /** Search words go to the widget engine (the default engine when none is stored); an address gets http://. */
    @Test
    public void widgetUrlTellsAddressFromSearchWords() {
        assertEquals(SEARCH + "news", UrlUtils.getWidgetSearchUrl("news"));
        // A space makes the input a search even though it contains a dot.
        assertEquals(SEARCH + "a.b+c", UrlUtils.getWidgetSearchUrl("a.b c"));
        assertEquals("http://example.org", UrlUtils.getWidgetSearchUrl("example.org"));
        assertEquals("http://localhost:8080/x", UrlUtils.getWidgetSearchUrl("localhost:8080/x"));
        assertEquals("https://example.org/P", UrlUtils.getWidgetSearchUrl("https://example.org/P"));
        DBFacade.getInstance(app()).getWidgetSearchEngineDBHelper().clean();
        // With no stored engine the url comes from the default engine, which ends in the word
        // parameter.
        assertTrue(UrlUtils.getWidgetSearchUrl("news").endsWith("word=news"));
    }

    /** Pages hold four words; a last page that cannot be filled starts over; under four words all show. */
    @Test
    public void hotWordsPageByFullPagesOfFour() {
        // Ten words fill pages 0-3 and 4-7; the remaining two cannot fill a page, so the third
        // refresh starts again at w0.
        List<SearchHotWordsBean> ten = hotWords(10);
        DBFacade.getInstance(app()).getSearchHotWordDBHelper().refreshList(ten);
        BrowserSearchActivity search = launch();
        FlowView flow = search.findViewById(R.id.hot_flow_view);
        refresh(search);
        assertEquals("[w0, w1, w2, w3]", words(flow));
        refresh(search);
        assertEquals("[w4, w5, w6, w7]", words(flow));
        refresh(search);
        assertEquals("[w0, w1, w2, w3]", words(flow));

        // With three cached words, fewer than a page, all three are shown.
        GNCache.getInstance().updateHotSearchWords(hotWords(3));
        refresh(search);
        assertEquals("[w0, w1, w2]", words(flow));
    }

    // ---- helpers

    private static BrowserApplication app() {
        return (BrowserApplication) RuntimeEnvironment.getApplication();
    }

    /** The explicit intent another app (a home-screen search entry) starts the exported screen with. */
    private static Intent intent() {
        return new Intent().setComponent(new ComponentName(app().getPackageName(), BrowserSearchActivity.class.getName()));
    }

    private static BrowserSearchActivity launch() {
        // Both flags off, so the screen opens without the flow dialog.
        app().setShowFlowDialog(false, false);
        return Robolectric.buildActivity(BrowserSearchActivity.class, intent()).setup().get();
    }

    private static BrowserSearchActivity launchWithHistory(String word) {
        SearchHistoryBean bean = new SearchHistoryBean();
        bean.setTitle(word);
        // The insert time is now, so the latest word is the newest entry, which the history test
        // expects on row 0.
        bean.setInsertTime(System.currentTimeMillis());
        DBFacade.getInstance(app()).getSearchHistoryDBHelper().insert(bean);
        return launch();
    }

    private static void typeAndPressSearch(BrowserSearchActivity search, String text) {
        ((EditText) search.findViewById(R.id.search_inputview)).setText(text);
        search.findViewById(R.id.search).performClick();
    }

    private static void refresh(BrowserSearchActivity search) {
        search.findViewById(R.id.hot_search_refresh).performClick();
        idle();
    }

    private static void assertBrowserStarted(String url) {
        // getNextStartedActivity removes the intent it returns, so each call checks one start.
        Intent started = shadowOf(app()).getNextStartedActivity();
        assertEquals(BrowserActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(started.getBooleanExtra("from_search_widget", false));
        assertEquals(Uri.parse(url), started.getData());
    }

    private static List<String> history() {
        List<String> titles = new ArrayList<String>();
        for (SearchHistoryBean bean : DBFacade.getInstance(app()).getSearchHistoryDBHelper().selectAll()) {
            titles.add(bean.getTitle());
        }
        return titles;
    }

    private static String rowText(ListView list, int position) {
        return ((TextView) list.getChildAt(position).findViewById(R.id.history)).getText().toString();
    }

    private static String words(FlowView flow) {
        List<String> words = new ArrayList<String>();
        for (int i = 0; i < flow.getChildCount(); i++) {
            words.add(((TextView) flow.getChildAt(i)).getText().toString());
        }
        // List.toString gives the "[w0, w1]" form that the assertions compare.
        return words.toString();
    }

    private static List<SearchHotWordsBean> hotWords(int count) {
        List<SearchHotWordsBean> words = new ArrayList<SearchHotWordsBean>();
        for (int i = 0; i < count; i++) {
            SearchHotWordsBean bean = new SearchHotWordsBean();
            bean.setKeyWors("w" + i);
            bean.setUrl("");
            words.add(bean);
        }
        return words;
    }

    /** The portal's hot-word reply, served on 127.0.0.1; returns the count of requests. */
    private AtomicInteger servePortalHotWords(int count) throws Exception {
        StringBuilder list = new StringBuilder();
        for (int i = 0; i < count; i++) {
            list.append(i == 0 ? "" : ",").append("{\"keyword\":\"w").append(i).append("\",\"url\":\"\"}");
        }
        // Reply shape the portal expects: a success flag and a data object with a timestamp and
        // the keyword list.
        byte[] reply = ("{\"success\":true,\"data\":{\"timestamp\":1,\"list\":[" + list + "]}}")
                .getBytes(StandardCharsets.UTF_8);
        AtomicInteger requests = new AtomicInteger();
        // Port 0 lets the system choose a free port; the chosen one is read back below.
        mPortal = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        mPortal.createContext("/api/browser/searchHotWords", exchange -> {
            // Each request is counted, so the test can show that later pages do not reach the
            // portal.
            requests.incrementAndGet();
            exchange.sendResponseHeaders(200, reply.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply);
            }
        });
        mPortal.start();
        // Points the app's portal address at this server for the rest of the test; stopPortal
        // clears it.
        System.setProperty(HttpUtils.SERVER_URL_PROPERTY, "http://127.0.0.1:" + mPortal.getAddress().getPort());
        return requests;
    }
}
