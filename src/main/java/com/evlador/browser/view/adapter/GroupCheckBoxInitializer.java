/*
 * Drives one expandable-list group's check box: the adapter decides whether it shows, using the
 * group's expanded state, and toggling it passes the new state to setGroupChecked before
 * refreshing the list.
 */
package com.evlador.browser.view.adapter;

import android.widget.CheckBox;

/**
 * 组CheckBox初始化器
 */
public class GroupCheckBoxInitializer extends CheckBoxInitializer {
	private boolean mIsExpanded;
	
	public GroupCheckBoxInitializer(MultiCheckedEListAdapter<?> checkAdapter,
			CheckBox checkBox, int groupPosition, boolean isExpanded) {
		super(checkAdapter, checkBox, groupPosition);
		mIsExpanded = isExpanded;
	}
	
	@Override
	public boolean shouldShowCheckBox() {
		return mCheckAdapter.shouldShowGroupCheckBox(mGroupPosition, mIsExpanded);
	}

	@Override
	public boolean shouldChecked() {
		// The box is checked only when every child is checked, so a group with no children counts
		// as checked.
		int count = getGroupSize();
		for (int i = 0; i < count; i++) {
			if (!mCheckAdapter.isChildChecked(mGroupPosition, i)) {
				return false;
			}
		}
		return true;
	}
	
	@Override
	protected void onCheckedChanged(boolean isChecked) {
		mCheckAdapter.setGroupChecked(mGroupPosition, isChecked);
		mCheckAdapter.notifyDataSetChanged();
	}
}
