/*
 * Creates and seeds the browser's SQLite schema. onCreate builds twelve tables, each with CREATE
 * TABLE IF NOT EXISTS and an autoincrement _id. It then fills the online-app and hot-site tables
 * from bundled assets, and copies data from an older database file when that file is present.
 * onUpgrade adds the itemId column to onlineApps and replaces the bundled online-app rows. Both
 * callbacks store the database they receive in a field that getWritableDatabase returns, so code
 * that asks this helper for a database during a callback gets that same open handle. Failures
 * while seeding are logged and swallowed; the old-data transfer is not wrapped in a try block.
 */
package com.evlador.browser.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.evlador.browser.BrowserApplication;
import com.evlador.browser.data.model.HotSite;
import com.evlador.browser.model.network.OnlineAppItem;
import com.evlador.browser.utils.Log;

import java.io.File;
import java.util.List;

public class DBHelper extends SQLiteOpenHelper {

	private static final String TAG = "DBHelper";
	
	/**
	 * Stays set once a callback has run, so later calls to getWritableDatabase keep returning this
	 * handle; while it is null, the base implementation is used.
	 */
	private SQLiteDatabase mDefaultWritableDatabase = null;
	
	public DBHelper(Context context) {
		// The file name is fixed and the schema version is 1. SQLiteOpenHelper calls onUpgrade
		// only when this number is higher than the version stored in the file. No cursor factory
		// is passed, so the default one is used.
		super(context, "sigebrowser.db", null, 1);
	}

	// Hands out the database passed to onCreate/onUpgrade instead of reopening it.
	@Override
	public SQLiteDatabase getWritableDatabase() {
		// The base getWritableDatabase throws IllegalStateException when it is called recursively
		// from inside onCreate or onUpgrade; returning the stored handle avoids that.
		return mDefaultWritableDatabase != null ? mDefaultWritableDatabase: super.getWritableDatabase();
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Must be assigned before the seeding calls at the end, which may ask for a writable
		// database while this callback is still open.
		mDefaultWritableDatabase = db;
		// Every table is created before any seeding, because initInbuiltOnlineapp and
		// initInbuiltHotSite write into onlineApps and hotSite.
		createTableBookmark(db);
		createTableHistory(db);
		createTableOnlineapp(db);
		createTableUrlSet(db);
		createTableRecommendUrlSet(db);
		createTableSearchHistory(db);
		createTableSearchEngine(db);
		createTableWidgetSearchEngine(db);
		createTableBanner(db);
		createTableHotSite(db);
		createTableCardList(db);
		createTableSearchHotWords(db);
		// Each seed method catches and logs its own exception, so a bad asset does not abort
		// onCreate; an exception escaping onCreate would roll back the transaction that
		// SQLiteOpenHelper wraps around it.
		initInbuiltOnlineapp();
		initInbuiltHotSite();
		// Runs last, once the new tables exist to receive the copied rows.
		transferOldDatabase();
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// The handle is recorded first, because re-seeding the bundled online apps goes through
		// the provider.
		mDefaultWritableDatabase = db;
		addItemIdColumn(db);
		// Deleting before re-inserting keeps initInbuiltOnlineapp from adding a second copy of the
		// bundled rows.
		cleanInbuiltOnlineapp(db);
		initInbuiltOnlineapp();
	}

	private void createTableBookmark(SQLiteDatabase db) {
		// IF NOT EXISTS makes each create step a no-op for a table that is already present, so
		// onCreate can run over a file that already holds some of these tables.
		final String CREATE_BOOKMARK = "CREATE TABLE IF NOT EXISTS "+"bookmark"+" ("
				+"_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+"title TEXT,"
				+"url TEXT,"
				+"is_folder INTEGER,"
				+"parent INTEGER,"
				+"last_modify_time INTEGER,"
				+"display_priority INTEGER,"
				+"deleted INTEGER,"
				+"version TEXT,"
				+"snapshot_id INTEGER,"
				+"account_name TEXT,"
				+"snyc_server TEXT,"
				+"snyc_state TEXT,"
				+"icon BLOB);";
		db.execSQL(CREATE_BOOKMARK);
		Log.d(TAG, "createTable bookmark succeed");
	}

	private void createTableHistory(SQLiteDatabase db) {
		final String CREATE_HISTORY = "CREATE TABLE IF NOT EXISTS "+"history"+" ("
				+"_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+"title TEXT,"
				+"url TEXT,"
				+"last_modify_time INTEGER,"
				+"snapshot_id INTEGER,"
				+"icon BLOB);";
		db.execSQL(CREATE_HISTORY);
		Log.d(TAG, "createTable history succeed");
	}

	private void createTableOnlineapp(SQLiteDatabase db) {
		// itemId is part of this statement, and onUpgrade also adds it with ALTER TABLE, so both
		// paths end with the column.
		final String CREATE_ONLINEAPPS = "CREATE TABLE IF NOT EXISTS "+"onlineApps"+" ("
				+"_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+"title TEXT,"
				+"url TEXT,"
				+"iconUrl TEXT,"
				+"icon BLOB,"
				+"display_priority INTEGER,"
				+"source INTEGER,"
				+"deleteable INTEGER,"
				+"itemId INTEGER,"
				+"initial TEXT);";
		db.execSQL(CREATE_ONLINEAPPS);
		Log.d(TAG, "createTable onlineApps succeed");
	}

	private void createTableUrlSet(SQLiteDatabase db) {
		final String CREATE_URLSET = "CREATE TABLE IF NOT EXISTS "+"UrlSet"+" ("
		+"_id INTEGER PRIMARY KEY AUTOINCREMENT,"
		+"title TEXT,"
		+"url TEXT,"
		+"showUrl TEXT,"
		+"iconUrl TEXT);";
		db.execSQL(CREATE_URLSET);
		Log.d(TAG, "createTable UrlSet succeed");
	}
	
	private void createTableRecommendUrlSet(SQLiteDatabase db) {
		final String CREATE_RECOMMEND_URLSET = "CREATE TABLE IF NOT EXISTS "+"recommendUrlSet"+" ("
				+"_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+"title TEXT,"
				+"url TEXT,"
				+"showUrl TEXT,"
				+"iconUrl TEXT);";		
				db.execSQL(CREATE_RECOMMEND_URLSET);
				Log.d(TAG, "createTable recommendUrlSet succeed");
	}
	
	private void createTableSearchHistory(SQLiteDatabase db) {
		final String CREATE_SEARCH_HISTORY = "CREATE TABLE IF NOT EXISTS "+"searchHistory"+" ("
				+"_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                +"title TEXT,"
                +"insert_time INTEGER);";
				db.execSQL(CREATE_SEARCH_HISTORY);
				Log.d(TAG, "createTable searchHistory succeed");
	}
	
	private void createTableSearchEngine(SQLiteDatabase db) {
		
				final String CREATE_SEARCHENGINE = "CREATE TABLE IF NOT EXISTS "+"searchEngine"+" ("
				+"_id INTEGER PRIMARY KEY AUTOINCREMENT,"
	            +"title TEXT,"
				+"url TEXT,"
				+"iconUrl TEXT,"
				+"charCode TEXT);";
				
                db.execSQL(CREATE_SEARCHENGINE);
                Log.d(TAG, "createTable searchEngine succeed");
	}
	
	private void createTableWidgetSearchEngine(SQLiteDatabase db) {
		
		final String CREATE_WIDGET_SEARCHENGINE = "CREATE TABLE IF NOT EXISTS "+"widgetSearchEngine"+" ("
        +"_id INTEGER PRIMARY KEY AUTOINCREMENT,"
        +"title TEXT,"
        +"url TEXT,"
        +"iconUrl TEXT,"
        +"charCode TEXT);";
		
		db.execSQL(CREATE_WIDGET_SEARCHENGINE);
		Log.d(TAG, "createTable widgetSearchEngine succeed");
		}
	
	private void createTableBanner(SQLiteDatabase db) {
		
		final String CREATE_BANNER = "CREATE TABLE IF NOT EXISTS "+"banner"+" ("
        +"_id INTEGER PRIMARY KEY AUTOINCREMENT,"
        +"itemId INTEGER,"
        +"enabled TEXT,"
        +"info TEXT,"
        +"url TEXT,"
        +"iconUrl TEXT,"
        +"icon BLOB);";
		
		db.execSQL(CREATE_BANNER);
		Log.d(TAG, "createTable advBanne succeed");
		}
	
	private void createTableHotSite(SQLiteDatabase db) {
		
		final String CREATE_HOT_SITE = "CREATE TABLE IF NOT EXISTS "+"hotSite"+" ("
        +"_id INTEGER PRIMARY KEY AUTOINCREMENT,"
        +"itemId INTEGER,"
        +"sort INTEGER,"
        +"name TEXT,"
        +"url TEXT,"
        +"iconUrl TEXT,"
        +"textColor TEXT,"
        +"icon BLOB);";
		
		db.execSQL(CREATE_HOT_SITE);
		Log.d(TAG, "createTable HotSite succeed");
		}
	
	private void createTableCardList(SQLiteDatabase db) {
		
		final String CREATE_CARDLIST = "CREATE TABLE IF NOT EXISTS "+"cardList"+" ("
        +"_id INTEGER PRIMARY KEY AUTOINCREMENT,"
        +"itemId INTEGER,"
        +"name TEXT,"
        +"url TEXT,"
        +"deleteable INTEGER,"
        +"type INTEGER,"
        +"show INTEGER,"
        +"operation INTEGER,"
        +"sort INTEGER,"
        +"info TEXT,"
        +"iconUrl TEXT,"
        +"icon BLOB);";
		
		db.execSQL(CREATE_CARDLIST);
		Log.d(TAG, "createTable CardList succeed");
		}
	
	private void createTableSearchHotWords(SQLiteDatabase db) {

		
		final String CREATE_SEARCH_HOT_WORDS = "CREATE TABLE IF NOT EXISTS "+"searchHotWords"+" ("
				+"_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                +"title TEXT,"
                +"url TEXT);";
				db.execSQL(CREATE_SEARCH_HOT_WORDS);

	}
	
	private void addItemIdColumn(SQLiteDatabase db) {
		Log.d(TAG, "addItemIdColumn------");
		// ALTER TABLE ADD COLUMN fails when the column already exists, as it does for a file built
		// by createTableOnlineapp. Catching the error here lets onUpgrade go on to the clean and
		// re-seed steps.
		try{
			final String ADD_ITEMID_COLUMN = "ALTER TABLE "+"onlineApps"+" ADD COLUMN itemId INTEGER;";
			db.execSQL(ADD_ITEMID_COLUMN);
		} catch (Exception e) {
			Log.d(TAG, "addItemIdColumn E : "+e);
		}
	}
	
	private void cleanInbuiltOnlineapp(SQLiteDatabase db) {
		Log.d(TAG, "cleanInbuiltOnlineapp------");
		try{
			// Only rows with a negative display_priority are removed, so rows with zero or
			// positive priority survive the upgrade.
			final String CLEAN_INBUILT_ONLINEAPP = "DELETE FROM "+"onlineApps"+" WHERE display_priority<0";
			db.execSQL(CLEAN_INBUILT_ONLINEAPP);
		} catch (Exception e) {
			Log.d(TAG, "cleanInbuiltOnlineapp E : "+e);
		}
	}
	
	private void initInbuiltOnlineapp() {
		Log.d(TAG, "initInbuiltOnlineapp------");
		try{
			// The list is written through the facade's online-app helper rather than through the
			// db passed in, which is why the stored handle has to be set first.
			List<OnlineAppItem> list = LocalOnlineAppProvider.getInstance().getLocalOnlineapps();
			DBFacade.getInstance(BrowserApplication.getInstance()).getOnlineAppDBHelper().insertListByItemId(list);
		} catch (Exception e) {
			Log.d(TAG, "initInbuiltOnlineapp E : "+e);
		}
	}

	/**
	 * Fills the hot-site table with the bundled hot sites until the server sends its own.
	 */
	private void initInbuiltHotSite() {
		try{
			List<HotSite> list = LocalHotSiteProvider.getInstance().getLocalHotSite();
			DBFacade.getInstance(BrowserApplication.getInstance()).getHotSiteDBHelper().refreshList(list);
		} catch (Exception e) {
			Log.d(TAG, "initInbuiltHotSite E : "+e);
		}
	}

	/**
	 * Copies bookmarks, history, navigation and online apps of the old browser's database, when
	 * its file exists.
	 */
	private void transferOldDatabase() {
		File oldDb = BrowserApplication.getInstance().getDatabasePath("browser2.db");
		// getDatabasePath only builds the path, so exists() alone decides whether any transfer
		// runs.
		if (oldDb.exists()) {
			TransferTableHelper helper = TransferTableHelper.getInstance(BrowserApplication.getInstance());
			helper.transferBookmark();
			helper.transferHistory();
			helper.transferNavigation();
			// Only the online-app transfer takes a handle to the old file. It is opened read-only
			// and closed right after that single use.
			SQLiteDatabase old = SQLiteDatabase.openDatabase(oldDb.getPath(), null, SQLiteDatabase.OPEN_READONLY);
			helper.transferOnlineApp(old);
			old.close();
		}
	}

}
