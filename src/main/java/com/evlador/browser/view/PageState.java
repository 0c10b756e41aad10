/*
 * Holds what is shown for one page: title, current and original URL, favicon, security state and
 * SSL error. The constructor and setAttributes both set the URL and the original URL to the same
 * value and derive the security state from the URL scheme alone. After that, each field changes
 * only through its own setter.
 */
package com.evlador.browser.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.webkit.URLUtil;

import com.evlador.browser.BrowserApplication;
import com.evlador.browser.R;

public class PageState {
    private String mTitle = BrowserApplication.getInstance().getString(
    R.string.new_tab);
    private String mUrl = null;

    private String mOriginalUrl = null;
    private Bitmap mFavicon = null;

    private SecurityState mSecurityState;
    private SslError mSslCertificateError;

    public enum SecurityState {
        SECURITY_STATE_NOT_SECURE, 
        SECURITY_STATE_SECURE, 
        SECURITY_STATE_MIXED,
        SECURITY_STATE_BAD_CERTIFICATE
    }

    public PageState(Context c, String title, String url, Bitmap favicon) {
        mTitle = title;
        mUrl = url;
        mOriginalUrl = url;
        mFavicon = favicon;

        mSecurityState = SecurityState.SECURITY_STATE_NOT_SECURE;
        // An https URL gives SECURE and any other URL gives NOT_SECURE. MIXED and BAD_CERTIFICATE
        // are reached only through setSecurityState.
        if (URLUtil.isHttpsUrl(url)) {
            mSecurityState = SecurityState.SECURITY_STATE_SECURE;
        } else {
            mSecurityState = SecurityState.SECURITY_STATE_NOT_SECURE;
        }
    }

    /**
     * Resets the page data the same way the constructor does, but keeps whatever SSL error was set
     * before.
     */
    public void setAttributes(String title, String url, Bitmap favicon) {
        mTitle = title;
        mUrl = url;
        mOriginalUrl = url;
        mFavicon = favicon;

        mSecurityState = SecurityState.SECURITY_STATE_NOT_SECURE;
        if (URLUtil.isHttpsUrl(url)) {
            mSecurityState = SecurityState.SECURITY_STATE_SECURE;
        } else {
            mSecurityState = SecurityState.SECURITY_STATE_NOT_SECURE;
        }
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String mTitle) {
        this.mTitle = mTitle;
    }

    public String getOriginalUrl(){
        return this.mOriginalUrl;
    }
    
    public void setOriginalUrl(String mOriginalUrl){
        this.mOriginalUrl = mOriginalUrl;
    }

    public String getUrl() {
        return mUrl;
    }

    /**
     * Leaves mOriginalUrl unchanged, so the two URLs can differ after construction.
     */
    public void setUrl(String mUrl) {
        this.mUrl = mUrl;
    }

    public Bitmap getFavicon() {
        return mFavicon;
    }

    public void setFavicon(Bitmap mFavicon) {
        this.mFavicon = mFavicon;
    }

    public SecurityState getSecurityState() {
        return mSecurityState;
    }

    /**
     * Changing the state does not touch the URL or the SSL error.
     */
    public void setSecurityState(SecurityState mSecurityState) {
        this.mSecurityState = mSecurityState;
    }

    public SslError getSslCertificateError() {
        return mSslCertificateError;
    }

    public void setSslCertificateError(SslError mSslCertificateError) {
        this.mSslCertificateError = mSslCertificateError;
    }

}
