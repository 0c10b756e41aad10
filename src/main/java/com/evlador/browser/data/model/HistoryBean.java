package com.evlador.browser.data.model;

import android.graphics.Bitmap;

import com.evlador.browser.activity.Select;

/**
 * Holds one history entry and serves its title, URL and icon to code that works with the Select
 * interface. Unlike BookMarkBean it has no Parcel form.
 */
public class HistoryBean implements  Select{
	private int mId;
	private String mTitle;
	/**
	 * This field is a long while the ids are ints. Nothing here says which time unit it holds.
	 */
	private long mLastModityTime;
	private String mUrl;
	private int mSnapshotId;
	private Bitmap mIcon;
	private int mOperation;

	public int getId() {
		return mId;
	}

	public void setId(int mId) {
		this.mId = mId;
	}

	@Override
	public String getTitle() {
		return mTitle;
	}

	public void setTitle(String mTitle) {
		this.mTitle = mTitle;
	}

	public long getLastModityTime() {
		return mLastModityTime;
	}

	public void setLastModityTime(long mLastModityTime) {
		this.mLastModityTime = mLastModityTime;
	}

	@Override
	public String getUrl() {
		return mUrl;
	}

	public void setUrl(String mUrl) {
		this.mUrl = mUrl;
	}

	public int getSnapshotId() {
		return mSnapshotId;
	}

	public void setSnapshotId(int mSnapshotId) {
		this.mSnapshotId = mSnapshotId;
	}
	
	@Override
	public Bitmap getIcon() {
		return mIcon;
	}

	public void setIcon(Bitmap mIcon) {
		this.mIcon = mIcon;
	}
	
	public int getOperation() {
		return mOperation;
	}

	public void setOperation(int mOperation) {
		this.mOperation = mOperation;
	}

}
