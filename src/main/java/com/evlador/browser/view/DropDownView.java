/*
 * Drop-down panel under the URL input that shows search history through a suggestion list and a
 * rotating set of hot search words. Hot words are always drawn from GNCache. When the cache is
 * empty, one network request is made, and on success the cache is read again on the UI thread
 * rather than the response list being shown. A receiver registered while the view is attached
 * loads hot words when connectivity changes. Text changes from the input switch between a browse
 * mode, with history and hot words, and a match mode that hides them; mIsRequestHotWords keeps
 * only one request in flight.
 */
package com.evlador.browser.view;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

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
import com.evlador.browser.view.adapter.SuggestionsAdapter;
import com.evlador.browser.widget.GNAutoCompleteInterface;
import com.evlador.browser.widget.UrlInputView;

import java.util.ArrayList;
import java.util.List;

public class DropDownView extends FrameLayout implements View.OnClickListener,
		GNAutoCompleteInterface.PromptView, NetworkCallback {
	private Context mContext;
	private View mView;
	private SuggestionsAdapter mAdapt;
	private SuggestListView mSearchHistoryListView;
	private FlowView mFlowView;
	private TextView mSearchHistory;
	private TextView mSearchHistoryDelete;
	private RelativeLayout mSearchHistoryTop;
	private RelativeLayout mSearchHotTop;
	private TextView mHots;
	private TextView mHotSearchRefresh;
	/**
	 * Makes the inflated layout fill this FrameLayout when it is added in initView.
	 */
	private FrameLayout.LayoutParams mParams = new FrameLayout.LayoutParams(
			FrameLayout.LayoutParams.MATCH_PARENT,
			FrameLayout.LayoutParams.MATCH_PARENT);
	/**
	 * Mirrors this view's visibility so show() and hide() call setVisibility only when the state
	 * actually changes.
	 */
	private boolean mIsShow = false;
	private StateReceiver mStateReceiver;
	/**
	 * Start index of the next page of four hot words; it advances by four per update and wraps to
	 * zero.
	 */
	private int mCurrentPostion = 0;
	private UrlInputView mUrlInputView;
	/**
	 * Set when a hot-word request starts and cleared in both onSuccees and onFailed; while set,
	 * further requests are skipped.
	 */
	private boolean mIsRequestHotWords = false;

	public DropDownView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	public DropDownView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public DropDownView(Context context) {
		super(context);
		initView(context);
	}

	private void initView(Context context) {
		mContext = context;
		mView = LayoutInflater.from(context).inflate(
				R.layout.drop_down_layout, null);
		mFlowView = (FlowView) mView.findViewById(R.id.hot_flow_view);
		mSearchHistoryTop = (RelativeLayout) mView
				.findViewById(R.id.search_history_top);
		// Both section headers start hidden and are shown only once history or hot words exist.
		mSearchHistoryTop.setVisibility(View.GONE);
		mSearchHotTop = (RelativeLayout) mView.findViewById(R.id.search_hot_top);
		mSearchHotTop.setVisibility(View.GONE);
		mHots = (TextView) findViewById(R.id.hots);
		mSearchHistory = (TextView) findViewById(R.id.search_history);
		mSearchHistoryDelete = (TextView) mView
				.findViewById(R.id.history_delete);
		mSearchHistoryDelete.setOnClickListener(this);
		mHotSearchRefresh = (TextView) mView
				.findViewById(R.id.hot_search_refresh);
		mHotSearchRefresh.setOnClickListener(this);
		mSearchHistoryListView = (SuggestListView) mView
				.findViewById(R.id.suggest_listview);
		addView(mView, mParams);
	}

	/**
	 * A new receiver is created on each attach and unregistered in onDetachedFromWindow, so
	 * registration and removal stay paired with the window lifecycle.
	 */
	private void registeStateListener() {
		mStateReceiver = new StateReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		filter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
		mContext.registerReceiver(mStateReceiver, filter);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		registeStateListener();
	}

	@Override
	protected void onDetachedFromWindow() {
		mContext.unregisterReceiver(mStateReceiver);
		super.onDetachedFromWindow();
	}

	class StateReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
				// When the application reports that the network-flow dialog must be shown, the
				// hot-word reload is skipped for this change.
				boolean isNeedShowNetDialog = ((BrowserApplication) mContext
						.getApplicationContext()).showFlowDialog();
				if (!isNeedShowNetDialog) {
					handleConnectChange();
				}
			}
		}
	}

	/**
	 * Cached words are shown first. Online with no cache, a request is made. Offline with no hot
	 * words on screen, the hot header is hidden.
	 */
	private void handleConnectChange() {
		boolean hasHotWordsCache = getHotWrodsFromCache();
		if (NetWorkUtils.getInstance().isAvailable(mContext)) {
			checkRequestHotWordsDataFromNet(hasHotWordsCache);
		} else {
			if (mFlowView.getDisplayHotDataCount() == 0) {
				mSearchHotTop.setVisibility(View.GONE);
			}

		}
	}

	private void checkRequestHotWordsDataFromNet(boolean hasHotWordsCache) {

		if (!hasHotWordsCache) {
			requestHotWordsDataFromNet();
		}
	}

	@Override
	public void onClick(View view) {
		int id = view.getId();
		switch (id) {
		case R.id.history_delete:
			showDeleteDialog();
			break;

		// Each tap shows the next page of four cached words; the network is used only when the
		// cache is empty.
		case R.id.hot_search_refresh:
			getSearchHotWords();
			break;
		}
	}

	@Override
	public void setAdapter(SuggestionsAdapter adapter) {
		mAdapt = adapter;
		mSearchHistoryListView.setAdapter(adapter);
	}

	@Override
	public void setCallback(GNAutoCompleteInterface.PromptView.Callback callback) {
		mSearchHistoryListView.setCallback(callback);
	}

	@Override
	public void hide() {
		if (mIsShow) {
			setVisibility(View.GONE);
			mIsShow = false;
		}
	}

	@Override
	public void show() {
		if (!mIsShow) {
			setVisibility(View.VISIBLE);
			mIsShow = true;
		}
	}

	@Override
	public boolean isShow() {
		return mIsShow;
	}

	private void showDeleteDialog() {
		DialogUtils.showDeleteNavigationHistoryDialog(
				Controller.getInstance().getActivity(),
				new android.content.DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int index) {
						dialog.dismiss();
						clearSearchHistory();
						commitStatistic("widget_empty");
					}
				});
	}

	/**
	 * Deletes all search history off the UI thread (deleteList with null), then filters the input
	 * with an empty string so the suggestions are rebuilt.
	 */
	private void clearSearchHistory() {

		new Thread(new Runnable() {

			@Override
			public void run() {
				DBFacade.getInstance(mContext).getSearchHistoryDBHelper()
						.deleteList(null);
				if (mUrlInputView != null) {
					mUrlInputView.getFilter().filter("");
				}
			}
		}).start();
	}

	private void getSearchHotWords() {
		commitStatistic("widget_refresh");
		if (!getHotWrodsFromCache()) {
			requestHotWordsDataFromNet();
		}
	}

	/**
	 * Converts the cached SuggestBean list into SearchHotWordsBean items (title as keyword, real
	 * URL as link) and displays them. Returns true only if at least one word was cached; an empty
	 * cache leaves the display unchanged.
	 */
	private boolean getHotWrodsFromCache() {
		boolean hasCache = false;
		List<SearchHotWordsBean> resultList = new ArrayList<SearchHotWordsBean>();
		List<SuggestBean> list = GNCache.getInstance().getHotSearchWords();
		List<SuggestBean> tempList = new ArrayList<SuggestBean>();
		tempList.addAll(list);
		for (SuggestBean bean : tempList) {
			SearchHotWordsBean hotBean = new SearchHotWordsBean();
			hotBean.setKeyWors(bean.getTitle());
			hotBean.setUrl(bean.getRealUrl());
			resultList.add(hotBean);
		}
		if (resultList.size() > 0) {
			hasCache = true;
			updateSearchHotWords(resultList);
		}

		return hasCache;
	}

	/**
	 * Returns at once while a request is already pending; the flag is cleared by the success or
	 * failure callback.
	 */
	private void requestHotWordsDataFromNet() {
		if (!mIsRequestHotWords) {
			mIsRequestHotWords = true;
			NetworkFacade.getInstance().requestSearchHotWords(mContext, this);
		}

	}

	/**
	 * Fewer than four words are shown whole and do not move the page index. With ten words, pages
	 * are 0–3, then 4–7, then 8 + 4 > 10 resets to 0–3, so items 8 and 9 are never shown. An empty
	 * list changes nothing.
	 */
	private void updateSearchHotWords(List<SearchHotWordsBean> resultList) {
		int size = resultList.size();
		if (size != 0) {
			mSearchHotTop.setVisibility(View.VISIBLE);
			if (size < 4) {
				mFlowView.updateDate(resultList);
			} else {
				// Show the hot words four at a time, wrapping around at the end
				if (mCurrentPostion + 4 > size) {
					mCurrentPostion = 0;
				}
				List<SearchHotWordsBean> list = resultList.subList(
						mCurrentPostion, mCurrentPostion + 4);
				mCurrentPostion = mCurrentPostion + 4;
				mFlowView.updateDate(list);
			}
		}
	}

	@Override
	public void onSuccees(ServerApi serverApi, ResponseBean response) {
		mIsRequestHotWords = false;
		if (response != null && response instanceof ListResponse) {
			List<SearchHotWordsBean> listResponse = (List<SearchHotWordsBean>) ((ListResponse) response)
					.getList();
			if (listResponse.size() != 0) {
				Activity activity = Controller.getInstance().getActivity();
				if (activity != null) {
					activity.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							getHotWrodsFromCache();
						}
					});
				}
			}
		}
	}

	@Override
	public void onFailed(ServerApi serverApi, final int resultCode,
			final String msg) {
		// Posted to this view's thread. It clears the pending flag and shows a short network-error
		// toast, since a duration of 0 is LENGTH_SHORT.
		post(new Runnable() {

			@Override
			public void run() {
				mIsRequestHotWords = false;
				if (50 == resultCode) {
				}
				Toast.makeText(mContext,
						getResources().getString(R.string.network_error), 0)
						.show();
			}
		});
	}

	/**
	 * Empty history hides its header. Otherwise the header is shown only while the input is blank,
	 * so typed text keeps it hidden.
	 */
	public void onHistoryEmpty(boolean isEmpty) {
		if (isEmpty) {
			mSearchHistoryTop.setVisibility(View.GONE);
		} else {
			if (!isInputBlank()) {
			} else {
				if (mSearchHistoryTop.getVisibility() != View.VISIBLE) {
					mSearchHistoryTop.setVisibility(View.VISIBLE);
				}
			}
		}
	}

	/**
	 * Blank means empty or made only of spaces, so "   " counts as blank. Returns false when no
	 * input view is set.
	 */
	private boolean isInputBlank() {
		boolean blank = false;
		if (mUrlInputView != null) {
			String input = mUrlInputView.getText().toString();
			if (TextUtils.isEmpty(input)
					|| TextUtils.isEmpty(input.replace(" ", ""))) {
				blank = true;
			}
		}
		return blank;
	}

	/**
	 * Changes reported after focus is lost are ignored. Empty text returns to browse mode; any
	 * other text enters match mode.
	 */
	@Override
	public void onInputTextChange(String text, boolean lostFocus) {
		if (!lostFocus) {
			if (TextUtils.isEmpty(text)) {
				browseSearchHistoryMode();
			} else {
				matchMode(text);
			}
		}
	}

	/**
	 * Hides both headers and the hot-word flow. The adapter hides its history rows only when both
	 * an input view and an adapter are set.
	 */
	private void matchMode(String text) {
		mSearchHistoryTop.setVisibility(View.GONE);
		mSearchHotTop.setVisibility(View.GONE);
		mFlowView.setVisibility(View.GONE);
		if (mUrlInputView != null) {
			mUrlInputView.setOperationImgLevel(text);
			if (mAdapt != null) {
				mAdapt.hideSearchHistory();
			}
		}
	}

	private void browseSearchHistoryMode() {
		// The hot header reappears only if the flow view already holds words, so browse mode never
		// shows an empty hot section.
		if (mFlowView.getDisplayHotDataCount() > 0) {
			mSearchHotTop.setVisibility(View.VISIBLE);
		}
		mFlowView.setVisibility(View.VISIBLE);
		if (mUrlInputView != null) {
			mUrlInputView.setOperationImgLevel(null);
		}

	}

	@Override
	public void setUrlInputView(UrlInputView urlInputView) {
		mUrlInputView = urlInputView;
	}

	public void onDestroy() {
	}

	public void onConfigurationChanged(Configuration newConfig) {
		refreshContent(newConfig);
	}

	/**
	 * Acts only when the language changed. It dismisses the delete dialog and reapplies the four
	 * header labels from resources, looking the views up through the controller's activity.
	 */
	private void refreshContent(Configuration newConfig) {
		Resources res = Controller.getInstance().getContext().getResources();
		ConfigController cof = ConfigController.getInstance();
		if (cof.isChangedLanguage(res.getConfiguration(), newConfig)) {
			DialogUtils.dismissDeleteNavigationHistoryDialog();
			Activity activity = Controller.getInstance().getActivity();
			mSearchHistory = (TextView) activity
					.findViewById(R.id.search_history);
			mSearchHistoryDelete = (TextView) activity
					.findViewById(R.id.history_delete);
			mHots = (TextView) activity.findViewById(R.id.hots);
			mHotSearchRefresh = (TextView) activity
					.findViewById(R.id.hot_search_refresh);
			mSearchHistory.setText(R.string.search_history);
			mSearchHistoryDelete.setText(R.string.search_delete);
			mHots.setText(R.string.hot_history);
			mHotSearchRefresh.setText(R.string.search_change);
		}
	}

	/**
	 * Reports the named event, such as "widget_refresh" or "widget_empty", to GNBrowserStatistics
	 * with this view's context.
	 */
	private void commitStatistic(String event) {
		GNBrowserStatistics.onEvent(mContext, event);
	}

}
