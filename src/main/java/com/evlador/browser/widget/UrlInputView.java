/*
 * Abstract address-bar editor that turns typing into suggestion updates. Each edit updates the
 * operation status, notifies the prompt view and schedules a keyword request for 700 ms later. A
 * successful response refreshes the keyword cache and filters the adapter again. Picking a
 * suggestion routes by type to a finishInputBy method, which calls the subclass's startSearch and
 * records a statistic with a source code. setPromptView(adapter, view) must run before the list is
 * hidden or filtered, because those paths use mAdapter without a null check.
 */
package com.evlador.browser.widget;

import amigoui.widget.AmigoEditText;

import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.inputmethod.InputMethodManager;
import android.widget.Filter;
import android.widget.TextView;

import com.evlador.browser.controller.OperationFacade;
import com.evlador.browser.controller.OperationManager;
import com.evlador.browser.data.DBFacade;
import com.evlador.browser.data.model.SearchHistoryBean;
import com.evlador.browser.data.model.SuggestBean;
import com.evlador.browser.model.EOperationStatus;
import com.evlador.browser.model.network.KeyWordsBean;
import com.evlador.browser.model.network.ListResponse;
import com.evlador.browser.model.network.ResponseBean;
import com.evlador.browser.network.NetworkCallback;
import com.evlador.browser.network.NetworkFacade;
import com.evlador.browser.network.request.ServerApi;
import com.evlador.browser.utils.GNBrowserStatistics;
import com.evlador.browser.utils.GNCache;
import com.evlador.browser.utils.Log;
import com.evlador.browser.utils.UrlUtils;
import com.evlador.browser.view.adapter.SuggestionsAdapter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class UrlInputView extends AmigoEditText implements GNAutoCompleteInterface.EditText, NetworkCallback {
	private static final String TAG = "UrlInputView";

	private static final int REQUEST_kEY_WORDS = 0;
	private static final int REQUEST_DELAY_TIME = 700;
	/**
	 * Created with no looper argument, so it runs on the thread that constructed the view. The
	 * message reads getText when it fires, so it always requests keywords for the latest text.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
				case REQUEST_kEY_WORDS:
					NetworkFacade.getInstance().requestSearchLikeWords(mContext, UrlInputView.this, getText().toString());
					break;
				default:
					Log.d(TAG, "mHandler default case ");
		    }
		}
	};

	private Context mContext;
	protected SuggestionsAdapter mAdapter;
	private GNAutoCompleteInterface.PromptView mPromptView;
	private InputMethodManager mInputManager;

	public UrlInputView(Context context) {
		super(context);
		init(context);
	}

	public UrlInputView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public UrlInputView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context ctx) {
		mContext = ctx;
		mInputManager = getInputMethodServer(mContext);
		// Selecting all text on focus is what makes hasSelection true in onFocusChanged when the
		// field already holds text.
		setSelectAllOnFocus(true);
		setOnEditorActionListener(mEditorActionListener);
		addTextChangedListener(mInputTextWatcher);
		// Base implementation is empty; subclasses override it to react to each status change.
		setOperationStatus(EOperationStatus.NORMAL);
	}

	private InputMethodManager getInputMethodServer(Context ctx) {
		return (InputMethodManager) ctx.getSystemService(Context.INPUT_METHOD_SERVICE);
	 }

	protected void setOperationStatus(EOperationStatus status) {
				
	}

	public void setPromptView(SuggestionsAdapter adapter, GNAutoCompleteInterface.PromptView promptView) {
		mAdapter = adapter;
		mPromptView = promptView;
		mPromptView.setAdapter(mAdapter);
		mPromptView.setCallback(mSuggestCallback);
		mPromptView.setUrlInputView(this);
	}

	private TextView.OnEditorActionListener mEditorActionListener = new TextView.OnEditorActionListener() {

		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			boolean isSearch = UrlUtils.isSearch(getSearchText());
			finishInputByIMEGo(isSearch);
			return true;
		}
	};

	private TextWatcher mInputTextWatcher = new TextWatcher() {

		// Runs on every edit, including setText calls made while unfocused. In that unfocused case
		// only the prompt view is notified.
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			boolean isMatchMode = !hasFocus();
			// Text made only of spaces skips every step, while empty text continues to the
			// EDIT_EMPTY branch.
			if (!checkBlankSpace(s.toString())) {
				monitorInputTextChange(s.toString(), isMatchMode);
			}

			if (isMatchMode || checkBlankSpace(s.toString())) {
				return;
			}
			if (TextUtils.isEmpty(s)) {
				mHandler.removeMessages(REQUEST_kEY_WORDS);
				setOperationStatus(EOperationStatus.EDIT_EMPTY);
				showSuggestList();
			} else {
				setOperationStatus(EOperationStatus.EDIT);
				// Spaces are stripped before reaching OperationManager, so "a b" is passed on as
				// "ab".
				onInputTextChange(s.toString().replace(" ", ""));
				// 延迟请求联想关键词，输入变化时取消上一次请求
				mHandler.removeMessages(REQUEST_kEY_WORDS);
				// Each keystroke cancels the pending request and reschedules it. The request is
				// therefore sent only after 700 ms without further edits.
				Message msg = mHandler.obtainMessage();
				msg.what = REQUEST_kEY_WORDS;
				mHandler.sendMessageDelayed(msg, REQUEST_DELAY_TIME);
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	};

	/**
	 * True only for non-empty text made of ASCII spaces: "" gives false, "  " gives true, and " a"
	 * gives false. Tabs do not count as blank.
	 */
	public boolean checkBlankSpace(String s) {
		if (!TextUtils.isEmpty(s)) {
			return TextUtils.isEmpty(s.replace(" ", ""));
		}
		return false;
	}

	private void onInputTextChange(String text) {
		OperationManager.getInstance().onTextChanged(text);
	}

	/**
	 * Filtering runs only while focused, so a late network response does not refill the list after
	 * focus is lost.
	 */
	private void startSuggestItemFilter() {
			if (hasFocus()) {
		        getFilter().filter(getText());
		}
	}

	public Filter getFilter() {
		return mAdapter.getFilter();
	}

	/**
	 * 监听TextField中的文本变化
	 */
	protected void monitorInputTextChange(String text, boolean isMathMode) {
		if (mPromptView != null) {
			mPromptView.onInputTextChange(text, isMathMode);
		}
	}

	/**
	 * 设置Suggst不同的显示图片
	 */
	public void setOperationImgLevel(String text) {
		// Empty text selects level 3 and any other text level 4.
		int level = TextUtils.isEmpty(text) ? 3 : 4;
		mAdapter.setOperationImgLevel(level);
	}

	private GNAutoCompleteInterface.PromptView.Callback mSuggestCallback = new GNAutoCompleteInterface.PromptView.Callback() {

		@Override
		public void onItemClick(SuggestBean bean) {
			onPromptSelecte(bean);
		}
	};

	protected abstract void onPromptSelecte(SuggestBean bean);

	/**
	 * Source codes "2" to "6" tell the statistic events apart by suggestion type. Types with no
	 * case do nothing.
	 */
	protected void promptSelecteProxy(SuggestBean bean, String eventId) {
		switch (bean.getType()) {
			case TYPE_SEARCH_HISTORY:
				finishInputByHistoryItem(eventId, bean.getTitle());
				break;

			case TYPE_RECOMMEND_URL:
				// The URL is resolved by fallback from real URL, to shown URL, to title.
				String needSearchUrl = getNeedSearchContent(bean);
				finishInputByRecommendURLItem(eventId, needSearchUrl);
				break;

			case TYPE_URL_SET:
				String needSearchTitle = getNeedSearchContent(bean);
				finishInputByUrlSetItem(eventId, needSearchTitle);
				break;

			case TYPE_SEARCH:
				finishInputBySearchItem(eventId, getSearchText());
				break;

			case TYPE_KEY_WORD:
				finishInputByKeywordItem(eventId, bean.getKeyWord());
				break;

			default:
				break;
		}
	}

	/**
	 * Losing focus hides the keyboard and any visible list, then resets the status to NORMAL.
	 * Gaining focus records a statistic and shows the list.
	 */
	@Override
	protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
		super.onFocusChanged(focused, direction, previouslyFocusedRect);
		boolean isMatchMode = !focused;
		monitorInputTextChange(getText().toString(), isMatchMode);
		if (isMatchMode) {
			hideIME();
			if (isSuggestListShow()) {
				hideSuggestList();
			}
			setOperationStatus(EOperationStatus.NORMAL);
		} else {
			GNBrowserStatistics.onEvent(mContext, "titlebar_click");
			// Non-empty text is selected on focus, so HIGHLIGHTED means the field already held
			// text, and EDIT_EMPTY means it was empty.
			if (hasSelection()) {
				setOperationStatus(EOperationStatus.HIGHLIGHTED);
			} else {
				setOperationStatus(EOperationStatus.EDIT_EMPTY);
			}
			showSuggestList();
		}
	}

	public void hideIME() {
		if (mInputManager != null) {
			mInputManager.hideSoftInputFromWindow(getWindowToken(), 0);
		}
	}

	/**
	 * Filtering starts before the prompt view is shown, so the adapter data is refreshed as the
	 * list appears.
	 */
	public void showSuggestList() {
				startSuggestItemFilter();
		if (mPromptView != null) {
			mPromptView.show();
		}
	}

	private void hideSuggestList() {
		mAdapter.clearData();
		mPromptView.hide();
	}

	public boolean isSuggestListShow() {
		return mPromptView != null ? mPromptView.isShow() : false;
	}

	@Override
	public void setPromptView(GNAutoCompleteInterface.PromptView promptView) {

	}

	public abstract boolean startSearch(String text, boolean isSearchAction);

	/**
	 * Suggestion taps and history use this non-search-action form; the IME Go key and search
	 * button pass true instead.
	 */
	@Override
	public boolean startSearch(String text) {
		return startSearch(text, false);
	}

	/**
	 * Hides the keyboard and suggestions whatever the input. It returns true only for trimmed,
	 * non-empty text that differs from the current tab URL; " a.com " on a tab at "a.com" gives
	 * false.
	 */
	protected boolean prepareSearch(String url) {
				hideIME();
		// 清除焦点
		clearFocusAndHideList();

		url = url.trim();
		if (!TextUtils.isEmpty(url)) {
			OperationFacade.WebPageInfo tab = OperationManager.getInstance().getTabInfo();
			String currentUrl = tab.getUrl();
			if (!url.equals(currentUrl)) {
				return true;
			}
		}
		return false;
	}

	protected String getSearchText() {
		return getText().toString().trim();
	}

	protected void keybackResponse() {
		clearFocusAndHideList();
	}

	/**
	 * Back is always consumed here: it clears focus and the list and never reaches super.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				keybackResponse();
				break;
			default:
				result = super.onKeyDown(keyCode, event);
				break;
		}
		return result;
	}

	/**
	 * 点击输入法的Go键会调用此方法
	 */
	protected boolean finishInputByIMEGo(boolean isNeedForceSearch) {
		// Searches the trimmed field text with the search-action flag set.
		return startSearch(getSearchText(), true);
	}

	public boolean finishInputBySearchBtn(boolean isNeedForceSearch) {
		return startSearch(getSearchText(), true);
	}

	/**
	 * Clearing focus triggers onFocusChanged, which already hides the list. The explicit hide also
	 * clears the adapter when focus was not held.
	 */
	public void clearFocusAndHideList() {
		// 清除焦点
		clearFocus();
		hideSuggestList();
	}

	/**
	 * The statistic is recorded only when startSearch reports that a search started.
	 */
	protected void finishInputBySearchItem(String eventId, String text) {
		if (startSearch(getSearchText(), true)) {
			commitStatistic(eventId, "2");
		}
	}

	private void finishInputByHistoryItem(String eventId, String text) {
		// An empty field means the tap came with nothing typed, so only the history title is
		// logged. Otherwise the typed text is recorded with source "3". The search starts in both
		// cases, regardless of its result.
		if (TextUtils.isEmpty(getText())) {
            GNBrowserStatistics.onEvent(mContext, "widget_his", text);
		} else {
			commitStatistic(eventId, "3");
		}
		startSearch(text);
	}

	private String getNeedSearchContent(SuggestBean bean) {
		String content = bean.getRealUrl();
		if (TextUtils.isEmpty(content)) {
			content = bean.getShowUrl();
		}
		if (TextUtils.isEmpty(content)) {
			content = bean.getTitle();
		}
		return content;
	}

	private void finishInputByUrlSetItem(String eventId, String url) {
		if (startSearch(url)) {
			commitStatistic(eventId, "5");
		}
	}

	private void finishInputByRecommendURLItem(String eventId, String url) {
		if (startSearch(url)) {
			commitStatistic(eventId, "4");
		}
	}

	private void finishInputByKeywordItem(String eventId, String keyword) {
		if (startSearch(keyword)) {
			commitStatistic(eventId, "6");
		}
	}

	/**
	 * Stamps the entry with the current time; this method does not check for an existing entry
	 * with the same title.
	 */
	public void saveHistory(String text) {
		SearchHistoryBean history = new SearchHistoryBean();
		history.setTitle(text);
		history.setInsertTime(System.currentTimeMillis());
		DBFacade.getInstance(mContext).getSearchHistoryDBHelper().insert(history);
	}

	/**
	 * Title is preferred over keyword. The cursor moves to the end, and setText also fires the
	 * text watcher. If both title and keyword are empty, the field stays unchanged.
	 */
	protected void setInputText(SuggestBean bean) {
		String text = bean.getTitle();
		if (TextUtils.isEmpty(text)) {
			text = bean.getKeyWord();
		}
		if (!TextUtils.isEmpty(text)) {
			setText(text);
			setSelection(text.length());
		}
	} 

	/**
	 * Records the field's trimmed text at call time, not the text of the chosen suggestion.
	 */
	protected void commitStatistic(String eventId, String from) {
		Map<String, Object> map = new HashMap<String, Object>();
		String text = getSearchText();
		map.put("content", text);
		GNBrowserStatistics.onEvent(mContext, eventId, from, map);
	}

	/**
	 * Fires the text watcher with empty text; while focused, that sets EDIT_EMPTY and shows the
	 * list.
	 */
	public void restoreState() {
		this.setText("");
	}

	/**
	 * The soft keyboard is requested only when the view actually took focus.
	 */
	public boolean requestUrlInputViewFocus() {
		boolean result = requestFocus();
		if (result) {
			mInputManager.showSoftInput(this, 0);
		}
		return result;
	}

	@Override
	public void onSuccees(ServerApi api, ResponseBean bean) {
		// Only list responses are used. The cached keywords are replaced before filtering again,
		// so the filter sees the new words.
		if (bean instanceof ListResponse) {
			List<KeyWordsBean> names = ((ListResponse) bean).getList();
			GNCache.getInstance().updateKeyWords(names);
			startSuggestItemFilter();
		}
	}

	@Override
	public void onFailed(ServerApi api, int code, String message) {

	}
}
