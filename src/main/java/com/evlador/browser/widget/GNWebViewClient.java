/*
 * Relays page events of a tab's WebView into its state. Each load runs onPageStarted, which clears
 * the load-failed flag and prepares a history entry titled with the URL. onReceivedError may then
 * set the flag. onPageFinished reads the real title and saves the entry only if the flag is still
 * clear. SSL errors mark the security state, and URL navigation is left to the TabController.
 */
package com.evlador.browser.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.text.TextUtils;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.evlador.browser.controller.TabController;
import com.evlador.browser.data.model.HistoryBean;
import com.evlador.browser.model.ETabType;
import com.evlador.browser.utils.Log;
import com.evlador.browser.view.GNWebView;
import com.evlador.browser.view.PageState;

/**
 * Page callbacks of a tab's WebView: keeps its PageState and the history entry, flags failed
 * loads so the error view shows, and routes URL loading through the tab (UrlHandler).
 */
public class GNWebViewClient extends WebViewClient {

    private static final String LOGTAG = "GNWebViewClient";

    private GNWebView mWebView;
    private TabController mTabController;
    private PageState mCurrentState;

    public GNWebViewClient(Context context, GNWebView webView, TabController tabController, PageState ps,
            ETabType type) {
        mWebView = webView;
        mTabController = tabController;
        mCurrentState = ps;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Returning true means the controller handled the URL itself; false lets the WebView load
        // it.
        return mTabController.shouldOverrideUrlLoading(view, url);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        Log.d(LOGTAG, "onPageStarted url = " + url);
        // Cleared first so that an error from the previous load cannot stop this load's history
        // from being saved.
        mWebView.getLoadFailed().set(false);
        mWebView.setLastLoadUrl(url);
        // The URL stands in as the title until onPageFinished reads the page's own title.
        mCurrentState.setAttributes(url, url, favicon);
        HistoryBean history = mWebView.initHistory();
        history.setUrl(url);
        history.setTitle(url);
        history.setLastModityTime(System.currentTimeMillis());
        mWebView.onLoad();
        mTabController.onUpdatedSecurityState();
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        Log.d(LOGTAG, "onPageFinished url = " + url);
        mCurrentState.setUrl(url);
        String title = view.getTitle();
        mCurrentState.setTitle(title);
        HistoryBean history = mWebView.getHistory();
        // With a failed load or an empty URL, the entry prepared in onPageStarted is left unsaved.
        if (history != null && !mWebView.isLoadFailed() && !TextUtils.isEmpty(url)) {
            history.setUrl(url);
            history.setTitle(title);
            history.setLastModityTime(System.currentTimeMillis());
            mWebView.saveHistory();
        }
        // A tab loading in the background leaves the toolbar as it is.
        if (mWebView.isActive()) {
            mTabController.updateToolbarState();
        }
        mWebView.onLoadComplete();
        mTabController.onUpdatedSecurityState();
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        Log.d(LOGTAG, "onReceivedError " + errorCode + " " + description + " url = " + failingUrl);
        mWebView.getLoadFailed().set(true);
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        // The state and the error are stored before super runs, so the tab shows the certificate
        // problem whatever super does with the handler.
        mWebView.setSecurityState(PageState.SecurityState.SECURITY_STATE_BAD_CERTIFICATE);
        mCurrentState.setSslCertificateError(error);
        super.onReceivedSslError(view, handler, error);
    }

}
