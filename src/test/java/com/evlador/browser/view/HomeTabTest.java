/*
 * Builds the home tab of BrowserActivity from database rows and preference flags that are written
 * before the activity starts, then drives it through clicks, touches and swipes. newProcess
 * rebuilds the singletons, moves the framework clock to real time and empties the online-app and
 * hot-site tables. Tests that check persistence across a restart call newProcess again before the
 * next start. start waits for a given number of cards because the page fills in later. The page's
 * card order comes from the database rows, the B-card sort values and the saved C-card order
 * preference, and the helpers read that order back by card title or by view class name.
 */
package com.evlador.browser.view;

import static com.evlador.browser.BrowserTestSupport.idle;
import static com.evlador.browser.BrowserTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.evlador.browser.BrowserActivity;
import com.evlador.browser.PortalTestSupport;
import com.evlador.browser.R;
import com.evlador.browser.activity.CardManagerActivity;
import com.evlador.browser.controller.Controller;
import com.evlador.browser.data.DBFacade;
import com.evlador.browser.data.model.BannerItem;
import com.evlador.browser.data.model.CardBean;
import com.evlador.browser.data.model.HotSite;
import com.evlador.browser.model.network.OnlineAppItem;
import com.evlador.browser.model.network.SearchHotWordsBean;
import com.evlador.browser.network.HttpUtils;
import com.evlador.browser.network.NetworkFacade;
import com.evlador.browser.server.PortalServer;
import com.evlador.browser.utils.PreferanceUtil;
import com.evlador.browser.utils.UrlUtils;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCanvas;

/**
 * The home tab of BrowserActivity: the navigation page with its cards, the online-app grid, the
 * card manager and the pager between the two pages. Data is put in the tables before the start.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeTabTest {

    @Rule
    public TemporaryFolder mFolder = new TemporaryFolder();

    /**
     * Fetched after the singletons are reset, so each test and each simulated restart works on a
     * fresh facade.
     */
    private DBFacade mDb;

    private BrowserActivity mActivity;

    /** The process-wide singletons the home tab hangs on are rebuilt for every test, as in a new process. */
    @Before
    public void newProcess() throws Exception {
        PortalTestSupport.resetSingletons();
        // The framework clock (read by NavigationPageManager) starts near 0 under Robolectric; a device's is the real one.
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        mDb = DBFacade.getInstance(RuntimeEnvironment.getApplication());
        // Each test holds only its own rows, not the bundled ones seeded at database creation.
        mDb.getOnlineAppDBHelper().clean();
        mDb.getHotSiteDBHelper().clean();
    }

    // ---- data

    private CardBean card(int id, int type, boolean show) {
        CardBean card = new CardBean();
        card.setId(id);
        card.setType(type);
        card.setShow(show);
        card.setSort(id);
        card.setName("Card " + id);
        card.setInfo("About card " + id);
        card.setUrl("http://card" + id + ".example/");
        mDb.getCardListDBHelper().insertByCardId(card);
        return card;
    }

    private void banner(String url) {
        // Fixed id 1, so each test holds a single banner.
        BannerItem banner = new BannerItem();
        banner.setId(1);
        banner.setUrl(url);
        banner.setImageUrl("http://127.0.0.1:1/banner.png");
        mDb.getBannerDBHelper().insert(banner);
    }

    private void hotSite(String name, String url) {
        // Fixed id 1, so each test holds a single hot site.
        HotSite site = new HotSite();
        site.setId(1);
        site.setName(name);
        site.setUrl(url);
        mDb.getHotSiteDBHelper().insert(site);
    }

    private void hotWords(String... words) {
        for (String word : words) {
            SearchHotWordsBean bean = new SearchHotWordsBean();
            bean.setKeyWors(word);
            mDb.getSearchHotWordDBHelper().insert(bean);
        }
        // Also turns on display_search_card; the refresh test, which inserts no words, saves the
        // same flag itself.
        PreferanceUtil.saveBoolean("display_search_card", true);
    }

    private void onlineApp(String title, int priority) {
        OnlineAppItem app = new OnlineAppItem();
        app.setTitle(title);
        app.setUrl("http://" + title.toLowerCase() + ".example/");
        app.setDisplayPriority(priority);
        // Marked deletable, so edit mode shows a delete button on the app's cell.
        app.setDeleteble(1);
        mDb.getOnlineAppDBHelper().insert(app);
    }

    private CardBean storedCard(int id) {
        // Linear scan over all rows; returns null when no row has the id.
        for (CardBean card : mDb.getCardListDBHelper().selectAll()) {
            if (card.getId() == id) {
                return card;
            }
        }
        return null;
    }

    // ---- running

    /** Starts the browser on its home tab and waits until the page holds the given number of cards. */
    private ViewGroup start(int cards) {
        // setup takes the activity through create, start and resume; the cards are added
        // afterwards, so the child count is polled.
        mActivity = Robolectric.buildActivity(BrowserActivity.class).setup().get();
        ViewGroup page = mActivity.findViewById(R.id.page_content);
        waitFor(() -> page.getChildCount() == cards);
        return page;
    }

    private List<String> cardNames(ViewGroup page) {
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < page.getChildCount(); i++) {
            View card = page.getChildAt(i);
            TextView title = card.findViewById(R.id.webcard_title);
            // Cards without a webcard_title view, such as the banner or the search card, are named
            // by their view class.
            names.add(title != null ? title.getText().toString() : card.getClass().getSimpleName());
        }
        return names;
    }

    /** The URL the front tab was asked to load. */
    private static String loadedUrl() {
        WebView webView = Controller.getInstance().getCurrentTab().getWebView();
        // Null when the front tab has no WebView yet.
        return webView == null ? null : shadowOf(webView).getLastLoadedUrl();
    }

    private void goHome() {
        // The bottom home button brings the home view back to the front, so the next card click
        // hits live views.
        mActivity.findViewById(R.id.bottom_home).performClick();
        idle();
    }

    private static List<String> titles(GridView grid) {
        List<String> titles = new ArrayList<String>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            // Outside edit mode the grid ends with a tile whose title is empty; a tap on it opens
            // the online-app URL.
            titles.add(((TextView) grid.getChildAt(i).findViewById(R.id.item_title)).getText().toString());
        }
        return titles;
    }

    /** A touch on the grid at the middle of the given cell. */
    private static void touch(View grid, int action, View cell) {
        // The cell's bounds are in the grid's coordinates, so the event lands at the cell centre
        // when dispatched to the grid; down time and event time are the same.
        MotionEvent event = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action,
                (cell.getLeft() + cell.getRight()) / 2f, (cell.getTop() + cell.getBottom()) / 2f, 0);
        grid.dispatchTouchEvent(event);
        event.recycle();
    }

    /** A finger drawn across the pager from one fraction of its width to another. */
    private static void swipe(View pager, float from, float to) {
        long down = SystemClock.uptimeMillis();
        float y = pager.getHeight() / 2f;
        // Eleven events: step 0 is DOWN, step 10 is UP and steps 1 to 9 are MOVE, spaced 10 ms
        // apart; x runs linearly, so going from 0.9 to 0.1 puts step 5 at half the width.
        for (int step = 0; step <= 10; step++) {
            int action = step == 0 ? MotionEvent.ACTION_DOWN : step == 10 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            float x = pager.getWidth() * (from + (to - from) * step / 10f);
            MotionEvent event = MotionEvent.obtain(down, down + step * 10, action, x, y, 0);
            pager.dispatchTouchEvent(event);
            event.recycle();
        }
        // Runs one second of the main looper so the pager finishes settling before anything is
        // read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** The page whose circle the indicator fills: the filled circle is drawn last, over the page circles. */
    private static int filledCircle(View indicator) {
        // Drawing onto a bitmap-backed canvas lets the shadow record the circles. The last circle
        // is compared by centerX with each earlier one, and the index of the match is returned, or
        // -1 when none matches.
        Canvas canvas = new Canvas(Bitmap.createBitmap(indicator.getWidth(), indicator.getHeight(), Bitmap.Config.ARGB_8888));
        indicator.draw(canvas);
        ShadowCanvas shadow = shadowOf(canvas);
        int circles = shadow.getCirclePaintHistoryCount();
        float filledX = shadow.getDrawnCircle(circles - 1).centerX;
        for (int page = 0; page < circles - 1; page++) {
            if (shadow.getDrawnCircle(page).centerX == filledX) {
                return page;
            }
        }
        return -1;
    }

    /** Drags the app in one cell to another: down, move, up. */
    private static void drag(GridView grid, int from, int to) {
        View target = grid.getChildAt(to);
        // DOWN on the source cell, then MOVE and UP at the target cell, with 100 ms of looper time
        // so the reorder settles.
        touch(grid, MotionEvent.ACTION_DOWN, grid.getChildAt(from));
        touch(grid, MotionEvent.ACTION_MOVE, target);
        touch(grid, MotionEvent.ACTION_UP, target);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private static WebView webView(View card) {
        return card.findViewById(R.id.webcard);
    }

    // ---- jobs

    @Test
    public void navigationPageShowsTheCardsFromTheDatabaseInOrder() {
        // Card 7 is hidden, and the saved order "9,12,5" differs from both the id order and the
        // insertion order.
        banner("http://banner.example/");
        hotWords("news", "weather");
        hotSite("Site", "http://site.example/");
        card(30, NavigationPage.TYPE_B_CARD, true);
        card(12, NavigationPage.TYPE_C_CARD, true);
        card(5, NavigationPage.TYPE_C_CARD, true);
        card(9, NavigationPage.TYPE_C_CARD, true);
        card(7, NavigationPage.TYPE_C_CARD, false);
        PreferanceUtil.saveString("display_type_c_card_sort", "9,12,5");

        // Expects banner, search, hot site, one B card, the three shown C cards and the manager
        // card; the hidden card 7 is absent.
        ViewGroup page = start(8);

        assertEquals(List.of("BannerCard", "SearchCard", "HotSiteCard", "Card 30", "Card 9", "Card 12", "Card 5", "CardsMgrCard"),
                cardNames(page));
        TextView site = page.getChildAt(2).findViewById(R.id.hotsite_name);
        // The hot-site name is filled in after the card appears, so the test polls for it.
        waitFor(() -> "Site".equals(site.getText().toString()));
    }

    @Test
    public void hotSiteAndBannerOpenTheirUrlsAndTheBannerCloses() {
        banner("http://banner.example/");
        hotSite("Site", "http://site.example/");
        // Banner, hot site and manager card; no search card, because no hot words were added.
        ViewGroup page = start(3);

        // The hot-site card's first child is its grid, which fills later with the one stored site.
        ViewGroup grid = (ViewGroup) ((ViewGroup) page.getChildAt(1)).getChildAt(0);
        waitFor(() -> grid.getChildCount() == 1);
        grid.getChildAt(0).performClick();
        assertEquals("http://site.example/", loadedUrl());

        goHome();
        page.getChildAt(0).findViewById(R.id.banner_card_item).performClick();
        assertEquals("http://banner.example/", loadedUrl());

        goHome();
        // Closing the banner removes the card at once and saves a close time greater than zero.
        page.getChildAt(0).findViewById(R.id.banner_close).performClick();
        assertEquals(List.of("HotSiteCard", "CardsMgrCard"), cardNames(page));
        assertTrue(PreferanceUtil.getLong("banner_card_delete_time") > 0);
    }

    @Test
    public void searchCardFocusesTheUrlBarSearchesAHotWordAndShowsTheNextPair() {
        hotWords("news", "weather", "sports", "music");
        ViewGroup page = start(3);
        View search = page.getChildAt(0);
        TextView left = search.findViewById(R.id.hot_word_left);
        TextView right = search.findViewById(R.id.hot_word_right);
        // The four words are shown two at a time, starting with the first pair.
        assertEquals("news weather", left.getText() + " " + right.getText());

        // Tapping the search box moves focus to the top URL input and shows its drop-down; the
        // back press leaves that state before the refresh.
        search.findViewById(R.id.search_edit).performClick();
        assertTrue(mActivity.findViewById(R.id.top_url_input).hasFocus());
        assertEquals(View.VISIBLE, mActivity.findViewById(R.id.top_drop_down).getVisibility());
        mActivity.onBackPressed();

        search.findViewById(R.id.hot_word_refresh).performClick();
        assertEquals("sports music", left.getText() + " " + right.getText());

        right.performClick();
        // A tapped hot word is searched exactly as UrlUtils would search typed words.
        assertEquals(UrlUtils.getBrowserSearchUrl("music"), loadedUrl());
    }

    @Test
    public void refreshingWithNoHotWordsAsksThePortalOnceEvenWhenItHasNone() throws Exception {
        File data = new File(mFolder.getRoot(), "portal.json");
        PortalServer server = PortalTestSupport.startPortal(data);
        try {
            // The portal answers with an empty hot-word list, and the display flag is saved
            // directly since no words are inserted.
            PortalTestSupport.editData(data, "searchHotWords", new JSONArray());
            PreferanceUtil.saveBoolean("display_search_card", true);
            View search = start(3).getChildAt(0);
            search.findViewById(R.id.hot_word_refresh).performClick();
            // Draining twice gives time for a follow-up request, if the empty reply caused one, to
            // reach the server and be counted.
            PortalTestSupport.drainRequests();
            PortalTestSupport.drainRequests();
            assertEquals(1, server.getRequests().stream()
                    .filter(request -> request.startsWith("/api/browser/searchHotWords")).count());
        } finally {
            PortalTestSupport.stopPortal(server);
        }
    }

    @Test
    public void webCardsShowTheirPagesAndCCardsHaveTheOperatorBar() {
        card(30, NavigationPage.TYPE_B_CARD, true);
        card(12, NavigationPage.TYPE_C_CARD, true);
        card(5, NavigationPage.TYPE_C_CARD, true);
        ViewGroup page = start(5);
        // Child 1 is card 30, a B card; it loads its URL into its WebView and has no "more"
        // operation button.
        assertEquals("http://card30.example/", shadowOf(webView(page.getChildAt(1))).getLastLoadedUrl());
        assertEquals(View.GONE, page.getChildAt(1).findViewById(R.id.operation_more).getVisibility());

        // Child 3 is card 5, the second C card when the page opens.
        View card5 = page.getChildAt(3);
        card5.findViewById(R.id.operation_more).performClick();
        assertEquals(View.VISIBLE, card5.findViewById(R.id.webcard_operator_layout).getVisibility());
        // "Top" moves card 5 ahead of the other C cards, saves "5,12" as the C order and hides the
        // operator bar.
        card5.findViewById(R.id.top_card).performClick();
        assertEquals(List.of("HotSiteCard", "Card 30", "Card 5", "Card 12", "CardsMgrCard"), cardNames(page));
        assertEquals("5,12", PreferanceUtil.getString("display_type_c_card_sort"));
        assertEquals(View.GONE, card5.findViewById(R.id.webcard_operator_layout).getVisibility());

        card5.findViewById(R.id.operation_more).performClick();
        // Card 5 is now first, so "top" is disabled.
        assertFalse(card5.findViewById(R.id.top_card).isEnabled());
        card5.findViewById(R.id.refresh_card).performClick();
        assertEquals(1, shadowOf(webView(card5)).getReloadInvocations());

        // Closing removes the card from the page and stores show as false in its row.
        card5.findViewById(R.id.close_card).performClick();
        assertEquals(List.of("HotSiteCard", "Card 30", "Card 12", "CardsMgrCard"), cardNames(page));
        assertFalse(storedCard(5).isShow());

        // A WebCard built through the attribute-set constructor and refreshed with a stored row
        // shows that row's title and loads its URL.
        WebCard fromLayout = new WebCard(mActivity, Robolectric.buildAttributeSet().build());
        fromLayout.refresh(storedCard(12));
        assertEquals("Card 12", ((TextView) fromLayout.findViewById(R.id.webcard_title)).getText().toString());
        assertEquals("http://card12.example/", shadowOf(webView(fromLayout)).getLastLoadedUrl());
    }

    @Test
    public void cardManagerSwitchesAddAndRemoveCCards() {
        card(30, NavigationPage.TYPE_B_CARD, true);
        card(12, NavigationPage.TYPE_C_CARD, true);
        card(5, NavigationPage.TYPE_C_CARD, false);
        ViewGroup page = start(4);

        ((ViewGroup) page.getChildAt(page.getChildCount() - 1)).getChildAt(0).performClick();
        // The manager card's first child starts CardManagerActivity, which is then built by hand
        // from the recorded intent.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(CardManagerActivity.class.getName(), intent.getComponent().getClassName());
        CardManagerActivity manager = Robolectric.buildActivity(CardManagerActivity.class, intent).setup().get();
        ListView list = manager.findViewById(R.id.card_list);
        // The manager lists only the two C cards, shown or not; the B card 30 is not listed.
        waitFor(() -> list.getChildCount() == 2);
        assertEquals("Card 12", ((TextView) list.getChildAt(0).findViewById(R.id.card_title)).getText().toString());
        Switch card5 = list.getChildAt(1).findViewById(R.id.switch_button);
        assertFalse(card5.isChecked());

        // Switching card 5 on adds it after card 12 on the live home page and stores show as true.
        card5.performClick();
        assertEquals(List.of("HotSiteCard", "Card 30", "Card 12", "Card 5", "CardsMgrCard"), cardNames(page));
        assertTrue(storedCard(5).isShow());

        // A click on the row itself, not on its switch, turns card 12 off.
        list.performItemClick(list.getChildAt(0), 0, 0);
        assertEquals(List.of("HotSiteCard", "Card 30", "Card 5", "CardsMgrCard"), cardNames(page));
        assertFalse(storedCard(12).isShow());
    }

    @Test
    public void onlineAppGridOpensAppsAndEditsThemInEditMode() {
        onlineApp("Mail", 1);
        onlineApp("Maps", 2);
        start(2);
        ViewPager pager = mActivity.findViewById(R.id.pager);
        // The app grid is on the pager's second page; it shows both apps plus the empty-titled
        // tile.
        swipe(pager, 0.9f, 0.1f);
        GridView grid = mActivity.findViewById(R.id.dynamic_grid);
        waitFor(() -> grid.getChildCount() == 3);
        assertEquals(List.of("Mail", "Maps", ""), titles(grid));

        // Holding DOWN for a second is a long press; it enters edit mode, removes the empty tile
        // and shows the delete buttons and the done bar.
        touch(grid, MotionEvent.ACTION_DOWN, grid.getChildAt(0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        touch(grid, MotionEvent.ACTION_UP, grid.getChildAt(0));
        assertEquals(List.of("Mail", "Maps"), titles(grid));
        assertEquals(View.VISIBLE, grid.getChildAt(0).findViewById(R.id.online_app_gridview_item_delete).getVisibility());
        assertEquals(View.VISIBLE, mActivity.findViewById(R.id.bottom_choose_done).getVisibility());
        // While in edit mode, the swipe back does not move the pager off page 1.
        swipe(pager, 0.1f, 0.9f);
        assertEquals(1, pager.getCurrentItem());

        // Delete removes the app from both the grid and the table.
        grid.getChildAt(0).findViewById(R.id.online_app_gridview_item_delete).performClick();
        idle();
        assertEquals(List.of("Maps"), titles(grid));
        assertEquals(1, mDb.getOnlineAppDBHelper().selectAll().size());

        // Back leaves edit mode; the empty tile comes back and the done bar is hidden.
        mActivity.onBackPressed();
        idle();
        assertEquals(List.of("Maps", ""), titles(grid));
        assertEquals(View.GONE, mActivity.findViewById(R.id.bottom_choose_done).getVisibility());

        grid.performItemClick(grid.getChildAt(0), 0, 0);
        assertEquals("http://maps.example/", loadedUrl());
        // The home view comes back into the window; a finger tap on a tile opens it.
        goHome();
        // Index 1 is the empty-titled tile, which opens the online-app URL from HttpUtils.
        touch(grid, MotionEvent.ACTION_DOWN, grid.getChildAt(1));
        touch(grid, MotionEvent.ACTION_UP, grid.getChildAt(1));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(HttpUtils.getInstance().getOnlineAppUrl(), loadedUrl());
    }

    @Test
    public void aPortalReplyDeletesAndAddsOnlineAppsInTheGrid() throws Exception {
        File data = new File(mFolder.getRoot(), "portal.json");
        PortalServer server = PortalTestSupport.startPortal(data);
        try {
            start(2);
            GridView grid = mActivity.findViewById(R.id.dynamic_grid);
            // The portal's initial data adds a "News" app to the grid.
            NetworkFacade.getInstance().requestOnlineApps(mActivity);
            PortalTestSupport.drainRequests();
            waitFor(() -> titles(grid).contains("News"));

            // The reply gets a new timestamp; per the assertions, News (operation 1) is removed
            // from the grid and Games (operation 0) is added.
            PortalTestSupport.editData(data, "timestamp", 1800000000000L);
            PortalTestSupport.editData(data, "webApp", new JSONArray("[{id: 101, name: News, url: 'http://news.example/',"
                    + " iconUrl: '{base}/download/news.png', deletable: 1, operation: 1}, {id: 104, name: Games,"
                    + " url: 'http://games.example/', iconUrl: '{base}/download/games.png', deletable: 1, operation: 0}]"));
            NetworkFacade.getInstance().requestOnlineApps(mActivity);
            PortalTestSupport.drainRequests();
            assertTrue(titles(grid).contains("Games"));
            assertFalse(titles(grid).contains("News"));
        } finally {
            PortalTestSupport.stopPortal(server);
        }
    }

    @Test
    public void swipingMovesBetweenThePagesAndTheIndicatorFollows() {
        start(2);
        ViewPager pager = mActivity.findViewById(R.id.pager);
        View indicator = mActivity.findViewById(R.id.indicator);
        // Before any swipe, the filled circle marks page 0.
        assertEquals(0, filledCircle(indicator));

        swipe(pager, 0.9f, 0.1f);
        assertEquals(1, pager.getCurrentItem());
        assertEquals(1, filledCircle(indicator));

        swipe(pager, 0.1f, 0.9f);
        assertEquals(0, pager.getCurrentItem());
        assertEquals(0, filledCircle(indicator));
    }

    // ---- rules

    @Test
    public void bCardsFollowTheirSortAndTheSavedCOrderOutlivesARestartAndABadSavedState() throws Exception {
        // B cards are ordered by their sort value (30 before 31), and with no saved order the C
        // cards show as 12, 5, 9.
        card(31, NavigationPage.TYPE_B_CARD, true);
        card(30, NavigationPage.TYPE_B_CARD, true);
        card(12, NavigationPage.TYPE_C_CARD, true);
        card(5, NavigationPage.TYPE_C_CARD, true);
        card(9, NavigationPage.TYPE_C_CARD, true);
        ViewGroup page = start(7);
        assertEquals(List.of("HotSiteCard", "Card 30", "Card 31", "Card 12", "Card 5", "Card 9", "CardsMgrCard"), cardNames(page));
        // Child 5 is card 9; "top" moves it ahead of the other C cards and saves that order.
        page.getChildAt(5).findViewById(R.id.operation_more).performClick();
        page.getChildAt(5).findViewById(R.id.top_card).performClick();

        // The simulated restart rebuilds the singletons, yet card 9 stays first because the saved
        // order persists.
        newProcess();
        page = start(7);
        assertEquals(List.of("HotSiteCard", "Card 30", "Card 31", "Card 9", "Card 12", "Card 5", "CardsMgrCard"), cardNames(page));

        // The saved state in the "NoRecovery" preferences holds an entry without an id:flag form.
        PreferanceUtil.saveString("NoRecovery", "recovery_cards_default_state", "12:true,broken,5:true,9:true");
        // Passing card 12 hidden also inserts it into the table again by id; the update removes it
        // from the live page.
        NavigationPageManager.getInstance(mActivity).updateWebCards(new ArrayList<CardBean>(List.of(card(12, NavigationPage.TYPE_C_CARD, false))));
        idle();
        assertEquals(List.of("HotSiteCard", "Card 30", "Card 31", "Card 9", "Card 5", "CardsMgrCard"), cardNames(page));
        // The saved state is rewritten with card 12 set to false and the broken entry dropped, and
        // the other entries keep their order.
        assertEquals("12:false,5:true,9:true", PreferanceUtil.getString("NoRecovery", "recovery_cards_default_state"));
    }

    @Test
    public void aClosedBannerStaysAwayForADay() throws Exception {
        banner("http://banner.example/");
        card(12, NavigationPage.TYPE_C_CARD, true);
        ViewGroup page = start(4);
        // Banner, hot site, card 12 and the manager card are shown before the close.
        page.getChildAt(0).findViewById(R.id.banner_close).performClick();
        long closed = PreferanceUtil.getLong("banner_card_delete_time");

        newProcess();
        // 23 hours after the close is under a day, so the banner stays away.
        SystemClock.setCurrentTimeMillis(closed + 23 * 3600 * 1000L);
        page = start(3);
        assertEquals(List.of("HotSiteCard", "Card 12", "CardsMgrCard"), cardNames(page));
        // A start inside the day leaves the stored close time unchanged.
        assertEquals(closed, PreferanceUtil.getLong("banner_card_delete_time"));

        newProcess();
        // NavigationPageManager reads the clock in whole seconds.
        SystemClock.setCurrentTimeMillis(closed + (24 * 3600 + 1) * 1000L);
        page = start(4);
        assertEquals("BannerCard", cardNames(page).get(0));
    }

    @Test
    public void hotWordsSkipARepeatedRightWordAndWrapAfterTheLastPair() {
        // The repeated "news" is skipped as the right-hand word, giving "news weather", then
        // "weather music", and the third pair wraps back to "news weather".
        hotWords("news", "news", "weather", "music");
        View search = start(3).getChildAt(0);
        TextView left = search.findViewById(R.id.hot_word_left);
        TextView right = search.findViewById(R.id.hot_word_right);
        List<String> pairs = new ArrayList<String>();
        // Each pair is recorded before the refresh, so the three entries are the first pair and
        // the next two.
        for (int i = 0; i < 3; i++) {
            pairs.add(left.getText() + " " + right.getText());
            search.findViewById(R.id.hot_word_refresh).performClick();
        }
        assertEquals(List.of("news weather", "weather music", "news weather"), pairs);
    }

    @Test
    public void draggingInEditModeReordersTheAppsAndBackSavesTheirPriorities() {
        onlineApp("Mail", 1);
        onlineApp("Maps", 2);
        onlineApp("News", 3);
        start(2);
        GridView grid = mActivity.findViewById(R.id.dynamic_grid);
        waitFor(() -> grid.getChildCount() == 4);
        // The long press enters edit mode before dragging; the empty tile is gone, so the indices
        // cover only the three apps.
        touch(grid, MotionEvent.ACTION_DOWN, grid.getChildAt(0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Mail Maps News becomes Maps News Mail after moving cell 0 to 2, then News Maps Mail
        // after moving cell 1 to 0.
        drag(grid, 0, 2);
        drag(grid, 1, 0);
        assertEquals(List.of("News", "Maps", "Mail"), titles(grid));

        // Back leaves edit mode and saves priorities 1 to 3 in grid order; the table is polled
        // because the write can land later.
        mActivity.onBackPressed();
        List<String> saved = new ArrayList<String>();
        waitFor(() -> {
            saved.clear();
            for (OnlineAppItem app : mDb.getOnlineAppDBHelper().selectAll()) {
                saved.add(app.getTitle() + " " + app.getDisplayPriority());
            }
            return saved.equals(List.of("News 1", "Maps 2", "Mail 3"));
        });
    }
}
