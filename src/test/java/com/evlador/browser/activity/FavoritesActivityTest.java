/*
 * Drives the favorites screen end to end inside a running browser. Bookmarks and history rows are
 * written straight into the DBFacade tables. The screen is opened either from the main menu grid
 * or through Controller.goFavoritesPage with an entry type. Results are read back from the list
 * views, the databases, toasts and the browser's current tab. The helpers poll with waitFor until
 * the lists are filled, and press selection menu items through the private mActionMode field read
 * by reflection. Pages opened with visit have their WebViewClient callbacks fed by hand.
 */
package com.evlador.browser.activity;

import static com.evlador.browser.BrowserTestSupport.idle;
import static com.evlador.browser.BrowserTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.ActionMode;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsPromptResult;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.evlador.browser.BrowserActivity;
import com.evlador.browser.BrowserTestSupport;
import com.evlador.browser.R;
import com.evlador.browser.controller.Controller;
import com.evlador.browser.data.BookmarkDBProxy;
import com.evlador.browser.data.DBFacade;
import com.evlador.browser.data.model.BookMarkBean;
import com.evlador.browser.data.model.HistoryBean;
import com.evlador.browser.model.network.OnlineAppItem;
import com.evlador.browser.utils.TimeHelper;
import com.evlador.browser.view.Tab;
import com.evlador.browser.view.WebTab;
import com.evlador.browser.view.adapter.HistoryListAdapter;

import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class FavoritesActivityTest {

    /**
     * One day in milliseconds, 86,400,000; history times are placed relative to today's start in
     * multiples of it.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;

    @Rule
    public final BrowserTestSupport mBrowserSupport = new BrowserTestSupport();
    private BrowserActivity mBrowser;

    @Before
    public void startBrowser() {
        mBrowser = mBrowserSupport.start();
    }

    /** Job 1: bookmarks newest first; a tap opens the bookmark in a new tab and closes the screen. */
    @Test
    public void bookmarksPageListsNewestFirstAndTapOpensInNewTab() {
        // Stored in this order, so Newer is inserted later and must come first in the newest-first
        // list.
        storeBookmark("Older", "http://older.example/");
        storeBookmark("Newer", "http://newer.example/");
        Tab before = Controller.getInstance().getCurrentTab();
        FavoritesActivity favorites = openFavorites(null);
        ListView list = bookmarkList(favorites, 2);

        assertEquals("Newer", ((TextView) list.getChildAt(0).findViewById(R.id.title_text)).getText().toString());
        assertEquals("http://older.example/", ((TextView) list.getChildAt(1).findViewById(R.id.url_text)).getText().toString());

        // A plain tap with no selection running opens the URL and finishes the screen; the test
        // checks that a new tab was made rather than the previous one reused.
        shadowOf(list).performItemClick(0);
        idle();
        assertTrue(favorites.isFinishing());
        Tab tab = Controller.getInstance().getCurrentTab();
        assertNotSame(before, tab);
        assertEquals("http://newer.example/", shadowOf(((WebTab) tab).getWebView()).getLastLoadedUrl());
    }

    /** Job 2: a visited page is listed under today; its star adds then removes the bookmark; a tap opens it. */
    @Test
    public void historyPageListsVisitedPageWithStarAndTapOpensIt() {
        WebView webView = visit("http://visited.example/");
        FavoritesActivity favorites = openFavorites(null);
        ExpandableListView list = historyList(favorites, 1);

        // Child 0 of the expandable list is the today group header, so child 1 is the visited
        // page's row.
        View row = list.getChildAt(1);
        assertEquals("http://visited.example/", ((TextView) row.findViewById(R.id.url_text)).getText().toString());
        ImageView star = (ImageView) row.findViewById(R.id.bookmark_btn);
        BookmarkDBProxy bookmarks = DBFacade.getInstance(favorites).getBookmarkDBHelper();
        // The first click adds a bookmark and sets the star drawable level to 1. The second click
        // removes it and sets the level back to 0, each with its own toast.
        star.performClick();
        assertTrue(bookmarks.isExit("http://visited.example/"));
        assertEquals(1, star.getDrawable().getLevel());
        assertEquals(favorites.getString(R.string.bookmark_add_success), ShadowToast.getTextOfLatestToast());
        star.performClick();
        assertFalse(bookmarks.isExit("http://visited.example/"));
        assertEquals(0, star.getDrawable().getLevel());
        assertEquals(favorites.getString(R.string.bookmark_delete), ShadowToast.getTextOfLatestToast());

        // Flat position 1 is the first row under the today header.
        list.performItemClick(list.getChildAt(1), 1, 0);
        idle();
        assertTrue(favorites.isFinishing());
        WebView opened = ((WebTab) Controller.getInstance().getCurrentTab()).getWebView();
        assertNotSame(webView, opened);
        assertEquals("http://visited.example/", shadowOf(opened).getLastLoadedUrl());
    }

    /** Job 3: long press starts selection; some rows are checked and deleted through the batch dialog. */
    @Test
    public void bookmarkMultiSelectDeletesCheckedRowsAfterBatchDialog() {
        storeBookmark("One", "http://one.example/");
        storeBookmark("Two", "http://two.example/");
        storeBookmark("Three", "http://three.example/");
        FavoritesActivity favorites = openFavorites(null);
        ListView list = bookmarkList(favorites, 3);

        // Newest first, the rows are Three, Two, One. The long press checks Three at position 0
        // and the tap then checks One at position 2, so two are selected and only Two survives the
        // delete.
        longPress(list, 0);
        shadowOf(list).performItemClick(2);
        idle();
        TextView count = (TextView) favorites.getWindow().getDecorView().findViewById(R.id.textSelectedCount);
        assertEquals(favorites.getString(R.string.multiple_select_text, "2"), count.getText().toString());

        menuAction(favorites, R.id.bookmark_delete_bookmark);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The list is polled until it holds one row rather than checked at once after the dialog
        // button.
        waitFor(() -> list.getAdapter().getCount() == 1);
        assertEquals("http://two.example/", ((BookMarkBean) list.getAdapter().getItem(0)).getUrl());
        assertEquals(1, DBFacade.getInstance(favorites).getBookmarkDBHelper().selectAll().size());
        // Once the delete is done the row's check box is hidden again.
        assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.check_box).getVisibility());
    }

    /** Job 3: one checked bookmark opens in the background, goes to the navigation grid, or is edited. */
    @Test
    public void bookmarkMultiSelectOpensInBackgroundSendsToNavigationAndEdits() {
        storeBookmark("Site", "http://site.example/");
        Tab current = Controller.getInstance().getCurrentTab();
        FavoritesActivity favorites = openFavorites(null);
        ListView list = bookmarkList(favorites, 1);

        TextView tabs = (TextView) mBrowser.findViewById(R.id.bottom_tabs);
        String tabCount = tabs.getText().toString();
        // Opening in the background adds one to the tab count on the bottom bar, while the current
        // tab and this screen stay as they were. Selection is started again before each later
        // action.
        longPress(list, 0);
        menuAction(favorites, R.id.bookmark_open_url_background);
        assertSame(current, Controller.getInstance().getCurrentTab());
        assertEquals(String.valueOf(Integer.parseInt(tabCount) + 1), tabs.getText().toString());
        assertFalse(favorites.isFinishing());

        longPress(list, 0);
        menuAction(favorites, R.id.bookmark_send_navigation);
        assertTrue(DBFacade.getInstance(favorites).getOnlineAppDBHelper().isExit("http://site.example/"));
        assertEquals(favorites.getString(R.string.send_to_navigation), ShadowToast.getTextOfLatestToast());

        longPress(list, 0);
        menuAction(favorites, R.id.bookmark_edit_bookmark);
        // Edit starts AddBookmarkActivity with the EDIT entry type and the bookmark passed as a
        // parcelable.
        Intent edit = shadowOf(favorites).getNextStartedActivity();
        assertEquals(AddBookmarkActivity.ENTRYTYPE.EDIT, edit.getSerializableExtra(AddBookmarkActivity.ENTRY_TYPE));
        assertEquals("http://site.example/", ((BookMarkBean) edit.getParcelableExtra(AddBookmarkActivity.KEY_BOOKMARK)).getUrl());
    }

    /** Job 6: from the online-app grid, rows carry an add-to-navigation button; long press selects nothing. */
    @Test
    public void onlineAppEntryRowsSendThemselvesToNavigation() {
        storeBookmark("Site", "http://site.example/");
        // A history row is stored too, so the history page of the same screen can be checked with
        // one row under today.
        storeHistory("Visited", "http://visited.example/", System.currentTimeMillis());
        Bundle extras = new Bundle();
        extras.putSerializable(FavoritesActivity.ENTER_TYPE, FavoritesActivity.EnterType.FROM_ONLINEAPP);
        FavoritesActivity favorites = openFavorites(extras);
        ListView list = bookmarkList(favorites, 1);

        ImageButton add = (ImageButton) list.getChildAt(0).findViewById(R.id.add_navi_btn);
        assertTrue(add.isEnabled());
        // Sending a row to navigation disables its add button and stores the row's title against
        // its URL in the online-app table.
        add.performClick();
        idle();
        assertFalse(add.isEnabled());
        assertEquals("Site", onlineAppTitle(favorites, "http://site.example/"));
        // In this entry type a long press does not start selection, so mActionMode stays null.
        longPress(list, 0);
        assertNull(ReflectionHelpers.getField(favorites, "mActionMode"));

        ExpandableListView history = historyList(favorites, 1);
        history.getChildAt(1).findViewById(R.id.add_navi_btn).performClick();
        assertEquals("Visited", onlineAppTitle(favorites, "http://visited.example/"));
    }

    /** Job 6: from a web page (JS bridge), a tap sends the row to navigation and the screen stays. */
    @Test
    public void webJsEntryTapSendsRowToNavigationAndHidesStar() {
        storeBookmark("Site", "http://site.example/");
        WebView page = visit("http://portal.example/nav");
        // A prompt with this message through the page's chrome client makes the browser start the
        // favorites screen, picked up below as the next started activity; the JsPromptResult
        // handler does nothing.
        shadowOf(page).getWebChromeClient().onJsPrompt(page, "http://portal.example/nav",
                "gn://GNNavSiteData/frombookmark", "", new JsPromptResult(result -> { }));
        FavoritesActivity favorites = start(FavoritesActivity.class, shadowOf(mBrowser).getNextStartedActivity());
        ListView list = bookmarkList(favorites, 1);

        // In this entry a tap sends the bookmark to navigation with a toast, and the screen stays
        // open instead of opening a tab.
        shadowOf(list).performItemClick(0);
        idle();
        assertEquals("Site", onlineAppTitle(favorites, "http://site.example/"));
        assertEquals(favorites.getString(R.string.send_to_navigation), ShadowToast.getTextOfLatestToast());
        assertFalse(favorites.isFinishing());

        ExpandableListView history = historyList(favorites, 1);
        // The star is hidden in this entry. Tapping the history row, here the portal page visited
        // above, stores it as an online app.
        assertEquals(View.GONE, history.getChildAt(1).findViewById(R.id.bookmark_btn).getVisibility());
        history.performItemClick(history.getChildAt(1), 1, 0);
        assertTrue(DBFacade.getInstance(favorites).getOnlineAppDBHelper().isExit("http://portal.example/nav"));
        assertFalse(favorites.isFinishing());
    }

    /** Rule: history falls into today / yesterday / last week by its time; older rows are not listed. */
    @Test
    public void historyIsGroupedByDay() {
        // Worked times against today's start T: now falls in today and T minus half a day in
        // yesterday. T minus three days plus one second falls in the third group, and T minus ten
        // days in no group, so three groups each hold one row.
        long todayStart = TimeHelper.getTodayStartTime();
        storeHistory("Now", "http://now.example/", System.currentTimeMillis());
        storeHistory("Yesterday", "http://yesterday.example/", todayStart - DAY / 2);
        storeHistory("Three days", "http://three.example/", todayStart - 3 * DAY + 1000);
        storeHistory("Ten days", "http://ten.example/", todayStart - 10 * DAY);
        FavoritesActivity favorites = openFavorites(null);
        HistoryListAdapter adapter = (HistoryListAdapter) historyList(favorites, 1).getExpandableListAdapter();

        String[] urls = { "http://now.example/", "http://yesterday.example/", "http://three.example/" };
        String[] titles = favorites.getResources().getStringArray(R.array.history_list_titles);
        assertEquals(3, adapter.getGroupCount());
        for (int group = 0; group < 3; group++) {
            assertEquals(titles[group], adapter.getGroup(group));
            assertEquals(1, adapter.getChildrenCount(group));
            assertEquals(urls[group], adapter.getChildData(group, 0).getUrl());
        }
    }

    /** Rule: select all checks every history row in every group, a second press clears them; all can be deleted. */
    @Test
    public void selectAllTogglesEveryHistoryRowAndDeleteRemovesThem() {
        // A and B are stored a millisecond apart today and C half a day before today's start, so
        // today holds two rows and yesterday one, three in all.
        long now = System.currentTimeMillis();
        storeHistory("A", "http://a.example/", now);
        storeHistory("B", "http://b.example/", now - 1);
        storeHistory("C", "http://c.example/", TimeHelper.getTodayStartTime() - DAY / 2);
        FavoritesActivity favorites = openFavorites(null);
        ExpandableListView list = historyList(favorites, 2);

        // Position 1 is the first today row below the header; the long press starts selection with
        // it checked, so the count reads 1.
        longPress(list, 1);
        View decor = favorites.getWindow().getDecorView();
        TextView count = (TextView) decor.findViewById(R.id.textSelectedCount);
        TextView selectAll = (TextView) decor.findViewById(R.id.selectall);
        assertEquals(favorites.getString(R.string.multiple_select_text, "1"), count.getText().toString());
        assertEquals(favorites.getString(R.string.selectAll), selectAll.getText().toString());

        // Select all counts rows across both groups, giving 3, and the label turns to unselect; a
        // second press clears the count to 0 and restores the label.
        selectAll.performClick();
        assertEquals(favorites.getString(R.string.multiple_select_text, "3"), count.getText().toString());
        assertEquals(favorites.getString(R.string.unselectAll), selectAll.getText().toString());
        selectAll.performClick();
        assertEquals(favorites.getString(R.string.multiple_select_text, "0"), count.getText().toString());
        assertEquals(favorites.getString(R.string.selectAll), selectAll.getText().toString());

        // A third press checks all three again before the delete, so every history list read back
        // from the database must be empty.
        selectAll.performClick();
        menuAction(favorites, R.id.history_delete_history);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        HistoryListAdapter adapter = (HistoryListAdapter) list.getExpandableListAdapter();
        waitFor(() -> !adapter.isHasChildItem());
        assertTrue(DBFacade.getInstance(favorites).getHistoryDBHelper().getHistoryList().stream().allMatch(List::isEmpty));
    }

    // ---- helpers

    private FavoritesActivity openFavorites(Bundle extras) {
        // Without extras the screen is opened from menu item 0; with extras it goes through
        // goFavoritesPage so the entry type reaches the intent.
        if (extras == null) {
            return openFromMenu(mBrowser, 0, FavoritesActivity.class);
        }
        Controller.getInstance().goFavoritesPage(extras);
        return start(FavoritesActivity.class, shadowOf(mBrowser).getNextStartedActivity());
    }

    /** Opens the main menu and taps the item at the given grid position. */
    static <T extends android.app.Activity> T openFromMenu(BrowserActivity browser, int item, Class<T> screen) {
        // The menu key shows a dialog whose content holds a grid of items; idling lets it appear
        // before the grid is searched.
        Controller.getInstance().onMenuKey();
        idle();
        GridView grid = findGrid(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        // Position and id are both passed as the item index.
        grid.performItemClick(grid.getChildAt(item), item, item);
        return start(screen, shadowOf(browser).getNextStartedActivity());
    }

    static <T extends android.app.Activity> T start(Class<T> screen, Intent intent) {
        // Fails early if the started intent targets another screen; setup then takes the built
        // activity through create, start and resume to a visible window.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        idle();
        return activity;
    }

    private static ListView bookmarkList(FavoritesActivity favorites, int rows) {
        ListView list = (ListView) favorites.findViewById(R.id.bookmark_list);
        // Waits for both the adapter count and the laid-out child count, since rows are read
        // through getChildAt right after.
        waitFor(() -> list.getAdapter().getCount() == rows && list.getChildCount() == rows);
        return list;
    }

    private static ExpandableListView historyList(FavoritesActivity favorites, int todayRows) {
        ((ViewPager) favorites.findViewById(R.id.favorites_viewpager)).setCurrentItem(1);
        ExpandableListView list = (ExpandableListView) favorites.findViewById(R.id.history_list);
        // More children than todayRows are required because the today header takes one view ahead
        // of its rows; other groups may add more.
        waitFor(() -> list.getExpandableListAdapter().getChildrenCount(0) == todayRows
                && list.getChildCount() > todayRows);
        return list;
    }

    private static void longPress(AdapterView<?> list, int position) {
        // Calls the list's long-click listener directly with the position also used as id, then
        // idles so the action mode and its views are set up.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(position), position, position);
        idle();
    }

    private static void menuAction(FavoritesActivity favorites, int itemId) {
        // The action mode is held only in a private field, so it is read by reflection; the
        // assertion fails if no mode is running or the item id is not handled.
        ActionMode mode = ReflectionHelpers.getField(favorites, "mActionMode");
        assertTrue(mode.getMenu().performIdentifierAction(itemId, 0));
        idle();
    }

    private static GridView findGrid(View view) {
        // Depth-first: the first GridView found in child order is returned, or null when the tree
        // holds none.
        if (view instanceof GridView) {
            return (GridView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                GridView grid = findGrid(((ViewGroup) view).getChildAt(i));
                if (grid != null) {
                    return grid;
                }
            }
        }
        return null;
    }

    /** A page visit as the WebView reports it: the load, then the client's start and finish callbacks. */
    static WebView visit(String url) {
        // Loading alone does not run the client callbacks under Robolectric, so the start and
        // finish callbacks are made by hand after loadUrl.
        Controller.getInstance().loadUrl(url);
        WebView webView = ((WebTab) Controller.getInstance().getCurrentTab()).getWebView();
        WebViewClient client = shadowOf(webView).getWebViewClient();
        client.onPageStarted(webView, url, null);
        client.onPageFinished(webView, url);
        idle();
        return webView;
    }

    private void storeHistory(String title, String url, long time) {
        HistoryBean bean = new HistoryBean();
        bean.setTitle(title);
        bean.setUrl(url);
        // The given time becomes the entry's last-modified time, which the day grouping test
        // places relative to today's start.
        bean.setLastModityTime(time);
        DBFacade.getInstance(mBrowser).getHistoryDBHelper().insert(bean);
    }

    private static String onlineAppTitle(FavoritesActivity favorites, String url) {
        // Linear search by URL; null means the URL is not in the online-app table.
        for (OnlineAppItem item : DBFacade.getInstance(favorites).getOnlineAppDBHelper().selectAll()) {
            if (url.equals(item.getUrl())) {
                return item.getTitle();
            }
        }
        return null;
    }

    private void storeBookmark(String title, String url) {
        long now = System.currentTimeMillis();
        // Spins until the millisecond clock changes, so bookmarks stored one after another are
        // inserted at different milliseconds.
        while (System.currentTimeMillis() == now) {
            Thread.yield();
        }
        BookMarkBean bean = new BookMarkBean();
        bean.setTitle(title);
        bean.setUrl(url);
        DBFacade.getInstance(mBrowser).getBookmarkDBHelper().insert(bean);
    }
}
