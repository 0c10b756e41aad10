/*
 * Schedules the hourly and daily update policies with AlarmManager and starts UpdateService when a
 * trigger is due. The singleton loads one Trriger per policy from preferences, and startWork
 * registers a receiver whose network and time events call trriger. trriger runs the due triggers,
 * reloads all triggers from preferences because the policies have just rewritten them, and sets
 * one alarm for the earliest time. A due trigger that finds no network is saved as WAIT_NETWORK
 * and runs on the next connectivity broadcast with a network available. Nothing runs until
 * startWork is called; stopWork unregisters the receiver.
 */
package com.evlador.browser.controller.policy;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.text.TextUtils;
import android.text.format.Time;

import com.evlador.browser.activity.UpdateService;
import com.evlador.browser.utils.NetWorkUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * <code>PolicyManager</code>
 * <p/>
 * <code>PolicyMgr</code> manager diffent policies run by
 * <code>AlarmManager</code>. so need record the trrigle time and status
 * <p/>
 * The policy need do this job :<br/>
 * 1.set an alarm to the <code>AlarmManager</code> when BroadCast a intent, at
 * next time app should call <code>trriger</code><br/>
 * 2. check the policy trrigle condition, if don't meet, need record the
 * trrigle. when the preconditions reach, do the tme
 * <p/>
 */
public class PolicyMgr {
	/**
	 * Created on the first getInstance call with that call's context; contexts passed later are
	 * ignored.
	 */
	private static PolicyMgr sPolicyManager;
	private PoliciesEventListener mPoliciesEventListener;
	/**
	 * One entry per policy whose saved string parses; the list is cleared and refilled on each
	 * reload.
	 */
	private List<Trriger> mTrrigles = new ArrayList<Trriger>();
	private AlarmManager mAlarmManager;
	private static final int EVENT_NETWORK = 1;
	private static final int EVENT_TIME_TRRIGER = 2;
	private UpdatePolicy mGetCpInfoPolicy;
	private SearchHotWordsPolicy mSearchHotWordsPolicy;

	private PolicyMgr(Context context) {
		init(context);
		getPolicieTrrigers(context);
	}

	public static PolicyMgr getInstance(Context context) {
		if (sPolicyManager == null) {
			sPolicyManager = new PolicyMgr(context);
		}
		return sPolicyManager;
	}

	public void startWork(Context context) {
		// The null check makes repeated calls register only one receiver.
		if (null == mPoliciesEventListener) {
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
			intentFilter.addAction(PolicyConstants.ACTION_GET_DATA_ON_FIXED_TIME);	
			intentFilter.addAction(Intent.ACTION_TIME_CHANGED);
			mPoliciesEventListener = new PoliciesEventListener();
			context.registerReceiver(mPoliciesEventListener, intentFilter);
		}
	}

	public void stopWork(Context context) {
		if (mPoliciesEventListener != null) {
			context.unregisterReceiver(mPoliciesEventListener);
			// Cleared so that a later startWork registers again.
			mPoliciesEventListener = null;
		}
	}

	private void init(Context context) {
		mGetCpInfoPolicy = new UpdatePolicy(context);
		mSearchHotWordsPolicy = new SearchHotWordsPolicy(context);
		mAlarmManager = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);
	}

	class PoliciesEventListener extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// A connectivity change that leaves no network available does nothing.
			if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)
					&& NetWorkUtils.getInstance().isAvailable(context)) {
				trriger(context, EVENT_NETWORK);
			} else if(PolicyConstants.ACTION_GET_DATA_ON_FIXED_TIME.equals(action)
					   || Intent.ACTION_TIME_CHANGED.equals(action)) {
				// Both the fixed-time alarm and a clock change rescan for overdue triggers.
				trriger(context, EVENT_TIME_TRRIGER);
			}
		}
	}

	private void getPolicieTrrigers(Context context) {
		mTrrigles.clear();
		
		addPolicy(mGetCpInfoPolicy);
		addPolicy(mSearchHotWordsPolicy);
	}
	
	private void addPolicy(Policy policy){
		Trriger trriger = policy.getTrrigerPolicy();
		if(trriger != null){
			mTrrigles.add(trriger);
		}
	}

	private void setAlarm(Context mContext, long trriggerTimeInMill) {
		// -1 means no time was found, so no alarm is set.
		if (-1 != trriggerTimeInMill) {			
			Intent intent = new Intent(PolicyConstants.ACTION_GET_DATA_ON_FIXED_TIME);
			PendingIntent pIntent = PendingIntent.getBroadcast(mContext, 0,
					intent, 1);
			// The alarm broadcasts the action this receiver listens for, so it leads back into
			// trriger; RTC uses wall-clock time and does not wake the device.
			mAlarmManager.set(AlarmManager.RTC, trriggerTimeInMill,
					pIntent);			
		}
	}

	private void trriger(Context context, int eventType) {
		int size = mTrrigles.size();
		// Policies write new state to preferences during this loop, but mTrrigles is rebuilt only
		// afterwards, so the loop sees the triggers as they were loaded.
		for (int i = 0; i < size; i++) {
			Trriger overdueTrriger = mTrrigles.get(i);
			if (EVENT_NETWORK == eventType) {
				excuteTrrigersWaittingNet(context, overdueTrriger);
			} else {
				handlerTrrigerOverdue(context, overdueTrriger);
			} 
		}
		getPolicieTrrigers(context);
		setAlarm(context, getTrrigleTime());
	}

	private void excuteTrrigersWaittingNet(Context context,
			Trriger overdueTrriger) {
		// On network events, triggers marked WAIT_TRRIGLE are skipped, so a trigger that already
		// ran waits for its time instead.
		if (PolicyConstants.WAIT_NETWORK == overdueTrriger.getTrrigerState()) { 
			excuteTrriger(context, overdueTrriger);
		}
	}

	private void handlerTrrigerOverdue(Context context, Trriger overdueTrriger) {
		long trrigerTime = overdueTrriger.getTrrigerTime();
		long timeNow = getTimeNow();
		// Example: the default saved time 0 is always at or before now, so with no saved values
		// the first time event runs both policies.
		if (trrigerTime <= timeNow) {
			excuteTrrigerOverdue(context, overdueTrriger);
		}
	}

	private void excuteTrrigerOverdue(Context context, Trriger overdueTrriger) {
		boolean hasNetWork = NetWorkUtils.getInstance().isAvailable(context);
		if (hasNetWork) {
			excuteTrriger(context, overdueTrriger);
		} else {
			// The policy's save also moves a past time forward by its period, so the trigger is
			// not due again at once.
			updateTrrigerPolicy(overdueTrriger);
		}
	}

	private void updateTrrigerPolicy(Trriger overdueTrriger) {
		// Example: an overdue hourly trigger with no network is saved as now plus one hour with
		// state 0.
		overdueTrriger.setTrrigerState(PolicyConstants.WAIT_NETWORK);
		Policy policy = getPolicy(overdueTrriger.getTrrigerCommand());
		if(policy != null){
			policy.updateTrrigerPolicy(overdueTrriger);
		}
	}

	private long getTrrigleTime() {
		long trrlTime = -1;
		// Trriger.compareTo puts earlier times first, so after the sort the first entry holds the
		// next time due.
		Collections.sort(mTrrigles);
		Trriger trriger = mTrrigles.get(0);
		if (trriger != null) {
			trrlTime = trriger.getTrrigerTime();
		}
		return trrlTime;
	}

	private void excuteTrriger(Context context, Trriger overdueTrriger) {
		if (overdueTrriger != null) {
			int trrigleCommand = overdueTrriger.getTrrigerCommand();
			String action = getAction(trrigleCommand);
			Policy policy = getPolicy(overdueTrriger.getTrrigerCommand());
			excuteTrrigle(context, policy, overdueTrriger, action);
		}
	}

	private void excuteTrrigle(Context context, Policy policy,
			Trriger overdueTrriger, String action) {
		if(policy != null) {
			if (policy.checkTrrigleCondition(context)) {
				// With an empty action the method returns before the state is saved, so the
				// trigger keeps its old time and state.
				if (TextUtils.isEmpty(action)) {
					return;
				}
				startUpdateService(context, action);
			}
			// Runs whether or not the condition held, so a refused trigger also waits for its next
			// time.
			overdueTrriger.setTrrigerState(PolicyConstants.WAIT_TRRIGLE);
			policy.updateTrrigerPolicy(overdueTrriger);
		}
	}

	private void startUpdateService(Context context, String action) {
		Intent udpateIntent = new Intent();
		udpateIntent.setAction(action);
		udpateIntent.setClass(context, UpdateService.class);
		context.startService(udpateIntent);
	}

	private Policy getPolicy(int trrigleCommand) {
		Policy policy = null;

		// Any other command maps to no policy, and excuteTrrigle then does nothing.
		if (PolicyConstants.COMMAND_GET_CPINFO == trrigleCommand) {
			policy = mGetCpInfoPolicy;
		} else  if (PolicyConstants.COMMAND_GET_SEARCH_HOT_WODRDS == trrigleCommand){
			policy = mSearchHotWordsPolicy;
		} 
		return policy;
	}

	private String getAction(int trrigleCommand) {
		// Unmapped commands get an empty action.
		String action = "";
		if (PolicyConstants.COMMAND_GET_CPINFO == trrigleCommand) {
			action = PolicyConstants.ACTION_UPDATE_EVERY_DAY;
		} else if (PolicyConstants.COMMAND_GET_SEARCH_HOT_WODRDS == trrigleCommand) {
			action = PolicyConstants.ACTION_UPDATE_EVERY_HOUR;
		}
		return action;
	}

	private long getTimeNow() {
		Time time = new Time();
		time.setToNow();
		return time.toMillis(false);
	}
	
}
