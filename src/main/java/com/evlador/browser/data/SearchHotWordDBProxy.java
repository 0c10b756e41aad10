/*
 * Stores the list of hot search words under its own content URI. Each SearchHotWordsBean keeps its
 * keywords in the title column and its link in the url column. refreshList replaces the stored set
 * with a new list, and selectAll reads it back in the provider's default order.
 */
package com.evlador.browser.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.evlador.browser.model.network.SearchHotWordsBean;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SearchHotWordDBProxy extends DBBaseProxy<SearchHotWordsBean>{

    private static SearchHotWordDBProxy sSearchHotWordDBProxy;
    
    public static SearchHotWordDBProxy getInstance(Context context) {
        if(sSearchHotWordDBProxy == null) {
            sSearchHotWordDBProxy = new SearchHotWordDBProxy(context);
        }
        return sSearchHotWordDBProxy;
    }
    
    /**
     * Private, so getInstance is the only way to get a proxy, and the first caller's context is
     * the one kept.
     */
    private SearchHotWordDBProxy(Context context) {
        super(context);
    }

    @Override
    public List<SearchHotWordsBean> selectAll() {
        Cursor cursor = mContentResolver.query(DBConstants.URI_SEARCHHOTWORDS, null, null, null, null);
        List<SearchHotWordsBean> list = new ArrayList<SearchHotWordsBean>();
        if(cursor != null) {
            while(cursor.moveToNext()) {
               SearchHotWordsBean cardBean = createBean(cursor);
               list.add(cardBean);
            }
        closeCursor(cursor); 
        }
        return list;
    }
    @Override
    public SearchHotWordsBean createBean(Cursor cursor) {
        SearchHotWordsBean cardBean = new SearchHotWordsBean();
        // Keywords are read back from the title column, which is where getValues writes them.
        int keywords_index = cursor.getColumnIndex("title");
        if(hasColumn(keywords_index)) {
            String keyWords = cursor.getString(keywords_index);
            cardBean.setKeyWors(keyWords);
        }
        int url_index = cursor.getColumnIndex("url");
        if(hasColumn(url_index)) {
            String url = cursor.getString(url_index);
            cardBean.setUrl(url);
        }
        return cardBean;
    }
    @Override
    public Uri insert(SearchHotWordsBean t) {
        ContentValues values = getValues(t);
        if(values == null) {
            return null;
        }
        Uri uri = mContentResolver.insert(DBConstants.URI_SEARCHHOTWORDS, values);
        return uri;
    }
    @Override
    public ContentValues getValues(SearchHotWordsBean t) {
        if (t == null) {
            return null;
        }
        String keyWords = t.getKeyWords();
        String url = t.getUrl();
        ContentValues values = new ContentValues();
        // Both columns are always put, so a null keyword or url is stored as null rather than left
        // out.
        values.put("title", keyWords);
        values.put("url", url);
        return values;
    }

    @Override
    public int getOperation(SearchHotWordsBean t) {
        // Always 0 for hot words; the bean is not consulted.
        return 0;
    }
  
    
    @Override
    public void refreshList(List<SearchHotWordsBean> l) {
        // A null or empty list returns before clean, so the stored words stay in place. Otherwise
        // all rows are cleared and each bean is inserted in list order.
        if(l == null || l.size() == 0) {
            return;
        }
        clean();
        Iterator<SearchHotWordsBean> iterator = l.iterator();
        while(iterator.hasNext()) {
            SearchHotWordsBean card = iterator.next();
            insert(card);
        }
   }
    
    public void clean() {
        clean(DBConstants.URI_SEARCHHOTWORDS);
    }
    
}
