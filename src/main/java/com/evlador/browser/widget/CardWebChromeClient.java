/*
 * Watches loading in a card's web view and, when progress reaches 100, shows or hides the card's
 * error view depending on whether the network is available.
 */
package com.evlador.browser.widget;

import android.content.Context;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.evlador.browser.utils.NetWorkUtils;
import com.evlador.browser.view.WebCard;

public class CardWebChromeClient extends WebChromeClient{
	
	private Context mContext;
	private WebCard mWebCard;
	
	private static final int SENDLOADPROGRESS = 100;
	
	public CardWebChromeClient(Context context, WebCard webCard){
		mContext = context;
		mWebCard = webCard;
	}

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);
        // Only the final value 100 triggers the network check; 400 is the error code handed to the
        // card's error view when offline.
        if(SENDLOADPROGRESS == newProgress) {
        	
        	if (NetWorkUtils.getInstance().isAvailable(mContext)){
        		mWebCard.hideLoadErrorView();
        	}else {
				mWebCard.showLoadErrorView(400);
			}
        }
    }

}
