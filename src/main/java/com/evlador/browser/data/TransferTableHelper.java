/*
 * Copies bookmarks, history and navigation entries from the older browser2.db database into the
 * current providers through their DB proxies. Each transfer opens the old file and selects rows.
 * It converts each row with a create method that reads only the columns the cursor has, collects
 * the results in a list, and passes the whole list to the matching proxy's insertList. Exceptions
 * are logged and swallowed, and the cursor and database are closed in finally blocks.
 * transferOnlineApp instead works on a database the caller has opened.
 */
package com.evlador.browser.data;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.evlador.browser.BrowserApplication;
import com.evlador.browser.data.model.BookMarkBean;
import com.evlador.browser.data.model.HistoryBean;
import com.evlador.browser.model.network.OnlineAppItem;
import com.evlador.browser.utils.GNBitmapHelper;
import com.evlador.browser.utils.Log;
import com.evlador.browser.utils.PreferanceUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class TransferTableHelper {

    private static final String OLD_DB_NAME = "browser2.db";
    public static final int NEGATIVEONE = -1;
    private static String TAG = "TransferTableHelper";
    private static TransferTableHelper sTransferTableHelper;
    private static final String OLD_BOOKMARK_TABLE = "bookmarks";
    private static final String OLD_HISTORY_TABLE = "history";
    private static final String OLD_ONLINEAPP_TABLE = "onlineapp";
    private static final String NAVIGATION_TABLE = "navigation";
    private static final String OLD_BOOKMARK_COLUMN_CREATED = "created";
    private static final String OLD_HISTORY_COLUMN_DATE = "date";
    private static final String OLD_COLUMN_ICON = "favicon";
    /**
     * Entries whose url starts with this prefix are skipped by transferNavigation and
     * transferOnlineApp.
     */
    public static final String STANDARDURL = "http://nav.example/";
    private Context mContext;

    private File mOldDbFile;

    private TransferTableHelper(Context context) {
        mContext = context;
        // The path comes from the application instance, not the passed context, and points into
        // the app's database directory.
        mOldDbFile = BrowserApplication.getInstance().getDatabasePath(OLD_DB_NAME);
    }

    /**
     * Created on the first call. The context given then is kept, and later arguments are ignored.
     */
    public static TransferTableHelper getInstance(Context context) {
        if (sTransferTableHelper == null) {
            sTransferTableHelper = new TransferTableHelper(context);
        }
        return sTransferTableHelper;
    }

    public void transferBookmark() {
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            // openOrCreateDatabase creates an empty file when browser2.db is absent. The query
            // then fails on the missing table, the catch logs it, and nothing is inserted.
            db = SQLiteDatabase.openOrCreateDatabase(mOldDbFile, null);
            // Rows without a url are not copied.
            String sql = "SELECT * FROM " + OLD_BOOKMARK_TABLE + " WHERE url IS NOT NULL";
            cursor = db.rawQuery(sql, null);
            List<BookMarkBean> list = new ArrayList<BookMarkBean>();
            BookMarkBean bookMark;
            while (cursor != null && cursor.moveToNext()) {
                bookMark = createBookmark(cursor);
                list.add(bookMark);
                Log.d(TAG,
                        "Bookmark: title = " + bookMark.getTitle() + "; url = "
                                + bookMark.getUrl());
            }
            // insertList runs once, after the cursor has been read to the end. An exception while
            // reading rows therefore means no bookmark from this pass is inserted.
            BookmarkDBProxy.getInstance(mContext).insertList(list);
        } catch (Exception ex) {
            Log.d(TAG, "transferBookmark(): e" + ex);
        } finally {
            closeCursor(cursor);
            closeDB(db);
        }
    }

    public void transferHistory() {
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = SQLiteDatabase.openOrCreateDatabase(mOldDbFile, null);
            String sql = "SELECT * FROM " + OLD_HISTORY_TABLE + " WHERE url IS NOT NULL";
            cursor = db.rawQuery(sql, null);
            List<HistoryBean> list = new ArrayList<HistoryBean>();
            HistoryBean history;
            while (cursor != null && cursor.moveToNext()) {
                history = createHistory(cursor);
                list.add(history);
                Log.d(TAG,
                        "History: title = " + history.getTitle() + "; url = " + history.getUrl());
            }
            // Same single batch insert as for bookmarks, here into the history proxy.
            HistoryDBProxy.getInstance(mContext).insertList(list);
        } catch (Exception ex) {
            Log.d(TAG, "transferHistory(): e" + ex);
        } finally {
            closeCursor(cursor);
            closeDB(db);
        }
    }

    public void transferNavigation() {
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = SQLiteDatabase.openOrCreateDatabase(mOldDbFile, null);
            // NOT LIKE with a trailing % drops every row whose url begins with STANDARDURL
            // followed by anything. A url with any other prefix is copied.
            String sql = "SELECT * FROM " + NAVIGATION_TABLE + " WHERE " + "url NOT LIKE '"
                    + STANDARDURL + "%'";
            cursor = db.rawQuery(sql, null);
            List<OnlineAppItem> list = new ArrayList<OnlineAppItem>();
            OnlineAppItem onlineApp;
            while (cursor != null && cursor.moveToNext()) {
                onlineApp = createOnlineApp(cursor);
                list.add(onlineApp);
                Log.d(TAG, "OnlineApp: title = " + onlineApp.getTitle()
                        + "; url = " + onlineApp.getUrl()
                        + "; displayPriority = " + onlineApp.getDisplayPriority());
            }
            OnlineAppDBProxy.getInstance(mContext).insertList(list);
        } catch (Exception ex) {
            Log.d(TAG, "transferHistory(): e" + ex);
        } finally {
            closeCursor(cursor);
            closeDB(db);
        }
    }

    /**
     * The caller owns db. Only the cursor is closed here, so the database stays open for the
     * caller's later use and closing.
     */
    public void transferOnlineApp(SQLiteDatabase db) {
        Cursor cursor = null;
        try {
            String sql = "SELECT * FROM " + OLD_ONLINEAPP_TABLE + " WHERE " + "url NOT LIKE '"
                    + STANDARDURL + "%'";
            cursor = db.rawQuery(sql, null);
            List<OnlineAppItem> list = new ArrayList<OnlineAppItem>();
            OnlineAppItem onlineApp;
            while (cursor != null && cursor.moveToNext()) {
                onlineApp = createOnlineApp(cursor);
                list.add(onlineApp);
                Log.d(TAG, "OnlineApp: title = " + onlineApp.getTitle()
                        + "; url = " + onlineApp.getUrl() + "; displayPriority = "
                        + onlineApp.getDisplayPriority());
            }
            OnlineAppDBProxy.getInstance(mContext).insertList(list);
        } catch (Exception ex) {
            Log.d(TAG, "transferOnlineApp(): e" + ex);
        } finally {
            closeCursor(cursor);
        }
    }

    private BookMarkBean createBookmark(Cursor cursor) {
        BookMarkBean bookMark = new BookMarkBean();
        int title_index = cursor.getColumnIndex("title");
        if (title_index != -1) {
            String title = cursor.getString(title_index);
            bookMark.setTitle(title);
        }
        int url_index = cursor.getColumnIndex("url");
        if (url_index != -1) {
            String url = cursor.getString(url_index);
            bookMark.setUrl(url);
        }
        // The old created column becomes the bookmark's last modified time; createHistory reads
        // the date column into the same field.
        int lastModityTime_index = cursor.getColumnIndex(OLD_BOOKMARK_COLUMN_CREATED);
        if (hasColumn(lastModityTime_index)) {
            long lastModityTime = cursor.getLong(lastModityTime_index);
            bookMark.setLastModityTime(lastModityTime);
        }
        int icon_index = cursor.getColumnIndex(OLD_COLUMN_ICON);
        if (icon_index != -1) {
            // A null blob leaves the icon unset. Otherwise GNBitmapHelper decodes the bytes into a
            // bitmap.
            byte[] icon = cursor.getBlob(icon_index);
            if (icon != null) {
                bookMark.setIcon(GNBitmapHelper.getInstance().decodeBookmarkBitmap(icon));
            }
        }
        return bookMark;
    }

    private HistoryBean createHistory(Cursor cursor) {
        HistoryBean history = new HistoryBean();
        int title_index = cursor.getColumnIndex("title");
        if (title_index != -1) {
            String title = cursor.getString(title_index);
            history.setTitle(title);
        }
        int url_index = cursor.getColumnIndex("url");
        if (url_index != -1) {
            String url = cursor.getString(url_index);
            history.setUrl(url);
        }
        // Missing columns are skipped through hasColumn, which checks for the same -1 as the
        // explicit tests around it.
        int lastModityTime_index = cursor.getColumnIndex(OLD_HISTORY_COLUMN_DATE);
        if (hasColumn(lastModityTime_index)) {
            long lastModityTime = cursor.getLong(lastModityTime_index);
            history.setLastModityTime(lastModityTime);
        }
        int icon_index = cursor.getColumnIndex(OLD_COLUMN_ICON);
        if (icon_index != -1) {
            byte[] icon = cursor.getBlob(icon_index);
            if (icon != null) {
                history.setIcon(GNBitmapHelper.getInstance().decodeHistoryBitmap(icon));
            }
        }
        return history;
    }

    private OnlineAppItem createOnlineApp(Cursor cursor) {
        OnlineAppItem onlineApp = new OnlineAppItem();
        int title_index = cursor.getColumnIndex("title");
        if (title_index != -1) {
            String title = cursor.getString(title_index);
            onlineApp.setTitle(title);
        }
        int url_index = cursor.getColumnIndex("url");
        if (url_index != -1) {
            String url = cursor.getString(url_index);
            onlineApp.setUrl(url);
        }
        // Every copied item gets the value returned by getManualDisplayPriority, and that same
        // value is then passed to saveManualDisplayPriority.
        int displayPriority = PreferanceUtil.getManualDisplayPriority();
        onlineApp.setDisplayPriority(displayPriority);
        PreferanceUtil.saveManualDisplayPriority(displayPriority);
        return onlineApp;
    }

    private void closeCursor(Cursor cursor) {
        if (cursor != null) {
            cursor.close();
        }
    }

    private void closeDB(SQLiteDatabase db) {
        if (db != null) {
            db.close();
        }
    }

    /**
     * getColumnIndex returns -1 for a column the cursor lacks, so this is true only for columns
     * that are present.
     */
    public boolean hasColumn(int index) {
        return index != -1;
    }
}
