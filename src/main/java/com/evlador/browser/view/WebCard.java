/*
 * A navigation-page card that shows a web page in its own WebView, with a menu button that opens
 * an operator bar for pinning to top, refreshing and closing. Construction first sets the data and
 * the web clients, then inflates either the domestic or the overseas layout depending on
 * VersionManager; the overseas path binds only the error view and WebView, so the operator-bar
 * fields stay null there. User actions go through one click listener to the NavigationPage
 * callback, the statistics helper and the card database. While attached to a window the card is
 * registered as a network observer and reloads its page when the network becomes available.
 */
package com.evlador.browser.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evlador.browser.R;
import com.evlador.browser.controller.NetworkAvailableObserver;
import com.evlador.browser.controller.NetworkAvailableObserverManager;
import com.evlador.browser.controller.web.BrowserSettings;
import com.evlador.browser.data.DBFacade;
import com.evlador.browser.data.model.CardBean;
import com.evlador.browser.jshandler.HtmlStatisticJSInterface;
import com.evlador.browser.support.VersionManager;
import com.evlador.browser.utils.GNBrowserStatistics;
import com.evlador.browser.widget.CardWebChromeClient;
import com.evlador.browser.widget.CardWebViewClient;

import java.util.HashMap;
import java.util.Map;

public class WebCard extends Card {
    
    private RelativeLayout mRefresh;
    private RelativeLayout mClose;
    private RelativeLayout mTop;
    private TextView mCardTitle;
    private WebView mWebView;
    private NavigationPage.CardOpreationCallBack mOPerationCallBack;
    /**
     * Each inflated root is added at full width, with a height that wraps the card's content.
     */
    private FrameLayout.LayoutParams mParams = new FrameLayout.LayoutParams(
            LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    private LayoutInflater mInflater;
    private CardBean mData;
    private Context mContext;
    private CardWebViewClient mCardWebViewClient;
    private CardWebChromeClient mCardWebChromeClient;
    private RelativeLayout mErrorView;
    private TextView mTopTextView;
    private LinearLayout mCardOperatorBar;
    private ImageButton mMoreOption;

    /**
     * Reloads the WebView whenever notified; it is only registered between attach and detach.
     */
    private NetworkAvailableObserver mNetworkAvailableObserver = new NetworkAvailableObserver() {
        @Override
        public void onAvailable() {
            reload();
        }
    };
    
    /**
     * One listener serves all four buttons, dispatched by view id. Refresh records its
     * card_refresh event here, while top and close record theirs inside top() and remove().
     */
    private OnClickListener mOnClickListener = new OnClickListener() {
        public void onClick(View view) {
            switch (view.getId()) {
            case R.id.operation_more:
                setOperatorBarState();
                break;

            case R.id.top_card:
                top();
                break;

            case R.id.refresh_card:
                update();
                commitStatistic("card_refresh");
                break;

            case R.id.close_card:
                remove();
                break;
            }
        };
    };

    /**
     * The layout path: the card starts with empty data, and refresh(CardBean) gives it its page. It
     * has no operation callback, which the operator bar's buttons rely on.
     */
    public WebCard(Context context, AttributeSet set) {
        super(context, set);
        initData(context, new CardBean(), null);
        initView(context);
    }

    /**
     * Data must be non-null. The callback is kept as given and later dereferenced without a null
     * check by top, remove, the statistics methods and, in the domestic layout, the menu button.
     */
    public WebCard(Context context, CardBean data, NavigationPage.CardOpreationCallBack callBack) {
        super(context);
        if (data == null) {
            throw new IllegalArgumentException("WebCard construct parameter:  data can not be null !!!!!!!");
        }
        initData(context, data, callBack);
        if (VersionManager.isOverseasVersion()) {
            initViewOversear();
        } else {
            initView(context);
        }
    }

    private void initData(Context context, CardBean data, NavigationPage.CardOpreationCallBack callBack) {
        mContext = context;
        mData = data;
        mOPerationCallBack = callBack;
        mInflater = LayoutInflater.from(context);
        // Both clients are created here because the layout setup attaches them to the WebView; the
        // callback is passed on so the view client can reach the navigation page too.
        mCardWebViewClient = new CardWebViewClient(context,this,callBack);
        mCardWebChromeClient = new CardWebChromeClient(context, this);
    }

    private void initView(Context context) {
        RelativeLayout view = (RelativeLayout) mInflater.inflate(
                R.layout.webcard_layout, null);
        mCardOperatorBar = (LinearLayout) view.findViewById(R.id.webcard_operator_layout);
        mMoreOption = (ImageButton) view.findViewById(R.id.operation_more);
        // B cards get no menu button and no operator bar.
        if(mData.getType() == NavigationPage.TYPE_B_CARD){
            mMoreOption.setVisibility(View.GONE);
            mCardOperatorBar.setVisibility(View.GONE);
        }
        // The listener is attached even when the button is hidden for B cards; a GONE view gets no
        // taps.
        mMoreOption.setOnClickListener(mOnClickListener);
        mTop = (RelativeLayout) view.findViewById(R.id.top_card);
        mTopTextView = (TextView) view.findViewById(R.id.top_card_text);
        mTop.setOnClickListener(mOnClickListener);
        mRefresh = (RelativeLayout) view.findViewById(R.id.refresh_card);
        mRefresh.setOnClickListener(mOnClickListener);
        mClose = (RelativeLayout) view.findViewById(R.id.close_card);
        mClose.setOnClickListener(mOnClickListener);
        // Binds mWebView, so it must run before setWebViewClient and setJSInterface, which both
        // use it.
        initContentView(view);
        mCardTitle = (TextView) view.findViewById(R.id.webcard_title);
        mCardTitle.setText(String.valueOf(mData
                .getName()));
        setWebViewClient();
        setJSInterface();
        addView(view, mParams);
    }

    private void setWebViewClient() {
        mWebView.setWebViewClient(mCardWebViewClient);
        mWebView.setWebChromeClient(mCardWebChromeClient);
    }

    /**
     * 为网页注册统计用的JS接口
     */
    private void setJSInterface() {
        HtmlStatisticJSInterface jsInterface = new HtmlStatisticJSInterface(mContext);
        // Page scripts reach this object as a global named HtmlStatisticJSInterface, the name
        // given as the second argument.
        mWebView.addJavascriptInterface(jsInterface, "HtmlStatisticJSInterface");
    }

    private void initViewOversear() {
        RelativeLayout view = (RelativeLayout) mInflater.inflate(R.layout.oversea_webcard_layout, null);
        // Same order as the domestic path: the WebView is bound before clients and the JS
        // interface are attached.
        initContentView(view);
        setWebViewClient();
        setJSInterface();
        addView(view, mParams);
    }

    private void initContentView(View view) {
        mErrorView = (RelativeLayout) view.findViewById(R.id.navigation_error_layout);
        mWebView = (WebView) view.findViewById(R.id.webcard);
        // Every card's WebView gets the shared navigation settings before any client is attached.
        BrowserSettings.getInstance().initNavigationWebView(mWebView);
    }

    private void addAvailableObserver() {
        NetworkAvailableObserverManager.getInstance().addNetworkAvailableObserver(mNetworkAvailableObserver);
    }
    
    /**
     * Swaps which view is shown: the error layout appears and the WebView is set to GONE so it
     * takes no space; hideLoadErrorView reverses both.
     */
    public void showLoadErrorView(int errorCode) {
        mErrorView.setVisibility(View.VISIBLE);
        mWebView.setVisibility(View.GONE);
    }

    public void hideLoadErrorView() {
        mErrorView.setVisibility(View.GONE);
        mWebView.setVisibility(View.VISIBLE);
    }
    
    @Override
    protected void onAttachedToWindow() {
        // Registering on attach and removing on detach pairs the two, so only cards on screen
        // reload when the network returns.
        addAvailableObserver();
        super.onAttachedToWindow();
    };

    @Override
    protected void onDetachedFromWindow() {
        // Once removed, a detached card no longer reloads on network changes.
        NetworkAvailableObserverManager.getInstance()
                .removeNetworkAvailableObserver(mNetworkAvailableObserver);
        super.onDetachedFromWindow();
    };
    
    /**
     * 设置弹出菜单的可见不可见并根据情况是否可以二次置顶判断是否可点击
     */
    private void setOperatorBarState() {
        setCardOperatorBar();
        updateTopState();
    }

    /**
     * 设置弹出菜单的可见不可见
     * @return
     */
    private int setCardOperatorBar() {
        // Toggles: a VISIBLE bar becomes GONE, and a GONE or INVISIBLE bar becomes VISIBLE. The
        // scroll check runs only when opening, before the bar is shown.
        int visible = mCardOperatorBar.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE;
        if (visible == View.VISIBLE) {
            checkToScroll();
        }
        mCardOperatorBar.setVisibility(visible);
        return visible;
    }

    private void checkToScroll() {
        if (!VersionManager.isOverseasVersion()) {
            // Skipped on overseas builds, whose layout has no operator bar; on domestic builds the
            // callback must be non-null.
            mOPerationCallBack.checkToScroll();
        }
    }

    /**
     * 关闭弹出菜单
     */
    @Override
    public void closeOperatorBar() {
        // The null check covers the overseas layout, where the bar is never bound.
        if (mCardOperatorBar != null && mCardOperatorBar.getVisibility() == View.VISIBLE) {
            mCardOperatorBar.setVisibility(View.GONE);
        }
    }

    /**
     * 根据情况是否可以二次置顶判断是否可点击
     */
    public void updateTopState() {
        // Runs only while the bar is open; if the callback says this card is already on top, the
        // top button and its text are disabled so it cannot be pinned twice.
        if (!VersionManager.isOverseasVersion() && mCardOperatorBar.getVisibility() == View.VISIBLE) {
            if(mOPerationCallBack.isTop(mData)){
                mTop.setEnabled(false);
                mTopTextView.setEnabled(false);
            }else{
                mTop.setEnabled(true);
                mTopTextView.setEnabled(true);
            }
        }
    }

    @Override
    public void loadUrl() {
        // Loads whatever URL the current data holds; refresh() swaps the data first and then calls
        // this.
        mWebView.loadUrl(mData.getUrl());
    }

    public int getContentHeight() {
        return mWebView.getContentHeight();
    }

    private void reload() {
        mWebView.reload();
    }

    @Override
    public void setSortIndex(int sortIndex) {
        // The sort index lives in the card data, so it travels with the CardBean handed to the
        // callback and database.
        mData.setSort(sortIndex);
    }

    @Override
    public int getSortIndex() {
        return mData.getSort();
    }

    @Override
    public void update() {
        reload();
    }

    @Override
    public void top() {
        // Sends code 6 with the card data to the callback. The top button sits in the bar, so the
        // bar was open when tapped; setOperatorBarState then toggles it to GONE and updateTopState
        // does nothing.
        mOPerationCallBack.onOperationResponse(6, mData);
        setOperatorBarState();
        commitStatistic("card_top");
    }

    @Override
    public void remove() {
        // Order: record the close event, mark the card not shown and write that to the database,
        // then pass code 7 and the data to the callback.
        commitStatistic("card_close");
        updateDB();
        mOPerationCallBack.onOperationResponse(7, mData);
    }

    @Override
    public CardBean getCardData() {
        return mData;
    }
    
    @Override
    public int getCardId() {
        return mData.getId();
    }
    
    @Override
    public int getCardType() {
        return mData.getType();
    }

    @Override
    public int compareTo(Card arg0) {
        return super.compareTo(arg0);
    }


    private void updateDB() {
        // The hidden flag is written through the card-list database helper so the change is
        // persisted, not only held in memory.
        mData.setShow(false);
        DBFacade.getInstance(mContext).getCardListDBHelper().update(mData);
    }

    /**
     * Null data, or data with an empty name or URL, is ignored and the current page stays. The
     * title is only set on domestic builds because the overseas layout never binds mCardTitle.
     */
    public void refresh(CardBean data) {
        if (data != null) {
            String title = data.getName();
            String url = data.getUrl();
            if (TextUtils.isEmpty(title) || TextUtils.isEmpty(url)) {
                return;
            }
            mData = data;
            if (!VersionManager.isOverseasVersion()) {
                mCardTitle.setText(title);
            }
            loadUrl();
        }
    }

    public void commitCardClickStatistic() {
        commitStatistic("card_click");
    }

    private void commitStatistic(String eventId) {
        // A position of -1 from the callback means no event is sent; otherwise the position
        // becomes the label, so a card at position 2 is logged with label "2".
        int position = mOPerationCallBack.getWebCardPostion(mData);
        if (position != -1) {
            String eventLabel = String.valueOf(position);
            commitStatistic(eventId, eventLabel);
        }
    }

    private void commitStatistic(String eventId, String eventLabel) {
        Map<String, Object> eventMap = new HashMap<String, Object>();
        // Each event carries the card's current URL; the application context is passed to the
        // statistics helper rather than the view's context.
        eventMap.put("url", mData.getUrl());
        GNBrowserStatistics.onEvent(mContext.getApplicationContext(), eventId, eventLabel, eventMap);
    }
}
