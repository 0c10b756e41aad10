/*
 * Base class for the table proxies. It holds the ContentResolver fetched from the context at
 * construction and gives do-nothing defaults (null, -1 or false) that subclasses override for
 * their own table. It builds WHERE clauses as raw SQL strings, doubling single quotes in text
 * values through regularUrl. It also drives batch work: the list methods call the single-bean
 * insert, delete or update once per element, and refreshList dispatches each bean on the operation
 * code that getOperation reports.
 */
package com.evlador.browser.data;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.evlador.browser.data.model.SuggestBean;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 所有Dao的基类，提供基本数据库操作的默认实现
 */
public abstract class DBBaseProxy<T> implements DBOperation<T> {
	
	/**
	 * Set once by the constructor and used by subclasses for every query, insert, update and
	 * delete.
	 */
	protected ContentResolver mContentResolver = null;
	
	/**
	 * Operation codes returned by getOperation; refresh inserts on 0 and deletes on 1.
	 */
	public static final int OPERATION_TYPE_INSERT = 0;
	public static final int OPERATION_TYPE_DELETE = 1;
	
	
	public DBBaseProxy(Context context) {
		super();
		mContentResolver = context.getContentResolver();
	}

	@Override
	public Uri insert(T bean) {
		return null;
	}
	@Override
	public int delete(String selection) {
		return -1;
	}
	@Override
	public int delete(T bean) {
		return -1;
	}
	
	public void deleteList(List<T> list) {
		// A null list throws NullPointerException, and the result of each delete is discarded.
		for (T bean : list) {
			delete(bean);
		}
	}
	
	public void insertList(List<T> list) {
		for (T bean : list) {
			insert(bean);
		}
	}

	@Override
	public int update(T bean) {
		return -1;
	}
	
	public void updateList(List<T> list) {
		for (T bean : list) {
			update(bean);
		}
	}

	@Override
	public List<T> selectAll() {
		return null;
	}
	
	@Override
	public boolean clean(Uri uri) {
		// A null selection deletes every row behind the URI; returns true only if at least one row
		// was removed.
		int res = mContentResolver.delete(uri, null, null);
		return res > 0;
	}

	@Override
	public void closeCursor(Cursor cursor) {
		if(cursor != null){
			cursor.close();
		}
	}

	public List<T> selectByFilter(String filter) {
		return null;
	}

	public List<SuggestBean> transferToSuggestion(List<T> list) {
		return null;
	}

	public boolean isExit(String url) {
		return false;
	}
	
	public ContentValues getValues(T bean){
			return null;
	}
	
	public T createBean(Cursor cursor){
		return null;
	}

	protected int getId(Cursor cursor) {
		int res=-1;
		// Walks every remaining row, so the id of the last row wins. Returns -1 for an empty
		// cursor or one without an _id column, and leaves the cursor past the end.
		while (cursor.moveToNext()) {
			int idColumnIndex = cursor.getColumnIndex(DBConstants.COLUMN_ID);
			if (hasColumn(idColumnIndex)) {
				res = cursor.getInt(idColumnIndex);
			}
		}
		return res;
	}
	
	public String getIdSelection(int id) {
		// Produces, for example, _id='12'.
		StringBuffer sb = new StringBuffer();
		sb.append(DBConstants.COLUMN_ID);
		sb.append("='");
		sb.append(id);
		sb.append("'");
		String s=sb.toString();
		return s;
	}
	
	public String getItemIdSelection(int id) {
		StringBuffer sb = new StringBuffer();
		sb.append(DBConstants.COLUMN_ITEM_ID);
		sb.append("='");
		sb.append(id);
		sb.append("'");
		String s=sb.toString();
		return s;
	}
	
	public String getUrlSelection(String url) {
		// Example: the url a'b becomes url='a''b', so the quote stays inside the literal.
		StringBuffer sb = new StringBuffer();
		sb.append(DBConstants.COLUMN_URL);
		sb.append("='");
		sb.append(regularUrl(url));
		sb.append("'");
		String s=sb.toString();
		return s;
	}
	
	public String getTitleSelection(String title) {
		StringBuffer sb = new StringBuffer();
		sb.append(DBConstants.COLUMN_TITLE);
		sb.append("='");
		sb.append(regularUrl(title));
		sb.append("'");
		String s=sb.toString();
		return s;
	}
	
	// Escapes single quotes for use inside an SQL string literal
	protected String regularUrl(String url) {
		// A null or empty input is returned as it is.
		if(!TextUtils.isEmpty(url)){
			String regEx = "'";
	        Pattern p = Pattern.compile(regEx);
	        Matcher m = p.matcher(url);
	        url=m.replaceAll("''");
		}
		return url;
	}

	public String getFilter(String filter) {
		String selection = null;
		// A null or empty filter yields a null selection, meaning no WHERE clause.
		if (TextUtils.isEmpty(filter)) {
		} else {
			String titleFilter = getTitleFilter(filter);
			String urlFilter=getUrlFilter(filter);
			StringBuffer sb = new StringBuffer();
			// Example: the filter news yields (title LIKE '%news%') OR (url LIKE '%news%'), a
			// substring match on either column.
			sb.append("(").append(titleFilter).append(")");
			sb.append(" OR ");
			sb.append("(").append(urlFilter).append(")");
			selection = sb.toString();
		}
		return selection;
	}

	public String getTitleFilter(String filter) {
		String selection = null;
		if (!TextUtils.isEmpty(filter)) {
			StringBuffer sb = new StringBuffer();
			sb.append(DBConstants.COLUMN_TITLE);
			sb.append(" LIKE ");
			sb.append("'").append("%").append(regularUrl(filter)).append("%").append("'");
			selection = sb.toString();
		}
		return selection;
	}

	public String getUrlFilter(String filter) {
		String selection = null;
		if (!TextUtils.isEmpty(filter)) {
			StringBuffer sb = new StringBuffer();
			sb.append(DBConstants.COLUMN_URL);
			sb.append(" LIKE ");
			sb.append("'").append("%").append(regularUrl(filter)).append("%").append("'");
			selection = sb.toString();
		}
		return selection;
	}
	
	public boolean hasColumn(int index) {
		// Cursor.getColumnIndex reports -1 for a column that is not in the result.
		return index != -1;
	}
	
	public void refreshList(List<T> videos) {
		// A null or empty list is skipped without calling refresh.
		if (videos != null && videos.size() != 0) {
			for (T bean : videos) {
				refresh(bean);
			}
		}
	}
	
	/**
	 * 根据T本身携带的数据库操作信息，在本地插入或删除数据。
	 */
	protected void refresh(T bean) {
		int operation = getOperation(bean);
		if (operation == OPERATION_TYPE_INSERT) {
			insert(bean);
		} else if (operation == OPERATION_TYPE_DELETE) {
			delete(bean);
		}
	}
	
	/**
	 * 获取T的数据库操作信息
	 */
	public abstract int getOperation(T bean);
}
