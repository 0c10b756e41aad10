/*
 * Keeps the search history in its content provider and mirrors writes and deletes in the GNCache
 * search history cache. Reads go through selectByFilter, which turns a filter into a title
 * selection and returns beans newest first. Writes are keyed on title: insert first tries update
 * on rows with the same title and adds a new row only when none matched. delete and deleteList
 * clear the cache alongside the table.
 */
package com.evlador.browser.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.evlador.browser.data.model.SearchHistoryBean;
import com.evlador.browser.utils.GNCache;
import com.evlador.browser.utils.PreferanceUtil;
import com.evlador.browser.utils.TimeHelper;

import java.util.ArrayList;
import java.util.List;

public class SearchHistoryDBProxy extends DBBaseProxy<SearchHistoryBean>{
	
	private static SearchHistoryDBProxy sInstance = null;
	
	/**
	 * The first caller's context is kept; later calls return the same instance.
	 */
	public static SearchHistoryDBProxy getInstance(Context context) {
		if(sInstance == null) {
			sInstance = new SearchHistoryDBProxy(context);
		}
		return sInstance;
	}
	
	public SearchHistoryDBProxy(Context context) {
		super(context);
	}

	@Override
	public int getOperation(SearchHistoryBean bean) {
		return bean.getOperation();
	}
	@Override
	public List<SearchHistoryBean> selectAll() {
		return selectByFilter(null);
	}
	@Override
	public List<SearchHistoryBean> selectByFilter(String filter) {
		String selection = getTitleFilter(filter);
		List<SearchHistoryBean> list = new ArrayList<SearchHistoryBean>();
		// Sorted by insert_time DESC, so the most recent search comes first.
		Cursor cursor = mContentResolver.query(DBConstants.URI_SEARCHHISTORY, null, selection, null, "insert_time DESC");
		if (cursor != null) {
			SearchHistoryBean searchHistory = null;
			while (cursor.moveToNext()) {
				searchHistory = createBean(cursor);
				list.add(searchHistory);
			}
			closeCursor(cursor);
		}
		return list;
	}
	@Override
	public SearchHistoryBean createBean(Cursor cursor) {
		SearchHistoryBean searchHistory = new SearchHistoryBean();

		int _index = cursor.getColumnIndex("_id");
		if (hasColumn(_index)) {
			int id = cursor.getInt(_index);
			searchHistory.setId(id);
		}

		int title_index = cursor.getColumnIndex("title");
		if (hasColumn(title_index)) {
			String title = cursor.getString(title_index);
			searchHistory.setTitle(title);
		}

		int insertTime_index = cursor.getColumnIndex("insert_time");
		if (hasColumn(insertTime_index)) {
			long insertTime = cursor.getLong(insertTime_index);
			searchHistory.setInsertTime(insertTime);
		}

		return searchHistory;
	}

	@Override
	public Uri insert(SearchHistoryBean bean) {
		Uri uri = null;
		ContentValues values = getValues(bean);
		if (values != null) {
			// Updating by title first means that repeating a search refreshes the existing row
			// instead of adding a duplicate. A result of 0 rows falls through to the insert, and
			// the cache is updated in both cases.
			int row = update(bean);
			//加入历史记录
			if(row <= 0) {
				uri = mContentResolver.insert(DBConstants.URI_SEARCHHISTORY, values);
			}
			GNCache.getInstance().updateSearchHistoryCache(bean);
		}
		return uri;
	}

	@Override
	public int update(SearchHistoryBean bean) {
		int ret = -1;
		ContentValues values = getValues(bean);
		if(values != null) {
			String titlekey = bean.getTitle();
			// Rows are matched by the bean's title rather than its id, so the new values go to the
			// rows that getTitleSelection picks for that title.
			String selection = getTitleSelection(titlekey);
			ret = mContentResolver.update(DBConstants.URI_SEARCHHISTORY, values, selection, null);
		}
		return ret;
	}
	@Override
	public ContentValues getValues(SearchHistoryBean bean) {
		if(bean == null) {
			return null;
		}
		int id = bean.getId();
		String title = bean.getTitle();
		long insertTime = bean.getInsertTime();

		ContentValues values = new ContentValues();
		if (id > 0) {
			values.put("_id", id);
		}
		if (!TextUtils.isEmpty(title)) {
			values.put("title", title);
		}
		// insert_time is written even when it is 0, unlike id and title, which are written only
		// when set.
		values.put("insert_time", insertTime);
		return values;
	}

	@Override
	public int delete(SearchHistoryBean bean) {
		int ret = -1;
		if(bean == null) {
			return ret;
		}
		String titlekey = bean.getTitle();
		String selection = getTitleSelection(titlekey);
		// The cache entry is removed before the resolver delete, whatever that delete returns.
		GNCache.getInstance().deleteSearchHistoryCache(bean);
		ret = mContentResolver.delete(DBConstants.URI_SEARCHHISTORY, selection, null);
		return ret;
	}

	@Override
	public void deleteList(List<SearchHistoryBean> list) {
		// The list argument is not read: the whole cache is cleared, and a null selection deletes
		// every row under the history URI.
		GNCache.getInstance().clearSearchHistory();
		mContentResolver.delete(DBConstants.URI_SEARCHHISTORY, null, null);
	}

	public boolean clean() {
		return clean(DBConstants.URI_SEARCHHISTORY);
	}
	
	public void clearCurrentTimeHistory() {
		// Deletes rows whose insert_time lies between the stored last quit time and now,
		// inclusive. For example, with a last quit time of 1000 and a current time of 5000, rows
		// stamped 1000 through 5000 are removed and older rows stay.
		long lastQuiteTime = PreferanceUtil.getLastQuiteTime();
		StringBuilder builder = new StringBuilder();
		builder.append("insert_time");
		builder.append(" BETWEEN  ");
		builder.append("'" + lastQuiteTime + "'");
		builder.append(" AND ");
 		builder.append("'" + TimeHelper.getCurrentTime() + "'");
		mContentResolver.delete(DBConstants.URI_SEARCHHISTORY, builder.toString(), null);
	}
}
