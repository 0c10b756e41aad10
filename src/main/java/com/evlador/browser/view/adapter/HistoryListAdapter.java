/*
 * Expandable history list with multi-select. Group titles come from a string array, and child rows
 * come from the history database, loaded off the main thread as one list per group. After loading,
 * the list refreshes and message 301 goes to the optional handler; batch deletion sends 300. Each
 * child row shows a title, URL, icon and a bookmark button that adds or removes the URL from
 * bookmarks. The button hides while selection check boxes show or when the web-JS flag is set.
 */
package com.evlador.browser.view.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.evlador.browser.R;
import com.evlador.browser.activity.FavoritesDBObServer;
import com.evlador.browser.data.DBFacade;
import com.evlador.browser.data.model.BookMarkBean;
import com.evlador.browser.data.model.HistoryBean;
import com.evlador.browser.utils.Tools;

import java.util.List;

/**
 * 历史记录适配器
 */
public class HistoryListAdapter extends MultiCheckedEListAdapter<HistoryBean> {
	/**
	 * When true, getChildView hides the bookmark button on every child. It is set through
	 * isFromWebJs and takes effect on the next bind.
	 */
	private boolean mFromWebJs = false;
	/**
	 * Image levels for the bookmark button: 0 is used when the URL is not bookmarked, 1 when it
	 * already is.
	 */
	private static final int HISTORY_ADDBOOKMARK = 0;
	private static final int HISTORY_ADDBOOKMARK_DEL = 1;
	/**
	 * Optional; without a handler, update messages are simply dropped.
	 */
	private Handler mUpdateUIHandler;
	
	public HistoryListAdapter(Context context) {
		super(context);
	}
	
	public void setHandler(Handler handler) {
		mUpdateUIHandler = handler;
	}
	
	@Override
	protected void initGroupTitleData() {
		mGroupTitles = mContext.getResources().getStringArray(R.array.history_list_titles);
	}
	
	@Override
	protected void initChildData() {
		// Loading is asynchronous, so mChildData keeps its earlier value until onPostExecute
		// replaces it on the main thread.
		new LoadHistoryDataTask().execute(new Void[0]);
	}
	
	class LoadHistoryDataTask extends AsyncTask<Void, Void, List<List<HistoryBean>>> {

		@Override
		protected List<List<HistoryBean>> doInBackground(Void... params) {
			return DBFacade.getInstance(mContext).getHistoryDBHelper().getHistoryList();
		}
		
		@Override
		protected void onPostExecute(List<List<HistoryBean>> result) {
			super.onPostExecute(result);
			mChildData = result;
			notifyDataSetChanged();
			sendMessageUpdateUI(301);
		}
	}
	
	/**
	 * Removes the bean from the in-memory group by equality and from the database. The favorites
	 * observer is told only if a row was deleted, but the list redraws either way.
	 */
	public void deleteItem(int groupPosition, HistoryBean itemData) {
		mChildData.get(groupPosition).remove(itemData);
		int rows = DBFacade.getInstance(mContext).getHistoryDBHelper().delete(itemData);
		if (rows > 0) {
			FavoritesDBObServer.getInstance().notifyFavoritesDBChange();
		}
		notifyDataSetChanged();
	}
	
	public void setAllItemChecked(boolean isChecked) {
		setAllChecked(isChecked);
		notifyDataSetChanged();
	}
	
	/**
	 * Deletes in the database only. The in-memory lists and check state are not changed here, and
	 * message 300 goes to the handler.
	 */
	public void deleteSelectedItems() {
		List<HistoryBean> items = getCheckedItems();
		DBFacade.getInstance(mContext).getHistoryDBHelper().deleteList(items);
		FavoritesDBObServer.getInstance().notifyFavoritesDBChange();
		sendMessageUpdateUI(300);
	}
	
	private void sendMessageUpdateUI(int msg) {
		if (mUpdateUIHandler != null) {
			mUpdateUIHandler.sendEmptyMessage(msg);
		}
	}
	
	public void isFromWebJs(boolean fromWebJs){
		mFromWebJs = fromWebJs;
	}
	
	@Override
	protected int getGroupLayoutId() {
		return R.layout.history_list_group_item;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getChildView(int groupPosition, final int childPosition, boolean isLastChild,
			View convertView, ViewGroup parent) {
		ChildViewsHolder holder = null;
		if (convertView == null) {
			convertView = mLayoutInflater.inflate(R.layout.history_list_child_item, null);
			holder = new ChildViewsHolder();
			holder.mTitleText = (TextView) convertView.findViewById(R.id.headline);
			holder.mIconImageView = (ImageView) convertView.findViewById(R.id.icon_img);
			holder.mUrlText = (TextView) convertView.findViewById(R.id.url_text);
			holder.mBookmarkCollect = (ImageView) convertView.findViewById(R.id.bookmark_btn);
			
			convertView.setTag(holder);
		} else {
			holder = (ChildViewsHolder) convertView.getTag();
		}
		
		HistoryBean itemData  = (HistoryBean) mChildData.get(groupPosition).get(childPosition);
		
		setTitleText(holder, itemData);
		
		holder.mUrlText.setText(itemData.getUrl());
		
		// A recycled row may carry a hidden button, so initBookmarkBtn makes it visible again
		// whenever no check box shows for this child.
		boolean showBookmark = true;
		if (shouldShowChildCheckBox(groupPosition, childPosition)) {
			holder.mBookmarkCollect.setVisibility(View.GONE);
			showBookmark = false;
		}
		
		if (showBookmark) {
			initBookmarkBtn(itemData, holder.mBookmarkCollect);
		}
		
		// Runs after the bookmark setup, so this flag overrides the visibility chosen above.
		if(mFromWebJs){
			holder.mBookmarkCollect.setVisibility(View.GONE);
		}
		
		initChildCheckBox(convertView, groupPosition, childPosition);
		
		// Cleared first so a recycled row never keeps another entry's bitmap; entries without an
		// icon get the default favorite icon.
		holder.mIconImageView.setImageBitmap(null);
		if (itemData.getIcon() != null) {
			holder.mIconImageView.setImageBitmap(itemData.getIcon());
		} else {
			holder.mIconImageView.setImageDrawable(mContext.getResources().getDrawable(R.drawable.favorite_icon_default));
		}
		
		return convertView;
	}
	
	protected void setTitleText(ChildViewsHolder holder, HistoryBean bean) {
		String title = bean.getTitle();
		if (TextUtils.isEmpty(title)) {
			String text = mContext.getResources().getString(R.string.bookmark_title_empty);
			holder.mTitleText.setText(text);
		} else {
			holder.mTitleText.setText(title);
		}
	}
	
	/**
	 * Queries the bookmark table on every bind. The bean is stored as the tag so the click
	 * listener can find its URL.
	 */
	private void initBookmarkBtn(HistoryBean itemData, ImageView bookmarkCollect) {
		bookmarkCollect.setVisibility(View.VISIBLE);
		final boolean isBookmark = DBFacade.getInstance(mContext).getBookmarkDBHelper().isExit(itemData.getUrl());
		bookmarkCollect.setImageLevel(isBookmark ? HISTORY_ADDBOOKMARK_DEL : HISTORY_ADDBOOKMARK);
		bookmarkCollect.setTag(itemData);
		bookmarkCollect.setOnClickListener(mBookmarkCollectOnClick);
	}
	private View.OnClickListener mBookmarkCollectOnClick = new View.OnClickListener() {
		// Checks the database again at click time instead of reading the image level, so the
		// toggle follows the current bookmark state.
		@Override
		public void onClick(View v) {
			HistoryBean historyBean = (HistoryBean) v.getTag();
			final String url = historyBean.getUrl();
			boolean isBookmark = DBFacade.getInstance(mContext).getBookmarkDBHelper().isExit(url);
			if (isBookmark) {
				deleteBookMark(v, url);
			} else {
				insertBookMark(v, historyBean);
			}
		}
		
		// A null Uri from insert means failure. The image level changes only after a successful
		// insert, and a failure shows a toast instead.
		private void insertBookMark(View v, HistoryBean historyBean) {
			BookMarkBean bookmark = new BookMarkBean();
			bookmark.setUrl(historyBean.getUrl());
			bookmark.setIcon(historyBean.getIcon());
			bookmark.setTitle(historyBean.getTitle());
			Uri uri = DBFacade.getInstance(mContext).getBookmarkDBHelper().insert(bookmark);
			if (uri != null) {
				((ImageView)v).setImageLevel(HISTORY_ADDBOOKMARK_DEL);
				Tools.showShortToast(mContext, getMsg(R.string.bookmark_add_success));
			} else {
				Toast.makeText(mContext, R.string.info_insert_bookmark_fail, Toast.LENGTH_SHORT).show();
			}
		}
		
		// A count above zero means rows were removed. On zero, the level stays unchanged and a
		// failure toast shows.
		private void deleteBookMark(View v, final String url) {
			int id = DBFacade.getInstance(mContext).getBookmarkDBHelper().delete(url);
			if (id > 0) {
				((ImageView)v).setImageLevel(HISTORY_ADDBOOKMARK);
				Tools.showShortToast(mContext, getMsg(R.string.bookmark_delete));
			} else {
				Toast.makeText(mContext, R.string.info_delete_bookmark_fail, Toast.LENGTH_SHORT).show();
			}
		}
	};
	
	private String getMsg(final int id) {
		return mContext.getResources().getString(id);
	}

	protected static class ChildViewsHolder {
		protected TextView mTitleText;
		protected ImageView mIconImageView;
		protected TextView mUrlText;
		protected ImageView mBookmarkCollect; // 收藏
	}
	
	/**
	 * Only reloads the title array; no notifyDataSetChanged is called here.
	 */
	public void refreshText() { // 刷新分组标题
		initGroupTitleData();
	}
}
