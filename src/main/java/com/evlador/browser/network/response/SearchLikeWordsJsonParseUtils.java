/*
 * Parses like-word items into SearchLikeWordsBean objects, each holding the item's JSON text as
 * its keyword. saveVersion stores nothing.
 */
package com.evlador.browser.network.response;

import com.evlador.browser.data.model.SearchLikeWordsBean;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchLikeWordsJsonParseUtils extends BaseJsonPraserUtils<SearchLikeWordsBean>{

    private SearchLikeWordsJsonParseUtils(){}

    /**
     * Created lazily on the first getInstance call.
     */
    private static SearchLikeWordsJsonParseUtils sSearchHotWordsUtils = null;

    public static SearchLikeWordsJsonParseUtils getInstance() {
        if(sSearchHotWordsUtils == null){
            sSearchHotWordsUtils = new SearchLikeWordsJsonParseUtils();
        }
        return sSearchHotWordsUtils;
    }

    @Override
    public SearchLikeWordsBean creatBean(String json)
            throws JSONException {
        // The input must be a JSON object, or JSONException is thrown. The bean then holds the
        // whole object re-serialized by toString, not any single field of it.
        JSONObject object = new JSONObject(json);
        SearchLikeWordsBean item = new SearchLikeWordsBean();
        item.setKeyWors(object.toString());
        return item;
    }

    @Override
    public void saveVersion(long timestamp) {
    }

}
