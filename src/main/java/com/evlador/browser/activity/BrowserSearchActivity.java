/*
 * Runs a search screen with an input field, a search-history list and pages of hot search words.
 * onCreate builds the views and registers a receiver for connectivity changes and system-dialog
 * closes. A confirmation dialog can hold back setup until the user accepts it. Connectivity
 * changes load hot words from GNCache and, if the cache is empty, from the network; onSuccees then
 * reads the cache again. The search button either closes the screen when the input is blank, or
 * opens BrowserActivity with a URL built from the text.
 */
package com.evlador.browser.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evlador.browser.BrowserActivity;
import com.evlador.browser.BrowserApplication;
import com.evlador.browser.R;
import com.evlador.browser.controller.Controller;
import com.evlador.browser.data.DBFacade;
import com.evlador.browser.data.model.SuggestBean;
import com.evlador.browser.model.network.ListResponse;
import com.evlador.browser.model.network.ResponseBean;
import com.evlador.browser.model.network.SearchHotWordsBean;
import com.evlador.browser.network.NetworkCallback;
import com.evlador.browser.network.NetworkFacade;
import com.evlador.browser.network.request.ServerApi;
import com.evlador.browser.support.ConfigController;
import com.evlador.browser.utils.DialogUtils;
import com.evlador.browser.utils.GNBrowserStatistics;
import com.evlador.browser.utils.GNCache;
import com.evlador.browser.utils.NetWorkUtils;
import com.evlador.browser.utils.UrlUtils;
import com.evlador.browser.view.ContinueView;
import com.evlador.browser.view.FlowView;
import com.evlador.browser.view.SuggestListView;
import com.evlador.browser.widget.WidgetUrlInputView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BrowserSearchActivity extends BrowserAmigoActivity implements
        View.OnClickListener, NetworkCallback {

    private static final String TAG = "BrowserSearchActivity";

    /**
     * Image levels for mSearch: cancel while the input is empty, URL or search depending on
     * UrlUtils.isSearch in matchMode.
     */
    private static final int CANCLE_LEVEL = 0;

    private static final int URL_LEVEL = 1;

    private static final int SEARCH_LEVEL = 2;
    /**
     * 标识home建退出和最近使用应用的广播
     * */
    private static final String EXTRA_REASON = "reason";
    /**
     * Set while a hot-words request is in flight so repeated triggers send only one request;
     * onSuccees and onFailed clear it.
     */
    private boolean mIsRequestHotWords = false;

    private WidgetUrlInputView mUrlInputView;

    private TextView mSearchHistory;

    private ImageButton mSearch;

    private TextView mSearchHistoryDelete;

    private RelativeLayout mSearchHistoryTop;

    private RelativeLayout mSearchHotTop;

    private TextView mHotSearchRefresh;

    private TextView mHots;

    private FlowView mFlowView;

    private SuggestListView mSearchHistoryListView;

    private ImageView mClearInputContent;

    private StateReceiver mStateReceiver;

    /**
     * Records a connectivity change that arrived while the confirmation dialog was pending, so the
     * positive button can replay it through handleConnectChange.
     */
    private boolean mCanHandleNetWorkChange = false;

    private Dialog mDialog;

    // 点击继续按钮的时候不进行finish
    private boolean mCanFinsh = true;

    /**
     * Start index of the hot-word page now shown; it persists between calls to
     * updateSearchHotWords.
     */
    private int mCurrentPostion = 0;

    /**
     * Values of the "reason" extra on ACTION_CLOSE_SYSTEM_DIALOGS that make StateReceiver finish
     * the screen.
     */
    private final String SYSTEM_HOME_KEY_DOWN = "homekey";

    private final String SYSTEM_HOME_KEY_LONG_PRESS = "recentapps";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_search);
        initView();
        registeStateListener();
        // While the application says the dialog must show, initData (focus and the "widget_click"
        // event) waits until the dialog's positive button.
        if (((BrowserApplication) getApplicationContext()).showFlowDialog()) {
            showFlowDialog();
        } else {
            initData();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Focus is requested only when no confirmation dialog is due, so the input does not take
        // focus behind it.
        if (!((BrowserApplication) getApplicationContext()).showFlowDialog()) {
            mUrlInputView.requestFocus();
        }
    }

    @Override
    protected void onPause() {
        DialogUtils.dismissDeleteBrowserHistoryDialog();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Pairs with registerReceiver in onCreate; the receiver lives for the whole lifetime of
        // the activity.
        unregisterReceiver(mStateReceiver);
        if (null != mDialog) {
            mDialog.dismiss();
            mDialog = null;
        }
        super.onDestroy();
    }

    private void initView() {
        mSearch = (ImageButton) findViewById(R.id.search);
        // Input starts empty, so the button starts as cancel; the change listener switches the
        // level later.
        mSearch.setImageLevel(CANCLE_LEVEL);
        mSearch.setOnClickListener(this);

        mFlowView = (FlowView) findViewById(R.id.hot_flow_view);

        mSearchHistoryTop = (RelativeLayout) findViewById(R.id.search_history_top);
        // Both section headers stay hidden until onHistoryEmpty or handleConnectChange knows there
        // is content.
        mSearchHistoryTop.setVisibility(View.GONE);

        mSearchHotTop = (RelativeLayout) findViewById(R.id.search_hot_top);
        mSearchHotTop.setVisibility(View.GONE);
        mSearchHistoryDelete = (TextView) findViewById(R.id.history_delete);
        mSearchHistoryDelete.setOnClickListener(this);

        mHotSearchRefresh = (TextView) findViewById(R.id.hot_search_refresh);
        mHotSearchRefresh.setOnClickListener(this);

        mHots = (TextView) findViewById(R.id.hots);

        mSearchHistory = (TextView) findViewById(R.id.search_history);

        mClearInputContent = (ImageView) findViewById(R.id.url_operator);
        mClearInputContent.setOnClickListener(this);
        mUrlInputView = (WidgetUrlInputView) findViewById(R.id.search_inputview);
        // mChangeListener is a field initializer, so it is already set when onCreate reaches this
        // line.
        mUrlInputView.setChangeListener(mChangeListener);
        mSearchHistoryListView = (SuggestListView) findViewById(R.id.suggest_listview);
        mUrlInputView.setPromptView(mSearchHistoryListView);

    }

    private void initData() {
        mUrlInputView.requestFocus();

        commitStatistic("widget_click");
    }

    /**
     * CONNECTIVITY_ACTION is a sticky broadcast, so registering usually delivers the current state
     * at once, and that is what first runs handleConnectChange.
     */
    private void registeStateListener() {
        mStateReceiver = new StateReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        filter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        registerReceiver(mStateReceiver, filter);
    }

    private void requestHotWordsDataFromNet() {
        if (!mIsRequestHotWords) {
            mIsRequestHotWords = true;
            NetworkFacade.getInstance().requestSearchHotWords(
                    getApplicationContext(), this);
        }
    }

    /**
     * Converts each cached SuggestBean (title, real URL) into a SearchHotWordsBean and shows a
     * page of them; returns true only if the cache held at least one word.
     */
    private boolean getHotWrodsFromCache() {
        boolean hasCache = false;
        List<SearchHotWordsBean> resultList = new ArrayList<SearchHotWordsBean>();
        List<SuggestBean> list = GNCache.getInstance().getHotSearchWords();
        int len = list.size();
        for (int i = 0; i < len; i++) {
            SearchHotWordsBean bean = new SearchHotWordsBean();
            bean.setKeyWors(list.get(i).getTitle());
            bean.setUrl(list.get(i).getRealUrl());
            resultList.add(bean);
        }
        if (resultList.size() > 0) {
            hasCache = true;
            updateSearchHotWords(resultList);
        }
        return hasCache;
    }

    // Shows the hot words four at a time, moving to the next page on each call
    private void updateSearchHotWords(List<SearchHotWordsBean> resultList) {
        // Example with 10 words: calls show 0–3, then 4–7, then 8+4 > 10 resets to 0 and shows 0–3
        // again. With fewer than 4 words, all are shown and the index is left unchanged.
        int size = resultList.size();
        if (size == 0) {
            return;
        }
        if (size < 4) {
            mFlowView.updateDate(resultList);
        } else {
            if ((mCurrentPostion + 4) > size) {
                mCurrentPostion = 0;
            }
            List<SearchHotWordsBean> list = resultList.subList(mCurrentPostion,
                    mCurrentPostion + 4);
            mCurrentPostion += 4;
            mFlowView.updateDate(list);
        }
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.search:
                clickSearchResponse();
                break;
            case R.id.hot_search_refresh:
                getSearchHotWords();
                break;
            case R.id.history_delete:
                showDeleteDialog();
                break;
            case R.id.url_operator:
                mUrlInputView.setText("");
                // falls through to the log below
            default:
                Log.d(TAG, "onClick default case ");
                break;
        }
    }

    /**
     * The refresh action first pages through the cached words and goes to the network only when
     * the cache is empty.
     */
    private void getSearchHotWords() {
        commitStatistic("widget_refresh");
        boolean hasCache = getHotWrodsFromCache();
        if (!hasCache) {
            requestHotWordsDataFromNet();
        }
    }

    /**
     * True for empty text or text made only of space characters; other whitespace such as tabs
     * counts as content.
     */
    private boolean isInputBlank() {
        String input = mUrlInputView.getText().toString();
        return TextUtils.isEmpty(input)
                || TextUtils.isEmpty(input.replace(" ", ""));
    }

    /**
     * Blank input acts as cancel: it hides the keyboard and finishes both this screen and the
     * Controller's activity. Any other input is logged with the input view's event id and label
     * "1", then opened and saved to history.
     */
    private void clickSearchResponse() {
        String inputText = mUrlInputView.getText().toString();
        if (TextUtils.isEmpty(inputText) || mUrlInputView.checkBlankSpace(inputText)) {
            commitStatistic("widget_cancle");
            mUrlInputView.hideIME();
            finish();
            Activity activity = Controller.getInstance().getActivity();
            if (null != activity) {
                activity.finish();
            }
        } else {
            commitStatistic(mUrlInputView.getSearchEventId(), "1");
            gotoSearch(inputText, true);
        }
    }

    private void showDeleteDialog() {
        DialogUtils.showDeleteBrowserHistoryDialog(this,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int arg1) {
                        dialog.dismiss();
                        clearSearchHistory();
                        commitStatistic("widget_empty");
                    }
                });
    }

    /**
     * Deletes the stored search history on a new thread, then filters the input view with empty
     * text so its prompt list is rebuilt from the emptied store.
     */
    private void clearSearchHistory() {
        new Thread(new Runnable() {

            @Override
            public void run() {
                DBFacade.getInstance(getApplicationContext())
                        .getSearchHistoryDBHelper().deleteList(null);
                mUrlInputView.getFilter().filter("");
            }
        }).start();

    }

    /**
     * Any way the dialog is dismissed finishes the activity unless the positive button ran first
     * and cleared mCanFinsh. That includes the empty negative button, onDestroy and the dismiss in
     * refreshContent.
     */
    private void showFlowDialog() {
        final ContinueView view = new ContinueView(this);
        mDialog = DialogUtils.showFlowConfirm(this, view,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int arg1) {
                        mCanFinsh = false;
                        dialog.dismiss();
                        // The application flag is set to the inverse of the checkbox, so a checked
                        // box stores false.
                        boolean z1 = !view.isChecked();
                        ((BrowserApplication) getApplicationContext())
                                .setShowFlowDialog(z1, false);
                        initData();
                        // Replays a connectivity change that StateReceiver deferred while the
                        // dialog was up.
                        if (mCanHandleNetWorkChange) {
                            mCanHandleNetWorkChange = false;
                            handleConnectChange();
                        }
                    }

                }, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int arg1) {

                    }
                });
        mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                if (mCanFinsh) {
                    finish();
                }
            }
        });
    }

    /**
     * Connectivity changes are deferred while the confirmation dialog is pending and handled at
     * once otherwise. Any other broadcast finishes the screen only when its reason is the home key
     * or recent apps.
     */
    class StateReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Read for every action but only checked in the non-connectivity branch.
            String reason = intent.getStringExtra(EXTRA_REASON);
            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
                if (((BrowserApplication) getApplicationContext())
                        .showFlowDialog()) {
                    mCanHandleNetWorkChange = true;
                } else {
                    handleConnectChange();
                }
            } else if (SYSTEM_HOME_KEY_DOWN.equals(reason)
                    || SYSTEM_HOME_KEY_LONG_PRESS.equals(reason)) {
                finish();
            }
        }

    }

    /**
     * Text changes are ignored when reported with lost focus. Empty text switches to
     * history/hot-word browsing, any other text to match mode.
     */
    private WidgetUrlInputView.ChangeListener mChangeListener = new WidgetUrlInputView.ChangeListener() {

        @Override
        public void onInputTextChange(String s, boolean lostFoucus) {
            if (!lostFoucus) {
                String inputText = s;
                if (TextUtils.isEmpty(inputText)) {
                    browseSearchHistoryMode();
                } else {
                    matchMode(inputText);
                }
            }
        }

        @Override
        public void onHistoryEmpty(boolean isEmpty) {
            // The history header is shown only when history exists and the input is blank, so it
            // does not reappear over match results.
            if (isEmpty) {
                mSearchHistoryTop.setVisibility(View.GONE);
            } else {
                if (isInputBlank()) {
                    if (mSearchHistoryTop.getVisibility() != View.VISIBLE) {
                        mSearchHistoryTop.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
    };

    /**
     * Hides history, hot header and hot words, and shows the clear button. The button icon becomes
     * search or URL according to UrlUtils.isSearch on the current text.
     */
    private void matchMode(String s) {
        mUrlInputView.hideSearchHistory();
        mClearInputContent.setVisibility(View.VISIBLE);
        mSearchHistoryTop.setVisibility(View.GONE);
        mSearchHotTop.setVisibility(View.GONE);
        mFlowView.setVisibility(View.GONE);
        if (UrlUtils.isSearch(s)) {
            mSearch.setImageLevel(SEARCH_LEVEL);
        } else {
            mSearch.setImageLevel(URL_LEVEL);
        }
    }

    /**
     * Leaves mSearchHistoryTop alone; its visibility is decided by onHistoryEmpty.
     */
    private void browseSearchHistoryMode() {
        mClearInputContent.setVisibility(View.GONE);
        mSearchHotTop.setVisibility(View.VISIBLE);
        mFlowView.setVisibility(View.VISIBLE);
        mSearch.setImageLevel(CANCLE_LEVEL);
    }

    /**
     * The response list only decides whether to refresh. The words shown come from GNCache via
     * getHotWrodsFromCache on the UI thread, and a non-list or null response shows nothing.
     */
    @Override
    public void onSuccees(ServerApi serverApi, ResponseBean response) {
        mIsRequestHotWords = false;
        if (response != null && response instanceof ListResponse<?>) {
            ListResponse<SearchHotWordsBean> listResponse = (ListResponse<SearchHotWordsBean>) response;
            List<SearchHotWordsBean> resultList = listResponse.getList();
            if (resultList.size() != 0) {
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        getHotWrodsFromCache();
                    }
                });
            }
        }
    }

    @Override
    public void onFailed(ServerApi serverApi, final int resultCode,
            final String resultMessage) {

        // 网络异常，无dialog提示
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // Clearing the flag here lets the next refresh or connectivity change retry the
                // request.
                mIsRequestHotWords = false;
                if (50 == resultCode) {
                }
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.network_error), Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void commitStatistic(String eventId) {
        GNBrowserStatistics.onEvent(getApplicationContext(), eventId);
    }

    /**
     * Adds the current input text under "content" to the event, on top of the id and label.
     */
    private void commitStatistic(String eventId, String eventLabel) {
        Map<String, Object> eventMap = new HashMap<String, Object>();
        eventMap.put("content", mUrlInputView.getText().toString());
        GNBrowserStatistics.onEvent(getApplicationContext(), eventId,
                eventLabel, eventMap);
    }

    /**
     * If startActivity throws ActivityNotFoundException, the method returns false before saving
     * history or finishing, so the screen stays open with the text intact.
     */
    public boolean gotoSearch(String inputText, boolean save) {

        boolean result = true;
        try {
            // Converts the raw input into the URL that BrowserActivity receives as the intent
            // data.
            String url = UrlUtils.getWidgetSearchUrl(inputText);
            Intent intent = new Intent();
            intent.setClass(BrowserSearchActivity.this, BrowserActivity.class);
            // 为了区分desktop添加标识
            intent.putExtra("from_search_widget", true);
            intent.setData(Uri.parse(url));
            startActivity(intent);
            if (save) {
                mUrlInputView.saveHistory(inputText);
            }
            finish();
        } catch (ActivityNotFoundException e) {
            result = false;
        }
        return result;
    }

    private void checkRequestHotWordsDataFromNet(boolean hasCache) {
        if (!hasCache) {
            requestHotWordsDataFromNet();
        }
    }

    /**
     * The cache is loaded and shown first in both cases. Online, the hot header is shown and the
     * network is queried only when the cache was empty. Offline, the header is hidden only if the
     * flow view shows no words.
     */
    private void handleConnectChange() {
        boolean hasHotWordsCache = getHotWrodsFromCache();
        if (NetWorkUtils.getInstance().isAvailable(getApplicationContext())) {
            mSearchHotTop.setVisibility(View.VISIBLE);
            checkRequestHotWordsDataFromNet(hasHotWordsCache);
        } else {
            // 再次检测热点数据，防止热点数据还没有显示
            if (mFlowView.getDisplayHotDataCount() == 0) {
                mSearchHotTop.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        refreshContent(newConfig);
    }

    /**
     * Compares the current resources configuration with the incoming one. On a language change it
     * closes both dialogs and reloads the four header texts, since those were set from the old
     * locale. Closing mDialog this way also finishes the activity through its dismiss listener.
     */
    private void refreshContent(Configuration newConfig) {
        Resources res = getResources();
        ConfigController controller = ConfigController.getInstance();
        boolean isLanChanged = controller.isChangedLanguage(
                res.getConfiguration(), newConfig);
        if (isLanChanged) {
            // 刷新布局
            DialogUtils.dismissDeleteBrowserHistoryDialog();
            if (null != mDialog && mDialog.isShowing()) {
                mDialog.dismiss();
            }
            mSearchHistory.setText(R.string.search_history);
            mSearchHistoryDelete.setText(R.string.search_delete);
            mHots.setText(R.string.hot_history);
            mHotSearchRefresh.setText(R.string.search_change);
        }
    }
}
