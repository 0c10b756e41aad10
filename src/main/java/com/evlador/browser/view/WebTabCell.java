/*
 * A single-tab view built on WebTab that implements TabCell. It turns off history navigation,
 * reporting that it can go neither back nor forward and refusing both moves. It has no snapshot,
 * ignores configuration changes, and makes isLoadFailed public as the interface requires, while
 * load failure itself is still decided by WebTab.
 */
package com.evlador.browser.view;

import android.content.res.Configuration;
import android.graphics.Bitmap;

import com.evlador.browser.controller.TabController;
import com.evlador.browser.model.CreateTabParameter;

/*
 * 单个WebTab的视图
 * 
 */
public class WebTabCell extends WebTab implements TabCell {

    public WebTabCell(TabController controller, CreateTabParameter param) {
        super(controller, param);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    }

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
        return false;
    }

    @Override
    public Bitmap getSnashot() {
        return null;
    }

    @Override
    public void destory() {
        // Destroying still goes through WebTab, which releases the web view and may uninit the
        // service.
        super.destory();
    }

    @Override
    public boolean isLoadFailed() {
        return super.isLoadFailed();
    }
}
