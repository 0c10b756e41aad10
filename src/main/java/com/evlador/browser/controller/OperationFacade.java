/*
 * Routes calls between the tab side and the two browser bars. Each top-bar or bottom-bar method
 * forwards to whichever IBrowserTop or IBrowserBottom was last passed to its setter, and the query
 * methods answer false while none is set. The page-status methods go the other way: they go into
 * OperationManager, which decides whether to call back into onOperationStatusChange. One shared
 * instance holds both bar references, so a bar registered through any caller is seen by every
 * caller.
 */
package com.evlador.browser.controller;

import android.content.Context;

import com.evlador.browser.controller.ui.IBrowserBottom;
import com.evlador.browser.controller.ui.IBrowserTop;
import com.evlador.browser.model.EOperationStatus;
import com.evlador.browser.view.PageState;

/**
 * Bridge between the tabs and the two bars. The top and bottom bar views register themselves
 * through setBrowserTop / setBrowserBottom when they are built; until then calls do nothing.
 */
public class OperationFacade {

	/**
	 * Created lazily by getInstance and kept for the life of the process, together with whatever
	 * bars it references.
	 */
	private static OperationFacade sInstance;

	/**
	 * Overwritten by each setBrowserTop call, so only the most recently registered top bar
	 * receives calls.
	 */
	private IBrowserTop mBrowserTop;

	private IBrowserBottom mBrowserBottom;

	/**
	 * Synchronized so that two threads calling at once cannot each create their own instance and
	 * split the registered bars between them.
	 */
	public static synchronized OperationFacade getInstance() {
		if (sInstance == null) {
			sInstance = new OperationFacade();
		}
		return sInstance;
	}

	public void setBrowserTop(IBrowserTop browserTop) {
		mBrowserTop = browserTop;
	}

	public void setBrowserBottom(IBrowserBottom browserBottom) {
		mBrowserBottom = browserBottom;
	}

	/**
	 * URL of the current tab, as the bars show it.
	 */
	public static class WebPageInfo {
		private String mUrl;

		public WebPageInfo(String url) {
			mUrl = url;
		}

		public String getUrl() {
			return mUrl;
		}
	}

	// ---- top bar

	public void hideSuggestListView() {
		if (mBrowserTop != null) {
			mBrowserTop.hideSuggestListView();
		}
	}

	public void showSuggestListView() {
		if (mBrowserTop != null) {
			mBrowserTop.showSuggestListView();
		}
	}

	/**
	 * Returns false with no top bar, so callers treat a missing bar the same as a hidden
	 * suggestion list.
	 */
	public boolean isSuggestListViewShow() {
		return mBrowserTop != null && mBrowserTop.isSuggestListViewShow();
	}

	public boolean requestUrlInputViewFocus() {
		return mBrowserTop != null && mBrowserTop.requestUrlInputViewFocus();
	}

	public void needShowBookmarkBtn(boolean isNavigation) {
		if (mBrowserTop != null) {
			// The flag is inverted: the bookmark button is shown only when the page is not the
			// navigation page.
			mBrowserTop.needShowBookmarkBtn(!isNavigation);
		}
	}

	public void restoreTopBarState() {
		if (mBrowserTop != null) {
			mBrowserTop.restoreTopBarState();
		}
	}

	public void updateLockIconToLatest(PageState.SecurityState securityState) {
		if (mBrowserTop != null) {
			mBrowserTop.updateLockIconImage(securityState);
		}
	}

	public void onInputTextIsSearchChange(boolean isSearch) {
		if (mBrowserTop != null) {
			mBrowserTop.onInputTextIsSearchChange(isSearch);
		}
	}

	/**
	 * OperationManager.setOperationStatus calls this on every status change, passing the current
	 * tab's URL in a WebPageInfo.
	 */
	public void onOperationStatusChange(EOperationStatus status, WebPageInfo info) {
		if (mBrowserTop != null) {
			mBrowserTop.onOperationStatusChange(status, info);
		}
	}

	// ---- bottom bar

	public void setForwardable(boolean isForwardable) {
		if (mBrowserBottom != null) {
			mBrowserBottom.setForwardable(isForwardable);
		}
	}

	public void setGobackable(boolean isGobackable) {
		if (mBrowserBottom != null) {
			mBrowserBottom.setGobackable(isGobackable);
		}
	}

	public void setTabsCount(int count) {
		if (mBrowserBottom != null) {
			mBrowserBottom.setTabsCount(count);
		}
	}

	public void dismissMenu() {
		if (mBrowserBottom != null) {
			mBrowserBottom.dismissMenu();
		}
	}

	public void setChooseLayoutVisible(boolean visible) {
		if (mBrowserBottom != null) {
			mBrowserBottom.setChooseLayoutVisible(visible);
		}
	}

	public void notifyMenuKey() {
		if (mBrowserBottom != null) {
			mBrowserBottom.notifyMenuKey();
		}
	}

	public boolean isShowMenu() {
		return mBrowserBottom != null && mBrowserBottom.isShowMenu();
	}

	// ---- page status

	public void onLoad() {
		// Goes through onPageStatus, which applies ON_LOAD only while the status is NORMAL or
		// ON_LOAD, so a load starting while the user edits the address leaves the edit state
		// alone.
		OperationManager.getInstance().onPageStatus(EOperationStatus.ON_LOAD);
	}

	public void onLoadComplete() {
		OperationManager.getInstance().onPageStatus(EOperationStatus.NORMAL);
	}

	/**
	 * Same status as a finished load: going home returns the bar to NORMAL unless the user is
	 * editing.
	 */
	public void onGoHome() {
		OperationManager.getInstance().onPageStatus(EOperationStatus.NORMAL);
	}

	/**
	 * The context is not passed on; OperationManager.startSearch drops blank or whitespace-only
	 * input and otherwise loads the trimmed text in the current tab.
	 */
	public void startSearch(Context context, String input) {
		OperationManager.getInstance().startSearch(input);
	}

}
