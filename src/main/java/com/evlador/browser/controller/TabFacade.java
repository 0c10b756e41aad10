/*
 * Gives activity-level callers one entry point to tab handling by forwarding navigation,
 * lifecycle, intent and tab-count calls to the TabController that getInstance returns for the
 * given controller and intent. Most methods are one-line pass-throughs. removeEmptyTab combines
 * steps: it drops a current tab whose page history is empty and activates that tab's back tab.
 * openTabInNewWindow also combines steps: it creates a foreground tab only while canAddTab allows
 * it.
 */
package com.evlador.browser.controller;

import android.content.Intent;
import android.content.res.Configuration;
import android.view.View;

import com.evlador.browser.model.ETabType;
import com.evlador.browser.view.Tab;

public class TabFacade {

	/**
	 * Set once in the constructor; every method reads it without a null check.
	 */
	private TabController mTabController;

	public TabFacade(Controller controller, Intent intent) {
		mTabController = TabController.getInstance(controller, intent);
	}

	public void loadUrl(String url) {
		mTabController.loadUrl(url);

	}

	public void stopLoading() {
		mTabController.stopLoading();
	}

	public void reLoad() {
		mTabController.reload();
	}

	public void restoreState() {
		mTabController.restoreState();

	}

	public boolean goForward() {
		return mTabController.goForward();
	}

	public boolean goBack() {
		return mTabController.goBack();
	}

	public void goHome() {
		mTabController.goHome();
	}

	public Tab getCurrentTab() {
		return mTabController.getCurrentTab();
	}

	public int getCurrentPosition() {
		return mTabController.getCurrentPosition();
	}

	public View getMultiTabView() {
		return mTabController.getMultiTabView();
	}

	public void handleNewIntent(Intent intent) {
		mTabController.handleNewIntent(intent);
		
	}

	public void onstart() {
		mTabController.onstart();
		
	}

	public void onResume() {
		mTabController.onResume();
	}

	public void onPause() {
		mTabController.onPause();
	}

	public void onDestroy() {
		mTabController.onDestroy();
	}
	
	public ETabType getCurrentTabType(){
		return mTabController.getCurrentTabType();
	}

	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		mTabController.onActivityResult(requestCode, resultCode, intent);
		
	}

	public void onLowMemory() {
		mTabController.onLowMemory();
		
	}

	public void removeAllTabs() {
		mTabController.removeAllTabs();
		
	}

	public void removeEmptyTab() {
		Tab t = mTabController.getCurrentTab();
		// A back/forward list of size 0 means the tab's web view holds no page history; a null
		// current tab is left alone.
		if (t != null && t.getWebView().copyBackForwardList().getSize() == 0) {
			// Read before removeTab runs, then activated in the removed tab's place; renumbering
			// comes last so the numbers reflect the removal.
			Tab parent = t.getBackTab();
			mTabController.removeTab(t);
			mTabController.setActiveTab(parent);
			mTabController.updateTabNumbers();
		}
		
	}

	public void openTabInBackground(String url) {
		
		mTabController.createWebTab(url);
	}

	public void openTabInNewWindow(String url) {
		if (mTabController.canAddTab()) {
             // When canAddTab refuses, nothing is created and showMaxTabMessage is called instead.
             mTabController.createFrontTab(url);
        } else {
        	mTabController.showMaxTabMessage();
        }
	}

    public boolean canAddTab() {
    	return mTabController.canAddTab();
    }
    
    public void showMaxTabMessage() {
    	mTabController.showMaxTabMessage();
    }

	public void onConfgurationChanged(Configuration newConfig) {
		mTabController.onConfgurationChanged(newConfig);
		
	}

	public void onUpdatedSecurityState() {
		mTabController.onUpdatedSecurityState();
		
	}

}
