/*
 * A tab backed by a GNWebView from WebViewFactory, stacked in a FrameLayout beneath a
 * LoadErrorView that the web view shows and hides through a listener. Navigation, title, URL and
 * icon all delegate to the web view, and loaded URLs without an http or https scheme get an http
 * prefix. The lifecycle hooks pause, resume and destroy the web view and also manage UCSService:
 * pausing on a page whose URL starts with the cached Changliao URL schedules an uninit 30 seconds
 * later, resuming cancels it, and destroying on such a page uninits at once.
 */
package com.evlador.browser.view;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.evlador.browser.controller.TabController;
import com.evlador.browser.controller.UrlHandler;
import com.evlador.browser.controller.web.BrowserSettings;
import com.evlador.browser.controller.web.WebViewFactory;
import com.evlador.browser.model.CreateTabParameter;
import com.evlador.browser.model.ETabType;
import com.evlador.browser.utils.GNCache;
import com.evlador.browser.utils.Log;
import com.yzx.api.UCSService;

public class WebTab extends Tab {

    private static final String TAG = "WebTab";
    
    private static final int MSG_UNINIT = 300;
    /**
     * In milliseconds: 30 * 1000 = 30000, the wait between pausing and the scheduled uninit.
     */
    private static final int DELAY_TIME = 30 * 1000;
    
    private static final String HTTP = "http://";
    private static final String HTTPS = "https://";
    
    private GNWebView mGNWebView;
    private LoadErrorView mErrorView;
    private FrameLayout mRootLayout;

    @SuppressLint("HandlerLeak")
    Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case MSG_UNINIT:
                // Any exception from uninit is swallowed so the handler keeps running.
                try {
                    UCSService.uninit();
                    Log.d(TAG, "WebTab-------delay-----UCSService.uninit()");
                } catch (Exception e) {
                }
                break;
            }
        }
    };

    public WebTab(TabController controller, CreateTabParameter param) {
        super(controller, param);
        // The URL is loaded only after init, because loadUrl needs the web view that init creates.
        final String url = param.getUrl();
        init(controller, param);
        loadUrl(url);
    }

    private void init(TabController controller, CreateTabParameter param) {
        mRootLayout = new FrameLayout(mContext);
        mErrorView = new LoadErrorView(mContext);
        // The factory gets this tab, the controller and the requested tab type to build the web
        // view.
        mGNWebView = WebViewFactory.getInstance().createWebView(this,controller,param.getTabType());
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        // The error view starts hidden and is added after the web view, so it draws on top of it
        // when shown.
        mErrorView.setVisibility(View.GONE);
        mRootLayout.addView(mGNWebView, params);
        mRootLayout.addView(mErrorView, params);
        mErrorView.setOnReloadListener(mOnErrorReloadListener);
        mGNWebView.setOnLoadErrorListener(mOnLoadErrorListener);
    }
    
    @Override
    public WebView getWebView() {
        return mGNWebView;
    }

    @Override
    public View getView() {
        return mRootLayout;
    }

    @Override
    public boolean canGoBack() {
        return mGNWebView.canGoBack();
    }

    @Override
    public boolean canGoForward() {
        return mGNWebView.canGoForward();
    }

    @Override
    public boolean goForward() {
        if (canGoForward()) {
            mGNWebView.goForward();
            return true;
        }
        return false;
    }

    @Override
    public boolean goBack() {
        if (canGoBack()) {
            mGNWebView.goBack();
            return true;
        }
        return false;
    }

    @Override
    public void loadUrl(String url) {
        // A null or empty URL is ignored. Otherwise the scheme is added and the controller's
        // security state is updated before the load begins.
        if (!TextUtils.isEmpty(url)) {
            url = appendHttpHead(url);
            mTabController.onUpdatedSecurityState();
            mGNWebView.loadUrl(url);
        }
     }
    
    /**
     * 地址加上http头
     * 
     * @param url
     * @return
     */
    @SuppressLint("DefaultLocale")
    public static String appendHttpHead(String url) {
        String urlLowerCase = url.trim().toLowerCase();
        if (!urlLowerCase.startsWith(HTTP) && !urlLowerCase.startsWith(HTTPS)) {
            url = HTTP + url;
        }
        return url;
    }

    @Override
    public String getTitle() {
        return mGNWebView.getTitle();
    }

    @Override
    public String getUrl() {
        return mGNWebView.getUrl();
    }

    @Override
    public Bitmap getIcon() {
        return mGNWebView.getFavicon();
    }

    @Override
    public ETabType getTabType() {
        return ETabType.TYPE_WEBVIEW;
    }

    @Override
    public Bitmap getSnashot() {
        return null;
    }

    protected boolean isLoadFailed() {
        // Treated as not failed when there is no web view.
        return mGNWebView != null ? mGNWebView.isLoadFailed() : false;
    }

    private LoadErrorView.OnLoadErrorListener mOnLoadErrorListener = new LoadErrorView.OnLoadErrorListener() {

        @Override
        public void showLoadErrorView() {
            // Only the error view's visibility changes; the web view stays beneath it.
            mErrorView.setVisibility(View.VISIBLE);
            Log.d(TAG, "WebTab showLoadErrorView");
        }

        @Override
        public void hideLoadErrorView() {
            mErrorView.setVisibility(View.GONE);
            Log.d(TAG, "WebTab hideLoadErrorView");
        }
    };

    private LoadErrorView.OnErrorReloadListener mOnErrorReloadListener = new LoadErrorView.OnErrorReloadListener() {

        @Override
        public void onReload() {
            Log.d(TAG, "WebTab mOnErrorReloadListener reload");
            reLoad();
        }
    };

    @Override
    public void reLoad() {
        // Reload and stop both skip a null web view rather than failing.
        if (mGNWebView != null) {
            mGNWebView.reload();
        }
    }
    
    @Override
    public void stopLoading() {
        if (mGNWebView != null) {
            mGNWebView.stopLoading();
        }
    }

    @Override
    public void onResume() {
        if (mGNWebView != null) {
            try {
                // The pending uninit is cancelled first, so returning within 30 seconds keeps the
                // service running; native settings are then reapplied to the web view.
                mHandler.removeMessages(MSG_UNINIT);
                mGNWebView.onResume();
                BrowserSettings.getInstance().initNativeWebView(mGNWebView);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onPause() {
        try {
            if (mGNWebView != null) {
                mGNWebView.onPause();
                
                // Schedules the uninit only when the paused page is a Changliao page.
                delayUninitService();
            }
            Log.d(TAG, "WebTab - onPause");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        if (mGNWebView != null) {
            // Passing false clears the web view's in-memory cache and keeps the disk cache files.
            mGNWebView.clearCache(false);
        }
    }

    @Override
    public void destory() {
        super.destory();
        if (mGNWebView != null) {
            try {
                // Any exception from destroying or uninit is printed, not rethrown, so closing a
                // tab never fails outward.
                mGNWebView.destroy();
                uninitUCSService();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 带有畅聊url的，调用uninit停止服务
     */
    private void uninitUCSService() {
        String url = mGNWebView.getUrl();
        if (!TextUtils.isEmpty(url) && startWithChangliaoUrl(url)) {
            try {
                // A pending delayed uninit is removed first so the service is not uninit a second
                // time 30 seconds later.
                mHandler.removeMessages(MSG_UNINIT);
                UCSService.uninit();
                Log.d(TAG, "WebTab------UCSService.uninit");
            } catch (Exception e) {
            }
        }
    }

    @SuppressLint("DefaultLocale")
    private boolean startWithChangliaoUrl(String url) {
        url = url.toLowerCase();
        // Both URLs are lowercased so the prefix test ignores case; the cached Changliao URL must
        // be non-null.
        String changliaoUrl = GNCache.getInstance().getChangliaoUrl().toLowerCase();
        return (url.startsWith(changliaoUrl));
    }

    private void delayUninitService() {
        String url = mGNWebView.getUrl();
        if (!TextUtils.isEmpty(url) && startWithChangliaoUrl(url)) {
            Message msg = new Message();
            msg.what = MSG_UNINIT;
            mHandler.sendMessageDelayed(msg, DELAY_TIME);
        }
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        Log.d(TAG, "shouldOverrideUrlLoading url = " + url);
        return UrlHandler.getInstance().shouldOverrideUrlLoading(url);
    }
}
