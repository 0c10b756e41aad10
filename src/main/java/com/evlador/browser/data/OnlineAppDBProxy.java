/*
 * Stores online app items in the provider table at DBConstants.URI_ONLINEAPPS and reports each
 * change to OnlineAppTabCellObserver. Writes turn an item into ContentValues with getValues and
 * follow an update-then-insert pattern. insert matches an existing row by URL and insertByItemId
 * matches by itemId; each does a real insert only when no row was updated. refresh dispatches on
 * the item's operation code, and createBean maps cursor rows back to items for selectAll.
 */
package com.evlador.browser.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;

import com.evlador.browser.model.network.OnlineAppItem;
import com.evlador.browser.utils.GNBitmapHelper;
import com.evlador.browser.utils.Log;
import com.evlador.browser.view.OnlineAppCallBack;
import com.evlador.browser.view.OnlineAppTabCellObserver;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

public class OnlineAppDBProxy extends DBBaseProxy<OnlineAppItem> implements
        OnlineAppCallBack {

	private static final String TAG = "OnlineAppDBProxy";
	
    private static OnlineAppDBProxy sInstance;

    private OnlineAppDBProxy(Context context) {
        super(context);
    }

    /**
     * Keeps the first instance built, so the Context passed on the first call is the one used
     * afterwards.
     */
    public static OnlineAppDBProxy getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new OnlineAppDBProxy(context);
        }
        return sInstance;
    }

    /**
     * Returns null both for a null item and when a row with the same URL was updated; only a fresh
     * insert returns the new row's Uri. The private notifyInsert first writes the row id parsed
     * from that Uri back into the item, so observers see it.
     */
    @Override
    public Uri insert(OnlineAppItem onlineApp) {
        Uri uri = null;
        ContentValues values = getValues(onlineApp);
        if (values == null) {
            return uri;
        }
        Log.d(TAG, "insert---onlineApp id = " + onlineApp.getId() + "; TITLE = " + onlineApp.getTitle() + "; itemId = " + onlineApp.getItemId());
        int updateCount = update(onlineApp);
		if (updateCount <= 0) {
            uri = mContentResolver.insert(DBConstants.URI_ONLINEAPPS, values);
			// Notify some callbacks
            notifyInsert(uri, onlineApp);
        } else {
            // Notify some callbacks
            notifyUpdate();
        }
		Log.d(TAG, "onlineapp----insert:updateCount = " + updateCount);
        return uri;
    }

    public void insertListByItemId(List<OnlineAppItem> items) {
        for (OnlineAppItem item : items) {
            insertByItemId(item);
        }
    }

    /**
     * Works like insert but is keyed by itemId. An item with itemId 0 gets 0 back from
     * updateByItemId, so a new row is inserted. An item with itemId 7 and no matching row updates
     * 0 rows and is also inserted.
     */
    public Uri insertByItemId(OnlineAppItem onlineApp) {
        Uri uri = null;
        ContentValues values = getValues(onlineApp);
        if (values == null) {
            return uri;
        }
        Log.d(TAG, "insertByItemId---onlineApp id = " + onlineApp.getId() + "; TITLE = " + onlineApp.getTitle() + "; itemId = " + onlineApp.getItemId());
        int updateCount = updateByItemId(onlineApp);
        if (updateCount <= 0) {
            uri = mContentResolver.insert(DBConstants.URI_ONLINEAPPS, values);
            // Notify some callbacks
            notifyInsert(uri, onlineApp);
        } else {
            // Notify some callbacks
            notifyUpdate();
        }
        Log.d(TAG, "onlineapp----insert:updateCount = " + updateCount);
        return uri;
    }

    @Override
    public void updateList(List<OnlineAppItem> onlineApps) {
        super.updateList(onlineApps);
    }

    /**
     * Updates the rows selected by getUrlSelection for the item's URL, using every value from
     * getValues. Returns -1 for a null item, otherwise the provider's updated-row count.
     */
    @Override
    public int update(OnlineAppItem onlineApp) {
        int updateCount = -1;
        ContentValues values = getValues(onlineApp);
        if (values == null) {
            return updateCount;
        }
        String url = onlineApp.getUrl();
        String selection = getUrlSelection(url);
        return mContentResolver.update(DBConstants.URI_ONLINEAPPS, values,
                selection, null);
    }

    public int updateByItemId(OnlineAppItem onlineApp) {
        ContentValues values = getValues(onlineApp);
        if (values == null) {
            return -1;
        }
        int id = onlineApp.getItemId();
        // Without a positive item id the item id itself is returned
        int uri = id;
        if (id > 0) {
            String selection = getItemIdSelection(id);
            uri = mContentResolver.update(DBConstants.URI_ONLINEAPPS, values,
                    selection, null);
        }
        return uri;
    }

    @Override
    protected void refresh(OnlineAppItem onlineApp) {
        int operation = getOperation(onlineApp);
        Log.d(TAG, "OnlineAppDBProxy--------refresh-operation : " + operation);
        // 0: insert or update, 1: delete; both by the server's itemId
        switch (operation) {
        case 0:
            insertByItemId(onlineApp);
            break;
        case 1:
            // Selects by itemId, whereas delete() selects by the local _id. Observers are notified
            // whether or not a row matched.
            mContentResolver.delete(DBConstants.URI_ONLINEAPPS, getItemIdSelection(onlineApp.getItemId()), null);
            notifyDelete(onlineApp);
            break;
        default:
            break;
        }
    }

    /**
     * Deletes by the local row id, so the item needs an id from createBean or from the Uri parsed
     * after insert. Observers are notified even when no row was removed.
     */
    @Override
    public int delete(OnlineAppItem onlineApp) {
        if (onlineApp == null) {
            return 0;
        }
        int id = onlineApp.getId();
        String byIdSelection = getIdSelection(id);
        int deleteCount = mContentResolver.delete(DBConstants.URI_ONLINEAPPS, byIdSelection, null);
        // Notify some callbacks
        notifyDelete(onlineApp);
        return deleteCount;
    }

    @Override
    public boolean isExit(String url) {
        boolean result = false;
        String selection = getUrlSelection(url);
        Cursor cursor = mContentResolver.query(DBConstants.URI_ONLINEAPPS,
                null, selection, null, null);
        if (cursor != null && cursor.getCount() > 0) {
            int id = getId(cursor);
            closeCursor(cursor);
            if (id >= 0) {
                result = true;
            }
        } else {
            closeCursor(cursor);
        }
        return result;
    }

    public boolean clean() {
        return clean(DBConstants.URI_ONLINEAPPS);
    }

    @Override
    public void deleteList(List<OnlineAppItem> list) {
        super.deleteList(list);
    }

    @Override
    public List<OnlineAppItem> selectAll() {
        // Rows come back ordered by display_priority, lowest first. A null cursor gives an empty
        // list rather than null.
        String sortOrder = "display_priority ASC";
        Cursor cursor = mContentResolver.query(DBConstants.URI_ONLINEAPPS,
                null, null, null, sortOrder);
        List<OnlineAppItem> onlineApps = new ArrayList<OnlineAppItem>();
        if (cursor != null) {
            while (cursor.moveToNext()) {
                OnlineAppItem onlineApp = createBean(cursor);
                onlineApps.add(onlineApp);
            }
            closeCursor(cursor);
        }
        return onlineApps;
    }

    @Override
    public OnlineAppItem createBean(Cursor cursor) {
        OnlineAppItem onlineApp = new OnlineAppItem();
        int columnIndex = 0;
        columnIndex = cursor.getColumnIndex("_id");
        if (columnIndex != -1) {
            int id = cursor.getInt(columnIndex);
            onlineApp.setId(id);
        }

        columnIndex = cursor
                .getColumnIndex("itemId");
        if (columnIndex != -1) {
            int itemId = cursor.getInt(columnIndex);
            onlineApp.setItemId(itemId);
        }

        columnIndex = cursor.getColumnIndex("title");
        if (columnIndex != -1) {
            String title = cursor.getString(columnIndex);
            onlineApp.setTitle(title);
        }

        columnIndex = cursor.getColumnIndex("url");
        if (columnIndex != -1) {
            String url = cursor.getString(columnIndex);
            onlineApp.setUrl(url);
        }

        columnIndex = cursor
                .getColumnIndex("iconUrl");
        if (columnIndex != -1) {
            String iconUrl = cursor.getString(columnIndex);
            onlineApp.setIconUrl(iconUrl);
        }
        Bitmap bmp;
        columnIndex = cursor.getColumnIndex("icon");
        if (columnIndex != -1) {
            byte[] iconbype = cursor.getBlob(columnIndex);
            if (iconbype != null) {
                bmp = GNBitmapHelper.getInstance().decodeOnlineAppBitmap(
                        iconbype);
                onlineApp.setIcon(bmp);
            }
        }

        columnIndex = cursor
                .getColumnIndex("display_priority");
        if (columnIndex != -1) {
            int displayPriority = cursor.getInt(columnIndex);
            onlineApp.setDisplayPriority(displayPriority);
        }

        columnIndex = cursor
                .getColumnIndex("deleteable");
        if (columnIndex != -1) {
            int isDeleteable = cursor.getInt(columnIndex);
            if (isDeleteable < 0) {
                isDeleteable = 0;
            }
            onlineApp.setDeleteble(isDeleteable);
        }
        return onlineApp;
    }

    @Override
    public ContentValues getValues(OnlineAppItem onlineApp) {
        ContentValues values = null;
        if (onlineApp == null) {
            return values;
        }

        int itemId = onlineApp.getItemId();
        String title = onlineApp.getTitle();
        String url = onlineApp.getUrl();
        String iconUrl = onlineApp.getIconUrl();
        String initial = onlineApp.getInitial();
        int deleteable = onlineApp.getDeleteble();
        int displayPriority = onlineApp.getDisplayPriority();

        byte[] icon = getIcon(onlineApp);

        values = new ContentValues();
        if (itemId >= 0) {
            values.put("itemId", itemId);
        }
        if (!TextUtils.isEmpty(title)) {
            values.put("title", title);
        }
        if (!TextUtils.isEmpty(url)) {
            values.put("url", url);
        }
        values.put("display_priority",
                displayPriority);
        if (deleteable < 0) {
            deleteable = 0;
        }
        values.put("deleteable", deleteable);

        if (icon != null && icon.length > 0) {
            values.put("icon", icon);
        } else {
            // With no bitmap, the icon column is set to an empty string, which also overwrites any
            // stored icon on update.
            values.put("icon", "");
        }

        if (!TextUtils.isEmpty(iconUrl)) {
            values.put("iconUrl", iconUrl);
        }

        if (!TextUtils.isEmpty(initial)) {
            values.put("initial", initial);
        }

        return values;
    }

    private byte[] getIcon(OnlineAppItem onlineApp) {
        byte[] icon = null;
        Bitmap bmp = onlineApp.getIcon();
        if (bmp != null) {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // PNG is lossless, so Android ignores the quality argument. createBean later decodes
            // these bytes from the icon column.
            bmp.compress(Bitmap.CompressFormat.PNG, 100, baos);
            icon = baos.toByteArray();
        }
        return icon;
    }

    @Override
    public int getOperation(OnlineAppItem onlineApp) {
        return onlineApp.getOperation();
    }




    /**
     * Takes the last path segment of the Uri as the row id, so a Uri ending in "/12" gives 12. A
     * null Uri or a non-numeric segment is logged and gives -1.
     */
    private int getOnlineAppItemId(Uri uri) {
        int id = -1;
        try {
            String[] array = uri.toString().split("/");
            String str = array[array.length - 1];
            id = Integer.parseInt(str);
        } catch (Exception e) {
            Log.e(TAG, "a error in getOnlineAppItemId method");
        }
        return id;
    }
    private void notifyInsert(Uri uri, OnlineAppItem onlineApp) {
        int id = getOnlineAppItemId(uri);
        onlineApp.setId(id);
        notifyInsert(onlineApp);
    }

    @Override
    public void notifyInsert(OnlineAppItem onlineApp) {
        OnlineAppTabCellObserver.getInstance().notifyInsert(onlineApp);
    }

    @Override
    public void notifyDelete(OnlineAppItem onlineApp) {
        OnlineAppTabCellObserver.getInstance().notifyDelete(onlineApp);
    }

    @Override
    public void notifyUpdate() {
        OnlineAppTabCellObserver.getInstance().notifyUpdate();
    }
}
