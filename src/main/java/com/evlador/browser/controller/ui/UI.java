/*
 * Operations a browser screen layout exposes: full-screen mode, top and bottom bars, the progress
 * bar and touch overlay, the center container for page content, back and menu key handling,
 * lifecycle and configuration forwarding, and HTML5 custom views.
 */
package com.evlador.browser.controller.ui;

import android.content.res.Configuration;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;

public interface UI {
	
	public void openFullScreenMode();
	
	public void closeFullScreenMode();
	
	public void updateFullScreenViewVisibility();

	public void onPause();

	public void onResume();

	public ViewGroup getCenterLayout();

	public boolean onBackKey();

	public boolean onMenuKey();

	public void setProgress(int progress);

	/**
	 * Takes the arguments of WebChromeClient's custom-view hooks, so a layout can be handed them
	 * directly.
	 */
	public void showCustomView(View view, int requestedOrientation, WebChromeClient.CustomViewCallback callback);
	
	public void onHideCustomView();

	public boolean isCustomViewShowing();

	public void onConfigurationChanged(Configuration config);

	public void onDestroy();

	public boolean isShowBottomBar();
	
	public void showTopBar();
	
	public void hideTopBar();
	
	public void showBottomBar();
	
	public void hideBottomBar();
	
	public void setFullScreenTouchViewVisibility(int visibility);
	
	public void showProgressBar();
	
	public void hideProgressBar();
}
