/*
 * Checks the database that DBHelper builds. A new database holds three bundled online apps and
 * three hot sites, each with a non-empty icon. Calling onUpgrade from 1 to 2 keeps the bundled
 * apps and a user-added app, but drops an app stored with a server item id. When an old
 * browser2.db exists and this browser has no database yet, creating the database copies its
 * bookmarks, history, one navigation row and its online app. Every test resets the singletons
 * first, so DBFacade opens a fresh database for that test's application.
 */
package com.evlador.browser.data;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.evlador.browser.PortalTestSupport;
import com.evlador.browser.data.model.BookMarkBean;
import com.evlador.browser.data.model.HistoryBean;
import com.evlador.browser.data.model.HotSite;
import com.evlador.browser.model.network.OnlineAppItem;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DBHelperTest {

    /**
     * Set in setUp for each test; used both for DBFacade and for direct content resolver queries.
     */
    private Application mApp;

    @Before
    public void setUp() throws Exception {
        PortalTestSupport.resetSingletons();
        mApp = RuntimeEnvironment.getApplication();
    }

    /**
     * Lists online app titles in the order selectAll returns them, which the assertions compare as
     * one string.
     */
    private List<String> onlineApps() {
        List<String> apps = new ArrayList<String>();
        for (OnlineAppItem app : DBFacade.getInstance(mApp).getOnlineAppDBHelper().selectAll()) {
            apps.add(app.getTitle());
        }
        return apps;
    }

    /**
     * Counts the rows of a table whose icon column is non-empty. It uses a raw SQL selection
     * through the content resolver.
     */
    private int rowsWithIcon(Uri table) {
        Cursor cursor = mApp.getContentResolver().query(table, null, "length(icon) > 0", null, null);
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    @Test
    public void newDatabaseHoldsTheBundledOnlineAppsAndHotSites() {
        List<String> sites = new ArrayList<String>();
        for (HotSite site : DBFacade.getInstance(mApp).getHotSiteDBHelper().selectAll()) {
            sites.add(site.getName() + " " + site.getId());
        }
        // The three bundled online apps come back in this fixed order.
        assertEquals("[Video, Mail, News]", onlineApps().toString());
        // Hot sites are checked by name and id, so both the bundled ids and their order are fixed.
        assertEquals("[Tech 311, Radio 312, Puzzles 313]", sites.toString());
        assertEquals(3, rowsWithIcon(DBConstants.URI_ONLINEAPPS));
        assertEquals(3, rowsWithIcon(DBConstants.URI_HOTSITE));
    }

    @Test
    public void upgradeReplacesTheAutomaticOnlineAppsWithTheBundledOnes() {
        OnlineAppItem served = new OnlineAppItem();
        served.setItemId(501);
        served.setTitle("Served");
        served.setUrl("http://served.example/");
        served.setDisplayPriority(-9);
        OnlineAppItem added = new OnlineAppItem();
        added.setTitle("Added");
        added.setUrl("http://added.example/");
        added.setDisplayPriority(1);
        // Stores the two apps by item id. "Served" carries server item id 501 and priority -9;
        // "Added" has no item id and priority 1.
        DBFacade.getInstance(mApp).getOnlineAppDBHelper().insertListByItemId(List.of(served, added));

        DBHelper helper = new DBHelper(mApp);
        // Calls onUpgrade directly from version 1 to 2 on a second helper over the same database
        // file.
        helper.onUpgrade(helper.getWritableDatabase(), 1, 2);
        helper.close();
        // After the upgrade "Served" is gone, and "Added" follows the three bundled apps.
        assertEquals("[Video, Mail, News, Added]", onlineApps().toString());
    }

    @Test
    public void oldBrowserDatabaseIsCopiedWhenTheNewOneIsCreated() {
        File oldFile = mApp.getDatabasePath("browser2.db");
        // The database directory may not exist yet in a fresh test application, so it is created
        // before the old file is opened.
        oldFile.getParentFile().mkdirs();
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(oldFile, null);
        // Each old table has only the columns the copy reads; the favicon columns are left empty.
        old.execSQL("CREATE TABLE bookmarks (title TEXT, url TEXT, created INTEGER, favicon BLOB)");
        old.execSQL("INSERT INTO bookmarks (title, url, created) VALUES ('Old mark', 'http://mark.example/', 5)");
        old.execSQL("CREATE TABLE history (title TEXT, url TEXT, date INTEGER, favicon BLOB)");
        old.execSQL("INSERT INTO history (title, url, date) VALUES ('Old visit', 'http://visit.example/', 7)");
        old.execSQL("CREATE TABLE navigation (title TEXT, url TEXT)");
        old.execSQL("INSERT INTO navigation (title, url) VALUES ('Old nav', 'http://nav-old.example/'),"
                + " ('Standard', 'http://nav.example/home')");
        old.execSQL("CREATE TABLE onlineapp (title TEXT, url TEXT)");
        old.execSQL("INSERT INTO onlineapp (title, url) VALUES ('Old app', 'http://app-old.example/')");
        old.close();
        // As on the first start after the old browser: no database of this one yet.
        mApp.deleteDatabase("sigebrowser.db");
        // Setting up the provider creates the new database, and that creation is when the old rows
        // are copied.
        Robolectric.setupContentProvider(BrowserProvider.class, DBConstants.AUTHORITY);

        DBFacade db = DBFacade.getInstance(mApp);
        List<String> copied = new ArrayList<String>();
        for (BookMarkBean mark : db.getBookmarkDBHelper().selectAll()) {
            copied.add(mark.getTitle());
        }
        // A null filter selects all history rows; the old "date" column comes back as the last
        // modified time, 7.
        for (HistoryBean visit : db.getHistoryDBHelper().selectByFilter(null)) {
            copied.add(visit.getTitle() + " " + visit.getLastModityTime());
        }
        assertEquals("[Old mark, Old visit 7]", copied.toString());
        // Only "Old nav" is copied from the navigation table, and "Standard" is not. Both copied
        // rows follow the bundled apps.
        assertEquals("[Video, Mail, News, Old nav, Old app]", onlineApps().toString());
    }
}
