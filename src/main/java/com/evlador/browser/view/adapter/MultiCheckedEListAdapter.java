/*
 * Abstract base for an expandable list whose children can be checked one at a time, per group or
 * all at once while multi-check mode is on. Subclasses supply group titles, child data and the
 * group layout. The base class keeps one check map per group, keyed by child position. After each
 * change it works out whether none, some or all children are checked and reports that to an
 * optional observer. setCheckeding turns the mode on or off, and each change of mode clears all
 * checks.
 */
package com.evlador.browser.view.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.SparseArray;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.evlador.browser.R;
import com.evlador.browser.view.adapter.MultiCheckedRecord.MultiCheckedState;
import com.evlador.browser.view.adapter.MultiCheckedRecord.MultiCheckedStateObserver;

import java.util.ArrayList;
import java.util.List;

/**
 * 可以多选的可折叠列表的Adapter
 * 
 */
public abstract class MultiCheckedEListAdapter<D> extends BaseExpandableListAdapter {
    @SuppressWarnings("UnusedDeclaration")
    public static final int INVALID_POSITION = -1;

    /**
     * These ids are shared with subclass layouts: child rows must hold a checkbox with the first
     * id and group rows one with the second.
     */
    private static final int mChildCheckboxId = R.id.ids_child_check_box;
    private static final int mGroupCheckBoxId = R.id.ids_group_check_box;

    protected Context mContext;
    protected LayoutInflater mLayoutInflater;

    private MultiCheckedStateObserver mMultiCheckedStateObserver;
    private MultiCheckedState mCurMultiCheckedState;

    /**
     * 列表组标题显示数据
     */
    protected String[] mGroupTitles;
    
    /**
     * 列表子条目显示数据<br>
     * List中包含组的标题List,List中的组标题List再包含各组的各个条目信息
     */
    protected List<List<D>> mChildData;

    /**
     * 条目是否被选中的值<br>
     * Array表示组的位置,SparseBooleanArray表示的是选定的组项中的条目的ID,值为该条目是否被选定.
     */
    private SparseArray<SparseBooleanArray> mIsCheckeds;

    /**
     * 是否处于多选状态
     */
    private boolean mIsCheckeding;

    protected abstract void initChildData();

    protected abstract void initGroupTitleData();

    protected abstract int getGroupLayoutId();

    /**
     * The abstract init methods run from this constructor, before any subclass field initializers,
     * so they must not rely on subclass instance fields. initCheckeds must come after both because
     * it sizes the check maps from getGroupCount.
     */
    public MultiCheckedEListAdapter(Context context) {
        initLayoutInflater(context);
        initGroupTitleData();
        initChildData();
        initCheckeds();
    }

    private void initLayoutInflater(Context context) {
        mContext = context;
        mLayoutInflater = LayoutInflater.from(mContext);
    }

    private void initCheckeds() {
        mIsCheckeds = new SparseArray<SparseBooleanArray>();
        // One map is created per group present now; refreshData does not rebuild these maps, so
        // the number of groups must not change afterwards.
        for (int i = 0; i < getGroupCount(); i++) {
            mIsCheckeds.append(i, new SparseBooleanArray());
        }
        mCurMultiCheckedState = null;
    }

    /**
     * 判断list中的条目是否已经选中
     * 
     * @param groupPosition 从{@link android.widget.ExpandableListView.OnGroupClickListener#onGroupClick}中获得的该项在Group中的位置
     * @param childPosition 从{@link android.widget.ExpandableListView.OnChildClickListener#onChildClick}中获得的该项在Child中的位置
     * @return 该条目是否已经选中
     */
    @SuppressWarnings("WeakerAccess")
    public boolean isChildChecked(int groupPosition, int childPosition) {
        // The key is the child position, because getChildId returns childPosition. A position that
        // was never set reads as false.
        int childId = (int) getChildId(groupPosition, childPosition);

        return mIsCheckeds.get(groupPosition).get(childId);
    }

    /**
     * 设置用户选择事件,记录选择条目
	 * 
	 * @param groupPosition 该项对应在组中的位置
	 * @param childPosition 该项对应在Child中的位置
	 * @param isChecked 对应条目是否被勾选
     */
    @SuppressWarnings("WeakerAccess")
    protected void setChildChecked(int groupPosition, int childPosition, boolean isChecked) {
        changeChildChecked(groupPosition, childPosition, isChecked);
        checkMultiCheckedState();
    }

    /**
     * 设置组项为被选择,以及记录组项的条目选定状态
     * 
     * @param groupPosition 该组对应在List中的位置
     * @param isChecked 对应的项是否被勾选
     */
    public void setGroupChecked(int groupPosition, boolean isChecked) {
        SparseBooleanArray currentBooleanArray = mIsCheckeds.get(groupPosition);
		if (currentBooleanArray == null) {
			return;
		}
		// The group's map is cleared first so no entries are left from positions beyond the
		// current child count.
		currentBooleanArray.clear();

		int childCount = getChildrenCount(groupPosition);
        for (int i = 0; i < childCount; i++) {
            changeChildChecked(groupPosition, i, isChecked);
        }
        // The observer is notified once, after the whole group has changed, not once per child.
        checkMultiCheckedState();
    }

    /**
     * 设置列表的所有条目被选定
     * 
     * @param isChecked  该列表项对应是否被勾选
     */
    protected void setAllChecked(boolean isChecked) {
        for (int i = 0; i < getGroupCount(); i++) {
            for (int j = 0; j < getChildrenCount(i); j++) {
                changeChildChecked(i, j, isChecked);
            }
        }
        checkMultiCheckedState();
    }

    /**
     * 更改条目的被选择状态
     * 
     * @param groupPosition 其对应在List中的组的位置
     * @param childPosition 该条目在Child中的位置
     * @param isChecked 该条目是否被勾选
     */
    private void changeChildChecked(int groupPosition, int childPosition, boolean isChecked) {
        int childId = (int) getChildId(groupPosition, childPosition);
        // 加勾选状态
        mIsCheckeds.get(groupPosition).append(childId, isChecked);
    }

    private void checkMultiCheckedState() {
        if (mMultiCheckedStateObserver != null) {
            MultiCheckedState state = MultiCheckedState.CHECKED_PART;

            // Checking for none first means a list with no children reports CHECKED_NONE, even
            // though isCheckedAll would also be true. For example, with groups of 2 and 3 children
            // and 2 of them checked, neither test passes and the state stays CHECKED_PART.
            if (isCheckedNone()) {
                state = MultiCheckedState.CHECKED_NONE;
            } else if (isCheckedAll()) {
                state = MultiCheckedState.CHECKED_ALL;
            }

            notifyMultiCheckedState(state);
        }
    }

    protected boolean isCheckedAll() {
        for (int i = 0; i < getGroupCount(); i++) {
            for (int j = 0; j < getChildrenCount(i); j++) {
                if (!isChildChecked(i, j)) {
                    return false;
                }
            }
        }
        return true;
    }

    private boolean isCheckedNone() {
        for (int i = 0; i < getGroupCount(); i++) {
            for (int j = 0; j < getChildrenCount(i); j++) {
                if (isChildChecked(i, j)) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * 判断列表是否含有条目
     * 
     * @return 列表是否有条目
     */
    public boolean isHasChildItem() {
        for (int i = 0; i < getGroupCount(); i++) {
            if (getChildrenCount(i) > 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * 设置列表项选中状态改变
     * 
     * @param itemView 选中的列表项
     */
    @SuppressWarnings("WeakerAccess")
	public void changeItemChecked(View itemView) {
        // Only the checkbox widget is toggled here; the check record changes only through whatever
        // listener that checkbox has. Child rows are searched first and group rows second.
        CheckBox checkBox = getCheckBox(itemView);
        boolean isChecked = checkBox.isChecked();
        checkBox.setChecked(!isChecked);
    }

    private CheckBox getCheckBox(View itemView) {
        CheckBox checkBox = (CheckBox) itemView.findViewById(mChildCheckboxId);
        if (checkBox == null) {
            checkBox = (CheckBox) itemView.findViewById(mGroupCheckBoxId);
        }
        return checkBox;
    }

    /**
     * Get the data of item whose checkbox is checked.
	 * 
	 * @return a List containing the checked item data.
	 */
	public List<D> getCheckedItems() {
		// Results follow group order and then child order. The record is read by position, so
		// after refreshData a check stays with whatever item now sits at that position.
		List<D> checkedItemDatas = new ArrayList<D>();
		// 组循环
		for (int i = 0; i < mChildData.size(); i++) {
			// 条目循环
			for (int j = 0; j < mChildData.get(i).size(); j++) {
				// 子条目未被选中,直接跳过本次循环
				if (!isChildChecked(i, j))
					continue;

				D itemData = mChildData.get(i).get(j);
				checkedItemDatas.add(itemData);
			}
		}
		return checkedItemDatas;
	}

    /**
     * 是否处于多选选择条目状态
     */
    @SuppressWarnings("WeakerAccess")
    public boolean isCheckeding() {
        return mIsCheckeding;
    }

    /**
     * 设置是否处于多选选择条目状态
     * 
     * @param isCheckeding 是否处于多选选择的状态
     */
    public void setCheckeding(boolean isCheckeding) {
        // Setting the same mode again does nothing; any real change throws away every check and
        // the cached observer state.
        if (mIsCheckeding == isCheckeding) {
            return;
        }
        mIsCheckeding = isCheckeding;
        resetCheckeds();
        notifyDataSetChanged();
    }

    private void resetCheckeds() {
        initCheckeds();
    }

    /**
     * 刷新数据
     */
    public void refreshData() {
        initChildData();
        notifyDataSetChanged();
    }

    @Override
    @SuppressLint("InflateParams")
    public View getGroupView(final int groupPosition, final boolean isExpanded, View convertView, ViewGroup parent) {
        final GroupViewsHolder holder;
        if (convertView == null) {
            convertView = mLayoutInflater.inflate(getGroupLayoutId(), null);
            holder = new GroupViewsHolder();
            holder.mTitleText = (TextView) convertView.findViewById(R.id.ids_group_title_text);
            convertView.setTag(holder);
        } else {
            holder = (GroupViewsHolder) convertView.getTag();
        }

        // mGroupTitles must have an entry for each group position the list asks for.
        holder.mTitleText.setText(mGroupTitles[groupPosition]);
        initGroupCheckBox(convertView, groupPosition, isExpanded);
        return convertView;
    }

    /**
     * 初始化组项的复选框
	 * 
	 * @param groupItemView 组项的视图
	 * @param groupPosition 组在列表中的位置
	 * @param isExpanded 是否展开状态
	 */
	protected void initGroupCheckBox(View groupItemView, int groupPosition, boolean isExpanded) {
		CheckBox checkBox = (CheckBox) groupItemView.findViewById(mGroupCheckBoxId);
		// 为组项设置复选框
		new GroupCheckBoxInitializer(this, checkBox, groupPosition, isExpanded).init();
    }

    /**
     * 初始化子项的复选框
     * 
     * @param childItemView 子项的视图
     * @param groupPosition 组在列表中的位置
     * @param childPosition 组中子表项位置
     */
    protected void initChildCheckBox(View childItemView, int groupPosition, int childPosition) {
        CheckBox checkBox = (CheckBox) childItemView.findViewById(mChildCheckboxId);
        // The child checkbox cannot be clicked itself, so a row tap has to toggle it, for example
        // through changeItemChecked.
        checkBox.setClickable(false);
        // 为子项设置复选框
        new ChildCheckBoxInitializer(this, checkBox, groupPosition, childPosition).init();
    }

    /**
     * 是否显示组项的复选框
     * 
     * @param groupPosition 当前项对应的组在列表中的位置
     * @param isExpanded 是否展开
     */
    protected boolean shouldShowGroupCheckBox(int groupPosition, boolean isExpanded) {
        // isExpanded is ignored here; the group checkbox shows only in multi-check mode and only
        // for groups that have children.
        return mIsCheckeding && getChildrenCount(groupPosition) > 0;
    }

    protected boolean shouldShowChildCheckBox(int groupPosition, int childPosition) {
        return mIsCheckeding;
    }

	/**
	 * Hook for subclasses, called with the checked state of an item.
	 */
	protected void onCheckedChanged(int groupPosition, int childPosition, boolean isChecked) {
	}

    @Override
    public int getGroupCount() {
        return mGroupTitles == null ? 0 : mGroupTitles.length;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // mChildData needs an entry (possibly null) for every group index up to getGroupCount,
        // otherwise get throws.
        return (mChildData != null) && (mChildData.get(groupPosition) != null) ? mChildData.get(groupPosition).size() : 0;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return mGroupTitles == null ? null : mGroupTitles[groupPosition];
    }

    @Override
    @Deprecated
    public Object getChild(int groupPosition, int childPosition) {
        return getChildData(groupPosition, childPosition);
    }

    /*
     * 获取孩子项数据
     */
    public D getChildData(int groupPosition, int childPosition) {
        D childData = null;
        if (mChildData == null) {
            return childData;
        }
        if (mChildData.size() == 0) {
            return childData;
        }
        // A null data list, no groups, or an empty group returns null. An out-of-range
        // childPosition also returns null, after the exception's stack trace is printed.
        if (mChildData.get(groupPosition).size() == 0) {
            return childData;
        }
        try {
            childData = mChildData.get(groupPosition).get(childPosition);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return childData;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        // Ids are positions, which stay stable only while the data does not change between
        // refreshes.
        return true;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    private class GroupViewsHolder {
        private TextView mTitleText;
    }

    /**
     * 通知多选状态发生变化
     * 
     * @param state 被选择状态
     */
    private void notifyMultiCheckedState(MultiCheckedState state) {
		MultiCheckedRecord.MultiCheckedState oldState = mCurMultiCheckedState;
        mCurMultiCheckedState = state;
        // The observer is called on every check, even when the state is the same as the last one
        // reported.
        mMultiCheckedStateObserver.onStateChange(state);
    }

    public void setMultiCheckedStateObserver(MultiCheckedStateObserver multiCheckedStateObserver) {
        mMultiCheckedStateObserver = multiCheckedStateObserver;
        // Clearing the cached state makes the next state report the first one for the new
        // observer.
        mCurMultiCheckedState = null;
    }
}
