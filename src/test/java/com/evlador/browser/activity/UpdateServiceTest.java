/*
 * Runs UpdateService against a local portal server fed from a JSON file in a temporary folder. It
 * checks what each refresh action leaves in the DBFacade tables, the preferences, GNCache and the
 * navigation page. setUp resets the singletons before starting the server and fetching the
 * database, so each test begins from the bundled data. run builds the service, starts one command
 * and drains the server's requests before the tables are read, and editData changes the served
 * file between runs.
 */
package com.evlador.browser.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evlador.browser.BrowserActivity;
import com.evlador.browser.BrowserApplication;
import com.evlador.browser.PortalTestSupport;
import com.evlador.browser.data.DBFacade;
import com.evlador.browser.data.model.BannerItem;
import com.evlador.browser.data.model.CardBean;
import com.evlador.browser.data.model.HotSite;
import com.evlador.browser.data.model.RecommendUrlSetBean;
import com.evlador.browser.data.model.SearchEngineBean;
import com.evlador.browser.data.model.SuggestBean;
import com.evlador.browser.data.model.UrlSetBean;
import com.evlador.browser.model.network.OnlineAppItem;
import com.evlador.browser.model.network.SearchHotWordsBean;
import com.evlador.browser.server.PortalServer;
import com.evlador.browser.utils.GNCache;
import com.evlador.browser.utils.PreferanceUtil;
import com.evlador.browser.view.NavigationPageManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UpdateServiceTest {

    @Rule
    public TemporaryFolder mFolder = new TemporaryFolder();
    private File mData;
    private PortalServer mServer;
    private BrowserApplication mApp;
    private DBFacade mDb;

    @Before
    public void setUp() throws Exception {
        // Singletons are reset before the application's database is fetched, so state from a
        // previous test does not carry over.
        PortalTestSupport.resetSingletons();
        mData = new File(mFolder.getRoot(), "portal.json");
        mServer = PortalTestSupport.startPortal(mData);
        mApp = (BrowserApplication) RuntimeEnvironment.getApplication();
        mDb = DBFacade.getInstance(mApp);
    }

    @After
    public void tearDown() {
        PortalTestSupport.stopPortal(mServer);
    }

    /**
     * startCommand(0, 1) passes no flags and start id 1; draining the requests afterwards lets the
     * refresh finish before anything is read.
     */
    private void run(Intent intent) throws Exception {
        Robolectric.buildService(UpdateService.class, intent).create().startCommand(0, 1);
        PortalTestSupport.drainRequests();
    }

    /**
     * Puts every daily table into one string. Online app titles come first, then the url-set,
     * recommended, search engine and widget search engine titles, then the chat URL from
     * preferences and from GNCache.
     */
    private String dailyTables() {
        List<String> apps = new ArrayList<String>();
        for (OnlineAppItem app : mDb.getOnlineAppDBHelper().selectAll()) {
            apps.add(app.getTitle());
        }
        List<String> urls = new ArrayList<String>();
        for (UrlSetBean url : mDb.getUrlSetDBHelper().selectAll()) {
            urls.add(url.getTitle());
        }
        for (RecommendUrlSetBean url : mDb.getRecommendUrlSetDBHelper().selectAll()) {
            urls.add(url.getTitle());
        }
        for (SearchEngineBean engine : mDb.getSearchEngineDBHelper().selectAll()) {
            urls.add(engine.getTitle());
        }
        for (SearchEngineBean engine : mDb.getWidgetSearchEngineDBHelper().selectAll()) {
            urls.add(engine.getTitle());
        }
        return apps + " " + urls + " " + PreferanceUtil.getChangliaoUrl() + " " + GNCache.getInstance().getChangliaoUrl();
    }

    @Test
    public void dailyRefreshFillsTheTablesOnceAndIgnoresRepeatsAndRefusals() throws Exception {
        // The browser has its database (with the bundled apps) and navigation page before the
        // refresh comes in.
        assertEquals(3, mDb.getOnlineAppDBHelper().selectAll().size());
        // The navigation page manager exists before the refresh. startUpdateService records the
        // daily intent, which is taken from the shadow application and reused for all three runs.
        NavigationPageManager.getInstance(mApp);
        mApp.startUpdateService();
        Intent daily = shadowOf(mApp).getNextStartedService();
        run(daily);

        String filled = dailyTables();
        // The bundled Video app stays; News and Mail (same itemIds) are updated, Maps is added.
        assertEquals("[Maps, Mail, News, Video] [Example Shop, Example Sport, Example Travel, Weather, Video,"
                + " Example Search, Example Widget Search] http://chat.example/front/activity/cindex"
                + " http://chat.example/front/activity/cindex", filled);

        // First a repeat with the same data, then a served file with a changed timestamp and
        // success set to false; after both, the tables must still match what the first run stored.
        run(daily);
        PortalTestSupport.editData(mData, "timestamp", 1800000000000L);
        PortalTestSupport.editData(mData, "success", false);
        run(daily);
        assertEquals(filled, dailyTables());
    }

    private static void texts(View view, List<String> out) {
        // Only visible views are walked, and a hidden parent skips its whole subtree, so none of
        // its texts are collected.
        if (view.getVisibility() == View.VISIBLE) {
            if (view instanceof TextView) {
                out.add(((TextView) view).getText().toString());
            }
            for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    @Test
    public void cardRefreshFillsTheCardTablesAndTheNavigationPage() throws Exception {
        // The browser activity is built first so its navigation page exists when the card refresh
        // arrives.
        Activity browser = Robolectric.buildActivity(BrowserActivity.class).setup().get();
        run(new Intent("action_update_card_datas"));

        List<String> stored = new ArrayList<String>();
        for (HotSite site : mDb.getHotSiteDBHelper().selectAll()) {
            stored.add(site.getName());
        }
        for (BannerItem banner : mDb.getBannerDBHelper().selectAll()) {
            stored.add(banner.getInfo());
        }
        for (CardBean card : mDb.getCardListDBHelper().selectAll()) {
            stored.add(card.getName());
        }
        // Hot sites, then banners, then cards, each in table order; the search card display flag
        // must be set too.
        assertEquals("[Books, Music, Games, Spring offers, New maps, Headlines, Sports]", stored.toString());
        assertTrue(PreferanceUtil.getBoolean(PreferanceUtil.KEY_DSIPALY_SEARCH_CARD));

        List<String> page = new ArrayList<String>();
        texts(browser.findViewById(com.evlador.browser.R.id.layout_center), page);
        // Card names must show on the navigation page and Tech must not; the assertion message
        // lists every visible text found.
        assertTrue(page.toString(), page.containsAll(List.of("Books", "Games", "Headlines", "Sports"))
                && !page.contains("Tech"));
    }

    @Test
    public void hourlyRefreshFillsTheHotWords() throws Exception {
        NavigationPageManager.getInstance(mApp);
        run(new Intent("action_update_every_hour"));

        List<String> words = new ArrayList<String>();
        for (SearchHotWordsBean word : mDb.getSearchHotWordDBHelper().selectAll()) {
            words.add(word.getKeyWords());
        }
        // Each hot word is expected twice, once from the database table and once from the GNCache
        // list.
        for (SuggestBean word : GNCache.getInstance().getHotSearchWords()) {
            words.add(word.getTitle());
        }
        assertEquals("[weather today, football scores, train times, weather today, football scores, train times]",
                words.toString());
    }
}
