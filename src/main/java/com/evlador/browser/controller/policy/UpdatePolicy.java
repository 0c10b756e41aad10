/*
 * Daily counterpart of SearchHotWordsPolicy, stored under "key_update_every_day" and tied to
 * COMMAND_GET_CPINFO. A missing value reads as "0", a trigger due at once and waiting for network.
 * Saving replaces a time at or before now with now plus 24 hours, then writes time;state.
 */
package com.evlador.browser.controller.policy;

import android.content.Context;
import android.text.TextUtils;

/**
 * 
 * <code>UpdatePolicy</code> <p>The UpdatePolicy runs once every 24 hours; it
 * gets the next update time and records the policy in preference
 * <p/>
 * 
 */
public class UpdatePolicy extends Policy {

	public UpdatePolicy(Context context) {
		super(context);
	}

	@Override
	public Trriger getTrrigerPolicy() {
		String trrigleTime = getSaveTrrigerPolicy("key_update_every_day");
		if (TextUtils.isEmpty(trrigleTime)) {
			trrigleTime = String.valueOf(0);
		}
		return string2Trriger(trrigleTime, PolicyConstants.COMMAND_GET_CPINFO);
	}

	@Override
	public void updateTrrigerPolicy(Trriger trriglePolicy) {
		if (null != trriglePolicy) {
			long trrigleTime = trriglePolicy.getTrrigerTime();

			if (trrigleTime <= System.currentTimeMillis()) {
				// Counted from now, not from the old time, so a trigger handled at 10:00 is next
				// due at 10:00 the following day however late it ran.
				trrigleTime = getNextTrrigerTime(PolicyConstants.TWEENTY_FOUR_HOURS);
				trriglePolicy.setTrrigerTime(trrigleTime);
			}

			String policyString = trriger2String(trriglePolicy);
			saveTrrigerPolicy("key_update_every_day", policyString);
		}
	}

}
