/*
 * Shows a help page in a WebView built in code and placed into the layout's content frame, under a
 * title bar whose back button finishes the activity. onCreate inflates the layout, binds the
 * views, then fills the frame. When a configuration change is a language change, only the title
 * text is reloaded.
 */
package com.evlador.browser.activity;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.evlador.browser.R;
import com.evlador.browser.controller.web.BrowserSettings;
import com.evlador.browser.network.HttpUtils;
import com.evlador.browser.support.ConfigController;

public class UmengFeedHelpActivity extends Activity {
    
    private ImageView mBackBtn;
    private TextView mTitle;
    private FrameLayout mContainer;
    
    /**
     * Returning true tells the WebView that every navigation is handled by the app, so tapping a
     * link on the help page loads nothing; only the loadUrl call in initWebView loads a page.
     */
    private WebViewClient mWebViewClient = new WebViewClient() {
        @Override
        public boolean shouldOverrideUrlLoading(android.webkit.WebView view,
                String url) {
            return true;
        }

    };
    
    private View.OnClickListener mClickBackBtnListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            finish();
        }
    };
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.umeng_fb_help_activity_layout);
        
        initViews();
        // initViews must run first, because initWebView adds its WebView to mContainer and that
        // field is only set in initViews.
        initWebView();
    }
    
    private void initViews() {
        mBackBtn = (ImageView) findViewById(R.id.back_btn);
        mBackBtn.setOnClickListener(mClickBackBtnListener);
        
        mTitle = (TextView) findViewById(R.id.title);
        mTitle.setText(getTitleText());
        
        mContainer = (FrameLayout) findViewById(R.id.content);
    }
    
    private String getTitleText() {
        return getResources().getString(R.string.feed_help_text);
    }
    
    private void initWebView() {
        WebView webView = createWebView();
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mContainer.addView(webView, params);
        // The client is attached before loadUrl, so the link rule above applies from the first
        // page onward.
        webView.setWebViewClient(mWebViewClient);
        String url = HttpUtils.getInstance().getFeedBackHelpHrl();
        webView.loadUrl(url);
    }
    
    private WebView createWebView() {
        WebView webView = new WebView(this);
        // The shared browser settings are applied before the WebView is returned, so they are in
        // place before any URL is loaded.
        BrowserSettings.getInstance().initNativeWebView(webView);
        return webView; 
    }
    
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        refreshContent(newConfig);
    }
    
    private void refreshContent(Configuration newConfig) {
        // ConfigController compares the resources' current configuration with newConfig. Only a
        // language change fetches the title string again; any other change leaves the views as
        // they are.
        if (ConfigController.getInstance().isChangedLanguage(getResources().getConfiguration(), newConfig)) {
            mTitle.setText(getTitleText());
        }
    }

}
