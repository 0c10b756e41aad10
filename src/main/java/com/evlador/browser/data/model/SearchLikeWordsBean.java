/*
 * Holds one keyword string, read through getKeyWords or the public field.
 */
package com.evlador.browser.data.model;

public class SearchLikeWordsBean {
	public String mKeyWords;

	public String getKeyWords() {
		return mKeyWords;
	}

	public void setKeyWors(String keywords) {
		this.mKeyWords = keywords;
	}
}
