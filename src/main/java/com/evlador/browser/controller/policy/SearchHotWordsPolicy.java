/*
 * Hourly policy stored under "key_update_every_hour" and tied to COMMAND_GET_SEARCH_HOT_WODRDS. A
 * missing value reads as "0", a trigger due at once in state WAIT_NETWORK. Saving moves any time
 * at or before now to one hour from now, then writes time;state.
 */
package com.evlador.browser.controller.policy;

import android.content.Context;
import android.text.TextUtils;

/**
 * 
 * <code>SearchHotWordsPolicy</code> <p>The SearchHotWordsPolicy will get the next update time, record
 * policy in preference<p/>
 *
 */
public class SearchHotWordsPolicy extends Policy {
	
	public SearchHotWordsPolicy(Context context) {
		super(context);
	}

	@Override
	public Trriger getTrrigerPolicy() {
		String trrigleTime= getSaveTrrigerPolicy("key_update_every_hour");
		if (TextUtils.isEmpty(trrigleTime)) {
			trrigleTime = String.valueOf(0);
		}
		return string2Trriger(trrigleTime, PolicyConstants.COMMAND_GET_SEARCH_HOT_WODRDS);
	}

	@Override
	public void updateTrrigerPolicy(Trriger trriglePolicy) {
		if(null != trriglePolicy){
			long trrigleTime = trriglePolicy.getTrrigerTime();
			
	        // A future time is saved unchanged, so only the state is updated.
	        if(trrigleTime <= System.currentTimeMillis()){
	        	trrigleTime = getNextTrrigerTime(PolicyConstants.ONE_HOURS);
	        	trriglePolicy.setTrrigerTime(trrigleTime);
	        }

			String policyString = trriger2String(trriglePolicy);
			saveTrrigerPolicy("key_update_every_hour", policyString);
		}
	}

}
