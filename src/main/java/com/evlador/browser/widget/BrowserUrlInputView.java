/*
 * Specializes the title-bar URL input so that its drop-down prompt is fed by a
 * WidgetSearchAdapter, reacts to delete and commit taps on suggestion rows, and reports searches.
 * setPromptView must be called before mNotify can act, because that is where the prompt view is
 * stored and mNotify is attached to the adapter. A search passes prepareSearch, optionally saves
 * history, then goes to OperationManager. The two finish paths record a statistic whose value
 * tells the search button ("1") from the IME Go key ("0").
 */
package com.evlador.browser.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.evlador.browser.controller.Controller;
import com.evlador.browser.controller.OperationManager;
import com.evlador.browser.data.model.SuggestBean;
import com.evlador.browser.model.EOperationStatus;
import com.evlador.browser.view.DropDownView;
import com.evlador.browser.view.adapter.SuggestionsAdapter;
import com.evlador.browser.view.adapter.WidgetSearchAdapter;

public class BrowserUrlInputView extends UrlInputView{
	
	private Context mContext;
	private DropDownView mPromptView;
	/**
	 * Uses mPromptView, which is set in setPromptView, the same method that registers this
	 * callback on the adapter.
	 */
	private SuggestionsAdapter.Notify mNotify = new SuggestionsAdapter.Notify() {
		
		@Override
		public void onNotifyEmpty(boolean empty) {
			mPromptView.onHistoryEmpty(empty);
		}
		
		@Override
		public void onNotifyClick(SuggestBean bean, int level) {
			if(bean != null) {
				// Level 3 is the delete button and level 4 the commit button of a suggestion row;
				// other levels and a null bean do nothing.
				switch (level) {
				// delete button
				case 3:
					mAdapter.deleteSearchHistory(bean);
					break;
				// commit button
				case 4:
					setInputText(bean);
					break;

				default:
					break;
				}
			}
		}
	};


	public BrowserUrlInputView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}
	
	public BrowserUrlInputView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	
	public BrowserUrlInputView(Context context) {
		super(context);
		init(context);
	}
	
	private void init(final Context context) {
		mContext = context;
	}
	
	public void setPromptView(DropDownView promptView) {
		// The superclass receives the new adapter first, so mAdapter.setNotify below runs against
		// the adapter field the superclass manages.
		super.setPromptView(new WidgetSearchAdapter(mContext), promptView);
		mPromptView = promptView;
		mAdapter.setNotify(mNotify);
		setOperationImgLevel(null);
	}
	
	@Override
	protected void onPromptSelecte(SuggestBean suggest) {
		promptSelecteProxy(suggest, "titlebar_search");
	}

	@Override
	public boolean startSearch(String input, boolean addTohis) {
		boolean result = false;
		// When prepareSearch rejects the input, false is returned with no other effect; history is
		// saved only when addTohis is true, and always before the search is handed on.
		if(prepareSearch(input)) {
		    if(addTohis) {
		        saveHistory(input);
		    }
			OperationManager.getInstance().startSearch(input);
			Controller.getInstance().getUi().updateFullScreenViewVisibility();
			result = true;
		}
		return result;
	}
	
	@Override
	public boolean finishInputBySearchBtn(boolean isSearch) {
	    boolean result = super.finishInputBySearchBtn(isSearch);
	    if (result) {
	        String eid = getSearchEventId(isSearch);
	        // The second argument records how input finished: "1" for the search button here, "0"
	        // for the IME Go key below.
	        commitStatistic(eid, "1");
	    }
	    return result;
	}
	
	@Override
	protected boolean finishInputByIMEGo(boolean isSearch) {
	    boolean result = super.finishInputByIMEGo(isSearch);
	    if (result) {
	        String eid = getSearchEventId(isSearch);
	        commitStatistic(eid, "0");
	    }
	    return result;
	}
	
	@Override
	protected void setOperationStatus(EOperationStatus status) {
		OperationManager.getInstance().setOperationStatus(status);
	}
	
	/**
	 * Chooses the statistic event id: "titlebar_search" for a search, "titlebar_url" for a URL
	 * entry.
	 */
	private String getSearchEventId(boolean isSearch) {
	    return isSearch ? "titlebar_search" : "titlebar_url";
	}
}
