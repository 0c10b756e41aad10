/*
 * Stores search engine entries in the table behind DBConstants.URI_WIDGETSEARCHENGINE and builds
 * the address to load for typed text. Beans become ContentValues through getValues before insert,
 * and cursor rows become beans through createBean during selectAll. refreshList replaces the table
 * contents with the first entry of a list. getSearchUrl chooses between a search query and a
 * direct address, using the engine that SearchEngineManager finds through the given proxy.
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

public class WidgetSearchEngineDBProxy extends DBBaseProxy<SearchEngineBean> {

	private static WidgetSearchEngineDBProxy sInstance;

	public WidgetSearchEngineDBProxy(Context context) {
		super(context);
	}

	/**
	 * Returns the cached instance and creates it only on the first call, so context arguments on
	 * later calls are not used.
	 */
	public static WidgetSearchEngineDBProxy getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new WidgetSearchEngineDBProxy(context);
		}
		return sInstance;
	}

	@Override
	public Uri insert(SearchEngineBean search) {
		Uri uri = null;
		final ContentValues values = getValues(search);
		if (values != null) {
			uri = mContentResolver
					.insert(DBConstants.URI_WIDGETSEARCHENGINE, values);
		}
		return uri;
	}

	@Override
	public ContentValues getValues(SearchEngineBean search) {
		ContentValues cv = null;
		if (search == null) {
			return cv;
		} else {
			int id = search.getId();
			String title = search.getTitle();
			String url = search.getUrl();
			String iconUrl = search.getIconUrl();
			String charCode = search.getCharCode();
			cv = new ContentValues();

			// A non-positive id is left out, as is any null or empty string field. A null bean
			// gives null, and insert then skips the resolver.
			if (id > 0) {
				cv.put("_id", id);
			}

			if (!TextUtils.isEmpty(title)) {
				cv.put("title", title);
			}

			if (!TextUtils.isEmpty(url)) {
				cv.put("url", url);
			}

			if (!TextUtils.isEmpty(iconUrl)) {
				cv.put("iconUrl", iconUrl);
			}

			if (!TextUtils.isEmpty(charCode)) {
				cv.put("charCode", charCode);
			}
		}

		return cv;
	}

	@Override
	public List<SearchEngineBean> selectAll() {
		final List<SearchEngineBean> list = new ArrayList<SearchEngineBean>();
		// No selection is given, so every row is returned. A null cursor gives an empty list.
		final Cursor cursor = mContentResolver
				.query(DBConstants.URI_WIDGETSEARCHENGINE, null, null, null,
						null);
		if (cursor != null) {

			while (cursor.moveToNext()) {
				final SearchEngineBean search = createBean(cursor);
				list.add(search);
			}
			closeCursor(cursor);
		}
		return list;
	}

	@Override
	public SearchEngineBean createBean(Cursor cursor) {
		final SearchEngineBean bean = new SearchEngineBean();
		final int idIndex = cursor
				.getColumnIndex("_id");
		if (hasColumn(idIndex)) {
			int id = cursor.getInt(idIndex);
			bean.setId(id);
		}
		final int titleIndex = cursor
				.getColumnIndex("title");
		if (hasColumn(titleIndex)) {
			String title = cursor.getString(titleIndex);
			bean.setTitle(title);
		}
		final int UrlIndex = cursor
				.getColumnIndex("url");
		if (hasColumn(UrlIndex)) {
			String url = cursor.getString(UrlIndex);
			bean.setUrl(url);
		}
		final int iconUrlIndex = cursor
				.getColumnIndex("iconUrl");
		if (hasColumn(iconUrlIndex)) {
			String iconUrl = cursor.getString(iconUrlIndex);
			bean.setIconUrl(iconUrl);
		}
		final int charCodeIndex = cursor
				.getColumnIndex("charCode");
		if (hasColumn(charCodeIndex)) {
			String charCode = cursor.getString(charCodeIndex);
			bean.setCharCode(charCode);
		}
		return bean;
	}

	public boolean clean() {
		return clean(DBConstants.URI_WIDGETSEARCHENGINE);
	}

	@Override
	public void refreshList(List<SearchEngineBean> list) {
		// A null or empty list leaves the table as it is. Otherwise the table is cleared first and
		// only list.get(0) is inserted, so a list of three engines ends as one row holding the
		// first.
		if (list != null && list.size() > 0) {
			clean();
			SearchEngineBean searchEngineBean = list.get(0);
			insert(searchEngineBean);
		}
	}

	@Override
	public int getOperation(SearchEngineBean item) {
		return item.getOperation();
	}

	// 获取联想搜索地址
	public String getSearchUrl(String url, DBBaseProxy<SearchEngineBean> dbHelper) {
		// Blank input after trimming, and input that UrlUtils.isSearch accepts, both go to the
		// current engine's getSearchUri. Any other text goes through UrlUtils.appendHttpHead. For
		// example, "  " trims to empty and takes the first branch, which passes the untrimmed
		// text.
		String searchUrl = "";
		BaseSearchEngine curSearchEngine = SearchEngineManager.getSearchEngineInfo(dbHelper);
		if (TextUtils.isEmpty(url.trim())) {
			searchUrl = curSearchEngine.getSearchUri(url);
		} else {
			if (UrlUtils.isSearch(url)) {
				searchUrl = curSearchEngine.getSearchUri(url);
			} else {
				searchUrl = UrlUtils.appendHttpHead(url);
			}
		}
		return searchUrl;
	}

}
