/*
 * Holds one bookmark row with its folder, parent, ordering, deletion and sync fields, and serves
 * its title, URL and icon through the Select interface. It is Parcelable, but only the id, title
 * and URL cross a parcel. Every other field comes back at its default after createFromParcel.
 */
package com.evlador.browser.data.model;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

import com.evlador.browser.activity.Select;

public class BookMarkBean implements Parcelable, Select {
	private int mId;
	private String mTitle;
	private String mUrl;
	private long mLastModityTime;
	private int mSnapshotId;
	/**
	 * Stored as an int rather than a boolean, and isFolder returns it as an int.
	 */
	private int mIsFolder;
	private int mParent;
	private int mDisplayPriority;
	private int mIsDeleted;
	private String mVersion;
	private String mAccountName;
	private String mSnycServer;
	private String mSnycState;
	/**
	 * Kept in memory only: writeToParcel does not write it, so a parceled copy has a null icon.
	 */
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

	@Override
	public String getUrl() {
		return mUrl;
	}

	public void setUrl(String mUrl) {
		this.mUrl = mUrl;
	}

	public long getLastModityTime() {
		return mLastModityTime;
	}

	public void setLastModityTime(long mLastModityTime) {
		this.mLastModityTime = mLastModityTime;
	}

	public int getSnapshotId() {
		return mSnapshotId;
	}

	public void setSnapshotId(int mSnapshotId) {
		this.mSnapshotId = mSnapshotId;
	}

	public int isFolder() {
		return mIsFolder;
	}

	public void setIsFolder(int mIsFolder) {
		this.mIsFolder = mIsFolder;
	}

	public int getParent() {
		return mParent;
	}

	public void setParent(int mParent) {
		this.mParent = mParent;
	}

	public int getDisplayPriority() {
		return mDisplayPriority;
	}

	public void setDisplayPriority(int mDisplayPriority) {
		this.mDisplayPriority = mDisplayPriority;
	}

	public int getIsDeleted() {
		return mIsDeleted;
	}

	public void setIsDeleted(int mIsDeleted) {
		this.mIsDeleted = mIsDeleted;
	}

	public String getVersion() {
		return mVersion;
	}

	public void setVersion(String mVersion) {
		this.mVersion = mVersion;
	}

	public String getAccountName() {
		return mAccountName;
	}

	public void setAccountName(String mAccountName) {
		this.mAccountName = mAccountName;
	}

	public String getSnycServer() {
		return mSnycServer;
	}

	public void setSnycServer(String mSnycServer) {
		this.mSnycServer = mSnycServer;
	}

	public String getSnycState() {
		return mSnycState;
	}

	public void setSnycState(String mSnycState) {
		this.mSnycState = mSnycState;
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

	public static final Creator<BookMarkBean> CREATOR = new Creator<BookMarkBean>() {

		@Override
		public BookMarkBean[] newArray(int size) {
			return new BookMarkBean[size];
		}

		@Override
		public BookMarkBean createFromParcel(Parcel source) {
			// Reads back in the same order writeToParcel writes: the int id, then the title, then
			// the URL. Changing the order on one side alone would put the title into the URL field
			// or misread the int.
			BookMarkBean bean =new BookMarkBean();
			bean.setId(source.readInt());
			bean.setTitle(source.readString());
			bean.setUrl(source.readString());
			return bean;
		}
	};

	/**
	 * Returns the same CREATOR object the platform finds through the static field.
	 */
	public static Creator<BookMarkBean> getCreator() {
		return CREATOR;
	}

	@Override
	public int describeContents() {
		// Zero because no file descriptors are written into the parcel.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Writes only these three values, and lastModityTime, parent, operation and the rest are
		// dropped. Any field that must survive a parcel needs a write here and a matching read in
		// createFromParcel.
		dest.writeInt(mId);
		dest.writeString(mTitle);
		dest.writeString(mUrl);

	}

}
