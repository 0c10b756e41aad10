/*
 * Mutable record of one scheduled job: its due time in epoch ms, its state (WAIT_NETWORK or
 * WAIT_TRRIGLE) and the command that selects its policy. Ordering, equality and hash use the time
 * alone, so triggers for different commands due at the same millisecond are equal.
 */
package com.evlador.browser.controller.policy;

/**
 * <code>Trriger</code>
 * <p>
 * trrigle time and state
 * <p/>
 *
 */
public class Trriger implements Comparable<Trriger> {
	private long mTrrigleTime;
	private int mTrrigleState;
	private int mTrrigleCommand;

	public void setTrrigerTime(long trrigleTime) {
		mTrrigleTime = trrigleTime;
	}

	public long getTrrigerTime() {
		return mTrrigleTime;
	}

	public void setTrrigerState(int trrigleState) {
		mTrrigleState = trrigleState;
	}

	public int getTrrigerState() {
		return mTrrigleState;
	}
	
	public void setTrrigerCommand(int trrigleCommad) {
		mTrrigleCommand = trrigleCommad;
	}

	public int getTrrigerCommand() {
		return mTrrigleCommand;
	}
	

	@Override
	public int compareTo(Trriger another) {
		// An earlier time sorts first.
		return Long.compare(getTrrigerTime(), another.getTrrigerTime());
	}

	@Override
	public boolean equals(Object o) {
		if(o instanceof Trriger ){
			long oneState = getTrrigerTime();
			long otherState = ((Trriger)o).getTrrigerTime();
			return oneState == otherState;
		}
		return false;
	}

	@Override
	public int hashCode() {
		// Same mixing as Long.hashCode, so equal times give equal hashes, in line with equals.
		return (int) (mTrrigleTime ^ (mTrrigleTime >>> 32));
	}

}
