/*
 * Holds one navigation-page banner: its id, an enabled flag kept as text, caption text, the link
 * URL, an image URL and a Bitmap. The image URL and the Bitmap have separate setters, so filling
 * one does not fill the other.
 */
package com.evlador.browser.data.model;

import android.graphics.Bitmap;

/**
 * A banner of the navigation page.
 */
public class BannerItem {
	private int mId;
	/**
	 * Held as a String, not a boolean, so callers decide which text values count as enabled.
	 */
	private String mEnabled;
	private String mInfo;
	private String mUrl;
	private String mImageUrl;
	private Bitmap mImage;

	public int getId() {
		return mId;
	}

	public void setId(int mId) {
		this.mId = mId;
	}

	public String getEnabled() {
		return mEnabled;
	}

	public void setEnabled(String mEnabled) {
		this.mEnabled = mEnabled;
	}

	public String getInfo() {
		return mInfo;
	}

	public void setInfo(String mInfo) {
		this.mInfo = mInfo;
	}

	public String getUrl() {
		return mUrl;
	}

	public void setUrl(String mUrl) {
		this.mUrl = mUrl;
	}

	public String getImageUrl() {
		return mImageUrl;
	}

	public void setImageUrl(String mImageUrl) {
		this.mImageUrl = mImageUrl;
	}

	public Bitmap getImage() {
		return mImage;
	}

	public void setImage(Bitmap mImage) {
		this.mImage = mImage;
	}
}
