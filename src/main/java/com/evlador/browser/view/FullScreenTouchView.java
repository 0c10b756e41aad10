/*
 * Touch target used in full-screen mode. A click on it asks the Controller's UI to bring back the
 * top and bottom bars and then hide this view, leaving it to be shown again through
 * setViewVisibility.
 */
package com.evlador.browser.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.evlador.browser.controller.Controller;
import com.evlador.browser.controller.ui.UI;

public class FullScreenTouchView extends View {
	/**
	 * 监听View被点击
	 */
	private OnClickListener mOnClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			UI ui = Controller.getInstance().getUi();
			// 弹出TopBar和BottomBar
			ui.showTopBar();
			ui.showBottomBar();
			// 设置隐藏FullScreenTouchView
			ui.setFullScreenTouchViewVisibility(View.GONE);
		}
	};
	
	public FullScreenTouchView(Context context) {
		super(context);
		init();
	}

	public FullScreenTouchView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	public FullScreenTouchView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	private void init() {
		// Every constructor calls this, so the view gets the same click handling however it is
		// created.
		this.setOnClickListener(this.mOnClickListener);
	}

	/**
	 * 设置该View的可见性
	 */
	public void setViewVisibility(int visibility) {
		this.setVisibility(visibility);
	}
}
