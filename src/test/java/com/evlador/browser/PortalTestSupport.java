package com.evlador.browser;

import com.evlador.browser.network.HttpUtils;
import com.evlador.browser.network.NetworkManager;
import com.evlador.browser.server.PortalServer;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CyclicBarrier;
import java.util.concurrent.ExecutorService;

import org.json.JSONObject;
import org.robolectric.util.ReflectionHelpers;

/**
 * Fresh app singletons, as in a new process (Robolectric keeps static fields from test to test); and for the
 * portal tests the stand-in server on a copy of the sample data, and waiting for the request pool.
 */
public final class PortalTestSupport {

    private static final String[][] SINGLETONS = {
        {"controller.Controller", "sInstance"}, {"controller.TabController", "mTabController"},
        {"controller.OperationFacade", "sInstance"}, {"controller.OperationManager", "sInstance"},
        {"controller.policy.PolicyMgr", "sPolicyManager"}, {"view.NavigationTabHolder", "sNavigationTabHolder"},
        {"view.NavigationPageManager", "sNavigationPageMgr"}, {"view.OnlineAppFactory", "sInstance"},
        {"view.OnlineAppTabCellObserver", "sInstance"}, {"utils.GNCache", "sInstance"},
        {"data.DBFacade", "sDBFacade"}, {"data.BookmarkDBProxy", "sInstance"}, {"data.HistoryDBProxy", "sInstance"},
        {"data.OnlineAppDBProxy", "sInstance"}, {"data.UrlSetDBProxy", "sInstance"},
        {"data.RecommendUrlSetDBProxy", "sInstance"}, {"data.SearchHistoryDBProxy", "sInstance"},
        {"data.SearchEngineDBProxy", "sInstance"}, {"data.WidgetSearchEngineDBProxy", "sInstance"},
        {"data.BannerDBProxy", "sInstance"}, {"data.HotSiteDBProxy", "sInstance"}, {"data.CardListDBProxy", "sInstance"},
        {"data.SearchHotWordDBProxy", "sSearchHotWordDBProxy"}, {"data.TransferTableHelper", "sTransferTableHelper"},
        {"share.ShareHelper", "sShareHelper"}};

    private PortalTestSupport() {
    }

    public static void resetSingletons() throws ClassNotFoundException {
        for (String[] singleton : SINGLETONS) {
            ReflectionHelpers.setStaticField(Class.forName("com.evlador.browser." + singleton[0]), singleton[1], null);
        }
        ReflectionHelpers.setField(com.evlador.browser.controller.TabFactory.getInstance(), "holder", null);
        ReflectionHelpers.<List<?>>getStaticField(com.evlador.browser.utils.GNCache.class, "sHotSearchWords").clear();
    }

    /** Serves a copy of stubs/server/portal-sample.json, kept in data, and points the app at it. */
    public static PortalServer startPortal(File data) throws IOException {
        Files.copy(new File("stubs/server/portal-sample.json").toPath(), data.toPath());
        PortalServer server = PortalServer.start(data);
        System.setProperty(HttpUtils.SERVER_URL_PROPERTY, server.getBaseUrl());
        return server;
    }

    public static void stopPortal(PortalServer server) {
        server.stop();
        System.clearProperty(HttpUtils.SERVER_URL_PROPERTY);
    }

    /** Sets one top-level key of the data file. */
    public static void editData(File data, String key, Object value) throws Exception {
        JSONObject json = new JSONObject(new String(Files.readAllBytes(data.toPath()), StandardCharsets.UTF_8));
        Files.write(data.toPath(), json.put(key, value).toString().getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Waits until every request queued so far has been answered and handled (three tasks that
     * meet each other hold all three pool threads only once the earlier tasks are done), then runs
     * what they posted to the main thread.
     */
    public static void drainRequests() throws Exception {
        ExecutorService pool = ReflectionHelpers.getField(NetworkManager.getInstance(), "mService");
        CyclicBarrier allIdle = new CyclicBarrier(4);
        for (int i = 0; i < 3; i++) {
            pool.execute(() -> {
                try {
                    allIdle.await();
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
            });
        }
        allIdle.await(20, java.util.concurrent.TimeUnit.SECONDS);
        BrowserTestSupport.idle();
    }
}
