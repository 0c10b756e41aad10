/*
 * Reads the search-card switch from a response and wraps it as a one-element Boolean list, so that
 * it fits the ListResponse flow used by ResponseHandler. parseJson is fully overridden, reads the
 * envelope directly, and never calls creatBean.
 */
package com.evlador.browser.network.response;

import com.evlador.browser.model.network.ListResponse;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchCardJsonParserUtils extends BaseJsonPraserUtils<Boolean>{

    /**
     * Created lazily on the first getInstance call.
     */
    private static SearchCardJsonParserUtils sSearchCardJsonParserUtils = null;
    
    private SearchCardJsonParserUtils(){
    }
    
    public static SearchCardJsonParserUtils getInstance() {
        if(sSearchCardJsonParserUtils == null){
            sSearchCardJsonParserUtils = new SearchCardJsonParserUtils();
        }
        return sSearchCardJsonParserUtils;
    }

    @Override
    public ListResponse<Boolean> parseJson(String json) throws JSONException {
        ListResponse<Boolean> response  = new ListResponse<Boolean>();
        List<Boolean> beans = new ArrayList<Boolean>();
        JSONObject object = new JSONObject(json);
        // Expects a shape like {"data":{"show":n}}. A missing data object, or a show field that is
        // absent or not an integer, throws JSONException.
        JSONObject jsonObject = object.getJSONObject(DATA);
        int state = jsonObject.getInt(SHOW);
        // For example, show 1 gives [true] and show 0 gives [false]. Any other value, such as 2,
        // leaves the list empty, and the handler then skips both the save and the UI update.
        if(state == 0){
            beans.add(false);
        }else if(1 == state){
            beans.add(true);
        }
        // No timestamp is read, so saveVersion has nothing to store for this topic.
        response.setList(beans);
        return response;
    }

    @Override
    public Boolean creatBean(String jsonString) throws JSONException {
        // Returns false whatever input it receives.
        return false;
    }

    @Override
    public void saveVersion(long timestamp) {

    }

}
