/*
 * JavaScript bridge that lets a web page push a user profile into the browser and ask it to open a
 * URL in a new window. Both exposed methods first call isPortalPage: with no web view every call
 * passes, otherwise only a page on the server URL from HttpUtils is served, and any other page
 * gets code 1. userUpdate decrypts the payload, parses it into a UserBean, caches it in GNCache
 * and has the Controller refresh user info. openNewWin hands the URL to the Controller through
 * mHandler. Results are strings built by JSHandlerUtils from a code and a message.
 */
package com.evlador.browser.jshandler;

import android.os.Handler;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import com.evlador.browser.controller.Controller;
import com.evlador.browser.controller.web.WebViewFactory;
import com.evlador.browser.data.model.UserBean;
import com.evlador.browser.network.HttpUtils;
import com.evlador.browser.utils.GNCache;
import com.evlador.browser.utils.GNDecodeUtils;
import com.evlador.browser.view.GNWebView;

import org.json.JSONException;
import org.json.JSONObject;

public class UCenterJSInterface {
    
    /**
     * Appended to a present gold name, so "coins" is stored as "coins ".
     */
    private static final String USER_SPACE = " ";
    /**
     * A no-argument Handler binds to the Looper of the thread that builds this object, so
     * construction must happen on a thread with a Looper, normally the UI thread.
     */
    private Handler mHandler = new Handler();
    private final GNWebView mWebView;

    /** For the hidden user-centre view, which loads only the portal's own page. */
    public UCenterJSInterface() {
        this(null);
    }

    /** For a tab: only pages on the portal server get an answer. */
    public UCenterJSInterface(GNWebView webView) {
        mWebView = webView;
    }

    /**
     * True for the hidden user-centre view (null web view), so that view is never checked against
     * the server URL.
     */
    private boolean isPortalPage() {
        return mWebView == null || WebViewFactory.isPageOn(mWebView, HttpUtils.getInstance().getServerUrl());
    }

    public String resultOperation(int resultCode, String msg){
        return JSHandlerUtils.resultOperation(resultCode, msg);
    }
    
    public String resultEmptyOperation(int resultCode){
        return resultOperation(resultCode, "");
    }
   
    
    @JavascriptInterface
    public String userUpdate(String param){
        // Pages off the portal get code 1 and change nothing.
        if (!isPortalPage()) {
            return resultEmptyOperation(1);
        }
        try {
            // A JSONException from parsing returns code 1 before the cache or the Controller is
            // touched.
            UserBean user = createUserBeanByJson(param);
            
            GNCache.setUserBean(user);
            Controller.getInstance().refreshUserInfo();
            
        } catch (JSONException e) {
            e.printStackTrace();
            return resultEmptyOperation(1);
        }
        
        return resultOperation(0, "start dial");
    }
    
    @JavascriptInterface
    public String openNewWin(final String param){
        if (!isPortalPage()) {
            return resultEmptyOperation(1);
        }
        // An empty or null URL still returns code 0 below, just without opening anything.
        if(isValidUrl(param)){
            // WebView calls bridge methods on a background thread, so opening the tab is posted to
            // the Handler's thread.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    Controller.getInstance().openTabInNewWindow(param);
                }
            });
        }
        
        return resultOperation(0, "start dial");
    }
    
    private boolean isValidUrl(String url){
        if(url==null || TextUtils.isEmpty(url)){
            return false;
        }
        
        return true;
    }

    /**
     * Each field is read on its own, so a missing key leaves that field null rather than failing
     * the whole parse.
     */
    private UserBean createUserBeanByJson(String jsonStr)throws JSONException{
        
        String decodeStr = GNDecodeUtils.decrypt(jsonStr);

        JSONObject jsonObject = new JSONObject(decodeStr);
        
        String uid = jsonGetString(jsonObject, "uid");
        String uName = jsonGetString(jsonObject, "uname");
        String avatar = jsonGetString(jsonObject, "avatar");
        String goldName = jsonGetString(jsonObject, "goldname");
        if (goldName != null) {
            goldName = goldName + USER_SPACE;
        }
        String gold = jsonGetString(jsonObject, "gold");
        
        UserBean userBean = new UserBean();
        userBean.setUid(uid);
        userBean.setUname(uName);
        userBean.setAvatar(avatar);
        userBean.setGoldName(goldName);
        userBean.setGold(gold);
        
        return userBean;
    }
    
    /**
     * Any lookup failure, such as a missing key, is swallowed and gives null.
     */
    private String jsonGetString(JSONObject jsonObject, String param){
        String retStr = null;
        
        try {
            retStr = jsonObject.getString(param);
        } catch (Exception e) {
            
        }
        
        return retStr;
    }
    
}
