/*
 * Holds one keyword string; the accessors read and write it unchanged.
 */
package com.evlador.browser.model.network;

public class KeyWordsBean {

    private String mKeyword;

    public String getKeyword() {
        return mKeyword;
    }

    public void setKeyword(String keyword) {
        mKeyword = keyword;
    }

}
