/*
 * Lists the open tabs as rows with an icon, title, URL and delete button, and highlights the row
 * at mPosition. The delete button calls deleteTab, which posts the row's Tab object to mHandler.
 * The handler then removes the tab from both TabController and this adapter's copy of the list,
 * refreshes tab numbers and the active tab, and redraws. mTabs is a copy taken in the constructor,
 * so it is kept in step with the controller by hand.
 */
package com.evlador.browser.view.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evlador.browser.R;
import com.evlador.browser.controller.OperationFacade;
import com.evlador.browser.controller.TabController;
import com.evlador.browser.utils.Log;
import com.evlador.browser.view.Tab;

import java.util.ArrayList;
import java.util.List;

public class MultiTabAdapter extends BaseAdapter {

	private static final int NOTIFY_DATA_DELETE = 202;

	private static final String TAG = "MultiTabAdapter";

	/**
	 * Index of the highlighted row; it is set from outside, or after a delete from the
	 * controller's current position.
	 */
	private int mPosition;

	private List<Tab> mTabs = new ArrayList<Tab>();

	private Context mContext;

	private TabController mTabController;

	/**
	 * A no-argument Handler posts to the looper of the thread that creates the adapter, so the
	 * removal runs on a later pass of that looper and not inside the click callback.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(final Message msg) {
			switch (msg.what) {
			case NOTIFY_DATA_DELETE:
				try {
					// The tab's position and the current tab index are read when the delete is
					// handled, not when it was requested.
					Tab tab = (Tab) msg.obj;
					int position = mTabs.indexOf(tab);
					// If the tab is already gone, for example after a quick second tap on the same
					// delete button, nothing more happens.
					if (position < 0) {
						break;
					}
					// The current index is read before removal; for example with tabs A, B and C
					// and B current (index 1), deleting B gives position 1 == currentIndex 1, so
					// the controller is asked to pick a new active tab.
					final int currentIndex = mTabController.getCurrentPosition();
					mTabController.removeTab(tab);
					mTabs.remove(tab);
					mTabController.updateTabNumbers();
					if (position == currentIndex) {
						mTabController.setLastTabActive();
					}
					// 用tabController中当前的下标更新选中状态
					updateSelectedState();
					MultiTabAdapter.this.notifyDataSetChanged();
				} catch (Exception e) {
					Log.i(TAG, "MultiTabAdapter e=" + e);
				}
				break;
			}
		}
		
	};

	public MultiTabAdapter(Context context, TabController tabcontroller, List<Tab> tabs) {
		mContext = context;
		mTabController = tabcontroller;
		mTabs.clear();
		mTabs.addAll(tabs);
	}

	public void setCurrentPosition(int position) {
		mPosition = position;
	}

	@Override
	public int getCount() {
		return mTabs == null ? 0 : mTabs.size();
	}

	@Override
	public Tab getItem(int position) {
		return mTabs == null ? null : mTabs.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		Tab item = getItem(position);
		if (convertView == null) {
			convertView = inflaterView(parent);
			holder = initConvertView(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();

		}
		setItemBackground(position, holder);
		fillItem(position, item, holder);
		return convertView;
	}

	private View inflaterView(ViewGroup parent) {
		LayoutInflater inflatery = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View convertView = inflatery.inflate(R.layout.swipe_list_item, parent, false);
		return convertView;
	}

	private ViewHolder initConvertView(View convertView) {
		ViewHolder holder = new ViewHolder();
		holder.mIcon = (ImageView) convertView.findViewById(R.id.tab_icon);
		holder.mTitle = (TextView) convertView.findViewById(R.id.tab_title);
		holder.mUrl = (TextView) convertView.findViewById(R.id.tab_url);
		holder.mDelete = (ImageView) convertView.findViewById(R.id.tab_delete);
		holder.mTabItemView = convertView.findViewById(R.id.swipe_list_tab_item);
		return holder;
	}

	private void setItemBackground(int position, ViewHolder holder) {
		// 当前选中状态下的item背景
		if (mPosition == position) {
			holder.mTabItemView.setBackgroundResource(R.drawable.listview_item_selected);
		} else {
			holder.mTabItemView.setBackgroundResource(R.drawable.listview_item_background);
		}
	}

	private void fillItem(final int position, Tab item, ViewHolder holder) {
		// 设置icon
		holder.mIcon.setBackground(null);
		if (item.getIcon() != null) {
			Bitmap bitmap = item.getIcon();
			BitmapDrawable bd = new BitmapDrawable(mContext.getResources(), bitmap);
			holder.mIcon.setBackground(bd);
		} else {
			holder.mIcon.setBackgroundResource(R.drawable.multi_tab_defalut_icon);
		}
		// 设置标题
		holder.mTitle.setText(item.getTitle());
		// 设置url
		String url = item.getUrl();
		if (TextUtils.isEmpty(url)) {
			// With no URL the line is hidden, so the title takes its space; rows that are shown
			// again are made visible.
			holder.mUrl.setVisibility(View.GONE);
		} else {
			holder.mUrl.setText(url);
			holder.mUrl.setVisibility(View.VISIBLE);
		}
		// 设置删除监听器
		holder.mDelete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The position is the one bound when the row was drawn; the tab at that index is
				// looked up when the button is clicked.
				deleteTab(position);
			}
		});
	}

	/**
	 * 删除网页页面在页母卡中的引用
	 * 
	 * @param position
	 *            当前操作的网页页面下标
	 */
	public void deleteTab(int position) {
		try {
			// Any exception raised while requesting the delete is caught and ignored here.
			updateActiveTab(position);
		} catch (Exception e) {

		}
	}

	private void updateActiveTab(int position) {
		if (mTabs != null) {
			// When this is the last tab, the menu is dismissed but the delete is still posted.
			if (mTabs.size() <= 1) {
				OperationFacade.getInstance().dismissMenu();
			}
			// Positions past the end are ignored; a negative one would make get throw, and
			// deleteTab catches that.
			if (position <= (mTabs.size() - 1)) {
				Message msg = new Message();
				msg.what = NOTIFY_DATA_DELETE;
				msg.obj = mTabs.get(position);
				mHandler.sendMessage(msg);
			}
		}
	}
	
	private void updateSelectedState() {
		int mCurrentPostion = mTabController.getCurrentPosition();
		setCurrentPosition(mCurrentPostion);
	}

	static class ViewHolder {
		private ImageView mIcon;
		private TextView mTitle;
		private TextView mUrl;
		private ImageView mDelete;
		private View	  mTabItemView;
	}
}
