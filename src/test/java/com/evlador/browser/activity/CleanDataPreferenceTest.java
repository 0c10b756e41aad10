/*
 * Tests the clear-browsing-data screen, opened from advanced settings, with three shadows that
 * record WebView cache, web storage and form and password clears in the shared CLEARED set. Each
 * test fills the app's search and history databases and the cookie store, clears the recorder,
 * then confirms or cancels the clear dialog. left() then reports which of seven kinds still hold
 * data. Search, history and cookies are read back from their real stores, and the others count as
 * left unless their shadow recorded a clear. The checked boxes decide which kinds should be gone.
 */
package com.evlador.browser.activity;

import static com.evlador.browser.activity.AdvancedSettingPreferenceTest.click;
import static com.evlador.browser.BrowserTestSupport.idle;
import static com.evlador.browser.activity.FavoritesActivityTest.openFromMenu;
import static com.evlador.browser.activity.FavoritesActivityTest.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.webkit.CookieManager;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewDatabase;

import com.evlador.browser.BrowserTestSupport;
import com.evlador.browser.PortalTestSupport;
import com.evlador.browser.R;
import com.evlador.browser.data.DBFacade;
import com.evlador.browser.data.model.HistoryBean;
import com.evlador.browser.data.model.SearchHistoryBean;
import com.evlador.browser.network.HttpUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebStorage;
import org.robolectric.shadows.ShadowWebView;

/** Clear browsing data, reached from the advanced settings: the button's state and what each box clears. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {CleanDataPreferenceTest.CacheShadow.class, CleanDataPreferenceTest.StorageShadow.class,
    CleanDataPreferenceTest.DatabaseShadow.class})
public class CleanDataPreferenceTest {

    // Preference keys of the six check boxes. Their order matches the kinds array in
    // eachBoxClearsExactlyItsKind index by index.
    private static final String[] BOXES = {"input_data", "history_data", "account_data", "cache_data", "cookies_data",
        "form_data"};

    /** The WebView stores cleared so far: Robolectric keeps none of them, these shadows note the calls. */
    static final Set<String> CLEARED = new HashSet<String>();

    @Implements(WebView.class)
    public static class CacheShadow extends ShadowWebView {
        @Implementation
        @Override
        protected void clearCache(boolean includeDiskFiles) {
            // Only a clear that includes disk files counts, because left() looks for "cache". A
            // memory-only clear is recorded under another name, so that cache still counts as
            // left.
            CLEARED.add(includeDiskFiles ? "cache" : "memory cache");
        }
    }

    @Implements(WebStorage.class)
    public static class StorageShadow extends ShadowWebStorage {
        @Implementation
        protected void deleteAllData() {
            // Deleting all web storage data is recorded as "databases", which left() checks apart
            // from "cache".
            CLEARED.add("databases");
        }
    }

    @Implements(WebViewDatabase.class)
    public static class DatabaseShadow {
        @Implementation
        protected static WebViewDatabase getInstance(Context context) {
            // Each getInstance call returns a new stub. Only the HTTP auth password clear and the
            // form data clear are recorded, and every has-method answers false.
            return new WebViewDatabase() {
                public boolean hasUsernamePassword() {
                    return false;
                }

                // This clear records nothing, so "password" appears in CLEARED only through
                // clearHttpAuthUsernamePassword.
                public void clearUsernamePassword() {
                }

                public boolean hasHttpAuthUsernamePassword() {
                    return false;
                }

                public void clearHttpAuthUsernamePassword() {
                    CLEARED.add("password");
                }

                public void setHttpAuthUsernamePassword(String host, String realm, String user, String password) {
                }

                public String[] getHttpAuthUsernamePassword(String host, String realm) {
                    return null;
                }

                public boolean hasFormData() {
                    return false;
                }

                public void clearFormData() {
                    CLEARED.add("form data");
                }
            };
        }
    }

    @Rule
    public final BrowserTestSupport mBrowser = new BrowserTestSupport();
    private CleanDataPreference mScreen;

    @Before
    public void openClearDataPage() throws Exception {
        // Resets shared singletons before the browser starts, so stores and settings from an
        // earlier test do not carry over.
        PortalTestSupport.resetSingletons();
        System.setProperty(HttpUtils.SERVER_URL_PROPERTY, "http://127.0.0.1:1");
        // Opens advanced settings through main-menu item 3, then clicks its clear-data preference
        // and starts the screen from the Intent that click produced.
        AdvancedSettingPreference settings = openFromMenu(mBrowser.start(), 3, AdvancedSettingPreference.class);
        click(settings, "go_clear_data_page");
        mScreen = start(CleanDataPreference.class, shadowOf(settings).getNextStartedActivity());
    }

    @After
    public void closeBrowser() {
        mBrowser.close();
        System.clearProperty(HttpUtils.SERVER_URL_PROPERTY);
    }

    /** Job 4: the button is enabled while a box is checked; confirm clears the checked kinds only. */
    @Test
    public void buttonFollowsTheBoxesAndConfirmClearsTheCheckedKinds() {
        // The button starts disabled because no box is checked. It stays enabled while at least
        // one box is checked: after cookies is unchecked, history still holds it on, and
        // unchecking history turns it off.
        assertFalse(mScreen.findViewById(R.id.clear_data).isEnabled());
        click(mScreen, "history_data");
        click(mScreen, "cookies_data");
        assertTrue(mScreen.findViewById(R.id.clear_data).isEnabled());
        click(mScreen, "cookies_data");
        assertTrue(mScreen.findViewById(R.id.clear_data).isEnabled());
        click(mScreen, "history_data");
        assertFalse(mScreen.findViewById(R.id.clear_data).isEnabled());

        // With search input and history checked, only those two kinds may disappear. The expected
        // list keeps left()'s fixed order, because list equality compares order.
        click(mScreen, "input_data");
        click(mScreen, "history_data");
        assertEquals(List.of("password", "cache", "databases", "cookies", "form data"), clearAndSeeWhatIsLeft());
        fillStores();
        mScreen.findViewById(R.id.clear_data).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals(7, left().size());
    }

    /** The rule: each box clears exactly its own kind (cache also clears the web storage databases). */
    @Test
    public void eachBoxClearsExactlyItsKind() {
        // The kinds each box is expected to clear, index for index with BOXES. A "+" joins two
        // kinds cleared by one box: the cache box must clear both the disk cache and the web
        // storage databases.
        String[] kinds = {"search", "history", "password", "cache+databases", "cookies", "form data"};
        for (int i = 0; i < BOXES.length; i++) {
            click(mScreen, BOXES[i]);
            List<String> expected = new ArrayList<String>(List.of("search", "history", "password", "cache",
                    "databases", "cookies", "form data"));
            // For the cache box, for example, "cache+databases" splits into two names, and
            // removing both leaves search, history, password, cookies and form data.
            expected.removeAll(List.of(kinds[i].split("\\+")));
            // The box's key is the failure message, so a failing run names the box at fault.
            assertEquals(BOXES[i], expected, clearAndSeeWhatIsLeft());
            // Unchecking the box again leaves no box checked before the next iteration, so each
            // pass tests one box alone.
            click(mScreen, BOXES[i]);
        }
    }

    /** Fills every store, confirms the clear dialog and names the stores still holding data. */
    private List<String> clearAndSeeWhatIsLeft() {
        fillStores();
        mScreen.findViewById(R.id.clear_data).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the queued work so any clear done off the click has finished before the stores are
        // read.
        idle();
        return left();
    }

    // Puts one search entry, one history page and one cookie in place, so a cleared store shows up
    // as empty. CLEARED is emptied last, so it holds only the calls made by the coming clear.
    private void fillStores() {
        DBFacade db = DBFacade.getInstance(mScreen);
        SearchHistoryBean search = new SearchHistoryBean();
        search.setTitle("weather");
        search.setInsertTime(System.currentTimeMillis());
        db.getSearchHistoryDBHelper().insert(search);
        HistoryBean page = new HistoryBean();
        page.setTitle("Page");
        page.setUrl("http://page.example/");
        page.setLastModityTime(System.currentTimeMillis());
        db.getHistoryDBHelper().insert(page);
        CookieManager.getInstance().setCookie("http://page.example/", "id=1");
        CLEARED.clear();
    }

    // Reports the stores that still hold data, always in the order search, history, password,
    // cache, databases, cookies, form data. The first two and cookies come from the real stores,
    // and the rest count as left unless a shadow recorded their clear.
    private List<String> left() {
        DBFacade db = DBFacade.getInstance(mScreen);
        List<String> left = new ArrayList<String>();
        addIf(left, "search", !db.getSearchHistoryDBHelper().selectAll().isEmpty());
        addIf(left, "history", !db.getHistoryDBHelper().selectByFilter(null).isEmpty());
        addIf(left, "password", !CLEARED.contains("password"));
        addIf(left, "cache", !CLEARED.contains("cache"));
        addIf(left, "databases", !CLEARED.contains("databases"));
        addIf(left, "cookies", CookieManager.getInstance().hasCookies());
        addIf(left, "form data", !CLEARED.contains("form data"));
        return left;
    }

    private static void addIf(List<String> list, String name, boolean condition) {
        if (condition) {
            list.add(name);
        }
    }
}
