package com.evlador.browser.view;

import android.content.Context;
import android.view.View;
import android.view.ViewConfiguration;

import com.evlador.browser.controller.Controller;
import com.evlador.browser.controller.OperationFacade;
import com.evlador.browser.controller.ui.UI;
import com.evlador.browser.utils.PreferanceUtil;

/**
 * Hides the top bar while a page is scrolled down and shows it again when it is scrolled up or
 * back to the top. Full-screen mode and an open suggestion list keep the bar as it is.
 */
public class BrowserTopBarShowManager implements View.OnScrollChangeListener {

    private int mTouchSlop;

    public BrowserTopBarShowManager(Context context) {
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setTarget(GNWebView webView) {
        webView.setOnScrollChangeListener(this);
    }

    @Override
    public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        UI ui = Controller.getInstance().getUi();
        if (ui == null || PreferanceUtil.isFullScreenMode()
                || OperationFacade.getInstance().isSuggestListViewShow()) {
            return;
        }
        if (scrollY <= 0 || oldScrollY - scrollY > mTouchSlop) {
            ui.showTopBar();
        } else if (scrollY - oldScrollY > mTouchSlop) {
            ui.hideTopBar();
        }
    }
}
