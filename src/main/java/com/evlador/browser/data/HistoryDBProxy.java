/*
 * Stores and reads browsing history through the content resolver at DBConstants.URI_HISTORY,
 * sharing one instance from getInstance. Rows are kept to one per URL per day: insert first calls
 * update, whose selection matches the same URL within today's time range, and adds a row only when
 * nothing matched. getValues and createBean convert between HistoryBean and the row, storing icons
 * as PNG bytes. The reads split rows into today, yesterday and an earlier range, using bounds from
 * TimeHelper. insert, update and delete by URL notify FavoritesDBObServer.
 */
package com.evlador.browser.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;

import com.evlador.browser.activity.FavoritesDBObServer;
import com.evlador.browser.data.model.HistoryBean;
import com.evlador.browser.utils.GNBitmapHelper;
import com.evlador.browser.utils.PreferanceUtil;
import com.evlador.browser.utils.TimeHelper;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

public class HistoryDBProxy extends DBBaseProxy<HistoryBean> {

    /**
     * Created on the first getInstance call from that call's context; contexts passed on later
     * calls are ignored.
     */
    private static HistoryDBProxy sInstance;
    
    public HistoryDBProxy(Context context) {
        super(context);
    }

    public static HistoryDBProxy getInstance(Context context) {
        if(sInstance == null) {
            sInstance = new HistoryDBProxy(context);
        }
        return sInstance;
    }

    // Inserts only when no entry for the same url exists today.
    @Override
    public Uri insert(HistoryBean historyBean) {
        // The values are built here only to return early on a null bean; update builds them again.
        ContentValues value = getValues(historyBean);
        if(value == null ) {
            return null;
        }
        // With a non-null bean, update returns the number of rows for this URL touched today, so a
        // result of 0 leads to a fresh insert. Example: a second visit to a page today rewrites
        // the existing row, while a visit to a page last seen yesterday adds a new row.
        int result = update(historyBean);
        Uri uri = null;
        if(result <= 0 ) {
            uri = mContentResolver.insert(DBConstants.URI_HISTORY, value);
        }
        FavoritesDBObServer.getInstance().notifyFavoritesDBChange();
        return uri;
    }

    @Override
    public int update(HistoryBean historyBean) {
        ContentValues value = getValues(historyBean);
        if(value == null) {
            return -1;
        }
        int result = 0;
        String url = historyBean.getUrl();
        // The selection always uses the bean's url, even when getValues leaves an empty url out of
        // the values.
        String selectionUrl = getUrlSelection(url);
        String selectionTime = getSelectionTodayString();
        String selection =  selectionUrl + " AND " + selectionTime;
        // Only the columns present in the values are overwritten, so a bean without an icon keeps
        // the matched row's stored icon.
        result = mContentResolver.update(DBConstants.URI_HISTORY, value, selection, null); 
        FavoritesDBObServer.getInstance().notifyFavoritesDBChange();
        return result;
    }

    @Override
    public int delete(String url) {
        int result = 0;
        // Removes every row with this URL across all dates, unlike update, which only looks at
        // today.
        String selection = getUrlSelection(url);
        result = mContentResolver.delete(DBConstants.URI_HISTORY, selection, null);
        FavoritesDBObServer.getInstance().notifyFavoritesDBChange();
        return result;
    }
    
    @Override
    public int delete(HistoryBean historyBean) {
        if(historyBean == null) {
            return 0;
        }
        int id = historyBean.getId();
        // Matches on the bean's _id rather than its URL, so only that one entry is removed.
        String selection = getIdSelection(id);
        int result = mContentResolver.delete(DBConstants.URI_HISTORY, selection, null);
        return result;
    }
    
    @Override
    public void deleteList(List<HistoryBean> list) {
        super.deleteList(list);
    }
    
    @Override
    public List<HistoryBean> selectByFilter(String selection) {
        // A null projection reads every column, and rows come newest first. A null cursor yields
        // an empty list, never null.
        Cursor cursor = mContentResolver.query(DBConstants.URI_HISTORY, null, selection, null, "last_modify_time DESC");
        ArrayList<HistoryBean> list = new ArrayList<HistoryBean>();
        if(cursor != null) {
            while(cursor.moveToNext()) {
                HistoryBean historyBean = createBean(cursor);
                list.add(historyBean);
            }
            closeCursor(cursor);
        }
        return list;
    }

    @Override
    public HistoryBean createBean(Cursor cursor) {
        HistoryBean historyBean = new HistoryBean();
        // Each column is looked up by name and read only when it is present, so a cursor with
        // fewer columns leaves the matching fields at their defaults.
        int columnIndex = cursor.getColumnIndex("_id");
        if(columnIndex != -1) {
            int id = cursor.getInt(columnIndex);
            historyBean.setId(id);
        }
        columnIndex = cursor.getColumnIndex("title");
        if(columnIndex != -1) {
            String title = cursor.getString(columnIndex);
            historyBean.setTitle(title);
        }
        columnIndex = cursor.getColumnIndex("url");
        if(columnIndex != -1) {
            String url = cursor.getString(columnIndex);
            historyBean.setUrl(url);
        }
        columnIndex = cursor.getColumnIndex("last_modify_time");
        if(columnIndex != -1) {
            long lastModityTime = cursor.getLong(columnIndex);
            historyBean.setLastModityTime(lastModityTime);
        }
        columnIndex = cursor.getColumnIndex("snapshot_id");
        if(columnIndex != -1) {
            int snapshotId = cursor.getInt(columnIndex);
            historyBean.setSnapshotId(snapshotId);
        }
        
        columnIndex = cursor.getColumnIndex("icon");
        if(columnIndex != -1) {
            // A null blob leaves the icon unset; otherwise the bytes go through the
            // history-specific decoder.
            byte[] iconbype = cursor.getBlob(columnIndex);
            if(iconbype != null) {
                Bitmap icon = GNBitmapHelper.getInstance().decodeHistoryBitmap(iconbype);
                historyBean.setIcon(icon);
            }
        }
        return historyBean;
    }

    @Override
    public ContentValues getValues(HistoryBean historyBean) {
        if(historyBean == null) {
            return null;
        }
        int id = historyBean.getId();
        String title = historyBean.getTitle();
        String url = historyBean.getUrl();
        long lastModityTime = historyBean.getLastModityTime();
        int snapshotId = historyBean.getSnapshotId();
        Bitmap bmp = historyBean.getIcon();
        // Icons are stored as lossless PNG; the quality argument of 100 has no effect on PNG.
        byte[] iconbype = null;
        if(bmp != null) {
            ByteArrayOutputStream bos = new ByteArrayOutputStream(); 
            bmp.compress(Bitmap.CompressFormat.PNG, 100, bos); 
            iconbype = bos.toByteArray();
        }
        ContentValues value = new ContentValues();
        // Fields without a value are left out rather than written empty: id only when positive,
        // title and url only when non-empty, and time only when positive. Example: a bean with a
        // url, an empty title and time 0 yields just url and snapshot_id, so an update keeps the
        // row's old title and time.
        if(id > 0) {
            value.put("_id", id);
        }
        if(!TextUtils.isEmpty(title)) {
            value.put("title", title);
        }
        if(!TextUtils.isEmpty(url)) {
            value.put("url", url);
        }
        if(lastModityTime > 0) {
            value.put("last_modify_time", lastModityTime);
        }
        // snapshot_id is always written, so a 0 replaces any snapshot id stored before.
        value.put("snapshot_id", snapshotId);
        if(iconbype != null && iconbype.length > 0) {
            value.put("icon", iconbype);
        }
        return value;
    }
    
    public boolean clean() {
        return clean(DBConstants.URI_HISTORY);
    }
    
    public List<List<HistoryBean>> getHistoryList() {
        List<List<HistoryBean>> list = new ArrayList<List<HistoryBean>>();
        // The outer list always holds three entries in this order: today, yesterday, then the
        // range from TimeHelper.getWeekBefore up to yesterday's start. Any of them may be empty.
        String selectionToday = getSelectionTodayString();
        String selectionYesterday = getSelectionYesterdayString();
        String selectionLastMonth = getSelectionWeekBeforeString();
        List<HistoryBean> todayHistorys = selectByFilter(selectionToday);
        List<HistoryBean> yesterdayHistorys = selectByFilter(selectionYesterday);
        List<HistoryBean> lastMonthHistorys = selectByFilter(selectionLastMonth);
        list.add(todayHistorys);
        list.add(yesterdayHistorys);
        list.add(lastMonthHistorys);
        return list;
    }

    private String getSelectionWeekBeforeString() {
        // BETWEEN includes both bounds, and the timestamps are inserted as quoted literals.
        String selectionWeekBefore = "last_modify_time"
                + " BETWEEN "
                + " '"
                + TimeHelper.getWeekBefore()
                + "'"
                + " AND "
                + "'"
                + TimeHelper.getYesterdayStartTime()
                + "'";
        return selectionWeekBefore;
    }

    private String getSelectionYesterdayString() {
        String selectionYesterday = "last_modify_time"
                + " BETWEEN "
                + " '"
                + TimeHelper.getYesterdayStartTime()
                + "'"
                + " AND "
                + "'"
                + TimeHelper.getTodayStartTime()
                + "'";
        return selectionYesterday;
    }

    private String getSelectionTodayString() {
        String selectionToday = "last_modify_time"
                + " BETWEEN "
                + " '"
                + TimeHelper.getTodayStartTime()
                + "'"
                + " AND "
                + "'"
                + TimeHelper.getCurrentTime()
                + "'";
        return selectionToday;
    }

    @Override
    public int getOperation(HistoryBean bean) {
        return bean.getOperation();
    }
    
    public void clearCurrentTimeHistory() {
        // Deletes the entries whose last_modify_time lies between the stored last-quit time and
        // now.
        long lastquitetime = PreferanceUtil.getLastQuiteTime();
        String where = "last_modify_time"
                + " BETWEEN "
                + " '"
                + lastquitetime
                + "'"
                + " AND "
                + "'"
                + TimeHelper.getCurrentTime()
                + "'";
        mContentResolver.delete(DBConstants.URI_HISTORY, where, null);
    }

}
