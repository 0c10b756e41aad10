package com.evlador.browser.jshandler;

import static com.evlador.browser.BrowserTestSupport.idle;
import static com.evlador.browser.BrowserTestSupport.openPage;
import static com.evlador.browser.BrowserTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.util.Base64;
import android.webkit.JsPromptResult;
import android.webkit.WebView;
import android.widget.TextView;

import com.evlador.browser.BrowserActivity;
import com.evlador.browser.BrowserTestSupport;
import com.evlador.browser.R;
import com.evlador.browser.activity.FavoritesActivity;
import com.evlador.browser.controller.Controller;
import com.evlador.browser.data.model.CardBean;
import com.evlador.browser.network.HttpUtils;
import com.evlador.browser.utils.GNBrowserStatistics;
import com.evlador.browser.utils.GNCache;
import com.evlador.browser.view.DragGridView;
import com.evlador.browser.view.GNWebView;
import com.evlador.browser.view.NavigationPage;
import com.evlador.browser.view.Tab;
import com.evlador.browser.view.WebCard;
import com.evlador.browser.view.adapter.DragAdapter;
import com.sun.net.httpserver.HttpServer;
import com.zaltavia.statistics.b.Config;
import com.zaltavia.statistics.e.DatabaseManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/** What a web page reaches in the browser: the gn:// prompt bridge and the JavaScript interfaces of a tab. */
@RunWith(RobolectricTestRunner.class)
public class JSBridgesTest {

    @Rule
    public final BrowserTestSupport mBrowser = new BrowserTestSupport();
    /**
     * Set by each test through the rule's start.
     */
    private BrowserActivity mActivity;
    /**
     * The page that prompt() and jsObject() talk to; it must be set by openPage before either is
     * used.
     */
    private GNWebView mWebView;

    @Before
    public void setUp() {
        // Both addresses point at the local machine, so requests made while a test runs stay off
        // the network.
        System.setProperty("browser.server.url", "http://127.0.0.1:1");
        System.setProperty(Config.UPLOAD_URL_PROPERTY, "http://127.0.0.1:1/upload");
    }

    @After
    public void tearDown() {
        // Closes the browser before the properties are cleared.
        mBrowser.close();
        System.clearProperty("browser.server.url");
        System.clearProperty(Config.UPLOAD_URL_PROPERTY);
    }

    /** The page's prompt(message, value), as the WebView hands it to the tab's chrome client. */
    private JSONObject prompt(String message, String value) throws Exception {
        // The result's confirm listener does nothing. The bridge's answer is read from
        // getStringResult afterwards and parsed as JSON.
        JsPromptResult result = new JsPromptResult(r -> { });
        assertTrue(mWebView.getWebChromeClient().onJsPrompt(mWebView, mWebView.getUrl(), message, value, result));
        return new JSONObject(result.getStringResult());
    }

    private Object jsObject(String name) {
        // Returns the object registered under that name on this page's WebView, read through the
        // shadow.
        return shadowOf((WebView) mWebView).getJavascriptInterface(name);
    }

    private static String encode(JSONObject json) {
        // Encodes the JSON as UTF-8 bytes and then as Base64 without line breaks, the form
        // userUpdate receives.
        return Base64.encodeToString(json.toString().getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    private static boolean gridHolds(DragAdapter adapter, String title) {
        // Scans every adapter position. Calling equals on the given title means an item whose
        // title is null does not throw.
        for (int i = 0; i < adapter.getCount(); i++) {
            if (title.equals(adapter.getItemInPosition(i).getTitle())) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void onlineAppsPromptSelectsInsertsOpensFavoritesAndToasts() throws Exception {
        mActivity = mBrowser.start();
        DragGridView grid = mActivity.findViewById(R.id.dynamic_grid);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // Builds an 8 by 8 PNG whose bytes become the app's Base64 icon.
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        JSONObject app = new JSONObject().put("url", "http://game.example/play").put("appid", "77")
                .put("title", "Game").put("icon", Base64.encodeToString(png.toByteArray(), Base64.NO_WRAP));
        // The server replies with {"data": app} for any request to /onlineapp.
        byte[] reply = new JSONObject().put("data", app).toString().getBytes(StandardCharsets.UTF_8);
        StringBuilder asked = new StringBuilder();
        // Port 0 lets the system choose a free loopback port, which is read back when building the
        // URL.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/onlineapp", exchange -> {
            // Records the query string, so the check can confirm that the browser added app_ver
            // after id=77.
            asked.append(exchange.getRequestURI().getQuery());
            exchange.sendResponseHeaders(200, reply.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply);
            }
        });
        server.start();
        try {
            mWebView = (GNWebView) openPage("http://apps.example/store");
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/onlineapp?id=77";
            // The URL to fetch goes in as the prompt value. The result 0 comes back first, and the
            // fetched app appears in the grid later, which is why the grid is polled.
            assertEquals(0, prompt("gn://GNNavSiteData/insert", url).getInt("result"));
            waitFor(() -> gridHolds((DragAdapter) grid.getAdapter(), "Game"));
            assertTrue(asked.toString().startsWith("id=77&app_ver="));
        } finally {
            // The server is stopped even if an assertion above fails.
            server.stop(0);
        }

        JSONObject selected = prompt("gn://GNNavSiteData/select", "");
        assertEquals(0, selected.getInt("result"));
        // "data" is a JSON array in string form, holding a flat list in which each URL is followed
        // by its app id.
        JSONArray data = new JSONArray(selected.getString("data"));
        List<String> apps = new ArrayList<String>();
        for (int i = 0; i < data.length(); i++) {
            apps.add(data.getString(i));
        }
        int at = apps.indexOf("http://game.example/play?appid=77");
        assertTrue(at >= 0);
        assertEquals("77", apps.get(at + 1));

        assertEquals(0, prompt("gn://GNNavSiteData/frombookmark", "").getInt("result"));
        Intent favorites = shadowOf(mActivity).getNextStartedActivity();
        assertEquals(FavoritesActivity.class.getName(), favorites.getComponent().getClassName());
        // frombookmark starts FavoritesActivity with FROM_WEBJS as the enter type.
        assertEquals(FavoritesActivity.EnterType.FROM_WEBJS, favorites.getSerializableExtra("enter_favorites_type"));

        assertEquals(0, prompt("gn://GNNavSiteData/tips", "Added to your apps").getInt("result"));
        // tips shows the prompt value as a toast.
        assertEquals("Added to your apps", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void userCentreUpdatesTheMenuHeaderAndOpensANewTab() throws Exception {
        mActivity = mBrowser.start();
        mWebView = (GNWebView) openPage("http://user.example/center");
        UCenterJSInterface userCentre = (UCenterJSInterface) jsObject(JSHandlerConstants.JSHANDLE_USER);
        JSONObject user = new JSONObject().put("uid", "42").put("uname", "Ann").put("avatar", "")
                .put("goldname", "Gold").put("gold", "15");
        // A page that is not on the portal server gets result 1 from userUpdate, and openNewWin
        // opens nothing there. The current tab's WebView is unchanged.
        assertEquals("not the portal's page", 1, new JSONObject(userCentre.userUpdate(encode(user))).getInt("result"));
        userCentre.openNewWin("http://user.example/profile");
        idle();
        assertSame(mWebView, Controller.getInstance().getCurrentTab().getWebView());

        // A page under the portal server address is what userUpdate and openNewWin accept.
        mWebView = (GNWebView) openPage(HttpUtils.getInstance().getServerUrl() + "/browser/center");
        // Opens the bottom menu first, so its header shows the default user name before the
        // update.
        mActivity.findViewById(R.id.bottom_menu).performClick();
        idle();
        Dialog menu = ShadowDialog.getLatestDialog();
        TextView name = menu.findViewById(R.id.menu_user_name);
        assertEquals(mActivity.getString(R.string.user_name), name.getText().toString());

        // From the portal page the update returns 0. The cached user then holds uid "42", and the
        // open menu's header shows the new name and gold.
        assertEquals(0, new JSONObject(userCentre.userUpdate(encode(user))).getInt("result"));
        idle();
        assertEquals("42", GNCache.getUserBean().getUid());
        assertEquals("Ann", name.getText().toString());
        assertEquals("15", ((TextView) menu.findViewById(R.id.menu_user_gold)).getText().toString());
        menu.dismiss();

        // Each call opens a new tab. The front tab loads the gold page, and its back tab is the
        // one opened for the profile page.
        userCentre.openNewWin("http://user.example/profile");
        userCentre.openNewWin("http://user.example/gold");
        idle();
        Tab front = Controller.getInstance().getCurrentTab();
        assertNotSame(mWebView, front.getWebView());
        assertEquals("http://user.example/gold", shadowOf(front.getWebView()).getLastLoadedUrl());
        assertEquals("http://user.example/profile", shadowOf(front.getBackTab().getWebView()).getLastLoadedUrl());
    }

    @Test
    public void contactsAreAnsweredOnlyAfterTheUserAgreesAndFollowChanges() throws Exception {
        mActivity = mBrowser.start();
        // Registers Contacts under the contacts authority. Each row array must match, in length
        // and order, the projection that the interface asks for.
        Robolectric.buildContentProvider(Contacts.class).create(ContactsContract.AUTHORITY);
        Contacts.sRows = new Object[][] {{1, "Ann", "138 0013-8000", "ann", 11}};
        // Caches the chat address. In the checks that follow, other.example is refused without a
        // dialog while chat.example is asked.
        GNCache.getInstance().updateChangliaoCache("http://chat.example/front/activity/cindex");
        mWebView = (GNWebView) openPage("http://other.example/");
        ChangliaoJSInterface chat = (ChangliaoJSInterface) jsObject(JSHandlerConstants.JSHANDLE_CHANGLIAO);
        assertEquals(JSHandlerConstants.OPERATION_REFUSE, new JSONObject(chat.getContacts()).getInt("result"));
        assertNull(ShadowDialog.getLatestDialog());
        mWebView = (GNWebView) openPage("http://chat.example/");

        JSONObject answer = new JSONObject(chat.getContacts());
        // The first call from the chat page answers WAIT and shows the consent dialog.
        assertEquals(JSHandlerConstants.OPERATION_WAIT, answer.getInt("result"));
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(ask.isShowing());
        // Declining makes the next call answer REFUSE and closes the dialog.
        ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        answer = new JSONObject(chat.getContacts());
        assertEquals(JSHandlerConstants.OPERATION_REFUSE, answer.getInt("result"));
        assertFalse(ask.isShowing());

        // A call after the refusal asks again, so a new dialog shows.
        new JSONObject(chat.getContacts());
        ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(ask.isShowing());
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        waitFor(() -> chat.getContacts().contains("\"list\""));
        JSONObject ann = new JSONObject(chat.getContacts()).getJSONArray("list").getJSONObject(0);
        assertEquals("Ann", ann.getString("name"));
        // Agreeing loads the contacts in the background. The number keeps only its digits: "138
        // 0013-8000" becomes "13800138000". The id comes from the fifth column, 11, as a string.
        assertEquals("13800138000", ann.getString("number"));
        assertEquals("11", ann.getString("id"));
        // Later calls open no further dialog.
        assertSame("asked once", ask, ShadowDialog.getLatestDialog());

        Contacts.sRows = new Object[][] {{2, "Bob", "139", "bob", 12}};
        // After the rows change, notifying Phone.CONTENT_URI makes the interface read the contacts
        // again.
        mActivity.getContentResolver().notifyChange(Phone.CONTENT_URI, null);
        waitFor(() -> chat.getContacts().contains("Bob"));
        Contacts.sRows = new Object[0][];
        mActivity.getContentResolver().notifyChange(Phone.CONTENT_URI, null);
        // With no rows left, the answer is an empty list.
        waitFor(() -> "{\"list\":[]}".equals(chat.getContacts()));

        mBrowser.close();
        // Closing the browser removes the interface's observer on Phone.CONTENT_URI.
        assertTrue(shadowOf(mActivity.getContentResolver()).getContentObservers(Phone.CONTENT_URI).isEmpty());
    }

    /** The phone's contacts, as the contacts provider answers a query. */
    public static class Contacts extends ContentProvider {
        /**
         * Shared by every instance and set by the test before each change; each query copies the
         * rows present at that moment.
         */
        static Object[][] sRows;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(projection);
            for (Object[] row : sRows) {
                cursor.addRow(row);
            }
            return cursor;
        }

        @Override
        public boolean onCreate() {
            // Only query gives data; the remaining methods return fixed values.
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** A web card on the home page, as NavigationPage builds one from its card data. */
    @Test
    public void pageStatisticsEventOfAWebCardIsSent() throws Exception {
        // A shown card of TYPE_B_CARD whose page URL is the news address.
        CardBean card = new CardBean();
        card.setId(5);
        card.setType(NavigationPage.TYPE_B_CARD);
        card.setShow(true);
        card.setName("News");
        card.setUrl("http://card.example/news");
        // Statistics are initialised before the activity starts.
        GNBrowserStatistics.init(RuntimeEnvironment.getApplication());
        mActivity = mBrowser.start();
        // The WebCard is built directly; its webcard WebView carries the HTML statistics
        // interface.
        WebView cardView = new WebCard(mActivity, card, null).findViewById(R.id.webcard);
        HtmlStatisticJSInterface statistics = (HtmlStatisticJSInterface) shadowOf(cardView)
                .getJavascriptInterface(JSHandlerConstants.JSHANDLE_HTML);

        // The event id is "news_open", the label is the article URL, and the third argument is
        // empty.
        statistics.onH5Event("news_open", "http://card.example/news/1", "");
        SQLiteDatabase events = DatabaseManager.getInstance().getReadableDatabase();
        // Polls the statistics "event" table until exactly one row has that event id and label.
        waitFor(() -> DatabaseUtils.queryNumEntries(events, "event", "event_id = ? AND label = ?",
                new String[] {"news_open", "http://card.example/news/1"}) == 1);
    }
}
