/*
 * Turns each keyword-suggestion item into a KeyWordsBean that holds the item's raw text, without
 * parsing it as a JSON object. No timestamp is kept for this topic.
 */
package com.evlador.browser.network.response;

import com.evlador.browser.model.network.KeyWordsBean;

import org.json.JSONException;

public class SearchKeyWordsJsonParseUtils extends BaseJsonPraserUtils<KeyWordsBean>{

    private static SearchKeyWordsJsonParseUtils sSearchKeyWordsJsonParseUtils = null;

    public static SearchKeyWordsJsonParseUtils getInstance() {
        if(sSearchKeyWordsJsonParseUtils == null){
            sSearchKeyWordsJsonParseUtils = new SearchKeyWordsJsonParseUtils();
        }
        return sSearchKeyWordsJsonParseUtils;
    }

    private SearchKeyWordsJsonParseUtils(){
    }

    @Override
    public KeyWordsBean creatBean(String json)
            throws JSONException {
        // The argument is stored unchanged, so the text news becomes the keyword news. This method
        // never throws.
        KeyWordsBean item = new KeyWordsBean();
        item.setKeyword(json);
        return item;
    }

    @Override
    public void saveVersion(long timestamp) {
    }
}
