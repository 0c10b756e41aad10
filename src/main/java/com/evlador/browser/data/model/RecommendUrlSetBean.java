/*
 * Holds one site of the recommended URL set: id, title, the URL, a separate display URL, an icon
 * URL and an int operation code. It is a plain holder with one getter and setter per field, and
 * nothing in the class ties the fields to each other.
 */
package com.evlador.browser.data.model;

/**
 * A site of the server's recommended URL set, offered as a suggestion.
 */
public class RecommendUrlSetBean {
	private int mId;
	private String mTitle;
	private String mUrl;
	/**
	 * Kept separately from mUrl, so the text shown may differ from the address that is loaded.
	 */
	private String mShowUrl;
	private String mIconUrl;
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

	public String getUrl() {
		return mUrl;
	}

	public void setUrl(String mUrl) {
		this.mUrl = mUrl;
	}

	public String getShowUrl() {
		return mShowUrl;
	}

	public void setShowUrl(String mShowUrl) {
		this.mShowUrl = mShowUrl;
	}

	public String getIconUrl() {
		return mIconUrl;
	}

	public void setIconUrl(String mIconUrl) {
		this.mIconUrl = mIconUrl;
	}

	public int getOperation() {
		return mOperation;
	}

	public void setOperation(int mOperation) {
		this.mOperation = mOperation;
	}
}
