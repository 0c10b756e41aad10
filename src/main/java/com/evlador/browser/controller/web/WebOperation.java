package com.evlador.browser.controller.web;

import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebView;

/**
 * What every tab offers the controller: its view and WebView, history moves, loading and its page
 * data.
 */
public interface WebOperation {

	public View getView();

	public WebView getWebView();

	public boolean canGoBack();

	public boolean canGoForward();

	public boolean goBack();

	public boolean goForward();

	public void loadUrl(String url);

	public void reLoad();

	public void stopLoading();

	public boolean restoreState();

	public String getTitle();

	public String getUrl();

	public Bitmap getIcon();

	public Bitmap getSnashot();

	public void destory();

	public void onLowMemory();

}
