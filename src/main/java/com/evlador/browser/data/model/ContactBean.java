/*
 * Carries a phone contact (id, display name, number, sort key, city) so it can be passed between
 * components as a Parcelable. writeToParcel and the private Parcel constructor move the five
 * fields in the same fixed order, and CREATOR is how Android rebuilds instances from a Parcel.
 */
package com.evlador.browser.data.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A phone contact, handed to the call screen in a Parcel.
 */
public class ContactBean implements Parcelable {
	private int mContactId;
	private String mDisplayName;
	private String mPhoneNum;
	private String mSortKey;
	private String mCity;

	public int getContactId() {
		return mContactId;
	}

	public void setContactId(int mContactId) {
		this.mContactId = mContactId;
	}

	public String getDisplayName() {
		return mDisplayName;
	}

	public void setDisplayName(String mDisplayName) {
		this.mDisplayName = mDisplayName;
	}

	public String getPhoneNum() {
		return mPhoneNum;
	}

	public void setPhoneNum(String mPhoneNum) {
		this.mPhoneNum = mPhoneNum;
	}

	public void setSortKey(String mSortKey) {
		this.mSortKey = mSortKey;
	}

	public String getCity() {
		return mCity;
	}

	public void setCity(String mCity) {
		this.mCity = mCity;
	}

	public ContactBean() {
	}

	/**
	 * Reads int, name, number, sort key, city: exactly the order writeToParcel writes them.
	 * Reordering either side without the other shifts every later field into the wrong slot.
	 */
	private ContactBean(Parcel in) {
		mContactId = in.readInt();
		mDisplayName = in.readString();
		mPhoneNum = in.readString();
		mSortKey = in.readString();
		mCity = in.readString();
	}

	@Override
	public int describeContents() {
		// 0 because the bean holds no file descriptors.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(mContactId);
		dest.writeString(mDisplayName);
		dest.writeString(mPhoneNum);
		dest.writeString(mSortKey);
		dest.writeString(mCity);
	}

	/**
	 * Android looks up this public static field by name to unmarshal the class; without it,
	 * reading a ContactBean from a Parcel fails.
	 */
	public static final Parcelable.Creator<ContactBean> CREATOR = new Parcelable.Creator<ContactBean>() {
		@Override
		public ContactBean createFromParcel(Parcel in) {
			return new ContactBean(in);
		}

		@Override
		public ContactBean[] newArray(int size) {
			return new ContactBean[size];
		}
	};
}
