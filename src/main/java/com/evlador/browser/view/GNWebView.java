/*
 * Browser page view built on WebView that ties each page to shared per-page state and to the app's
 * tab and download controllers. init creates a PageState and hands it to a GNWebViewClient and a
 * GNWebChromeClient, so getUrl, getFavicon and the security getters read that shared state instead
 * of WebView's own values. Downloads go through a listener that either sends inline video to
 * another app or asks DownloadFacade to download it. Long presses become popup menu types, and the
 * chosen items open tabs, copy links or save images. Back navigation records the URL being left,
 * and load errors at or above CODE_ERROR raise a failure flag and an error view until reload
 * clears the flag.
 */
package com.evlador.browser.view;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.WebIconDatabase;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.evlador.browser.R;
import com.evlador.browser.controller.Controller;
import com.evlador.browser.controller.DownloadFacade;
import com.evlador.browser.controller.OperationFacade;
import com.evlador.browser.controller.TabController;
import com.evlador.browser.data.DBFacade;
import com.evlador.browser.data.model.HistoryBean;
import com.evlador.browser.model.ETabType;
import com.evlador.browser.model.MenuItem;
import com.evlador.browser.support.ConfigController;
import com.evlador.browser.utils.DialogUtils;
import com.evlador.browser.utils.GeolocationDialog;
import com.evlador.browser.utils.NetWorkUtils;
import com.evlador.browser.utils.Tools;
import com.evlador.browser.widget.GNWebChromeClient;
import com.evlador.browser.widget.GNWebViewClient;
import com.evlador.browser.widget.PopupMenu;
import com.evlador.browser.widget.PopupMenuHepler;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * There are two construction paths: the layout-inflation constructor leaves the tab, controller,
 * activity and type unset, while the tab constructor sets them all. The download chooser and the
 * tab menu actions use mActivity and mTabController, which only the tab constructor sets.
 */
public class GNWebView extends WebView {

    private final static String LOGTAG               = "GNWebView";

    private Context             mContext;

    /**
     * Lowest error code that showLoadErrorView reacts to: 404 or 500 shows the error view, while
     * any code below 400 is ignored.
     */
    public static final int     CODE_ERROR           = 400;

    /**
     * Tab type passed to GNWebViewClient in init; only the tab constructor sets it.
     */
    private ETabType            mType;

    private GNWebViewClient     mWebViewClient;

    /**
     * Tab that owns this view; it is assigned after init and read by onLoad, onLoadComplete,
     * isActive and the download reset to check whether this view's tab is active or current.
     */
    private Tab                 mHostTab;

    private TabController       mTabController;

    /**
     * Set to true when an error view is shown for a code of 400 or more, and reset by reload;
     * compareAndSet makes each change a no-op when the flag already holds the target value.
     */
    private AtomicBoolean       mLoadFailed          = new AtomicBoolean();

    private PopupMenuHepler     mMenuHepler;

    /**
     * Per-page state shared with both web clients created in init; setCurrentState swaps only this
     * field, so the clients keep the object they were given at init.
     */
    private PageState           mCurrentState;

    private HistoryBean         mHistory;

    /**
     * Written together with isGoback by saveBackUrl and cleared together with it by
     * releaseBackUrl.
     */
    private String              lastUrl;

    private LoadErrorView.OnLoadErrorListener mOnLoadErrorListener;

    private BrowserTopBarShowManager mTopBarShowManager;

    private String lastLoadUrl;

    private boolean             isGoback             = false;

    private boolean mEffectiveClick;

    private Activity mActivity;

    /**
     * Tested as a substring of the MIME type, so "video/mp4" and "video/webm" both count as video.
     */
    private static final String VIDEO = "video";

    private DownloadListener    mDownloadListener    = new DownloadListener() {

                                                         // Attachments and non-video types always go straight
                                                         // to the download dialog. Only an inline or
                                                         // header-less video is first offered to another app,
                                                         // and it falls back to the dialog when
                                                         // matchOpenChooser does nothing. Example:
                                                         // "attachment; filename=a.mp4" with video/mp4
                                                         // downloads at once, while a null disposition with
                                                         // video/mp4 tries matchOpenChooser first.
                                                         public void onDownloadStart(String url,
                                                                 String userAgent, String contentDisposition,
                                                                 String mimetype, long contentLength) {
                                                             if (!matchContentDisposition(contentDisposition)
                                                                     || !mimetype.contains(VIDEO)) {
                                                                 download(url, contentDisposition,
                                                                         mimetype);
                                                                 return;
                                                             } else if (matchOpenChooser(url,
                                                                     contentDisposition, mimetype)) {
                                                                 return;
                                                             }
                                                             download(url, contentDisposition,
                                                                     mimetype);
                                                         }

                                                         // Returns true when the view intent for the URL and
                                                         // MIME type resolves to an activity other than this
                                                         // app's current one, and in that case it has already
                                                         // acted: playlist types are launched directly, and
                                                         // other video types get an open-or-download dialog.
                                                         // False means nothing was done and the caller
                                                         // downloads.
                                                         private boolean matchOpenChooser(
                                                                 String url,
                                                                 String contentDisposition,
                                                                 String mimetype) {
                                                             boolean openChooser = false;
                                                             Intent intent = new Intent(
                                                                     Intent.ACTION_VIEW);
                                                             intent.setDataAndType(
                                                                     Uri.parse(url), mimetype);
                                                             intent.addFlags(
                                                                     Intent.FLAG_ACTIVITY_NEW_TASK);
                                                             // MATCH_DEFAULT_ONLY limits resolution to activities
                                                             // that accept the default category, which
                                                             // startActivity requires; a null result means no
                                                             // handler was found.
                                                             ResolveInfo resolveInfo = mActivity
                                                                     .getPackageManager()
                                                                     .resolveActivity(intent,
                                                                             PackageManager.MATCH_DEFAULT_ONLY);
                                                             if (isDifferenceActivityInfo(resolveInfo)) {
                                                                 openChooser = true;
                                                                 if (matchMimeType(mimetype)) {
                                                                     // Playlists start the external app without asking,
                                                                     // and resetWebViewState then restores the page URL
                                                                     // and reports the load as complete.
                                                                     mActivity.startActivity(intent);
                                                                     resetWebViewState();
                                                                 } else {
                                                                     selectOpenOrDownload(url,
                                                                             contentDisposition,
                                                                             mimetype, intent);
                                                                 }
                                                             }
                                                             return openChooser;
                                                         }

                                                         // True when the content is not sent as an attachment.
                                                         private boolean matchContentDisposition(
                                                                 String contentDisposition) {
                                                             boolean result = false;
                                                             // Only the first 10 characters are compared,
                                                             // ignoring case: "Attachment; filename=x" gives
                                                             // false, while "inline" or null gives true.
                                                             if (contentDisposition == null
                                                                     || !contentDisposition
                                                                             .regionMatches(true, 0,
                                                                                     "attachment", 0,
                                                                                     10)) {
                                                                 result = true;
                                                             }
                                                             return result;
                                                         }

                                                         private boolean matchMimeType(
                                                                 String mimetype) {
                                                             boolean result = false;
                                                             // Both mpegurl playlist types must match in full,
                                                             // ignoring case; a type carrying parameters such as
                                                             // "; charset=utf-8" does not match.
                                                             if (mimetype
                                                                     .equalsIgnoreCase("application/x-mpegurl")
                                                                     || mimetype
                                                                             .equalsIgnoreCase("application/vnd.apple.mpegurl")) {
                                                                 result = true;
                                                             }
                                                             return result;
                                                         }

                                                         // Acts only when this view's tab is the current one.
                                                         // It sets the page-state URL to the WebView's
                                                         // original URL and asks the tab controller to go
                                                         // back when the WebView has no history entries at
                                                         // all. It then reports load completion to
                                                         // OperationFacade.
                                                         private void resetWebViewState() {
                                                             if (mHostTab == mTabController
                                                                     .getCurrentTab()) {
                                                                 mCurrentState
                                                                         .setUrl(getOriginalUrl());
                                                                 // An empty back-forward list means this view holds
                                                                 // no page of its own to stay on.
                                                                 if (copyBackForwardList()
                                                                         .getSize() == 0) {
                                                                     mTabController.goBack();
                                                                 }
                                                                 OperationFacade.getInstance()
                                                                         .onLoadComplete();
                                                             }
                                                         }

                                                         // True only for a non-null resolution whose package
                                                         // and class are not both equal to this activity's
                                                         // component. A null resolution gives false, so the
                                                         // caller downloads.
                                                         private boolean isDifferenceActivityInfo(
                                                                 ResolveInfo resolveInfo) {
                                                             boolean result = false;
                                                             if (resolveInfo != null) {
                                                                 ComponentName currentApp = mActivity
                                                                         .getComponentName();
                                                                 String info1 = resolveInfo.activityInfo.packageName;
                                                                 String info2 = resolveInfo.activityInfo.name;
                                                                 boolean same = currentApp
                                                                         .getPackageName().equals(
                                                                                 info1)
                                                                         && currentApp
                                                                                 .getClassName()
                                                                                 .equals(info2);
                                                                 if (!same) {
                                                                     result = true;
                                                                 }
                                                             }
                                                             return result;
                                                         }

                                                         // The download dialog appears only after
                                                         // checkHasException finds both a network and an SD
                                                         // card; otherwise its toasts are the only feedback.
                                                         private void download(String url,
                                                                 String contentDisposition,
                                                                 String mimetype) {
                                                             if (!checkHasException(mContext)) {
                                                                 DownloadFacade
                                                                         .getInstance()
                                                                         .showDownloadHintDialog(
                                                                                 url,
                                                                                 contentDisposition,
                                                                                 mimetype);
                                                             }
                                                         }

                                                         // Leaves the choice to a dialog: the first listener
                                                         // passed downloads the file, and the second starts
                                                         // the view intent.
                                                         private void selectOpenOrDownload(
                                                                 final String url,
                                                                 final String contentDisposition,
                                                                 final String mimetype,
                                                                 final Intent intent) {
                                                             DialogUtils
                                                                     .showOpenOrDownloadDiaglog(
                                                                             mActivity,
                                                                             new DialogInterface.OnClickListener() {

                                                                                 @Override
                                                                                 public void onClick(
                                                                                         DialogInterface dialog,
                                                                                         int whichButton) {
                                                                                     download(
                                                                                             url,
                                                                                             contentDisposition,
                                                                                             mimetype);

                                                                                 }
                                                                             },
                                                                             new DialogInterface.OnClickListener() {

                                                                                 @Override
                                                                                 public void onClick(
                                                                                         DialogInterface dialog,
                                                                                         int whichButton) {
                                                                                     open(url,
                                                                                             intent);
                                                                                 }

                                                                                 private void open(
                                                                                         String url,
                                                                                         Intent intent) {
                                                                                     // Any cookies stored for the URL go into the
                                                                                     // "url-cookie" extra, which makes them available to
                                                                                     // the receiving app; the extra is left out when the
                                                                                     // URL is null or has no cookies.
                                                                                     if (null != url) {
                                                                                         String cookie = CookieManager
                                                                                                 .getInstance()
                                                                                                 .getCookie(
                                                                                                         url);
                                                                                         if (null != cookie) {
                                                                                             intent.putExtra(
                                                                                                     "url-cookie",
                                                                                                     cookie);
                                                                                         }
                                                                                     }
                                                                                     mActivity
                                                                                             .startActivity(intent);
                                                                                 }
                                                                             });
                                                         }

                                                     };

    /**
     * Always returns false, so the long press is not consumed and WebView's own handling still
     * runs. A non-WebView source, a null hit test or any exception from getHitTestResult skips the
     * menu.
     */
    private OnLongClickListener mOnLongClickListener = new OnLongClickListener() {

                                                         public boolean onLongClick(View v) {
                                                             HitTestResult result = null;
                                                             try {
                                                                 if (v instanceof WebView) {
                                                                     result = ((WebView) v)
                                                                             .getHitTestResult();
                                                                 }
                                                                 if (result == null) {
                                                                     return false;
                                                                 }
                                                             } catch (Exception e) {
                                                                 return false;
                                                             }
                                                             handleLongClickMenu(result);
                                                             return false;
                                                         }

                                                         // Maps the hit test type to the popup menu type.
                                                         private void handleLongClickMenu(
                                                                 HitTestResult result) {
                                                             // Any hit test type not listed, such as
                                                             // UNKNOWN_TYPE, falls back to menu type 3. Example:
                                                             // a long press on an image inside a link reports
                                                             // SRC_IMAGE_ANCHOR_TYPE and gets menu type 7.
                                                             int menuType = 3;
                                                             int type = result.getType();
                                                             switch (type) {
                                                                 case HitTestResult.ANCHOR_TYPE:
                                                                     menuType = 11;
                                                                     break;
                                                                 case HitTestResult.SRC_ANCHOR_TYPE:
                                                                     menuType = 8;
                                                                     break;
                                                                 case HitTestResult.SRC_IMAGE_ANCHOR_TYPE:
                                                                     menuType = 7;
                                                                     break;
                                                                 case HitTestResult.EDIT_TEXT_TYPE:
                                                                     menuType = 10;
                                                                     break;
                                                                 case HitTestResult.PHONE_TYPE:
                                                                     menuType = 4;
                                                                     break;
                                                                 case HitTestResult.IMAGE_TYPE:
                                                                     menuType = 6;
                                                                     break;
                                                                 case HitTestResult.EMAIL_TYPE:
                                                                     menuType = 5;
                                                                     break;
                                                                 case HitTestResult.GEO_TYPE:
                                                                     menuType = 9;
                                                                     break;
                                                                 default:
                                                                     menuType = 3;
                                                             }
                                                             Log.i("dbg","handleLongClickMenu ="+menuType);
                                                             // The hit test's extra, for example a link or image
                                                             // URL, goes to the menu helper together with
                                                             // mOnItemSelectedListener.
                                                             mMenuHepler
                                                                     .showPopupMenu(
                                                                             menuType,
                                                                             mOnItemSelectedListener,
                                                                             null,
                                                                             result.getExtra());

                                                         }
                                                     };

    /**
     * Turns a chosen popup item into an action on the long-pressed URL. Any exception, such as a
     * missing or non-String data[0], is caught and printed, so a bad item does not propagate out
     * of the listener.
     */
    private PopupMenu.OnItemSelectedListener mOnItemSelectedListener = new PopupMenu.OnItemSelectedListener() {

                                                               public void onItemSelected(
                                                                       MenuItem item, int position,
                                                                       Object[] data) {
                                                                   try {
                                                                       handleMenuItemSelected(item,
                                                                               data);
                                                                   } catch (Exception e) {
                                                                       e.printStackTrace();
                                                                   }

                                                               }

                                                               private void handleMenuItemSelected(
                                                                       MenuItem item, Object[] data)
                                                                       throws Exception {
                                                                   int id = item.getItemId();
                                                                   // data[0] must be the String URL. Id 11 copies it,
                                                                   // 13 queues it as an image download, 1 and 2 pass it
                                                                   // to createFrontTab and createSubWebTab, and any
                                                                   // other id does nothing.
                                                                   String url = (String) data[0];
                                                                   switch (id) {
                                                                       case 1:
                                                                           // Both tab ids ask Controller.canAddTab first and
                                                                           // show the maximum-tab message instead when it
                                                                           // refuses.
                                                                           if (Controller
                                                                                   .getInstance()
                                                                                   .canAddTab())
                                                                               mTabController
                                                                                       .createFrontTab(url);
                                                                           else
                                                                               mTabController
                                                                                       .showMaxTabMessage();
                                                                           break;
                                                                       case 2:
                                                                           if (Controller
                                                                                   .getInstance()
                                                                                   .canAddTab())
                                                                               mTabController
                                                                                       .createSubWebTab(url);
                                                                           else
                                                                               mTabController
                                                                                       .showMaxTabMessage();
                                                                           break;
                                                                       case 11:
                                                                           ClipboardManager cm = (ClipboardManager) mContext
                                                                                   .getSystemService(Context.CLIPBOARD_SERVICE);
                                                                           cm.setText(url);
                                                                           break;
                                                                       case 13:
                                                                           DownloadFacade
                                                                                   .getInstance()
                                                                                   .enqueueImageDownloadTask(
                                                                                           url);
                                                                           break;
                                                                       default:
                                                                   }
                                                               }
                                                           };

    /**
     * Layout-inflation constructor: only the context is known, so the clients are built with a
     * null tab controller and type, and mActivity and mHostTab stay null.
     */
    public GNWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init();
    }

    /**
     * mTabController and mType are assigned before init because init passes them to the web
     * clients; mHostTab is not used during init, so it is set afterwards.
     */
    public GNWebView(Tab tab, TabController tabController, ETabType type) {
        super(tabController.getContext());
        mContext = tabController.getContext();
        mActivity = tabController.getActivity();
        mTabController = tabController;
        mType = type;
        init();
        mHostTab = tab;
    }

    /**
     * Order matters: the PageState must exist before the two clients that share it are created,
     * and the menu helper must exist before any touch reaches dispatchTouchEvent. The
     * setWebViewClient called here is this class's overload, which also stores the client.
     */
    private void init() {
        addIconSupport();
        this.mCurrentState = new PageState(mContext, null, null, null);
        mWebViewClient = new GNWebViewClient(mContext, this, mTabController, mCurrentState, mType);
        setWebViewClient(mWebViewClient);
        setWebChromeClient(new GNWebChromeClient(mContext, this, mTabController, mCurrentState));
        setDownloadListener(mDownloadListener);
        setOnLongClickListener(mOnLongClickListener);
        mMenuHepler = new PopupMenuHepler(this);
        mTopBarShowManager = new BrowserTopBarShowManager(mContext);
        mTopBarShowManager.setTarget(this);
        Log.d(LOGTAG,"init currentThread = "+Thread.currentThread().getId());
    }

    /**
     * Narrows the parameter to GNWebChromeClient; other client types still go through WebView's
     * own overload.
     */
    public void setWebChromeClient(GNWebChromeClient client) {
        super.setWebChromeClient(client);
    }

    /**
     * Keeps the given client internally and sets it on the WebView.
     * @param client the client to use
     */
    public void setWebViewClient(GNWebViewClient client) {
        mWebViewClient = client;
        super.setWebViewClient(client);
    }

    private void addIconSupport() {
        // Opens the favicon database in the app-private "icons" directory, which getDir creates
        // when it is missing.
        WebIconDatabase.getInstance().open(mContext.getDir("icons", Context.MODE_PRIVATE).getPath());
    }

    /**
     * When WebView has no back entry, this query also clears isGoback and lastUrl as a side
     * effect.
     */
    public boolean canGoBack() {
        boolean isForwardBack = super.canGoBack();
        if (!isForwardBack) {
            releaseBackUrl();
        }
        return isForwardBack;
    }

    public void goBack() {
        // The URL is recorded first, so lastUrl holds the page being left; exceptions from
        // super.goBack are swallowed.
        saveBackUrl();
        try {
            super.goBack();
        } catch (Exception e) {
        }
    }

    private void saveBackUrl() {
        isGoback = true;
        // getUrl is overridden, so this stores the page-state URL, not WebView's own URL.
        lastUrl = getUrl();
    }

    public void releaseBackUrl() {
        isGoback = false;
        this.lastUrl = null;
    }

    public void goForward() {
        try {
            // Going forward cancels any pending back marker before navigating.
            releaseBackUrl();
            super.goForward();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onLoad() {
        // Load start is forwarded only for the active tab, so background tabs do not report to
        // OperationFacade; this needs mHostTab, which only the tab constructor sets.
        if (mHostTab.isActive()) {
            OperationFacade.getInstance().onLoad();
        }
    }

    public void onLoadComplete() {
        if (mHostTab.isActive()) {
            OperationFacade.getInstance().onLoadComplete();
        }
    }

    public void loadUrl(String url) {
        try {
            super.loadUrl(url);
            Log.d(LOGTAG, "loadurl = " + url);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Every touch reaches the menu helper first and is then dispatched normally; the helper
        // does not change the return value.
        mMenuHepler.onTouchEvent(this, ev);
        return super.dispatchTouchEvent(ev);
    }

    public PopupMenuHepler getPopupMenuHepler() {
        return mMenuHepler;
    }

    public boolean isLoadFailed() {
        return mLoadFailed.get();
    }

    public String getTitle() {
        String title = super.getTitle();
        // TextUtils.isEmpty covers both null and "", and either one is replaced by the
        // bookmark_title_empty string.
        if (TextUtils.isEmpty(title)) {
            title = mContext.getString(R.string.bookmark_title_empty);
        }
        return title;
    }

    /**
     * @return the URL kept in the current page state.
     */
    public String getUrl() {
        return mCurrentState.getUrl();
    }

    public WebViewClient getWebViewClient() {
        return mWebViewClient;
    }

    public Bitmap getFavicon() {
        return mCurrentState.getFavicon();
    }

    public void reload() {
        try {
            // The failure flag is cleared before reloading; a later showLoadErrorView sets it
            // again.
            mLoadFailed.compareAndSet(true, false);
            super.reload();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Needs a registered OnLoadErrorListener; without one nothing happens, not even the flag
     * change. Example: 500 sets the flag and shows the view, while 399 does neither.
     */
    public void showLoadErrorView(int errorCode) {
        if (null != mOnLoadErrorListener) {
            if (errorCode >= CODE_ERROR) {
                mLoadFailed.compareAndSet(false, true);
                mOnLoadErrorListener.showLoadErrorView();
            }
        }
    }

    public void hideLoadErrorView() {
        // Hiding the view does not clear mLoadFailed; only reload does.
        if (null != mOnLoadErrorListener) {
            mOnLoadErrorListener.hideLoadErrorView();
        }
    }

    public void setOnLoadErrorListener(LoadErrorView.OnLoadErrorListener onLoadErrorListener) {
        mOnLoadErrorListener = onLoadErrorListener;
    }

    public void setSecurityState(PageState.SecurityState securityState) {
        mCurrentState.setSecurityState(securityState);
        // Clear any previous certificate error.
        mCurrentState.setSslCertificateError(null);
        // Controller is notified only after both the new state and the cleared certificate error
        // are stored.
        Controller.getInstance().onUpdatedSecurityState();
    }

    public PageState.SecurityState getSecurityState() {
        return mCurrentState.getSecurityState();
    }

    /**
     * @return The SSL error of the current page, or null if there is none.
     */
    public SslError getSslCertificateError() {
        return mCurrentState.getSslCertificateError();
    }

    /**
     * Both checks always run, so with no network and no SD card both toasts appear. True means at
     * least one check failed and no download dialog is shown.
     */
    private boolean checkHasException(Context context) {
        boolean hasExption = false;
        if (!NetWorkUtils.getInstance().isAvailable(context)) {
            hasExption = true;
            Toast.makeText(context, R.string.no_network, Toast.LENGTH_LONG).show();
        }
        boolean hasSdcard = Tools.isExistSDCard();
        if (!hasSdcard) {
            Toast.makeText(context, R.string.no_sdcard_exit, Toast.LENGTH_LONG).show();
            hasExption = true;
        }
        return hasExption;
    }

    public PageState getCurrentState() {
        return mCurrentState;
    }

    public void setCurrentState(PageState currentState) {
        this.mCurrentState = currentState;
    }

    public HistoryBean getHistory() {
        return mHistory;
    }

    /**
     * Replaces any earlier record with a fresh HistoryBean; saveHistory inserts whichever bean
     * this call last created, so initHistory must come first.
     */
    public HistoryBean initHistory() {
        mHistory = new HistoryBean();
        return mHistory;
    }

    public void saveHistory() {
        // Writes through the shared DBFacade history helper.
        DBFacade.getInstance(mContext).getHistoryDBHelper().insert(mHistory);
    }

    public String getLastLoadUrl() {
        return lastLoadUrl;
    }

    public void setLastLoadUrl(String lastLoadUrl) {
        this.lastLoadUrl = lastLoadUrl;
    }

    /**
     * Returns the live flag itself, so callers can change it without going through reload or
     * showLoadErrorView.
     */
    public AtomicBoolean getLoadFailed() {
        return mLoadFailed;
    }

    public boolean isActive() {
        // False when no host tab has been set, as after the layout-inflation constructor.
        return mHostTab == null ? false : mHostTab.isActive();
    }

    public String getLastUrl() {
        return lastUrl;
    }

    public boolean isGoback() {
        // True from goBack until releaseBackUrl or setGoback(false).
        return isGoback;
    }

    public void setGoback(boolean isGoback) {
        this.isGoback = isGoback;
    }

    public boolean isEffectiveClick() {
        // mEffectiveClick is only stored and returned by this class, through this getter and
        // setEffectiveClick.
        return mEffectiveClick;
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
    	super.onConfigurationChanged(newConfig);
    	
    	// Runs after the superclass has handled the change.
    	refreshContent(newConfig);
    }
    
    private void refreshContent(Configuration newConfig) {
    	Resources res = this.getResources();
    	// Only a language change refreshes the download and geolocation dialogs; other changes,
    	// such as rotation, do nothing here.
    	if (ConfigController.getInstance().isChangedLanguage(res.getConfiguration(), newConfig)) {
    		DownloadFacade.getInstance().refershDownLoadDialog();
    		GeolocationDialog.refreshGeolocationDialog();
    	}
    }

	public void setEffectiveClick(boolean isEffectiveClick) {
		mEffectiveClick = isEffectiveClick;
	}

}
