/*
 * Maps UrlSetBean objects to and from rows of the table behind DBConstants.URI_URLSET, using the
 * ContentResolver held by DBBaseProxy. Writes turn a bean into ContentValues through getValues and
 * then call insert. Reads run a query, turn each cursor row into a bean with createBean, and close
 * the cursor.
 */
package com.evlador.browser.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.evlador.browser.data.model.UrlSetBean;

import java.util.ArrayList;
import java.util.List;

public class UrlSetDBProxy extends DBBaseProxy<UrlSetBean> {

	private static UrlSetDBProxy sInstance;

	public UrlSetDBProxy(Context context) {
		super(context);

	}

	/**
	 * Creates the instance on the first call and returns that same object afterwards, so the
	 * context passed on later calls is not used.
	 */
	public static UrlSetDBProxy getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new UrlSetDBProxy(context);
		}
		return sInstance;
	}

	@Override
	public Uri insert(UrlSetBean urlSet) {
		// A null bean makes getValues return null, so the resolver is not called and the result
		// stays null.
		Uri uri = null;
		final ContentValues values = getValues(urlSet);
		if (values != null) {
			uri = mContentResolver.insert(DBConstants.URI_URLSET, values);
		}
		return uri;
	}

	@Override
	public ContentValues getValues(UrlSetBean urlSet) {
		ContentValues cv = null;

		if (urlSet == null) {
			return cv;
		}
		int _id = urlSet.getId();
		String _title = urlSet.getTitle();
		String _url = urlSet.getUrl();
		String _showUrl = urlSet.getShowUrl();
		String _iconUrl = urlSet.getIconUrl();
		cv = new ContentValues();
		// Only a positive id is written, so a bean with id 0 leaves _id out of the values. Null or
		// empty strings are also left out rather than written as empty columns.
		if (_id > 0) {
			cv.put("_id", _id);
		}

		if (!TextUtils.isEmpty(_title)) {
			cv.put("title", _title);
		}

		if (!TextUtils.isEmpty(_url)) {
			cv.put("url", _url);
		}

		if (!TextUtils.isEmpty(_showUrl)) {
			cv.put("showUrl", _showUrl);
		}

		if (!TextUtils.isEmpty(_iconUrl)) {
			cv.put("iconUrl", _iconUrl);
		}
		return cv;
	}

	@Override
	public List<UrlSetBean> selectAll() {
		return selectByFilter(null);
	}

	@Override
	public List<UrlSetBean> selectByFilter(String filter) {
		// The filter passes through getFilter from the base class before it is used as the
		// selection, and selectAll passes null here. A null cursor gives an empty list, not null.
		final String mFilter = getFilter(filter);
		final Cursor cursor = mContentResolver.query(DBConstants.URI_URLSET,
				null, mFilter, null, null);
		List<UrlSetBean> list = new ArrayList<UrlSetBean>();
		if (cursor != null) {
			while (cursor.moveToNext()) {
				final UrlSetBean urlSet = createBean(cursor);
				list.add(urlSet);
			}
			closeCursor(cursor);
		}
		return list;
	}

	@Override
	public UrlSetBean createBean(Cursor cursor) {
		final UrlSetBean bean = new UrlSetBean();

		// getColumnIndex gives -1 for a column the cursor lacks. Each field is set only when
		// hasColumn accepts its index; otherwise the bean keeps its default value.
		final int idIndex = cursor
				.getColumnIndex("_id");
		if (hasColumn(idIndex)) {
			final int id = cursor.getInt(idIndex);
			bean.setId(id);
		}

		final int titleIndex = cursor
				.getColumnIndex("title");
		if (hasColumn(titleIndex)) {
			final String title = cursor.getString(titleIndex);
			bean.setTitle(title);
		}

		final int urlIndex = cursor
				.getColumnIndex("url");
		if (hasColumn(urlIndex)) {
			final String url = cursor.getString(urlIndex);
			bean.setUrl(url);
		}

		final int showUrlIndex = cursor
				.getColumnIndex("showUrl");
		if (hasColumn(showUrlIndex)) {
			final String showUrl = cursor.getString(showUrlIndex);
			bean.setShowUrl(showUrl);
		}

		final int iconUrlIndex = cursor
				.getColumnIndex("iconUrl");
		if (hasColumn(iconUrlIndex)) {
			final String iconUrl = cursor.getString(iconUrlIndex);
			bean.setIconUrl(iconUrl);
		}
		return bean;
	}

	public boolean clean() {
		return clean(DBConstants.URI_URLSET);
	}

	@Override
	public int getOperation(UrlSetBean item) {
		return item.getOperation();
	}

}
