/*
 * Exposes the browser's SQLite tables under the com.evlador.browser.provider authority, with one
 * URI path per table. The static UriMatcher maps each path to a code from 1000 to 1011. insert,
 * query, update and delete switch on that code to pick the table, whose name equals the path. Each
 * operation uses the DBHelper created in onCreate, catches any exception and returns null or 0,
 * and notifies observers of the URI when rows change. Query cursors are registered on the request
 * URI so they receive those notifications.
 */
package com.evlador.browser.data;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.util.Log;

/**
 * browser database provider.
 *
 */
public class BrowserProvider extends ContentProvider {

    private static final String TAG = "BrowserProvider";

    /**
     * Shared by all instances and filled once by the static block at the end of the class; URIs
     * not added there match as NO_MATCH.
     */
    private static UriMatcher sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    /**
     * Created in onCreate; every operation opens its database through it.
     */
    private DBHelper mDbHelper = null;

    @Override
    public boolean onCreate() {
        mDbHelper = new DBHelper(getContext());
        return false;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // An unmatched URI hits no case and returns null without opening the database.
        int match = sUriMatcher.match(uri);
        Uri result = null;
        switch (match) {
        // Each code selects the table with the same name as its URI path.
        case 1000:
            result = insert(uri, values, "bookmark");
            break;
        case 1001:
            result = insert(uri, values, "history");
            break;
        case 1002:
            result = insert(uri, values, "onlineApps");
            break;
        case 1003:
            result = insert(uri, values, "UrlSet");
            break;
        case 1004:
            result = insert(uri, values, "recommendUrlSet");
            break;
        case 1005:
            result = insert(uri, values, "searchHistory");
            break;
        case 1006:
            result = insert(uri, values, "searchEngine");
            break;
        case 1007:
            result = insert(uri, values, "widgetSearchEngine");
            break;
        case 1008:
            result = insert(uri, values, "banner");
            break;
        case 1009:
            result = insert(uri, values, "hotSite");
            break;
        case 1010:
        	result = insert(uri, values, "cardList");
            break;
        case 1011:
        	result = insert(uri, values, "searchHotWords");
            break;
        }

        return result;
    }

    private Uri insert(Uri uri, ContentValues values, String table) {
        Uri result = null;
        // Any exception is swallowed and leaves the result null.
        try {
            SQLiteDatabase database = mDbHelper.getWritableDatabase();
            long id = database.insert(table, null, values);
            // SQLiteDatabase.insert returns -1 on failure, so only a real row id builds a result.
            // For a new bookmark row 7, the result is the request URI with /7 appended, and that
            // row URI is the one notified.
            if (id > 0) {
                result = ContentUris.withAppendedId(uri, id);
                getContext().getContentResolver().notifyChange(result, null);
            }
        } catch (Exception e) {
        }
        return result;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        int match = sUriMatcher.match(uri);
        // The builder gets only the table from the match; projection, selection, arguments and
        // sort order are passed through unchanged.
        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        Cursor result = null;
        switch (match) {
        case 1000:
            builder.setTables("bookmark");
            break;
        case 1001:
            builder.setTables("history");
            break;
        case 1002:
            builder.setTables("onlineApps");
            break;
        case 1003:
            builder.setTables("UrlSet");
            break;
        case 1004:
            builder.setTables("recommendUrlSet");
            break;
        case 1005:
            builder.setTables("searchHistory");
            break;
        case 1006:
            builder.setTables("searchEngine");
            break;
        case 1007:
            builder.setTables("widgetSearchEngine");
            break;
            case 1008:
                builder.setTables("banner");
                break;
            case 1009:
                builder.setTables("hotSite");
                break;
            case 1010:
                builder.setTables("cardList");
                break;
            case 1011:
                builder.setTables("searchHotWords");
            default :
                Log.d(TAG, "query" +" default case ");
                break;
        }

        try {
            SQLiteDatabase database = mDbHelper.getReadableDatabase();
            // groupBy and having are null, so rows are filtered only by the caller's selection.
            result = builder.query(database, projection, selection, selectionArgs, null, null, sortOrder);
            if (result != null) {
                // Ties the cursor to the request URI, so it hears changes notified on that URI or
                // on a row URI under it, as insert sends.
                result.setNotificationUri(getContext().getContentResolver(), uri);
            }
        } catch (Exception e) {
        }
        // Null when opening the database or querying throws.
        return result;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int match = sUriMatcher.match(uri);
        // An exception leaves 0, the same result as deleting nothing.
        int result = 0;
        try {
            // The writable database is opened before the switch, so even an unmatched URI opens
            // it.
            SQLiteDatabase database = mDbHelper.getWritableDatabase();
            switch (match) {
            case 1000:
                result = database.delete("bookmark", selection, selectionArgs);
                break;
            case 1001:
                result = database.delete("history", selection, selectionArgs);
                break;
            case 1002:
                result = database.delete("onlineApps", selection, selectionArgs);
                break;
            case 1003:
                result = database.delete("UrlSet", selection, selectionArgs);
                break;
            case 1004:
                result = database.delete("recommendUrlSet", selection, selectionArgs);
                break;
            case 1005:
                result = database.delete("searchHistory", selection, selectionArgs);
                break;
            case 1006:
                result = database.delete("searchEngine", selection, selectionArgs);
                break;
            case 1007:
                result = database.delete("widgetSearchEngine", selection, selectionArgs);
                break;
                case 1008:
                    result = database.delete("banner", selection, selectionArgs);
                    break;
                case 1009:
                    result = database.delete("hotSite", selection, selectionArgs);
                    break;
                case 1010:
                    result = database.delete("cardList", selection, selectionArgs);
                    break;
                case 1011:
                	result = database.delete("searchHotWords", selection, selectionArgs);
                default :
                    Log.d(TAG, "delete" +" default case ");
                    break;
            }
            // Observers are notified only when at least one row was removed.
            if (result > 0) {
                getContext().getContentResolver().notifyChange(uri, null);
            }
        } catch (Exception e) {
        }
        return result;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int match = sUriMatcher.match(uri);
        // An exception leaves 0, the same result as matching no rows.
        int result = 0;
        try {
            SQLiteDatabase database = mDbHelper.getWritableDatabase();
            // Update notifies observers on this URI when rows were actually updated.
            switch (match) {
            case 1000:
                result = database.update("bookmark", values, selection, selectionArgs);
                break;
            case 1001:
                result = database.update("history", values, selection, selectionArgs);
                break;
            case 1002:
                result = database.update("onlineApps", values, selection, selectionArgs);
                break;
            case 1003:
                result = database.update("UrlSet", values, selection, selectionArgs);
                break;
            case 1004:
                result = database.update("recommendUrlSet", values, selection, selectionArgs);
                break;
            case 1005:
                result = database.update("searchHistory", values, selection, selectionArgs);
                break;
            case 1006:
                result = database.update("searchEngine", values, selection, selectionArgs);
                break;
            case 1007:
                result = database.update("widgetSearchEngine", values, selection, selectionArgs);
                break;
                case 1008:
                    result = database.update("banner", values, selection, selectionArgs);
                    break;
                case 1009:
                    result = database.update("hotSite", values, selection, selectionArgs);
                    break;
                case 1010:
                    result = database.update("cardList", values, selection, selectionArgs);
                    break;
                case 1011:
                	result = database.update("searchHotWords", values, selection, selectionArgs);
                default :
                    Log.d(TAG, "update" +" default case ");
                    break;
            }
            if (result > 0) {
                getContext().getContentResolver().notifyChange(uri, null);
            }
        } catch (Exception e) {
        }
        return result;
    }

    static {
        // Paths are matched exactly, with no id wildcard. A row URI such as the one insert
        // returns, ending in /7, gets NO_MATCH if passed back in.
        sUriMatcher.addURI("com.evlador.browser.provider", "bookmark", 1000);
        sUriMatcher.addURI("com.evlador.browser.provider", "history", 1001);
        sUriMatcher.addURI("com.evlador.browser.provider", "onlineApps", 1002);
        sUriMatcher.addURI("com.evlador.browser.provider", "UrlSet", 1003);
        sUriMatcher.addURI("com.evlador.browser.provider", "recommendUrlSet", 1004);
        sUriMatcher.addURI("com.evlador.browser.provider", "searchHistory", 1005);
        sUriMatcher.addURI("com.evlador.browser.provider", "searchEngine", 1006);
        sUriMatcher.addURI("com.evlador.browser.provider", "widgetSearchEngine", 1007);
        sUriMatcher.addURI("com.evlador.browser.provider", "banner", 1008);
        sUriMatcher.addURI("com.evlador.browser.provider", "hotSite", 1009);
        sUriMatcher.addURI("com.evlador.browser.provider", "cardList", 1010);
        sUriMatcher.addURI("com.evlador.browser.provider", "searchHotWords", 1011);
    }

}
