/*
 * Parses search hot-word items into SearchHotWordsBean objects, each built from its keyword and
 * url fields. parseJson is inherited unchanged from BaseJsonPraserUtils, and saveVersion stores
 * nothing for this topic.
 */
package com.evlador.browser.network.response;

import com.evlador.browser.model.network.SearchHotWordsBean;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchHotWordsJsonParseUtils extends BaseJsonPraserUtils<SearchHotWordsBean>{

    private SearchHotWordsJsonParseUtils(){}

    /**
     * Created lazily on the first getInstance call.
     */
    private static SearchHotWordsJsonParseUtils sSearchHotWordsUtils = null;

    public static SearchHotWordsJsonParseUtils getInstance() {
        if(sSearchHotWordsUtils == null){
            sSearchHotWordsUtils = new SearchHotWordsJsonParseUtils();
        }
        return sSearchHotWordsUtils;
    }

    @Override
    public SearchHotWordsBean creatBean(String json)
            throws JSONException {
        // Both keyword and url must be present as strings, or JSONException is thrown.
        JSONObject object = new JSONObject(json);
        SearchHotWordsBean item = new SearchHotWordsBean();
        item.setKeyWors(object.getString(KEY_WORD));
        item.setUrl(object.getString(URL));
        return item;
    }

    @Override
    public void saveVersion(long timestamp) {
    }
}
