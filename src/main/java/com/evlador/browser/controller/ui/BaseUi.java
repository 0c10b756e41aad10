/*
 * Default UI implementation that concrete layouts extend, overriding only what they support. The
 * constructor keeps the activity twice, as an Activity for window and orientation access and as a
 * Context for inflating views. Every callback here does nothing and every query gives a neutral
 * answer: keys are reported unhandled, no custom view or bottom bar is showing, and there is no
 * center layout.
 */
package com.evlador.browser.controller.ui;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;

public abstract class BaseUi implements UI {

	protected Activity mActivity;

	protected Context mContext;

	public BaseUi(Activity activity) {
		mActivity = activity;
		mContext = activity;
	}

	public void onPause() {
	}

	public void onResume() {
	}

	public void onDestroy() {
	}

	public void onConfigurationChanged(Configuration config) {
	}

	public boolean onBackKey() {
		return false;
	}

	public boolean onMenuKey() {
		return false;
	}

	/**
	 * Returns null, so a subclass that hosts page content must override this for callers to get a
	 * container.
	 */
	public ViewGroup getCenterLayout() {
		return null;
	}

	public void showCustomView(View view, int requestedOrientation, WebChromeClient.CustomViewCallback callback) {
	}
	
	public void onHideCustomView() {
	}
	
	public boolean isCustomViewShowing() {
		return false;
	}

	public boolean isShowBottomBar() {
		return false;
	}

	public void showTopBar() {
	}
	
	public void hideTopBar() {
	}

	public void showBottomBar() {
	}
	
	public void hideBottomBar() {
	}

	public void setFullScreenTouchViewVisibility(int visibility) {
	}
	
	public void openFullScreenMode() {
	}
	
	public void closeFullScreenMode() {
	}

	public void setProgress(int progress) {
	}
	
	public void showProgressBar() {
	}
	
	public void hideProgressBar() {
	}

	public void updateFullScreenViewVisibility() {
	}

}
