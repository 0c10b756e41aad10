package com.evlador.browser.view.adapter;

import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

/**
 *<p>init checkBox in group or child view </p>
 */
public abstract class CheckBoxInitializer {
	/**
	 * Stays -1 unless a subclass sets a child index. The adapter therefore receives -1 for a group
	 * checkbox.
	 */
	protected int mChildPosition = -1;
	protected int mGroupPosition;
	protected CheckBox mCheckBox;
	protected MultiCheckedEListAdapter<?> mCheckAdapter;
	
	/**
	 * @param checkAdapter 多选adapter，其中包含check的各种类型数据
	 * @param checkBox checkbox
	 * @param groupPosition 组的id
	 */
	public CheckBoxInitializer(MultiCheckedEListAdapter<?> checkAdapter, 
			CheckBox checkBox, int groupPosition) {
		mCheckAdapter = checkAdapter;
		mCheckBox = checkBox;
		mGroupPosition = groupPosition;
	}
	
	/**
	 * 组和组内的子view均要初始化checkbox<br/>
	 * 先初始化checkbox的可视状态和所处状态<br/>
	 * 并加入state状态改变监听器<br/>
	 */
	public final void init() {
		// The old listener is removed first so that restoring visibility and state on a recycled
		// checkbox is not reported as a user change.
		mCheckBox.setOnCheckedChangeListener(null);
		mCheckBox.setVisibility(shouldShowCheckBox() ? View.VISIBLE : View.GONE);
		mCheckBox.setChecked(shouldChecked());
		mCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// The subclass updates the stored state before the adapter is told, so the adapter
				// sees the new state.
				CheckBoxInitializer.this.onCheckedChanged(isChecked);
				mCheckAdapter.onCheckedChanged(mGroupPosition, mChildPosition, isChecked);
			}
		});
	}
	protected int getGroupSize() {
		return mCheckAdapter.getChildrenCount(mGroupPosition);
	}
	
	/**
	 * 初始化时，判断是否应该被选中<br/>
	 * 选中状态储存在mCheckAdapter中<br/>
	 * @see CheckBoxInitializer#mCheckAdapter
	 * @return 选中状态
	 */
	public abstract boolean shouldChecked();
	
	/**
	 * 初始化时，判断是否应该显示checkbox<br/>
	 * 显示状态储存在mCheckAdapter中<br/>
	 * @see CheckBoxInitializer#mCheckAdapter
	 * @return 显示状态
	 */
	public abstract boolean shouldShowCheckBox();
	
	/**
	 * checkbox状态切换后<br/>
	 * 根据规则进行相关的操作
	 * @param isChecked
	 */
	protected abstract void onCheckedChanged(boolean isChecked);
}
