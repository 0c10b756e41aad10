/*
 * Stores browser bookmarks through the content resolver at DBConstants.URI_BOOKMARK and turns rows
 * into BookMarkBean objects and back. getValues builds the column values that insert, update and
 * updateById write. insert first tries an update matched by url and adds a new row only when that
 * update changed nothing. insert, update, updateById and the url-based delete call
 * FavoritesDBObServer after writing. selectAll returns rows newest first by last_modify_time,
 * which getValues sets to the current time on every write.
 */
package com.evlador.browser.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;

import com.evlador.browser.activity.FavoritesDBObServer;
import com.evlador.browser.data.model.BookMarkBean;
import com.evlador.browser.utils.GNBitmapHelper;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * bookmark proxy class
 */
public class BookmarkDBProxy extends DBBaseProxy<BookMarkBean> {

	/**
	 * Shared instance; the constructor is private, so outside code gets it only through
	 * getInstance, which builds it on the first call.
	 */
	private static BookmarkDBProxy sInstance;

	private BookmarkDBProxy(Context context) {
		super(context);
	}

	public static BookmarkDBProxy getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new BookmarkDBProxy(context);
		}
		return sInstance;
	}

	@Override
	public Uri insert(BookMarkBean bookmark) {
		Uri result = null;
		ContentValues values = getValues(bookmark);
		if (values == null) {
			return result;
		}
		// Try an update by url first. A count of 0, or -1 from update, means no row changed, so a
		// new row is inserted. When the update succeeds, the returned Uri stays null.
		int count = update(bookmark);
		if (count <= 0) {
			result = mContentResolver.insert(DBConstants.URI_BOOKMARK, values);
		}
		// update has already notified once before this point; this call notifies again, whether or
		// not a row was inserted.
		FavoritesDBObServer.getInstance().notifyFavoritesDBChange();
		return result;
	}

	@Override
	public int update(BookMarkBean bookmark) {
		// -1 marks a null bookmark; otherwise the result is the resolver's count of updated rows.
		int result = -1;
		ContentValues values = getValues(bookmark);
		if (values == null) {
			return result;
		}
		String url = bookmark.getUrl();
		String selection = getUrlSelection(url);
		result = mContentResolver.update(DBConstants.URI_BOOKMARK, values,
				selection, null);
		FavoritesDBObServer.getInstance().notifyFavoritesDBChange();
		return result;
	}
	
	public int updateById(BookMarkBean bookmark){
		int result = -1;
		ContentValues values = getValues(bookmark);
		if (values == null) {
			return result;
		}
		int id = bookmark.getId();
		// Matching by _id writes a changed url in the bean to the same row. update would instead
		// look for rows that already carry the new url.
		String selection = getIdSelection(id);
		result = mContentResolver.update(DBConstants.URI_BOOKMARK, values,
				selection, null);
		FavoritesDBObServer.getInstance().notifyFavoritesDBChange();
		return result;
	}

	@Override
	public int delete(BookMarkBean bookmark) {
		// Returns 0 for a null bookmark; otherwise deletes by _id and returns the resolver's
		// count.
		int result = 0;
		if (bookmark == null) {
			return result;
		}
		int id = bookmark.getId();
		String selection = getIdSelection(id);
		result = mContentResolver.delete(DBConstants.URI_BOOKMARK, selection,
				null);
		return result;
	}

	@Override
	public void deleteList(List<BookMarkBean> list) {
		super.deleteList(list);
	}

	@Override
	public int delete(String url) {
		int result = -1;
		String selection = getUrlSelection(url);
		result = mContentResolver.delete(DBConstants.URI_BOOKMARK, selection,
				null);
		FavoritesDBObServer.getInstance().notifyFavoritesDBChange();
		return result;
	}

	public boolean clean() {
		return clean(DBConstants.URI_BOOKMARK);
	}

	@Override
	public List<BookMarkBean> selectAll() {
		// Newest first: every write through getValues stamps last_modify_time with the current
		// time.
		Cursor cursor = mContentResolver.query(DBConstants.URI_BOOKMARK, null,
				null, null, "last_modify_time DESC");

		List<BookMarkBean> list = new ArrayList<BookMarkBean>();
		if (cursor != null) {
			while (cursor.moveToNext()) {
				BookMarkBean bookMark = createBean(cursor);
				list.add(bookMark);
			}
			closeCursor(cursor);
		}
		return list;
	}

	@Override
	public boolean isExit(String url) {
		boolean result = false;
		String selection = getUrlSelection(url);
		Cursor cursor = null;
		int count = 0;
		// Any exception from the query gives false. Otherwise the result is true only when the url
		// selection matches at least one row. The cursor is closed on both branches.
		try {
			cursor = mContentResolver.query(DBConstants.URI_BOOKMARK, null,
					selection, null, null);
		} catch (Exception e) {
			e.printStackTrace();
			return result;
		}
		if (cursor != null && cursor.getCount() > 0) {
			count = cursor.getCount();
			closeCursor(cursor);
			if (count > 0) {
				result = true;
			}
		} else {
			closeCursor(cursor);
		}
		return result;
	}
	
	/**
	 * True when some row other than the one with this id already has the url. Example: id 5 and
	 * url X give false if only row 5 holds X, and true if row 9 holds X too. String.valueOf turns
	 * a null url into the text "null".
	 */
	public boolean isExitInOther(int id, String url){
		boolean result = false;
		String selection = "url=? AND _id!=?";
		String[] selectionArgs = new String[] { String.valueOf(url), String.valueOf(id) };
      Cursor cursor = null;
      int count = 0;
      cursor = mContentResolver.query(DBConstants.URI_BOOKMARK, null,
              selection, selectionArgs, null);
      if (cursor != null && cursor.getCount() > 0) {
          count = cursor.getCount();
          closeCursor(cursor);
          if (count > 0) {
              result = true;
          }
      } else {
          closeCursor(cursor);
      }
      return result;
	}

	@Override
	public BookMarkBean createBean(Cursor cursor) {
		BookMarkBean bean = new BookMarkBean();
		int position = 0;
		// Columns missing from the cursor are skipped and leave the bean's defaults in place.
		position = cursor.getColumnIndex("_id");
		if (hasColumn(position)) {
			int id = cursor.getInt(position);
			bean.setId(id);
		}
		position = cursor.getColumnIndex("title");
		if (hasColumn(position)) {
			String title = cursor.getString(position);
			bean.setTitle(title);
		}
		position = cursor.getColumnIndex("url");
		if (hasColumn(position)) {
			String url = cursor.getString(position);
			bean.setUrl(url);
		}
		position = cursor.getColumnIndex("is_folder");
		if (hasColumn(position)) {
			// Negative stored values are read as 0, the same clamp getValues applies when writing.
			int idFolder = cursor.getInt(position) < 0 ? 0: cursor.getInt(position);
			bean.setIsFolder(idFolder);
		}
		position = cursor.getColumnIndex("parent");
		if (hasColumn(position)) {
			int parent = cursor.getInt(position);
			bean.setParent(parent);
		}
		position = cursor.getColumnIndex("last_modify_time");
		if (hasColumn(position)) {
			long lastModityTime = cursor.getLong(position);
			bean.setLastModityTime(lastModityTime);
		}
		position = cursor.getColumnIndex("display_priority");
		if (hasColumn(position)) {
			int displayPriority = cursor.getInt(position);
			bean.setDisplayPriority(displayPriority);
		}
		position = cursor.getColumnIndex("deleted");
		if (hasColumn(position)) {
			int idDelete = cursor.getInt(position) < 0 ? 0: cursor.getInt(position);
			bean.setIsDeleted(idDelete);
		}
		position = cursor.getColumnIndex("version");
		if (hasColumn(position)) {
			String version = cursor.getString(position);
			bean.setVersion(version);
		}
		position = cursor.getColumnIndex("snapshot_id");
		if (hasColumn(position)) {
			int snapshotId = cursor.getInt(position);
			bean.setSnapshotId(snapshotId);
		}
		position = cursor.getColumnIndex("account_name");
		if (hasColumn(position)) {
			String accountName = cursor.getString(position);
			bean.setAccountName(accountName);
		}
		position = cursor.getColumnIndex("snyc_server");
		if (hasColumn(position)) {
			String snycServer = cursor.getString(position);
			bean.setSnycServer(snycServer);
		}
		position = cursor.getColumnIndex("snyc_state");
		if (hasColumn(position)) {
			String snycState = cursor.getString(position);
			bean.setSnycState(snycState);
		}
		position = cursor.getColumnIndex("icon");
		if (hasColumn(position)) {
			// Only a non-null blob is decoded; otherwise the icon stays unset.
			byte[] iconbype = cursor.getBlob(position);
			if (iconbype != null) {
				Bitmap icon = GNBitmapHelper.getInstance().decodeBookmarkBitmap(iconbype);
				bean.setIcon(icon);
			}
		}
		return bean;
	}

	@Override
	public ContentValues getValues(BookMarkBean bean) {
		if (bean == null) {
			return null;
		}
		int id = bean.getId();
		String title = bean.getTitle();
		String url = bean.getUrl();
		int typeIsFolder = bean.isFolder();
		int parent = bean.getParent();
		// The time is not taken from the bean: every write stamps the current time, and selectAll
		// sorts on it.
		long lastModifyTime = System.currentTimeMillis();
		int displayPriority = bean.getDisplayPriority();
		int typeIsDeleted = bean.getIsDeleted();
		int snapshotId = bean.getSnapshotId();
		String accountName = bean.getAccountName();
		String snycServer = bean.getSnycServer();
		String snycState = bean.getSnycState();
		Bitmap bitmap = bean.getIcon();
		byte[] bitmapData = null;
		if (bitmap != null) {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
			bitmapData = baos.toByteArray();
		}
		ContentValues values = new ContentValues();
		// An id of 0 or less leaves _id out of the values.
		if (id > 0) {
			values.put("_id", id);
		}
		if (!TextUtils.isEmpty(title)) {
			values.put("title", title);
		}

		if (!TextUtils.isEmpty(url)) {
			values.put("url", url);
		}
		// Negative flags become 0 before writing. is_folder, display_priority, deleted and
		// snapshot_id are written on every call, so an update always overwrites them.
		typeIsFolder = (typeIsFolder < 0) ? 0 : typeIsFolder;
		values.put("is_folder", typeIsFolder);
		// parent is written only when it is 0 or more, so -1 leaves the stored parent unchanged on
		// update.
		if (parent > -1) {
			values.put("parent", parent);
		}
		if (lastModifyTime > 0) {
			values.put("last_modify_time", lastModifyTime);
		}
		values.put("display_priority", displayPriority);
		typeIsDeleted = (typeIsDeleted < 0) ? 0 : typeIsDeleted;
		values.put("deleted", typeIsDeleted);
		values.put("snapshot_id", snapshotId);
		if (!TextUtils.isEmpty(accountName)) {
			values.put("account_name", accountName);
		}
		if (!TextUtils.isEmpty(snycServer)) {
			values.put("snyc_server", snycServer);
		}
		if (!TextUtils.isEmpty(snycState)) {
			values.put("snyc_state", snycState);
		}
		// Without icon bytes the column is left out, so an update keeps the stored icon.
		if (bitmapData != null && bitmapData.length > 0) {
			values.put("icon", bitmapData);
		}
		return values;
	}

	@Override
	public int getOperation(BookMarkBean bean) {
		// Takes the operation value from the bean itself.
		return bean.getOperation();
	}

}
