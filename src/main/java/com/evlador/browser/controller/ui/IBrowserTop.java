/*
 * Contract for a top bar driven by page state: a lock icon from the security state, a bookmark
 * button toggle, search versus URL input, operation status with page info, a suggestion list that
 * can be shown, hidden and queried, state restore and URL input focus.
 */
package com.evlador.browser.controller.ui;

import com.evlador.browser.controller.OperationFacade;
import com.evlador.browser.model.EOperationStatus;
import com.evlador.browser.view.PageState;

public interface IBrowserTop {

	public void updateLockIconImage(PageState.SecurityState securityState);

	public void needShowBookmarkBtn(boolean isNeed);

	public void onInputTextIsSearchChange(boolean isSearch);

	public void onOperationStatusChange(EOperationStatus status, OperationFacade.WebPageInfo info);

	public void hideSuggestListView();

	public void showSuggestListView();
	
	public boolean isSuggestListViewShow();

	public void restoreTopBarState();
	
	public boolean requestUrlInputViewFocus();

}
