/*
 * Holds one search engine: id, title, the URL template, icon URL, a character code string and an
 * int operation code. Every field has a plain getter and setter, and no field is checked or
 * derived from another.
 */
package com.evlador.browser.data.model;

/**
 * A search engine; its URL is a template holding {searchTerms}.
 */
public class SearchEngineBean {
	private int mId;
	private String mTitle;
	/**
	 * Stored as given; substituting the search words into the template is left to the code that
	 * reads it.
	 */
	private String mUrl;
	private String mIconUrl;
	private String mCharCode;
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

	public String getIconUrl() {
		return mIconUrl;
	}

	public void setIconUrl(String mIconUrl) {
		this.mIconUrl = mIconUrl;
	}

	public String getCharCode() {
		return mCharCode;
	}

	public void setCharCode(String mCharCode) {
		this.mCharCode = mCharCode;
	}

	public int getOperation() {
		return mOperation;
	}

	public void setOperation(int mOperation) {
		this.mOperation = mOperation;
	}
}
