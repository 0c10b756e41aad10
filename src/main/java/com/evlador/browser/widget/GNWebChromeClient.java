/*
 * Connects a tab's web view to the browser UI, routing window creation, focus requests, custom
 * views, JavaScript dialogs, geolocation and file choosers to the TabController or the Controller
 * singleton. Title and favicon are written into the PageState given at construction, and load
 * progress drives the GNWebView's onLoad and onLoadComplete hooks and its error view. JavaScript
 * prompts double as a channel to JSHandlerManager: messages its filter accepts open a real prompt
 * dialog, and all others are executed by it and answered directly.
 */
package com.evlador.browser.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.GeolocationPermissions;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.evlador.browser.controller.Controller;
import com.evlador.browser.controller.OperationManager;
import com.evlador.browser.controller.TabController;
import com.evlador.browser.data.model.HistoryBean;
import com.evlador.browser.jshandler.JSHandlerManager;
import com.evlador.browser.model.EOperationStatus;
import com.evlador.browser.view.GNWebView;
import com.evlador.browser.view.PageState;
import com.evlador.browser.view.Tab;

public class GNWebChromeClient extends WebChromeClient {

    private static final String LOGTAG = "GNWebChromeClient";
    
    private TabController mTabController;
    private PageState mCurrentState;
    private GNWebView mWebView;
    private Context mContext;
    private static final int STARTPROGRESS = 0;
    private static final int SENDLOADPROGRESS = 100;
    public GNWebChromeClient(Context context, GNWebView webView, TabController tabController,PageState ps) {
    	mContext=context;
    	this.mWebView = webView;
    	this.mTabController=tabController;
    	this.mCurrentState=ps;
    	
    }
    @Override
    public boolean onCreateWindow(WebView view, boolean isDialog,boolean isUserGesture, Message resultMsg) {
        Log.d(LOGTAG,"onCreateWindow isDialog = "+isDialog+" , isUserGesture = "+isUserGesture+" , resultMsg = "+resultMsg.toString());
        // Only windows opened by a user gesture are created here; other requests fall to the
        // default handling.
        if (isUserGesture) {
            createWindow(isDialog, resultMsg);
            return true;
        }
        return super.onCreateWindow(view, isDialog, isUserGesture, resultMsg);
    }
    
    private void createWindow(boolean dialog, Message resultMsg) {
        if (Controller.getInstance().canAddTab()) {
            // The new tab's web view goes back to the requesting page through the WebViewTransport
            // in resultMsg, and sendToTarget completes the handoff; at the tab limit resultMsg is
            // not sent and a message is shown instead.
            final WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
            final Tab newTab = mTabController.createFrontTab(null);
            // Marked as a child tab; onRequestFocus later activates whatever tab getChildTab
            // returns.
            newTab.setIsChildTab(true);
            mTabController.setActiveTab(newTab);
            transport.setWebView(newTab.getWebView());
            resultMsg.sendToTarget();
        } else {
            Controller.getInstance().showMaxTabMessage();
        }
    }
    
    @Override
    public void onRequestFocus(WebView view) {
        String title = view.getTitle();
        String url = view.getUrl();
        Log.d(LOGTAG,"onRequestFocus : title = "+title+"; url = "+url);
        Tab child = mTabController.getChildTab();
        if (child != null) {
            mTabController.setActiveTab(child);
        }
        super.onRequestFocus(view);
    }
    
    @Override
    public void onCloseWindow(WebView window) {
        Log.d(LOGTAG,"onCloseWindow");
    }
    
    @Override
    public void onShowCustomView(View view, CustomViewCallback callback) {
        // The two-argument form forwards with a requested orientation of 0.
        onShowCustomView(view, 0, callback);
    }

    @Override
    public void onShowCustomView(View view, int requestedOrientation, CustomViewCallback callback) {
        Controller.getInstance().showCustomView(view, requestedOrientation, callback);
    }

    @Override
    public void onHideCustomView() {
        Controller.getInstance().hideCustomView();
    }
    
    @Override
    public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
        // Returning true means WebView shows no dialog of its own, so the TabController's dialog
        // must confirm or cancel result.
        mTabController.onShowJsAlertDialog(url, message, result);
        return true;
    }
    
    @Override
    public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
        mTabController.onShowJsConfirmDialog(url, message, result);
        return true;
    }
    
    @Override
    public boolean onJsPrompt(WebView view, String url, String message, String defaultValue,
            JsPromptResult result) {
        Log.d(LOGTAG,"onJsPrompt url = "+url+" , message = "+message + " , defaultValue = "+defaultValue);
        
        // Messages the filter accepts get a normal prompt dialog; any other message is run by
        // JSHandlerManager, and its return value is confirmed as the prompt's answer without
        // showing anything.
        if (JSHandlerManager.getInstance(mContext).filterJSFunction(message)) {
            mTabController.onShowJsPromptDialog(url, message, defaultValue, result);
        }else {
            String value = JSHandlerManager.getInstance(mContext).execute(url, message, defaultValue);
            result.confirm(value);
        }
        return true;
    }
    
    @Override
    public void onReceivedIcon(WebView view, Bitmap icon) {
        super.onReceivedIcon(view, icon);
        mCurrentState.setFavicon(icon);
        mTabController.onUpdatedSecurityState();
        Log.d(LOGTAG,"onReceivedIcon : icon = "+icon);
        // Receiving a favicon also marks the load as complete.
        mWebView.onLoadComplete();
        HistoryBean historyBean = mWebView.getHistory();
        // The page's history entry, if any, gets the icon and a fresh modification time, and is
        // saved only when its URL is non-empty.
        if (historyBean != null) {
            historyBean.setIcon(icon);
            historyBean.setLastModityTime(System.currentTimeMillis());
            String url = historyBean.getUrl();
            if (!TextUtils.isEmpty(url)) {
                mWebView.saveHistory();
            }
        }  
    }
    
    @Override
    public void onReceivedTitle(WebView view, String title) {
        super.onReceivedTitle(view, title);
        mCurrentState.setTitle(title);
        mTabController.onUpdatedSecurityState();
        Log.d(LOGTAG,"onReceivedTitle : title = "+title);
        
        // Receiving a title marks the page as loading again through onLoad.
        mWebView.onLoad();
        
    }
    
  

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);
        // Every progress value, 0 and 100 included, goes to the UI progress bar.
        Controller.getInstance().getUi().setProgress(newProgress);
        // At 100 the load completes, and the error view is shown with code 400 if the web view
        // reports a failed load, otherwise hidden.
        if (SENDLOADPROGRESS == newProgress) {
            Log.d(LOGTAG,"onProgressChanged load success");
            mWebView.onLoadComplete();
            if (mWebView.isLoadFailed()) {
                mWebView.showLoadErrorView(400);
            } else {
                mWebView.hideLoadErrorView();
            }
        } else if (STARTPROGRESS < newProgress &&  SENDLOADPROGRESS > newProgress) {
            EOperationStatus curStatus = OperationManager.getInstance().getOperationStatus();
            if (curStatus != EOperationStatus.ON_LOAD) {
                mWebView.onLoad();
            }
        }
    }
    
    @Override
    public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
        // The default handling runs first, then the tab controller shows its own prompt.
        super.onGeolocationPermissionsShowPrompt(origin, callback);
        mTabController.onGeolocationPermissionsShowPrompt(origin, callback);
    }
    
    @Override
    public void onGeolocationPermissionsHidePrompt() {
        mTabController.onGeolocationPermissionsHidePrompt();
    }
    
    @Override
    public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, 
            String capture) {
        Log.d(LOGTAG,"acceptType = "+acceptType+" , capture = "+capture);
        Controller.getInstance().openFileChooser(uploadMsg, acceptType, capture);
    }
    
    /**
     * Not an override: forwards a chooser request for string paths to the Controller.
     */
    public void showFileChooser(ValueCallback<String[]> uploadFilePaths,
            String acceptTypes, boolean capture) {
        Log.d(LOGTAG,"showFileChooser");
        Controller.getInstance().showFileChooser(uploadFilePaths, acceptTypes, capture);
    }
    
    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
            FileChooserParams fileChooserParams) {
        Log.d("shenpc","onShowFileChooser filePathCallback = "+filePathCallback);
        // The Controller's return value decides whether the request counts as handled.
        return Controller.getInstance().onShowFileChooser(webView, filePathCallback, fileChooserParams);
    }
    
}
