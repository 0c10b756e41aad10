package com.evlador.browser.controller;

import android.text.TextUtils;

import com.evlador.browser.model.EOperationStatus;
import com.evlador.browser.utils.UrlUtils;
import com.evlador.browser.view.Tab;

/**
 * State of the URL bar: NORMAL, HIGHLIGHTED / EDIT_EMPTY / EDIT while the user works in it, ON_LOAD
 * while the current page loads. Every change is passed to the top bar with the current page.
 */
public class OperationManager {

	private static OperationManager sInstance;

	private EOperationStatus mStatus = EOperationStatus.NORMAL;

	public static synchronized OperationManager getInstance() {
		if (sInstance == null) {
			sInstance = new OperationManager();
		}
		return sInstance;
	}

	public EOperationStatus getOperationStatus() {
		return mStatus;
	}

	public void setOperationStatus(EOperationStatus status) {
		mStatus = status;
		OperationFacade.getInstance().onOperationStatusChange(status, getTabInfo());
	}

	/**
	 * Page load changes; they do not interrupt the user while he edits the address.
	 */
	void onPageStatus(EOperationStatus status) {
		if (mStatus == EOperationStatus.NORMAL || mStatus == EOperationStatus.ON_LOAD) {
			setOperationStatus(status);
		}
	}

	/**
	 * Never null: with no tab the URL is null.
	 */
	public OperationFacade.WebPageInfo getTabInfo() {
		Tab tab = Controller.getInstance().getCurrentTab();
		return new OperationFacade.WebPageInfo(tab == null ? null : tab.getUrl());
	}

	public void onTextChanged(String text) {
		OperationFacade.getInstance().onInputTextIsSearchChange(UrlUtils.isSearch(text));
	}

	/**
	 * Loads an address, or the search engine's result page for search words, in the current tab.
	 * The caller saves the input to the search history when it wants to.
	 */
	public void startSearch(String input) {
		if (TextUtils.isEmpty(input) || TextUtils.isEmpty(input.trim())) {
			return;
		}
		Controller.getInstance().loadUrl(UrlUtils.getBrowserSearchUrl(input.trim()));
	}

}
