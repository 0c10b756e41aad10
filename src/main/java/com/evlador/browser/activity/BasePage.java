/*
 * Abstract base for list pages with selectable items. The constructor creates an inflater from the
 * given context, and a handler can be attached later for favorites UI updates. Subclasses supply
 * the view, selection, deletion and action-mode behaviour.
 */
package com.evlador.browser.activity;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;

import java.util.List;

public abstract class BasePage {

    protected LayoutInflater mInflater;
    /**
     * Null until setHandler is called.
     */
    protected Handler mUpdateFavoritesUIHandler;

    public BasePage(Context context) {
        mInflater = LayoutInflater.from(context);
    }

    public void setHandler(Handler mHandler) {
        mUpdateFavoritesUIHandler = mHandler;
    }

    public abstract void deleteItems();

    public abstract void refreshData();
    
    public abstract void refreshText(Configuration newConfig);

    public abstract View getView();

    public abstract boolean hasItem();

    public abstract int getSelectedCount();

    public abstract void setSelectAll(boolean checked);

    public abstract boolean isSelection();

    public abstract void checkNoItem();

    public abstract void setCheckBoxVisibility(boolean visibility);

    public abstract ModeCallback createActionMode();

    public abstract List<Select> getSelectedItems();

    /**
     * Does nothing by default; subclasses that support editing override it.
     */
    public void edit(Select bookmarks) {
    }
}
