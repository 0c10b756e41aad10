/*
 * Shows downloads in two groups, uncompleted and completed, taken from DownloadMgr; completed ones
 * are sorted newest first. In edit mode, check boxes appear only in the group last drawn expanded,
 * and the group's count text gives way to its check box. File icon resource ids are looked up once
 * per download id and cached.
 */
package com.evlador.browser.view.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.gionee.download.core.DownloadInfo;
import com.gionee.download.manager.DownloadMgr;
import com.evlador.browser.R;
import com.evlador.browser.utils.FileIconUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class DownloadMgrAdapter extends MultiCheckedEListAdapter<DownloadInfo> {
	/**
	 * Set only when getGroupView draws an expanded group; it is -1 until then and is not reset
	 * when that group collapses.
	 */
	private int mCurExpandGroupPos = -1;
	/**
	 * Maps a download id to its icon resource id; -1 from get means no entry yet.
	 */
	private SparseIntArray fileIconIds;

	public DownloadMgrAdapter(Context context) {
		super(context);
		getInstanceIds();
	}

	private SparseIntArray getInstanceIds() {
		if (null == fileIconIds) {
			fileIconIds = new SparseIntArray();
		}
		return fileIconIds;
	}

	@Override
	protected void initChildData() {
		List<DownloadInfo> unCompleteList = DownloadMgr.getInstance()
				.getUncompletedList();
		List<DownloadInfo> completeList = DownloadMgr.getInstance()
				.getCompleteList();
		// Index 0 holds the uncompleted downloads and index 1 the completed ones.
		mChildData = new ArrayList<List<DownloadInfo>>(2);
		sortByDownloadedTime(completeList);
		mChildData.add(unCompleteList);
		mChildData.add(completeList);
	}

	@Override
	protected void initGroupTitleData() {
		mGroupTitles = mContext.getResources().getStringArray(
				R.array.download_gruop_titles);
	}

	@Override
	@SuppressLint("InflateParams")
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		// Recorded before the group is drawn so that its children, drawn afterwards, count it as
		// the expanded group in shouldShowChildCheckBox.
		initCurExpandGroupPos(groupPosition, isExpanded);
		View itemView = super.getGroupView(groupPosition, isExpanded,
				convertView, parent);
		initCountTextView(groupPosition, itemView, isExpanded);
		return itemView;
	}

	@Override
	protected int getGroupLayoutId() {
		return R.layout.download_list_group_item;
	}

	private void initCurExpandGroupPos(int groupPosition, boolean isExpanded) {
		if (isExpanded) {
			this.mCurExpandGroupPos = groupPosition;
		}
	}

	private void initCountTextView(int groupPosition, View itemView,
			boolean isExpanded) {
		TextView childCountText = (TextView) itemView
				.findViewById(R.id.child_count);
		boolean isCheckedItem = shouldShowGroupCheckBox(groupPosition,
				isExpanded);
		// Example: in edit mode, an expanded group with 4 children hides the count; collapsed, the
		// same group shows "4".
		if (isCheckedItem) {
			childCountText.setVisibility(View.GONE);
		} else {
			childCountText.setVisibility(View.VISIBLE);
			childCountText.setText("" + getChildrenCount(groupPosition));
		}
	}

	@Override
	@SuppressLint("InflateParams")
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		DownloadViewHolder holder = null;
		if (convertView == null) {
			convertView = mLayoutInflater.inflate(
					R.layout.download_list_child_item, null);
			holder = new DownloadViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (DownloadViewHolder) convertView.getTag();
		}
		DownloadInfo itemInfo = getChildData(groupPosition, childPosition);
		int fileIconId = getFileIconId(itemInfo);
		holder.setDownloadInfo(itemInfo, fileIconId);
		holder.notifyCheckBoxIsShow(shouldShowChildCheckBox(groupPosition,
				childPosition));
		initChildCheckBox(convertView, groupPosition, childPosition);
		return convertView;
	}

	private int getFileIconId(DownloadInfo itemInfo) {
		getInstanceIds();
		int fileIconId = fileIconIds.get(itemInfo.getDownId(), -1);
		// On a cache miss the icon is resolved from the local path and stored, so later rows for
		// that download skip FileIconUtils.
		if (-1 == fileIconId) {
			fileIconId = FileIconUtils.getFileIcon(itemInfo.getLocalPath());
			fileIconIds.put(itemInfo.getDownId(), fileIconId);
		}
		return fileIconId;
	}

	/**
	 * 处于编辑状态，展开的item显示checkbox
	 */
	@Override
	protected boolean shouldShowChildCheckBox(int groupPosition,
			int childPosition) {
		// Only the group recorded by initCurExpandGroupPos shows child check boxes, even if
		// another group is open.
		return isCheckeding() && isExpended(groupPosition);
	}

	/**
	 * 处于编辑状态，展开的item显示checkbox
	 */
	@Override
	protected boolean shouldShowGroupCheckBox(int groupPosition,
			boolean isExpanded) {
		// An expanded but empty group shows no check box and so keeps its count text.
		return isCheckeding() && isExpanded && getChildrenCount(groupPosition) > 0;
	}

	private boolean isExpended(int groupPosition) {
		return groupPosition == mCurExpandGroupPos;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Returns the download id, or -1 when the group's list is null.
		List<DownloadInfo> list = mChildData.get(groupPosition);
		DownloadInfo downloadInfo = null;
		if (list != null) {
			downloadInfo = mChildData.get(groupPosition).get(childPosition);
		}
		return downloadInfo != null ? downloadInfo.getDownId() : -1;
	}

	/**
	 * Sorts ascending by success time and then reverses. Example: times 10, 30, 20 become 10, 20,
	 * 30 and then 30, 20, 10. Any exception is caught and the list keeps its current order.
	 */
	public void sortByDownloadedTime(List<DownloadInfo> list) {
		try {
			Collections.sort(list, new InfoComparator());
			Collections.reverse(list);
		} catch (Exception e) {

		}
	}

	/**重新加载组标题文字*/
	public void refreshText() {
		initGroupTitleData();
	}

	public static class InfoComparator implements
			Comparator<DownloadInfo>, Serializable {
		@Override
		public int compare(DownloadInfo info1, DownloadInfo info2) {
			// If either item is null the result is -1, so that item sorts before the other.
			if (info1 != null && info2 != null) {
				return Long.compare(info1.getSucceedTime(), info2.getSucceedTime());
			}
			return -1;
		}
	}

    @Override
    protected boolean isCheckedAll() {
        // Checks only the group last drawn expanded; an empty group counts as all checked.
        for (int i = 0; i < getChildrenCount(mCurExpandGroupPos); ++i) {
            if (!isChildChecked(mCurExpandGroupPos, i)) {
                return false;
            }
        }
        return true;
    }
}
