/*
 * Presents the navigation screen as a browser tab with no WebView, history, snapshot or URL of its
 * own. Its view comes from a NavigationTabHolder supplied through setHolder(). Back navigation,
 * state restore, page switching and teardown are handed to that holder, so setHolder() must run
 * before any of these or getView(). Links followed inside the navigation content go to the tab
 * controller to load.
 */
package com.evlador.browser.view;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;

import com.evlador.browser.R;
import com.evlador.browser.controller.TabController;
import com.evlador.browser.model.CreateTabParameter;
import com.evlador.browser.model.ETabType;

public class NavigationTab extends Tab {
    public static final String TAG = "NavigationTab";

    private NavigationTabHolder holder;

    public NavigationTab(TabController tabController, CreateTabParameter params) {
        super(tabController, params);
    }

    @Override
    public View getView() {
        return holder.getView();
    }

    /**
     * Reports no history either way, yet goBack() still delegates, letting the holder consume a
     * back press.
     */
    @Override
    public boolean canGoBack() {
        return false;
    }

    @Override
    public boolean canGoForward() {
        return false;
    }

    @Override
    public boolean goForward() {
        return false;
    }

    @Override
    public boolean goBack() {
        return holder.goBack();
    }

    @Override
    public void loadUrl(String url) {

    }

    @Override
    public boolean restoreState() {
        return holder.restoreState();
    }

    @Override
    public String getTitle() {
        // The title is always the app name resource, whatever page the holder shows.
        return mTabController.getContext().getResources().getString(R.string.app_name);
    }

    @Override
    public Bitmap getIcon() {
        // Decodes a new bitmap from the resource on every call.
        return BitmapFactory.decodeResource(mTabController.getContext().getResources(), R.drawable.default_navigation_tab_icon);
    }

    @Override
    public ETabType getTabType() {
        return ETabType.TYPE_NAVIGATION;
    }

    @Override
    public Bitmap getSnashot() {
        return null;
    }

    @Override
    public void reLoad() {

    }

    @Override
    public void destory() {
        holder.destroy();
    }

    /**
     * Returning true stops the WebView from loading the URL itself; the tab controller loads it
     * instead.
     */
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        Log.d(TAG, "shouldOverrideUrlLoading url = " + url);
        mTabController.loadUrl(url);
        return true;
    }

    @Override
    public WebView getWebView() {
        return null;
    }

    @Override
    public String getUrl() {
        return null;
    }

    public void setHolder(NavigationTabHolder holder) {
        this.holder = holder;
    }

    public void switchPage() {
        holder.switchPage();
    }

}
