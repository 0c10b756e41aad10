/*
 * Adapts the shared URL input box for the search widget screen: it installs a WidgetSearchAdapter
 * as the suggestion source, passes text changes and history-empty notices to an optional
 * ChangeListener, and sends searches to the hosting BrowserSearchActivity. The back key logs
 * whether the box held text, then opens BrowserActivity and finishes the search screen.
 * setPromptView must be called before any method that touches mAdapter, because that is where the
 * adapter is created and wired to mNotify. The hosting Context is cast to BrowserSearchActivity,
 * so the view only works inside that activity.
 */
package com.evlador.browser.widget;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.evlador.browser.BrowserActivity;
import com.evlador.browser.activity.BrowserSearchActivity;
import com.evlador.browser.data.model.SuggestBean;
import com.evlador.browser.utils.GNBrowserStatistics;
import com.evlador.browser.utils.UrlUtils;
import com.evlador.browser.view.SuggestListView;
import com.evlador.browser.view.adapter.SuggestionsAdapter;
import com.evlador.browser.view.adapter.WidgetSearchAdapter;

public class WidgetUrlInputView extends UrlInputView {

    private Context mContext;
    private ChangeListener mChangeListener;
    /**
     * Receives suggestion list callbacks. A level 3 click deletes that history entry through the
     * adapter, a level 4 click copies the suggestion into the input box, and any other level is
     * ignored.
     */
    private SuggestionsAdapter.Notify mNotify = new SuggestionsAdapter.Notify() {
        @Override
        public void onNotifyClick(SuggestBean suggest, int listLevel) {
            switch (listLevel) {
                case 3:
                    mAdapter.deleteSearchHistory(suggest);
                    break;
                case 4:
                    setInputText(suggest);
                    break;
            }
        }

        @Override
        public void onNotifyEmpty(boolean empty) {
            if (mChangeListener != null)
                mChangeListener.onHistoryEmpty(empty);
        }
    };

    public interface ChangeListener {
        public void onInputTextChange(String input, boolean canSearch);
        public void onHistoryEmpty(boolean empty);
    }

    public WidgetUrlInputView(Context context) {
        super(context);
        init(context);
    }

    public WidgetUrlInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public WidgetUrlInputView(Context context, AttributeSet attrs,
                              int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        mContext = context;
    }

    public void setChangeListener(ChangeListener listener) {
        mChangeListener = listener;
    }

    /**
     * The parent builds a new WidgetSearchAdapter around the list. mNotify is hooked in afterwards
     * because mAdapter is only set by the super call. Passing null to setOperationImgLevel sets
     * the operation icon as for no input text.
     */
    public void setPromptView(SuggestListView promptView) {
        super.setPromptView(new WidgetSearchAdapter(mContext), promptView);
        mAdapter.setNotify(mNotify);
        setOperationImgLevel(null);
    }

    public void hideSearchHistory() {
        mAdapter.hideSearchHistory();
    }
	
	public void emptyDisplay() {
        // do nothing
    }

    @Override
    protected void monitorInputTextChange(String input, boolean canSearch) {
        // The operation icon is refreshed on every text change before the listener is told.
        setOperationImgLevel(input);
        if (mChangeListener != null)
            mChangeListener.onInputTextChange(input, canSearch);
    }

    @Override
    protected void onPromptSelecte(SuggestBean suggest) {
        promptSelecteProxy(suggest, "widget_search");
    }

    @Override
    protected void keybackResponse() {
        // Back press clears focus, logs the return event with the current text state, then leaves
        // for the browser.
        clearFocus();
        commitStatistics();
        gotoBrowseActivity();
    }

    @Override
    public boolean finishInputBySearchBtn(boolean isSearchWith) {
        boolean result = super.finishInputBySearchBtn(isSearchWith);
        return result;

    }

    @Override
    protected boolean finishInputByIMEGo(boolean isSearchWith) {
        boolean result = super.finishInputByIMEGo(isSearchWith);
        if (result) {
            // Statistics are sent only when the parent accepted the IME go action. The event id
            // depends on whether the text is a search or a URL.
            commitStatistic(getSearchEventId(), "0");
        }
        return result;
    }

    @Override
    public boolean startSearch(String input, boolean isSearchWith) {

        // hide keyboard
        hideIME();

        // clear focus and hide suggestion
        clearFocusAndHideList();

        // The search itself is run by the host activity, so this view must sit inside a
        // BrowserSearchActivity.
        boolean result = ((BrowserSearchActivity) mContext).gotoSearch(input, isSearchWith);
        return result;
    }

    private void commitStatistics() {
        String label;
        // Label "0" means the box was empty when back was pressed, and "1" means it held text.
        if (TextUtils.isEmpty(getText())) {
            label = "0";
        } else {
            label = "1";
        }
        GNBrowserStatistics.onEvent(mContext, "widget_returntobrowser", label);
    }

    private void gotoBrowseActivity() {
        try {
            Intent intent = new Intent();
            // The extra tells BrowserActivity that the launch came from the search widget. finish
            // runs only if startActivity succeeded; an ActivityNotFoundException skips it and is
            // caught without action.
            intent.putExtra("from_search_widget", true);
            intent.setClass(mContext, BrowserActivity.class);
            mContext.startActivity(intent);
            ((BrowserSearchActivity) mContext).finish();
        } catch (ActivityNotFoundException e) {
        }
    }

    public String getSearchEventId() {
        // UrlUtils.isSearch classifies the current text: search terms report under widget_search
        // and anything else under widget_url.
        String url = getSearchText();
        if (UrlUtils.isSearch(url))
            return "widget_search";
        else
            return "widget_url";
    }
}
