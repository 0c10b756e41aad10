/*
 * Runs background refreshes of server data, chosen by the action of each start intent. onCreate
 * starts the PolicyMgr work and onDestroy stops it, so that work runs for as long as the service
 * does. The daily action refreshes the app, URL-set, search-engine and chat-URL data and then the
 * navigation page; the hourly action refreshes search hot words; the card action refreshes only
 * the navigation page.
 */
package com.evlador.browser.activity;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;

import com.evlador.browser.controller.policy.PolicyMgr;
import com.evlador.browser.network.NetworkFacade;
import com.evlador.browser.utils.PreferanceUtil;

public class UpdateService extends Service {
    private Context mContext;  
    
    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind; all work arrives through onStartCommand.
        return null;
    }
    
    @Override
	public void onCreate() {
		super.onCreate();
		mContext = this;
		PolicyMgr.getInstance(mContext).startWork(mContext);					
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A null intent, or an intent with an empty action, does no work and just returns the
		// default start result.
		if(intent == null) {            
            return super.onStartCommand(null, flags, startId);
        }
	    String action = intent.getAction();
        if(TextUtils.isEmpty(action)) {
            return super.onStartCommand(intent, flags, startId);
        }
        // Any action not matched below falls through and does nothing.
        if (action.equals("gnbrowser.action.update_every_day")) {
        	updateServerData();
        } else if ("action_update_every_hour".equals(action)) {
        	NetworkFacade.getInstance().requestSearchHotWords(this.getApplicationContext(), null);
        } else if ("action_update_card_datas".equals(action)) {
        	requestNavigationPageDatas();
        }
		return super.onStartCommand(intent, flags, startId);
    }

    private void updateServerData() {
		NetworkFacade.getInstance().requestOnlineApps(mContext);
		NetworkFacade.getInstance().requestUrlSet(mContext);
		NetworkFacade.getInstance().requestRecommondUrlSet(mContext);
		NetworkFacade.getInstance().requestSearchEngine(mContext);
		NetworkFacade.getInstance().requestWidgetSearchEngine(mContext);
		NetworkFacade.getInstance().requestChangliaoUrl(mContext);
		// Called last, so the daily refresh also passes through the same one-second guard as the
		// card action.
		requestNavigationPageDatas();
	}
	
	public void requestNavigationPageDatas() {
		if (checkRequestTimeOverOneSecond()) {
            // The time is saved before the requests go out, so a second call within the next
            // second is skipped even while these requests are still running.
            saveRequestTime();
		    NetworkFacade.getInstance().requestHotSite(this); 
	        NetworkFacade.getInstance().requestBanner(this, null);
	        NetworkFacade.getInstance().requestCardList(this, null);
	        NetworkFacade.getInstance().requestSearchCard(this);
        }	   
	}
	
    private boolean checkRequestTimeOverOneSecond() {
        boolean ret = false;
        long currentRequestTime = System.currentTimeMillis();
        long lastRequestTime = getRequestTime();
        // Math.abs makes a clock set backwards count as elapsed time too. Example: saved 10,000 ms
        // and now 10,800 gives 800, which is not over 1,000, so nothing is sent; now 11,500 gives
        // 1,500, so the requests go out.
        if (Math.abs(currentRequestTime - lastRequestTime) > 1*1000) {
            ret = true;
        }
        return ret;
    }
    
    private void saveRequestTime() {
        PreferanceUtil.saveLong("request_cards_time", System.currentTimeMillis());
    }
    
    private long getRequestTime() {
        return PreferanceUtil.getLong("request_cards_time");
    }
	
    @Override
    public void onDestroy() {
        super.onDestroy();
        PolicyMgr.getInstance(mContext).stopWork(mContext);	        
    }
}
