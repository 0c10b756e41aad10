package com.evlador.browser.model;

/**
 * One entry of a popup menu: its place in the menu, the string shown, the id the handlers switch
 * on, and whether it can be chosen.
 */
public class MenuItem {

    private int mIndex;

    private int mResId;

    private int mItemId;

    private boolean mClickable = true;

    public MenuItem(int index, int resId) {
        mIndex = index;
        mResId = resId;
    }

    public int getIndex() {
        return mIndex;
    }

    public int getResId() {
        return mResId;
    }

    public int getItemId() {
        return mItemId;
    }

    public void setItemId(int itemId) {
        mItemId = itemId;
    }

    public boolean isClickable() {
        return mClickable;
    }

    public void setClickable(boolean clickable) {
        mClickable = clickable;
    }
}
