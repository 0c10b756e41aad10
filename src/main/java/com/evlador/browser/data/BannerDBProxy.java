/*
 * Reads and writes banner rows through the content resolver at DBConstants.URI_BANNER, turning
 * each row into a BannerItem and back. getValues turns an item into column values, and insert and
 * update send those values. update picks its rows with a selection built from the item's url.
 * createBean rebuilds an item from the cursor's current row and decodes the stored icon blob into
 * a bitmap. refreshList replaces the table contents by clearing the table and then inserting each
 * item of the new list.
 */
package com.evlador.browser.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;

import com.evlador.browser.data.model.BannerItem;
import com.evlador.browser.utils.GNBitmapHelper;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

public class BannerDBProxy extends DBBaseProxy<BannerItem>{
	
	/**
	 * Shared instance built lazily by getInstance.
	 */
	private static BannerDBProxy sInstance;

	public BannerDBProxy(Context context) {
		super(context);
		
	}
	
	/**
	 * Builds the instance on the first call with that call's context; later calls return the same
	 * object and ignore their context argument.
	 */
	public static BannerDBProxy getInstance(Context context){
		if(sInstance == null){
			sInstance = new BannerDBProxy(context);
		}
		return sInstance;
	}

	@Override
	public Uri insert(BannerItem bean) {
		Uri result = null;
		// A null item makes getValues return null, so insert returns null without touching the
		// resolver.
		ContentValues values = getValues(bean);
		if(values == null){
			return null;
		}
		result = mContentResolver.insert(DBConstants.URI_BANNER, values);
		return result;
	}

	@Override
	public BannerItem createBean(Cursor cursor) {
		BannerItem item = new BannerItem();
		int position = 0;
		// Each column is read only when the cursor has it, so a projection that leaves a column
		// out keeps the item's default for that field.
		position = cursor.getColumnIndex("itemId");
		if(hasColumn(position)){
			int id = cursor.getInt(position);
			item.setId(id);
		}
		position = cursor.getColumnIndex("enabled");
		if(hasColumn(position)){
			String enabled = cursor.getString(position);
			item.setEnabled(enabled);
		}
		position = cursor.getColumnIndex("info");
		if(hasColumn(position)){
			String info = cursor.getString(position);
			item.setInfo(info);
		}
		position = cursor.getColumnIndex("url");
		if(hasColumn(position)){
			String url = cursor.getString(position);
			item.setUrl(url);
		}
		position = cursor.getColumnIndex("iconUrl");
		if(hasColumn(position)){
			String imageUrl = cursor.getString(position);
			item.setImageUrl(imageUrl);
		}
		position = cursor.getColumnIndex("icon");
		// A null blob leaves the image unset; otherwise the bytes are decoded into a bitmap
		// through GNBitmapHelper.
		if (position != -1) {
			byte[] iconByte = cursor.getBlob(position);
			if (iconByte != null) {
				Bitmap bitmap = GNBitmapHelper.getInstance().decodeOnlineAppBitmap(iconByte);
				item.setImage(bitmap);
			}
		}
		return item;
	}

	@Override
	public ContentValues getValues(BannerItem bean) {
		if(bean == null){
			return null;
		}
		int id = bean.getId();
		String enabled = bean.getEnabled();
		String info = bean.getInfo();
		String url = bean.getUrl();
		String imageUrl = bean.getImageUrl();
		byte[] iconData = getIcon(bean);
		
		ContentValues values = new ContentValues();
		
		// A negative id is left out of the values, so the itemId column is not written for it.
		if(id >= 0){
			values.put("itemId", id);
		}
		
		// Null or empty strings are not written, so an update keeps the row's previous text for
		// that column.
		if(!TextUtils.isEmpty(enabled)){
			values.put("enabled", enabled);
		}
		
		if(!TextUtils.isEmpty(info)){
			values.put("info", info);
		}
		
		if(!TextUtils.isEmpty(url)){
			values.put("url", url);
		}
		
		if(!TextUtils.isEmpty(imageUrl)){
			values.put("iconUrl", imageUrl);
		}
		
		// Unlike the text columns, icon is always written. Without image bytes it becomes an empty
		// string, so an update replaces any older icon.
		if (iconData != null && iconData.length > 0) {
			values.put("icon", iconData);
		} else {
			values.put("icon", "");
		}
		
		
		return values;
	}

	@Override
	public int update(BannerItem bean) {
		int result = -1;
		ContentValues values = getValues(bean);
		if(values == null){
			return result;
		}
		String url = bean.getUrl();
		// The selection comes from the item's url, so the rows that get the new values are chosen
		// by url, not by id.
		String selection = getUrlSelection(url);
		result = mContentResolver.update(DBConstants.URI_BANNER, values, selection, null);
		return result;
	}

	@Override
	public List<BannerItem> selectAll() {
		return selectByFilter(null);
	}

	@Override
	public List<BannerItem> selectByFilter(String filter) {
		String selection = getFilter(filter);
		Cursor cursor = mContentResolver.query(DBConstants.URI_BANNER, null, selection, null, null);
		List<BannerItem> data = new ArrayList<BannerItem>();
		if(cursor != null){
			while(cursor.moveToNext()){
				BannerItem item = createBean(cursor);
				data.add(item);
			}
			closeCursor(cursor);
		}
		return data;
	}

	@Override
	public void refreshList(List<BannerItem> list) {
		// A null or empty list returns early and leaves the table as it was. Otherwise the table
		// is cleared first, so afterwards it holds only the rows inserted from this list.
		if(list == null || list.size() == 0){
			return;
		}
		clean();
		for (BannerItem item : list) {
			insert(item);
		}
	}

	public boolean clean(){
		return clean(DBConstants.URI_BANNER);
	}

	/**
	 * Compresses the item's image to PNG bytes for the icon column; returns null when the item has
	 * no image.
	 */
	private byte[] getIcon(BannerItem bean) {
		byte[] bitmapData = null;
		Bitmap bitmap = bean.getImage();
		if (bitmap != null) {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
			bitmapData = baos.toByteArray();
		}
		return bitmapData;
	}
	
	@Override
	public int getOperation(BannerItem bean) {
		// Banners always report operation 0.
		return 0;
	}
}
