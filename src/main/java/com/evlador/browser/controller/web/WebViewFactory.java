package com.evlador.browser.controller.web;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.WebView;

import com.evlador.browser.controller.TabController;
import com.evlador.browser.jshandler.ChangliaoJSInterface;
import com.evlador.browser.jshandler.JSHandlerConstants;
import com.evlador.browser.jshandler.UCenterJSInterface;
import com.evlador.browser.model.ETabType;
import com.evlador.browser.network.HttpUtils;
import com.evlador.browser.view.GNWebView;
import com.evlador.browser.view.Tab;

/**
 * Builds the WebViews of the tabs, and keeps one hidden WebView on the user-center page whose
 * scripts the main menu calls.
 */
public class WebViewFactory {

	private static final String USER_CENTER_PATH = "/browser/login";

	private static WebViewFactory sInstance;

	private WebView mUserCenterWebView;

	public static synchronized WebViewFactory getInstance() {
		if (sInstance == null) {
			sInstance = new WebViewFactory();
		}
		return sInstance;
	}

	/**
	 * Must run on the UI thread (the JS interfaces bind their handlers to it).
	 */
	public GNWebView createWebView(Tab tab, TabController controller, ETabType type) {
		GNWebView webView = new GNWebView(tab, controller, type);
		BrowserSettings.getInstance().initNativeWebView(webView);
		webView.addJavascriptInterface(new ChangliaoJSInterface(controller.getContext(), webView),
				JSHandlerConstants.JSHANDLE_CHANGLIAO);
		webView.addJavascriptInterface(new UCenterJSInterface(webView), JSHandlerConstants.JSHANDLE_USER);
		return webView;
	}

	/**
	 * Whether the tab's page has the scheme, host and port of the trusted address. A tab opens any
	 * site, so its bridges answer only the pages of their own site.
	 */
	public static boolean isPageOn(GNWebView tabView, String trustedUrl) {
		String page = tabView.getUrl();
		if (TextUtils.isEmpty(page) || TextUtils.isEmpty(trustedUrl)) {
			return false;
		}
		Uri pageUri = Uri.parse(page);
		Uri trusted = Uri.parse(trustedUrl);
		return trusted.getScheme() != null && trusted.getScheme().equalsIgnoreCase(pageUri.getScheme())
				&& trusted.getEncodedAuthority() != null
				&& trusted.getEncodedAuthority().equalsIgnoreCase(pageUri.getEncodedAuthority());
	}

	/**
	 * The hidden user-center WebView, created and loaded on the first call.
	 */
	public WebView getWebViewInstance(Context context) {
		if (mUserCenterWebView == null) {
			mUserCenterWebView = new WebView(context.getApplicationContext());
			BrowserSettings.getInstance().initNativeWebView(mUserCenterWebView);
			mUserCenterWebView.addJavascriptInterface(new UCenterJSInterface(), JSHandlerConstants.JSHANDLE_USER);
			mUserCenterWebView.loadUrl(HttpUtils.getInstance().getServerUrl() + USER_CENTER_PATH);
		}
		return mUserCenterWebView;
	}

}
