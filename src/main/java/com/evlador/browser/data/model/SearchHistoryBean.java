/*
 * Holds one search history entry: id, typed text, insertion time in epoch millis as TimeHelper
 * gives them, and an operation code.
 */
package com.evlador.browser.data.model;

/**
 * A search-box entry the user typed.
 */
public class SearchHistoryBean {
	private int mId;
	private String mTitle;
	private long mInsertTime;
	private int mOperation;

	public int getId() {
		return mId;
	}

	public void setId(int mId) {
		this.mId = mId;
	}

	public String getTitle() {
		return mTitle;
	}

	public void setTitle(String mTitle) {
		this.mTitle = mTitle;
	}

	public long getInsertTime() {
		return mInsertTime;
	}

	public void setInsertTime(long mInsertTime) {
		this.mInsertTime = mInsertTime;
	}

	/**
	 * Nothing in this class assigns mOperation, so this returns its default 0.
	 */
	public int getOperation() {
		return mOperation;
	}
}
