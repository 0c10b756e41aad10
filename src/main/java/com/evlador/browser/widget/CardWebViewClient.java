/*
 * Keeps link navigation out of a card's own web view: each URL the card tries to load is opened
 * through the browser Controller instead, and load errors are shown on the card itself.
 */
package com.evlador.browser.widget;

import android.content.Context;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.evlador.browser.controller.Controller;
import com.evlador.browser.support.VersionManager;
import com.evlador.browser.view.NavigationPage;
import com.evlador.browser.view.WebCard;

public class CardWebViewClient extends WebViewClient {
	
    private WebCard mWebCard;
	private NavigationPage.CardOpreationCallBack mOPerationCallBack;

    public CardWebViewClient(Context context, WebCard webCard,NavigationPage.CardOpreationCallBack cardOPerationCallBack) {
    	mWebCard = webCard;
    	mOPerationCallBack = cardOPerationCallBack;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
	    try{
	    	// Exceptions from any of these steps are caught and printed, and true is still
	    	// returned, so the card's web view does not load the URL itself.
	    	Controller.getInstance().loadUrl(url);
	    	// Operator bars on all cards are closed only when this is not the overseas version.
	    	if(!VersionManager.isOverseasVersion()) {
	    		mOPerationCallBack.closeAllWebCardsOperatorBar();
	    	}
	    	mWebCard.commitCardClickStatistic();
	    }catch(Exception ex){
	    	ex.printStackTrace();
	    }
        return true;
    }
    
    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
    	mWebCard.showLoadErrorView(errorCode);
    	super.onReceivedError(view, errorCode, description, failingUrl);
    }

}
