/*
 * Saves recommended URL set beans in the provider table at DBConstants.URI_RECOMMENDURLSET and
 * reads them back. insert converts a bean with getValues and inserts it directly. selectAll and
 * selectByFilter query the table and map each row through createBean. clean passes the table Uri
 * to the inherited clean.
 */
package com.evlador.browser.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.evlador.browser.data.model.RecommendUrlSetBean;

import java.util.ArrayList;
import java.util.List;

public class RecommendUrlSetDBProxy extends
        DBBaseProxy<RecommendUrlSetBean> {
    private static RecommendUrlSetDBProxy sInstance;

    public RecommendUrlSetDBProxy(Context context) {
        super(context);
    }

    /**
     * Caches the first instance built, so later calls reuse the Context passed first. The
     * constructor is public, so separate instances can also be created directly.
     */
    public static RecommendUrlSetDBProxy getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new RecommendUrlSetDBProxy(context);
        }
        return sInstance;
    }


    /**
     * Has no update-first step, unlike OnlineAppDBProxy, so every non-null bean goes straight to
     * the provider's insert. Null is returned only for a null bean; otherwise the call returns the
     * provider's Uri.
     */
    @Override
    public Uri insert(RecommendUrlSetBean recommendUrlSet) {
        Uri uri = null;
        ContentValues values = getValues(recommendUrlSet);
        if (values == null) {
            return uri;
        }
        return mContentResolver.insert(DBConstants.URI_RECOMMENDURLSET, values);
    }

    @Override
    public ContentValues getValues(
            RecommendUrlSetBean recommendUrlSet) {
        ContentValues values = null;
        if (recommendUrlSet == null) {
            return values;
        }


        // An id of 0 or below leaves _id out of the values, while a positive id is written as the
        // row's _id. Null or empty strings are omitted rather than stored.
        int id= recommendUrlSet.getId();
        String title = recommendUrlSet.getTitle();
        String url = recommendUrlSet.getUrl();
        String showUrl = recommendUrlSet.getShowUrl();
        String iconUrl = recommendUrlSet.getIconUrl();

        values = new ContentValues();
        if (id >0) {
            values.put("_id", id);
        }
        if (!TextUtils.isEmpty(title)) {
            values.put("title", title);
        }
        if (!TextUtils.isEmpty(url)) {
            values.put("url", url);
        }
        if (!TextUtils.isEmpty(showUrl)) {
            values.put("showUrl", showUrl);
        }
        if (!TextUtils.isEmpty(iconUrl)) {
            values.put("iconUrl", iconUrl);
        }
        return values;
    }


    @Override
    public List<RecommendUrlSetBean> selectAll() {
        return selectByFilter(null);
    }

    @Override
    public List<RecommendUrlSetBean> selectByFilter(String filter) {
        String selection = getFilter(filter);
        Cursor cursor = mContentResolver.query(
                DBConstants.URI_RECOMMENDURLSET, null, selection, null,
                null);
        List<RecommendUrlSetBean> recommendUrlSetBean = new ArrayList<RecommendUrlSetBean>();
        if (cursor != null) {
            while (cursor.moveToNext()) {
                RecommendUrlSetBean urlSet = createBean(cursor);
                recommendUrlSetBean.add(urlSet);
            }
            closeCursor(cursor);
        }
        return recommendUrlSetBean;
    }

    @Override
    public RecommendUrlSetBean createBean(Cursor cursor) {
        RecommendUrlSetBean recommendUrlSet = new RecommendUrlSetBean();
        int index = 0;
        index = cursor.getColumnIndex("_id");
        if (hasColumn(index)) {
            int id = cursor.getInt(index);
            recommendUrlSet.setId(id);
        }

        index = cursor.getColumnIndex("title");
        if (hasColumn(index)) {
            String title = cursor.getString(index);
            recommendUrlSet.setTitle(title);
        }

        index = cursor.getColumnIndex("url");
        if (hasColumn(index)) {
            String url = cursor.getString(index);
            recommendUrlSet.setUrl(url);
        }

        index = cursor.getColumnIndex("showUrl");
        if (hasColumn(index)) {
            String showUrl = cursor.getString(index);
            recommendUrlSet.setShowUrl(showUrl);
        }

        index = cursor.getColumnIndex("iconUrl");
        if (hasColumn(index)) {
            String iconUrl =cursor.getString(index);
            recommendUrlSet.setIconUrl(iconUrl);
        }
        return recommendUrlSet;
    }

    public boolean clean() {
        return clean(DBConstants.URI_RECOMMENDURLSET);
    }

    @Override
    public int getOperation(RecommendUrlSetBean recommendUrlSet) {
        return recommendUrlSet.getOperation();
    }
}
