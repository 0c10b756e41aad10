/*
 * Holds one user's id, name, avatar address, gold name, gold amount and URL, all as strings, and
 * carries them across a Parcel.
 */
package com.evlador.browser.data.model;

import android.os.Parcel;
import android.os.Parcelable;

public class UserBean implements Parcelable {
	private String mUid;
	private String mUname;
	private String mAvatar;
	private String mGoldName;
	private String mGold;
	private String mUrl;

	public String getUid() {
		return mUid;
	}

	public void setUid(String mUid) {
		this.mUid = mUid;
	}

	public String getUname() {
		return mUname;
	}

	public void setUname(String mUname) {
		this.mUname = mUname;
	}

	public String getAvatar() {
		return mAvatar;
	}

	public void setAvatar(String mAvatar) {
		this.mAvatar = mAvatar;
	}

	public String getGoldName() {
		return mGoldName;
	}

	public void setGoldName(String mGoldName) {
		this.mGoldName = mGoldName;
	}

	public String getGold() {
		return mGold;
	}

	public void setGold(String mGold) {
		this.mGold = mGold;
	}

	public String getUrl() {
		return mUrl;
	}

	public void setUrl(String mUrl) {
		this.mUrl = mUrl;
	}


	public static final Creator<UserBean> CREATOR = new Creator<UserBean>() {
		@Override
		public UserBean createFromParcel(Parcel source) {
			// Reads the six strings in the exact order writeToParcel writes them: uid, uname,
			// avatar, goldName, gold, url. Because all six are strings, a mismatched order raises
			// no error and puts values into the wrong fields.
			UserBean bean = new UserBean();
			bean.setUid(source.readString());
			bean.setUname(source.readString());
			bean.setAvatar(source.readString());
			bean.setGoldName(source.readString());
			bean.setGold(source.readString());
			bean.setUrl(source.readString());
			return bean;
		}

		@Override
		public UserBean[] newArray(int size) {
			return new UserBean[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Every field is written, so a copy made through CREATOR matches this bean field for
		// field. A new field needs a write here and a read at the same position in
		// createFromParcel.
		dest.writeString(mUid);
		dest.writeString(mUname);
		dest.writeString(mAvatar);
		dest.writeString(mGoldName);
		dest.writeString(mGold);
		dest.writeString(mUrl);

	}

}
