/*
 * Maps search engine rows between the search-engine content URI and SearchEngineBean objects, and
 * turns typed input into a URL to load. Writes go through getValues, which builds the
 * ContentValues that insert hands to the content resolver. Reads go through selectAll, which walks
 * a cursor and builds one bean per row with createBean. refreshList clears the table before
 * writing, and getSearchUrl asks SearchEngineManager for the engine that a given proxy describes.
 */
package com.evlador.browser.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.evlador.browser.data.model.SearchEngineBean;
import com.evlador.browser.search.BaseSearchEngine;
import com.evlador.browser.search.SearchEngineManager;
import com.evlador.browser.utils.UrlUtils;

import java.util.ArrayList;
import java.util.List;

public class SearchEngineDBProxy extends DBBaseProxy<SearchEngineBean> {
    
    private static SearchEngineDBProxy sInstance = null;
    
    /**
     * Creates the instance on the first call and keeps it; the context passed then is the one
     * used, and later calls ignore their argument.
     */
    public static SearchEngineDBProxy getInstance(Context context) {
        if(sInstance == null) {
            sInstance = new SearchEngineDBProxy(context);
        }
        return sInstance;
    }
    
    public SearchEngineDBProxy(Context context) {
        super(context);
    }

    @Override
    public Uri insert(SearchEngineBean t) {
        ContentValues values = getValues(t);
        // A null bean gives null values, so nothing reaches the resolver and null is returned.
        if(values == null) {
            return null;
        }
        Uri uri = mContentResolver.insert(DBConstants.URI_SEARCHENGINE, values);
        return uri;
    }

    @Override
    public ContentValues getValues(SearchEngineBean t) {
        if (t == null) {
            return null;
        }
        int id = t.getId();
        String title = t.getTitle();
        String url = t.getUrl();
        String iconUrl = t.getIconUrl();
        String charCode = t.getCharCode();
        
        ContentValues values = new ContentValues();
        // Only a positive id is written, so a bean with id 0 lets the provider assign the row id.
        // Empty strings are left out the same way, so a bean with nothing set gives an empty but
        // non-null ContentValues.
        if(id > 0) {
            values.put("_id", id);
        }
        if(!TextUtils.isEmpty(title)) {
            values.put("title", title);
        }
        if(!TextUtils.isEmpty(url)) {
            values.put("url", url);
        }
        if(!TextUtils.isEmpty(iconUrl)) {
            values.put("iconUrl", iconUrl);
        }
        if(!TextUtils.isEmpty(charCode)) {
            values.put("charCode", charCode);
        }
        return values;
    }

    @Override
    public List<SearchEngineBean> selectAll() {
        List<SearchEngineBean> list = new ArrayList<SearchEngineBean>();
        Cursor cursor = mContentResolver.query(DBConstants.URI_SEARCHENGINE, null, null, null, null);
        // A null cursor yields an empty list; otherwise the cursor is closed only after every row
        // has become a bean.
        if (cursor != null) {
            SearchEngineBean card = null;
            while (cursor.moveToNext()) {
                card = createBean(cursor);
                list.add(card);
            }
            closeCursor(cursor);
        }
        return list;
    }

    @Override
    public SearchEngineBean createBean(Cursor cursor) {
        SearchEngineBean card = new SearchEngineBean();

        // getColumnIndex returns -1 for an absent column, so a missing column leaves that field at
        // the bean's default instead of throwing.
        int _index = cursor.getColumnIndex("_id");
        if (hasColumn(_index)) {
            int id = cursor.getInt(_index);
            card.setId(id);
        }

        int title_index = cursor.getColumnIndex("title");
        if (hasColumn(title_index)) {
            String title = cursor.getString(title_index);
            card.setTitle(title);
        }

        int url_index = cursor.getColumnIndex("url");
        if (hasColumn(url_index)) {
            String url = cursor.getString(url_index);
            card.setUrl(url);
        }
        
        int iconUrl_index = cursor.getColumnIndex("iconUrl");
        if (hasColumn(iconUrl_index)) {
            String iconUrl = cursor.getString(iconUrl_index);
            card.setIconUrl(iconUrl);
        }
        int charCode_index = cursor.getColumnIndex("charCode");
        if (hasColumn(charCode_index)) {
            String charCode = cursor.getString(charCode_index);
            card.setCharCode(charCode);
        }
        return card;
    }

    public boolean clean() {
        return clean(DBConstants.URI_SEARCHENGINE);
    }

    @Override
    public void refreshList(List<SearchEngineBean> l) {
        // A null or empty list returns before clean, so the existing rows are kept. Otherwise the
        // table is cleared and only the list's first bean is inserted.
        if(l != null && l.size() > 0) {
            clean();
        } else {
            return;
        }
        SearchEngineBean c0 = l.get(0);
        insert(c0);
    }

    /**
     * Null or empty input comes back unchanged. When UrlUtils.isSearch treats the input as a
     * search, the engine chosen from the given proxy, not from this instance, builds the search
     * URI. Either way, a non-empty result then passes through appendHttpHead.
     */
    public String getSearchUrl(String input, DBBaseProxy<SearchEngineBean> proxy) {
        String url = input;
        if (!TextUtils.isEmpty(input)) {
            if (UrlUtils.isSearch(input)) {
                BaseSearchEngine searchEngine = SearchEngineManager.getSearchEngineInfo(proxy);
                url = searchEngine.getSearchUri(input);
            }
            url = UrlUtils.appendHttpHead(url);
        }
        return url;
    }

    @Override
    public int getOperation(SearchEngineBean bean) {
        return bean.getOperation();
    }
    
}
