/*
 * Carries one online app entry: identifiers, title, URL, icon both as a decoded Bitmap and as a
 * URL, operation code, initial, display priority, deletable flag, hide flag and timestamp. It
 * subclasses the empty ResponseSubBean. Every accessor reads or writes one field with no checks or
 * conversion, except isDeleteble.
 */
package com.evlador.browser.model.network;

import android.graphics.Bitmap;

public class OnlineAppItem extends ResponseSubBean{

    private int mId;
    private int mItemId;
    private String mTitle;
    private String mUrl;
    /**
     * Kept alongside mIconUrl; nothing in this class keeps the Bitmap and the URL in step.
     */
    private Bitmap mIcon;
    private String mIconUrl;
    private int mOperation;
    private String mInitial;
    private int mDisplayPriority;
    /**
     * Defaults to 1, so a new item reports deletable until setDeleteble stores 0.
     */
    private int mDeleteble = 1;             // whether the item may be deleted  1 : yes   0 : no
    private boolean mIsHideInChoose;
    private long mTimestamp;

    public int getId() {
        return mId;
    }

    public void setId(int id) {
        this.mId = id;
    }

    public int getItemId() {
        return mItemId;
    }

    public void setItemId(int itemId) {
        this.mItemId = itemId;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        this.mTitle = title;
    }

    public String getUrl() {
        return mUrl;
    }

    public void setUrl(String url) {
        this.mUrl = url;
    }

    public Bitmap getIcon() {
        return mIcon;
    }

    public void setIcon(Bitmap icon) {
        this.mIcon = icon;
    }

    public String getIconUrl() {
        return mIconUrl;
    }

    public void setIconUrl(String mIconUrl) {
        this.mIconUrl = mIconUrl;
    }

    public int getOperation() {
        return mOperation;
    }

    public void setOperation(int operation) {
        this.mOperation = operation;
    }

    public String getInitial() {
        return mInitial;
    }

    public void setInitial(String initial) {
        this.mInitial = initial;
    }

    public int getDisplayPriority() {
        return mDisplayPriority;
    }

    public void setDisplayPriority(int displayPriority) {
        this.mDisplayPriority = displayPriority;
    }

    /**
     * Any nonzero value counts as deletable, not just 1: after setDeleteble(2) this returns true,
     * while getDeleteble returns the raw 2.
     */
    public boolean isDeleteble() {
        return mDeleteble != 0 ? true : false;
    }

    public int getDeleteble() {
        return mDeleteble;
    }

    public void setDeleteble(int deleteble) {
        this.mDeleteble = deleteble;
    }

    public long getTimestamp() {
        return mTimestamp;
    }

    public void setTimestamp(long time) {
        this.mTimestamp = time;
    }

    public boolean isHideInChoose() {
        return mIsHideInChoose;
    }

    public void setHideInChoose(boolean isHideInChoose) {
        this.mIsHideInChoose = isHideInChoose;
    }
}
