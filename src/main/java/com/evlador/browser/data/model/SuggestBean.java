/*
 * Describes one suggestion row: a SuggestType, an id, a display address, a real address, a title
 * and a keyword. The two address fields are set separately, so the address shown and the address
 * loaded can differ.
 */
package com.evlador.browser.data.model;

public class SuggestBean {

	/**
	 * 建议类型
	 */
	public enum SuggestType {
		TYPE_URL_SET, // 常用网址库
		TYPE_RECOMMEND_URL, // 全网导航
		TYPE_SEARCH_HISTORY, // 历史搜索
		TYPE_SEARCH, // 联想搜索
		TYPE_ADDRESS_SEARCH, // 地址栏搜索
		TYPE_IMEGO, TYPE_KEY_WORD, // 关键词
	}

	/**
	 * Null until setType is called, so a switch on getType must handle a missing type.
	 */
	private SuggestType mType; // 类型
	private int mId; // 唯一标识
	private String mShowUrl; // 显示地址
	private String mRealUrl; // 真实地址
	private String mTitle; // 标题
	private String mKeyWord; // 关键词

	public SuggestType getType() {
		return mType;
	}

	public void setType(SuggestType type) {
		this.mType = type;
	}

	public int getId() {
		return mId;
	}

	public void setId(int id) {
		this.mId = id;
	}

	public String getShowUrl() {
		return mShowUrl;
	}

	public void setShowUrl(String showUrl) {
		this.mShowUrl = showUrl;
	}

	public String getRealUrl() {
		return mRealUrl;
	}

	public void setRealUrl(String realUrl) {
		this.mRealUrl = realUrl;
	}

	public String getTitle() {
		return mTitle;
	}

	public void setTitle(String title) {
		this.mTitle = title;
	}

	public String getKeyWord() {
		return mKeyWord;
	}

	public void setKeyWord(String keyWord) {
		this.mKeyWord = keyWord;
	}

}
