/*
 * Configures browser WebViews and clears stored browsing data, all through one shared instance.
 * Both init methods first apply initCommon, which enables JavaScript, DOM storage and databases
 * and sets the cached user agent. Page tabs then get zoom, wide viewport, the text size and
 * geolocation from preferences, and pop-up handling. Navigation cards only turn zoom off. The
 * clear methods each reach a separate store: the app's databases, WebView's own database, storage
 * or cookie manager, or a throwaway WebView for the cache.
 */
package com.evlador.browser.controller.web;

import android.annotation.SuppressLint;
import android.content.Context;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewDatabase;

import com.evlador.browser.BrowserApplication;
import com.evlador.browser.data.DBFacade;
import com.evlador.browser.utils.DefaultPreferenceUtil;
import com.evlador.browser.utils.PreferanceUtil;

/**
 * WebView settings of the browser (user agent, font size, location, pop-ups) and the clearing of
 * the browsing data.
 */
public class BrowserSettings {

	private static BrowserSettings sInstance;

	/**
	 * Filled by the first getBrowserUA call and reused afterwards, so every WebView gets the same
	 * string.
	 */
	private String mUserAgent;

	public static synchronized BrowserSettings getInstance() {
		if (sInstance == null) {
			sInstance = new BrowserSettings();
		}
		return sInstance;
	}

	private Context getContext() {
		return BrowserApplication.getInstance();
	}

	public synchronized String getBrowserUA() {
		if (mUserAgent == null) {
			// WebSettings.getDefaultUserAgent can throw a RuntimeException, for example when
			// WebView is not available. In that case the JVM's http.agent property is used
			// instead.
			try {
				mUserAgent = WebSettings.getDefaultUserAgent(getContext());
			} catch (RuntimeException e) {
				mUserAgent = System.getProperty("http.agent");
			}
		}
		return mUserAgent;
	}

	/**
	 * Settings of a web page tab and of the browser's own pages.
	 */
	@SuppressLint("SetJavaScriptEnabled")
	public void initNativeWebView(WebView webView) {
		WebSettings settings = webView.getSettings();
		initCommon(settings);
		settings.setSupportZoom(true);
		settings.setBuiltInZoomControls(true);
		settings.setDisplayZoomControls(false);
		settings.setUseWideViewPort(true);
		settings.setLoadWithOverviewMode(true);
		// The font preference is passed straight to setTextZoom as a percentage, so 100 is the
		// page's normal size.
		settings.setTextZoom(PreferanceUtil.getFontSettingSize());
		settings.setGeolocationEnabled(DefaultPreferenceUtil.getEnableGeolocation());
		// With multiple windows supported, a page's request for a new window goes to the
		// WebChromeClient's onCreateWindow instead of loading in the same view.
		settings.setSupportMultipleWindows(true);
		// Pages may open windows without a user gesture only when the block-pop-ups preference is
		// off.
		settings.setJavaScriptCanOpenWindowsAutomatically(!DefaultPreferenceUtil.getBlockPopupWindows());
	}

	/**
	 * Settings of the cards of the navigation page.
	 */
	@SuppressLint("SetJavaScriptEnabled")
	public void initNavigationWebView(WebView webView) {
		WebSettings settings = webView.getSettings();
		initCommon(settings);
		settings.setSupportZoom(false);
	}

	private void initCommon(WebSettings settings) {
		settings.setJavaScriptEnabled(true);
		settings.setDomStorageEnabled(true);
		settings.setDatabaseEnabled(true);
		settings.setUserAgentString(getBrowserUA());
	}

	public void clearSearchHistory() {
		DBFacade.getInstance(getContext()).getSearchHistoryDBHelper().deleteList(null);
	}

	public void clearHistory() {
		DBFacade.getInstance(getContext()).getHistoryDBHelper().clean();
	}

	public void clearPasswords() {
		WebViewDatabase.getInstance(getContext()).clearHttpAuthUsernamePassword();
	}

	/**
	 * Needs the UI thread: the WebView cache is cleared through a WebView.
	 */
	public void clearCache() {
		WebView webView = new WebView(getContext());
		// WebView's cache is shared by the whole app, so clearing it through a temporary view
		// clears it for every tab. The view is destroyed right after.
		webView.clearCache(true);
		webView.destroy();
	}

	public void clearDatabases() {
		WebStorage.getInstance().deleteAllData();
	}

	public void clearCookies() {
		CookieManager cookieManager = CookieManager.getInstance();
		// No callback is passed, so removal runs without notice of when it finishes. flush then
		// writes the cookie store to disk.
		cookieManager.removeAllCookies(null);
		cookieManager.flush();
	}

	public void clearFormData() {
		WebViewDatabase.getInstance(getContext()).clearFormData();
	}

}
