/*
 * Carries what to share: a type matching ShareHelper's text or image constant, the text used for
 * text shares and the file path used for image shares.
 */
package com.evlador.browser.share;

public class ShareInfo {
    private int mShareType;
    private String mShareWebsite;
    private String mImagePath;

    public ShareInfo() {

    }

    public int getShareType() {
        return mShareType;
    }

    public void setShareType(int shareType) {
        mShareType = shareType;
    }

    public String getShareWebsite() {
        return mShareWebsite;
    }

    public void setShareWebsite(String shareWebsite) {
        mShareWebsite = shareWebsite;
    }

    public String getImagePath() {
        return mImagePath;
    }

    public void setImagePath(String path) {
        mImagePath = path;
    }
}
