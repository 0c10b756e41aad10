/*
 * Pairs a keyword string with a URL; the fields are public, so code can read or write them without
 * the accessors.
 */
package com.evlador.browser.model.network;

public class SearchHotWordsBean {

        public String mKeyWords;
        public String mUrl;

        public String getKeyWords() {
            return mKeyWords;
        }

        public void setKeyWors(String keyWords) {
            this.mKeyWords = keyWords;
        }

        public String getUrl() {
            return mUrl;
        }

        public void setUrl(String url) {
            this.mUrl = url;
        }

}
