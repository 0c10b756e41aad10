/*
 * Lists bookmarks loaded from the database and offers a multi-select mode with a checkbox per row.
 * Loading runs in an AsyncTask started by the constructor and by refreshData. Its result replaces
 * the list contents, redraws the list and sends message 301 to the optional handler. Checked flags
 * are kept per row position in a SparseBooleanArray, which is cleared whenever checkbox visibility
 * changes. Each change recomputes whether none, some or all rows are checked, and the observer
 * hears about it only when that summary changes. Deletion goes through DBFacade and then notifies
 * FavoritesDBObServer.
 */
package com.evlador.browser.view.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.evlador.browser.R;
import com.evlador.browser.activity.FavoritesDBObServer;
import com.evlador.browser.data.DBFacade;
import com.evlador.browser.data.model.BookMarkBean;

import java.util.ArrayList;
import java.util.List;

/***
 * 书签列表Adapter
 */
public class BookmarkListAdapter extends BaseAdapter {


	/**
	 * Starts as an empty list, so getCount and the loader's clear/addAll work before the first
	 * load finishes.
	 */
	protected List<BookMarkBean> mData = new ArrayList<BookMarkBean>();
	protected LayoutInflater mLayoutInflater;
	private static final int mItemCheckboxId = R.id.check_box;

	
	private Context mContext;
	/**
	 * Whether rows show checkboxes; selection calls are ignored while this is false.
	 */
	private boolean mIsVisibility;

	/***多选实现相关 */
	private SparseBooleanArray mIsCheckeds1;
	/**
	 * Last state reported to the observer; null means nothing has been reported yet, so the next
	 * check always notifies.
	 */
	private MultiCheckedRecord.MultiCheckedState mCurMultiCheckedState;
	private MultiCheckedRecord.MultiCheckedStateObserver mMultiCheckedStateObserver;
	
	/***通知更新UI */
	private Handler mUpdateUIHandler;
	

	public BookmarkListAdapter(Context context) {
		this.mContext = context;
		mLayoutInflater = LayoutInflater.from(mContext);
		
		initCheckeds();
		loadBookmarkDataFromDB();
	}

	
	
	/**
	 * Optional handler that receives 300 after a batch delete and 301 after each load.
	 */
	public void setHandler(Handler handler) {
		mUpdateUIHandler = handler;
	}

	
	
	/***
	 * 加载数据
	 */
	private void loadBookmarkDataFromDB() {
		new LoadBookmarkDataTask().execute();
	}

	

	/**
	 * 设置每个条目的CheckBox是可见还是不可见
	 * @param isCheckBoxVisibility
	 */
	public void setCheckBoxVisibility(boolean isCheckBoxVisibility) {
		// Toggling the mode in either direction drops all checked flags and reports the recomputed
		// state; passing the current value does nothing.
		if(isCheckBoxVisibility != mIsVisibility) {
			mIsVisibility = isCheckBoxVisibility;
			initCheckeds();
			checkMultiCheckedState();
			notifyDataSetChanged();
		}
	}
	
	

	/**
	 * Replaces the list reference; the next load clears and refills this same list object.
	 */
	public void setmData(List<BookMarkBean> data) {
		this.mData = data;
	}

	

	/** 状态位的操作均放到这里了吧！ */
	private void initCheckeds() {
		mIsCheckeds1 = new SparseBooleanArray();
	}
	
	

	private boolean isItemChecked(int position) {
		// SparseBooleanArray returns false for positions never set, so a fresh array means nothing
		// is checked.
		return mIsCheckeds1.get(position);
	}
	
	
	
	private void setItemChecked(int position, boolean isChecked) {
		// append acts like put when the key is not above all existing keys, so rows can be checked
		// in any order.
		mIsCheckeds1.append(position, isChecked);
		checkMultiCheckedState();
	}
	
	
	
	private void setAllChecked(boolean isChecked) {
		for (int i = 0; i < getCount(); i++) {
			mIsCheckeds1.append(i, isChecked);
		}
		checkMultiCheckedState();
	}
	
	
	
	
	private boolean isCheckedAll() {
		for (int i = 0; i < getCount(); i++) {
			if(!isItemChecked(i))
				return false;
		}
		return true;
	}
	
	
	
	private boolean isCheckedNone() {
		for (int i = 0; i < getCount(); i++) {
			if(isItemChecked(i))
				return false;
		}
		return true;
	}

	
	/**
	 * With no observer nothing is computed. None is tested first, so an empty list reports
	 * CHECKED_NONE even though isCheckedAll is also true for it. For example, with three rows and
	 * positions 0 and 2 checked, the none test fails at 0 and the all test fails at 1, giving
	 * CHECKED_PART.
	 */
	private void checkMultiCheckedState() {
		if (mMultiCheckedStateObserver != null) {
			MultiCheckedRecord.MultiCheckedState newState = MultiCheckedRecord.MultiCheckedState.CHECKED_PART;
			if (isCheckedNone()) {
				newState = MultiCheckedRecord.MultiCheckedState.CHECKED_NONE;
			} else if (isCheckedAll()) {
				newState = MultiCheckedRecord.MultiCheckedState.CHECKED_ALL;
			}
			notifyMultiCheckedState(newState);
		}
	}




	@Override
	public int getCount() {
		return mData == null ? 0 : mData.size();
	}

	
	
	@Override
	public Object getItem(int position) {
		return mData.get(position);
	}

	
	
	@Override
	public long getItemId(int position) {
		return position;
	}
	
	
	
	
	/***
	 * 全选或者全不选
	 * 
	 * @param isCheckedAll
	 *            true:全选 false：全不选
	 */
	public void setSelectAllItem(boolean isCheckedAll) {
		// Ignored outside multi-select mode.
		if(mIsVisibility) {
			setAllChecked(isCheckedAll);
			notifyDataSetChanged();
		}
	}


	/***
	 * 根据图标的状态去改变
	 * 
	 * @param parentView
	 */
	public void changeOneItemChecked(View parentView) {
		// The row's checkbox is not clickable, so row clicks come here. Flipping it fires the
		// listener set in initCheckBox, which records the new flag.
		if(mIsVisibility) {
			CheckBox cb = (CheckBox) parentView.findViewById(mItemCheckboxId);
			boolean isChecked = cb.isChecked();
			cb.setChecked(!isChecked);
		}
	}
	

	

	/***
	 * 得到所有选中的item
	 * 
	 * @return 含有bookmark  list
	 */
	public List<BookMarkBean> getSelectedItems() {
		// Walks positions in list order and maps each checked index to its bean.
		List<BookMarkBean> result = new ArrayList<BookMarkBean>();
		for (int i = 0; i < mData.size(); i++) {
			boolean isChecked = isItemChecked(i);
			if (isChecked) {
				BookMarkBean bookmark = mData.get(i);
				result.add(bookmark);
			}
		}
		return result;
	}




	/***
	 * 删除一个点击条目时，直接调用
	 * 
	 * @param bookmark 书签bean
	 */
	public void deleteItem(BookMarkBean bookmark) {
		// The row leaves the list even if the database delete removes nothing; observers are told
		// only when at least one row was deleted.
		mData.remove(bookmark);
		int result = DBFacade.getInstance(mContext).getBookmarkDBHelper().delete(bookmark);

		if(result > 0) {
			FavoritesDBObServer.getInstance().notifyFavoritesDBChange();
		}
		notifyDataSetChanged();
	}
	

	
	
	/***
	 * 删除选中的条目集合
	 */
	public void deleteSelectedItems() {
		// Unlike deleteItem, this leaves mData unchanged; message 300 tells the handler that the
		// delete is done.
		List<BookMarkBean> selectedItemList = getSelectedItems();
		DBFacade.getInstance(mContext).getBookmarkDBHelper().deleteList(selectedItemList);
		FavoritesDBObServer.getInstance().notifyFavoritesDBChange();
		
		sendMessageUpdateUI(300); //通知更新UI
	}
	
	
	

	/***
	 * 通知更新UI
	 */
	private void sendMessageUpdateUI(int what) {
		if (mUpdateUIHandler != null) {
			mUpdateUIHandler.sendEmptyMessage(what);
		}
	}
	
	
	
	
	public void refreshData() {
		// notifyDataSetChanged redraws the current list at once, and the task redraws again when
		// its query finishes.
		loadBookmarkDataFromDB();
		notifyDataSetChanged();
	}
	
	
	

	@SuppressLint("InflateParams")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewsHolder vh;
		if (convertView == null) {
			vh = new ViewsHolder();
			convertView = mLayoutInflater.inflate(R.layout.bookmark_list_item, null);
			vh.mTitleText = (TextView) convertView.findViewById(R.id.title_text);
			vh.mBookmarkIcon = (ImageView) convertView.findViewById(R.id.icon_img);
			vh.mUrlText = (TextView) convertView.findViewById(R.id.url_text);
			vh.mCheckBox = (CheckBox) convertView.findViewById(R.id.check_box);

			convertView.setTag(vh);
		} else {
			vh = (ViewsHolder) convertView.getTag();
		}
		
		/***得到bookmark对象设置进去 */
		final BookMarkBean data = mData.get(position);
		setTitleText(vh, data);
		vh.mUrlText.setText(data.getUrl());

		/***把多选项设置进去，即CheckBox */
		initCheckBox(position, vh.mCheckBox);
		
		// Rows without a stored icon get the default icon, which also replaces an icon left on a
		// reused view.
		if(data.getIcon() != null) {
			vh.mBookmarkIcon.setImageBitmap(data.getIcon());
		}else {
			vh.mBookmarkIcon.setImageResource(R.drawable.favorite_icon_default);
		}
		return convertView;
	}
	
	
	
	/***
	 * 设置标题
	 * 
	 * @param vh
	 * @param data
	 */
	protected void setTitleText(final ViewsHolder vh, final BookMarkBean data) {
		String title = data.getTitle();
		// A null or empty title shows getEmptyTitle instead, which subclasses can override.
		if(TextUtils.isEmpty(title)) {
			String emptyTitle = getEmptyTitle();
			vh.mTitleText.setText(emptyTitle);
		}else {
			vh.mTitleText.setText(title);
		}
	}
	
	
	/***
	 * 标题为空的时候，显示的标题
	 * 
	 * @return  String标题
	 */
	protected String getEmptyTitle() {
		return mContext.getResources().getString(R.string.bookmark_title_empty);
	}

	
	
	/**
	 * 初始化checkbox，并设置相应的listener
	 * 
	 * @param position
	 * @param checkBox
	 */
	private void initCheckBox(final int position, CheckBox checkBox) {
		// GONE rather than INVISIBLE, so hidden checkboxes take no space outside multi-select
		// mode.
		checkBox.setVisibility(mIsVisibility ? View.VISIBLE : View.GONE);
		checkBox.setClickable(false);
		// 复用的View仍带着旧位置的listener，先移除以免改动其他条目的状态
		checkBox.setOnCheckedChangeListener(null);
		// Restores this position's flag while no listener is attached, so restoring it does not
		// write back.
		checkBox.setChecked(isItemChecked(position));

		checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				setItemChecked(position, isChecked);
			}
		});
	}

	
	
	
	class LoadBookmarkDataTask extends AsyncTask<Void, Void, List<BookMarkBean>> {
		@Override
		protected List<BookMarkBean> doInBackground(Void... params) {
			// Runs off the UI thread and returns whatever selectAll yields.
			return DBFacade.getInstance(mContext).getBookmarkDBHelper().selectAll();
		}

		@Override
		protected void onPostExecute(List<BookMarkBean> result) {
			super.onPostExecute(result);
			// Contents are replaced in place rather than swapping the list reference.
			mData.clear();
			mData.addAll(result);
			notifyDataSetChanged();
			sendMessageUpdateUI(301);  //加载完成，通知UI更新
		}
	}
	

	
	
	/**
	 * 多选状态改变的接口回调，供外部改变状态位调用
	 * 
	 * @param newMultiCheckedState
	 */
	private void notifyMultiCheckedState(MultiCheckedRecord.MultiCheckedState newMultiCheckedState) {
		// Only a real change of the summary reaches the observer; the only caller checks that the
		// observer is set.
		if (mCurMultiCheckedState != newMultiCheckedState) {
			mCurMultiCheckedState = newMultiCheckedState;
			mMultiCheckedStateObserver.onStateChange(newMultiCheckedState);
		}
	}
	

	
	
	public void setMultiCheckedStateObserver(MultiCheckedRecord.MultiCheckedStateObserver multiCheckedStateObserver) {
		this.mMultiCheckedStateObserver = multiCheckedStateObserver;
		// Clearing the last state makes the next check report to the new observer even if the
		// summary is unchanged.
		this.mCurMultiCheckedState = null;
	}
	
	
	




	public interface EmptyViewVisibleChangeListener {
		void setEmptyViewVisible();
	}

	
	
	

	protected static class ViewsHolder {
		protected TextView mTitleText;
		protected TextView mUrlText;
		protected ImageView mBookmarkIcon;
		protected CheckBox mCheckBox;
	}
}
