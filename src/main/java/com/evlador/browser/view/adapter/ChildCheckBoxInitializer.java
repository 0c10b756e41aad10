/*
 * Sets up the check box for one child row: its visibility and checked state are read from the
 * adapter, and a toggle stores the new state back in the adapter.
 */
package com.evlador.browser.view.adapter;

import android.widget.CheckBox;

public class ChildCheckBoxInitializer extends CheckBoxInitializer {
	public ChildCheckBoxInitializer(MultiCheckedEListAdapter<?> listAdapter, 
			CheckBox checkBox, int groupPosition, int childPosition) {
		super(listAdapter, checkBox, groupPosition);
		this.mChildPosition = childPosition;
	}
	
	@Override
	public boolean shouldShowCheckBox() {
		return mCheckAdapter.shouldShowChildCheckBox(mGroupPosition,
				mChildPosition);
	}
	
	@Override
	public boolean shouldChecked() {
		return mCheckAdapter.isChildChecked(mGroupPosition, mChildPosition);
	}
	
	/**
	 * 设置子view的选中状态<br/>
	 * 如果组内所有子view都被选中，则通知组也进行刷新<br/>
	 */
	@Override
	protected void onCheckedChanged(boolean isChecked) {
		mCheckAdapter.setChildChecked(mGroupPosition, mChildPosition, isChecked);
		if (shouldNotify()) {
			mCheckAdapter.notifyDataSetChanged();	
		}
	}
	
	private boolean shouldNotify() {
		// Example: in a group of three, children 0 and 2 are checked and child 1 is toggled, so
		// this returns true and the list redraws whether child 1 was checked or unchecked.
		for (int i = 0; i < getGroupSize(); i++) {
			if (i != mChildPosition
					&& !mCheckAdapter.isChildChecked(mGroupPosition, i)) {
				return false;
			}
		}
		return true;
	}
}
