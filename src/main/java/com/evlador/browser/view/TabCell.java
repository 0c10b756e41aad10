/*
 * Contract for the view of a single tab: its content view and WebView, restoring and releasing
 * state, reporting a failed load, and low-memory and configuration callbacks; WebTabCell
 * implements it on top of WebTab.
 */
package com.evlador.browser.view;

import android.content.res.Configuration;
import android.view.View;
import android.webkit.WebView;

/**
 * 标签页视图的interface
 * 
 */
public interface TabCell {
    /**
     * 获取内容视图
     * 
     * @return
     */
    public View getView();

    /**
     * 获取WebView
     * 
     * @return 当前标签页所拥有的WebView
     */
    public WebView getWebView();

    /**
     * 恢复Tab的状态，如：title，url等
     * 
     */
    public boolean restoreState();

    /**
     * 释放标签页相关资源，如：webview
     */
    public void destory();
    
    /**
     * 判断标签页加载页面是否失败，如果返回true说明加载失败，显示对应标签失败页面
     * 
     * @return
     */
    public boolean isLoadFailed();
    
    public void onLowMemory();
    
    /**
     * WebTabCell implements this as a no-op.
     */
    public void onConfigurationChanged(Configuration newConfig);
}
