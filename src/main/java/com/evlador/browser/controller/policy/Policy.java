/*
 * Base class for scheduled jobs whose next run is saved as a preference string of the form
 * time;state, with the time in epoch milliseconds. Subclasses read and write that string through
 * getSaveTrrigerPolicy and saveTrrigerPolicy. They turn it into a Trriger with string2Trriger and
 * back with trriger2String, and compute new times with the helpers here. The command is not part
 * of the string; the subclass supplies it when parsing.
 */
package com.evlador.browser.controller.policy;

import android.content.Context;
import android.text.TextUtils;
import android.text.format.Time;

import com.evlador.browser.utils.Log;
import com.evlador.browser.utils.PreferanceUtil;

/**
 * <code>Policy</code>
 * <p> add common method for diffent policies<p/>
 */
public abstract class Policy {

	private static final String TAG = "Policy";

	/**
	 * The context argument is neither stored nor used here.
	 */
	public Policy(Context context) {

	}

	/**
	 * Need override check the trrigle condition if the condition is met then
	 * excuted the trriger.
	 * 
	 * @return
	 */
	public boolean checkTrrigleCondition(Context mContext) {
		// The default lets every trigger run; PolicyMgr still saves the trigger's new state when
		// this returns false.
		return true;
	}

	/**
	 * Get trriger form db or preference.
	 * 
	 * @return the next trriger
	 */
	public abstract Trriger getTrrigerPolicy();

	/**
	 * update the next trriger time so need save to db or preference.
	 * 
	 * @param next
	 *            trriger
	 */
	public abstract void updateTrrigerPolicy(Trriger nextTrriger);

	protected String getSaveTrrigerPolicy(String key) {
		String trrigerPolicy = PreferanceUtil.getString(key);
		return trrigerPolicy;
	}

	protected void saveTrrigerPolicy(String key, String policy) {
		PreferanceUtil.saveString(key, policy);
	}

	protected Trriger string2Trriger(String trriglePolicy, int command) {
		Trriger trriger = null;
		if (!TextUtils.isEmpty(trriglePolicy)) {
			// Example: "5000;1" gives time 5000 and state WAIT_TRRIGLE, "5000" alone gives
			// WAIT_NETWORK, and three or more parts throw.
			String[] policyArray = trriglePolicy.split(";");
			if (policyArray.length > 2) {
				throw new IllegalArgumentException(
						"trriglePolicy is wrong, the value is : "
								+ trriglePolicy);
			}
			long trringerTime = string2Long(policyArray[0]);
			// string2Long returns -1 for an empty or unparsable time, so such input, like a stored
			// -1, yields null instead of a trigger.
			if (-1L != trringerTime) {
				int trrigerState;
				if (policyArray.length == 1) {
					trrigerState = PolicyConstants.WAIT_NETWORK;
				} else {
					// A non-numeric state parses to 0, which equals WAIT_NETWORK.
					trrigerState = string2Int(policyArray[1]);
				}
				Log.i(TAG, "string2Trriger " + "trrigerState" + " == "
						+ trrigerState);
				trriger = new Trriger();
				trriger.setTrrigerTime(trringerTime);
				trriger.setTrrigerState(trrigerState);
				trriger.setTrrigerCommand(command);
			}
		}
		return trriger;
	}

	protected String trriger2String(Trriger trriglePolicy) {
		int trrigleNetWorkState = trriglePolicy.getTrrigerState();
		String nextTrrigleTime = String
				.valueOf(trriglePolicy.getTrrigerTime());
		StringBuilder policyBuilder = new StringBuilder();
		// Inverse of string2Trriger: time 5000 with state 1 is written as "5000;1", and the
		// command is dropped.
		policyBuilder.append(nextTrrigleTime).append(";")
				.append(trrigleNetWorkState);
		return policyBuilder.toString();
	}

	protected long getTimeNowInMill() {
		Time time = new Time();
		time.setToNow();
		return time.toMillis(false);
	}

	protected long getNextTrrigleTime(long time) {
		// Adds exactly 86,400,000 ms to the given time.
		return time + PolicyConstants.TWEENTY_FOUR_HOURS;
	}
	
	protected long getNextTrrigerTime(int time) {
		Time trrigleTime = new Time();
		trrigleTime.setToNow();
		long nowTime = trrigleTime.toMillis(false);
		// time is a millisecond offset, so passing ONE_HOURS gives one hour from now.
		long trrTime = nowTime + time;
		return trrTime;
	}

	protected long getTrrigerTime(int minutes) {
		int hour = minutes / 60;
		int min = minutes % 60;

		Time trrigleTime = new Time();
		trrigleTime.setToNow();
		int year = trrigleTime.year;
		int month = trrigleTime.month;
		int day = trrigleTime.monthDay;
		// Time.set takes second, minute, hour, day, month, year, so 90 minutes gives 01:30:00
		// today in local time, even if that moment has already passed.
		trrigleTime.set(0, min, hour, day, month, year);
		return trrigleTime.toMillis(false);
	}

	private int string2Int(String policy) {
		int trrigerData = 0;
		if (!TextUtils.isEmpty(policy)) {
			try {
				trrigerData = Integer.parseInt(policy);
			} catch (NumberFormatException e) {
				Log.i(TAG, "NumberFormatException e =" + e);
			}
		}
		return trrigerData;
	}

	private long string2Long(String policy) {
		// -1 marks a missing or bad value so that string2Trriger can reject it.
		long trrigerData = -1;
		if (!TextUtils.isEmpty(policy)) {
			try {
				trrigerData = Long.parseLong(policy);
			} catch (NumberFormatException e) {
				Log.i(TAG, "NumberFormatException e =" + e);
			}
		}
		return trrigerData;
	}

}
