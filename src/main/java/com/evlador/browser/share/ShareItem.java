/*
 * Describes one share target in the dialog grid: the package and activity class used to build the
 * explicit intent, the icon and label shown, and a sort id. Sort ids come from ShareHelper's key
 * array and are used in ascending order; the More entry carries only an icon and a label.
 */
package com.evlador.browser.share;

import android.graphics.drawable.Drawable;

public class ShareItem {
    private String mJumpActivityName;
    private String mPackageName;
    private Drawable mAppIcon;
    private String mAppName;
    private int mSortId;

    public String getJumpActivityName() {
        return mJumpActivityName;
    }

    public int getSortId() {
        return mSortId;
    }

    public void setSortId(int sortId) {
        mSortId = sortId;
    }

    public void setJumpActivityName(String jumpActivityName) {
        mJumpActivityName = jumpActivityName;
    }

    public String getPackageName() {
        return mPackageName;
    }

    public void setPackageName(String packageName) {
        this.mPackageName = packageName;
    }

    public Drawable getAppIcon() {
        return mAppIcon;
    }

    public void setAppIcon(Drawable icon) {
        mAppIcon = icon;
    }

    public String getAppName() {
        return mAppName;
    }

    public void setAppName(String name) {
        mAppName = name;
    }
}
