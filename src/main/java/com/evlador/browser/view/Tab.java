/*
 * Abstract base for browser tabs: keeps the context taken from its controller, links to a forward
 * and a back tab, the tab's source type, and active and child flags. The WebOperation defaults
 * here do nothing or return null or false, so a subclass overrides only what it supports. Each
 * subclass must supply its tab type and its own decision on whether to take over a URL load.
 */
package com.evlador.browser.view;

import android.content.Context;
import android.view.View;
import android.webkit.WebView;

import com.evlador.browser.controller.TabController;
import com.evlador.browser.controller.web.WebOperation;
import com.evlador.browser.model.CreateTabParameter;
import com.evlador.browser.model.ETabType;

public abstract class Tab implements WebOperation {
    protected Context mContext;
    protected TabController mTabController;
    /**
     * Both links are set only from outside through the setters; Tab never updates either side
     * itself, so keeping the forward and back chain consistent is up to the caller.
     */
    private Tab mForwardTab;
    private Tab mBackTab;
    private TabWebFromType mFrom; //标签页来源
    /**
     * 标签是否处于激活状态
     */
    private boolean mIsActive;
    
    /**
     * Only stored and read through its accessors; nothing in Tab changes behaviour on it.
     */
    private boolean mIsChildTab;
    
    /**
     * The controller must be non-null because its context is read at once; mContext is therefore
     * ready for subclass constructors right after super().
     */
    public Tab(TabController controller, CreateTabParameter param) {
        mTabController = controller;
        mContext = mTabController.getContext();
    }
   
    /**
     * 标签页来源类型
     *
     */
    public static enum TabWebFromType {
        // 导航栏
        FROM_NAVIGATION,
        // 外部链接
        FROM_OUT,
        // 新建标签
        FROM_CREATE_TAB
    }
    
    /**
     * 获取标签页类型
     * 
     * @return ETabType
     */
    public abstract ETabType getTabType();
    
    public Tab getForwardTab() {
        return mForwardTab;
    }

    public void setForwardTab(Tab forwardTab) {
        mForwardTab = forwardTab;
    }
    
    public Tab getBackTab() {
        return mBackTab;
    }

    public void setBackTab(Tab backTab) {
        mBackTab = backTab;
    }
    
    public TabWebFromType getFrom() {
        return mFrom;
    }

    public void setFrom(TabWebFromType from) {
        this.mFrom = from;
    }

    /**
     * 获取内容视图
     * 
     * @return View
     */
    @Override
    public View getView() {
        // Returns null, so callers must handle a tab with no view unless a subclass overrides
        // this.
        return null;
    }
    
    @Override
    public void stopLoading() {
    }

    /**
     * 恢复Tab的状态，如：title，url等
     * 
     * @return 是否恢复成功
     */
    @Override
    public boolean restoreState() {
        // By default a tab reports that nothing was restored.
        return false;
    }

    public void scrollToTop() {
    }

    /**
     * 释放标签页相关资源，如：webview
     */
    @Override
    public void destory() {
    }

    /**
     * Tab 所在Activity onResume时，需要更新Tab状态
     */
    public void onResume(){
    }

    /**
     * Tab 所在Activity onPause时，需要更新Tab状态
     */
    public void onPause(){
    }

    /**
     * Tab 所在Activity onLowMemory时，需要进行内存回收
     */
    @Override
    public void onLowMemory(){

    }
    /**
     * WebTab answers this by logging the URL and delegating to UrlHandler.
     */
    public abstract boolean shouldOverrideUrlLoading(WebView view, String url);
    
    
    public boolean isActive() {
        return mIsActive;
    }
    
    /**
     * 用于标识标签是否已经被激活
     * 
     * @param isActivte
     *            标识标签的新状态
     */
    public void setActive(boolean isActivte) {
        mIsActive = isActivte;
    }
    
    public boolean isChildTab() {
        return mIsChildTab;
    }

    public void setIsChildTab(boolean isChildTab) {
        mIsChildTab = isChildTab;
    }
}
