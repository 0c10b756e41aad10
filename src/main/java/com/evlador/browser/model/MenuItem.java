package com.evlador.browser.model;

/**
 * One entry of a popup menu: the string shown, the id the handlers switch on, and whether it can
 * be chosen.
 */
public class MenuItem {

    private int mResId;

    private int mItemId;

    private boolean mClickable = true;

    /**
     * @param index the item's place in the menu, which the menu's list order already keeps
     */
    public MenuItem(int index, int resId) {
        mResId = resId;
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
