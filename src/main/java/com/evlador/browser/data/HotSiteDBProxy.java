/*
 * Maps HotSite objects to rows at DBConstants.URI_HOTSITE and back, through one shared instance.
 * The bean's id is stored in the itemId column and update matches on it, leaving the autoincrement
 * _id to the table. refreshList replaces the whole table by cleaning it and inserting each site.
 * Icons are written as PNG bytes by getIcon and decoded again in createBean.
 */
package com.evlador.browser.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;

import com.evlador.browser.data.model.HotSite;
import com.evlador.browser.utils.GNBitmapHelper;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

public class HotSiteDBProxy extends DBBaseProxy<HotSite> {

    private static HotSiteDBProxy sInstance;

    public HotSiteDBProxy(Context context) {
        super(context);
    }

    public static HotSiteDBProxy getInstance(Context context) {
        // Created on the first call from that call's context; contexts passed later are ignored.
        if (sInstance == null) {
            sInstance = new HotSiteDBProxy(context);
        }
        return sInstance;
    }

    @Override
    public Uri insert(HotSite hotSite) {
        ContentValues value = getValues(hotSite);
        if (value == null) {
            return null;
        }
        // Has no duplicate check, so inserting the same site twice adds two rows; refreshList
        // cleans the table first.
        Uri uri = mContentResolver.insert(DBConstants.URI_HOTSITE, value);
        return uri;
    }

    @Override
    public int update(HotSite hotSite) {
        ContentValues value = getValues(hotSite);
        if (value == null) {
            return -1;
        }
        int result = 0;
        int id = hotSite.getId();
        // Matches on itemId, the column the bean's id is written to, not on _id.
        String selection = getItemIdSelection(id);
        result = mContentResolver.update(DBConstants.URI_HOTSITE, value, selection, null);
        return result;
    }

    @Override
    public ContentValues getValues(HotSite hotsite) {
        if (hotsite == null) {
            return null;
        }
        int id = hotsite.getId();
        int sort = hotsite.getSort();
        String name = hotsite.getName();
        String url = hotsite.getUrl();
        String iconUrl = hotsite.getIconUrl();
        String nameColor = hotsite.getNameColor();
        byte[] iconbype = getIcon(hotsite);
        ContentValues value = new ContentValues();
        // Zero counts as a value for id and sort, and only negatives are left out. Example: sort 0
        // is written, while sort -1 is omitted.
        if (id >= 0) {
            value.put("itemId", id);
        }
        if (sort >= 0) {
            value.put("sort", sort);
        }
        if (!TextUtils.isEmpty(name)) {
            value.put("name", name);
        }
        if (!TextUtils.isEmpty(url)) {
            value.put("url", url);
        }
        if (!TextUtils.isEmpty(iconUrl)) {
            value.put("iconUrl", iconUrl);
        }
        if (!TextUtils.isEmpty(nameColor)) {
            value.put("textColor", nameColor);
        }
        if (iconbype != null && iconbype.length > 0) {
            value.put("icon", iconbype);
        } else {
            // Without a bitmap the icon is set to an empty string rather than left out, so an
            // update also clears any icon stored before.
            value.put("icon", "");
        }

        return value;
    }

    private byte[] getIcon(HotSite hotsite) {
        byte[] iconbype = null;
        Bitmap bmp = hotsite.getIcon();
        if (bmp != null) {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            bmp.compress(Bitmap.CompressFormat.PNG, 100, bos);
            iconbype = bos.toByteArray();
        }
        return iconbype;
    }

    @Override
    public List<HotSite> selectAll() {
        // A null filter is handed to getFilter, which builds the where clause for the whole table.
        return selectByFilter(null);
    }

    @Override
    public List<HotSite> selectByFilter(String filter) {
        String where = getFilter(filter);
        // No sort order is passed, so rows come back in the provider's default order, not ordered
        // by the sort column.
        Cursor cursor = mContentResolver.query(DBConstants.URI_HOTSITE, null, where, null, null);
        List<HotSite> list = new ArrayList<HotSite>();
        if (cursor != null) {
            while (cursor.moveToNext()) {
                HotSite urlSet = createBean(cursor);
                list.add(urlSet);
            }
            closeCursor(cursor);
        }
        return list;
    }

    @Override
    public HotSite createBean(Cursor cursor) {
        HotSite hotSite = new HotSite();
        // The itemId column fills the bean's id, matching getValues; each column is read only when
        // the cursor has it.
        int columnIndex = cursor.getColumnIndex("itemId");
        if (hasColumn(columnIndex)) {
            int bannerId = cursor.getInt(columnIndex);
            hotSite.setId(bannerId);
        }

        columnIndex = cursor.getColumnIndex("sort");
        if (hasColumn(columnIndex)) {
            int sort = cursor.getInt(columnIndex);
            hotSite.setSort(sort);
        }
        columnIndex = cursor.getColumnIndex("name");
        if (hasColumn(columnIndex)) {
            String name = cursor.getString(columnIndex);
            hotSite.setName(name);
        }
        columnIndex = cursor.getColumnIndex("url");
        if (hasColumn(columnIndex)) {
            String url = cursor.getString(columnIndex);
            hotSite.setUrl(url);
        }
        // Written from getNameColor but read back through setNameColorValue.
        columnIndex = cursor.getColumnIndex("textColor");
        if (hasColumn(columnIndex)) {
            String color = cursor.getString(columnIndex);
            hotSite.setNameColorValue(color);
        }
        columnIndex = cursor.getColumnIndex("iconUrl");
        if (hasColumn(columnIndex)) {
            String iconUrl = cursor.getString(columnIndex);
            hotSite.setIconUrl(iconUrl);
        }
        columnIndex = cursor.getColumnIndex("icon");
        if (columnIndex != -1) {

            byte[] iconbype = cursor.getBlob(columnIndex);
            if (iconbype != null) {
                // Uses the online-app decoder, the same one LocalBaseProvider uses for bundled
                // icons.
                Bitmap icon = GNBitmapHelper.getInstance().decodeOnlineAppBitmap(iconbype);
                hotSite.setIcon(icon);
            }
        }
        return hotSite;

    }

    public boolean clean() {
        return clean(DBConstants.URI_HOTSITE);
    }

    @Override
    public int getOperation(HotSite bean) {
        // Always 0 for hot sites, whatever the bean holds.
        return 0;
    }

    // Replaces all stored hot sites; an empty list leaves the table untouched.
    @Override
    public void refreshList(List<HotSite> list) {
        if (list == null || list.size() == 0) {
            return;
        }
        clean();
        // Each site goes through insert, so it gets the same getValues mapping, including the
        // empty-icon rule.
        for (HotSite hotSite : list) {
            insert(hotSite);
        }
    }

}
