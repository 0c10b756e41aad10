/*
 * Converts recommended-URL-set JSON into RecommendUrlSetBean objects and stores the response
 * timestamp under the recommend preference. Items carry no id. Each item's realUrl becomes the
 * bean's url, and showUrl is kept in a separate field.
 */
package com.evlador.browser.network.response;

import com.evlador.browser.data.model.RecommendUrlSetBean;
import com.evlador.browser.model.network.ListResponse;
import com.evlador.browser.utils.PreferanceUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class RecommendUrlSetJsonParserUtils extends
        BaseJsonPraserUtils<RecommendUrlSetBean> {

    private static RecommendUrlSetJsonParserUtils sInstance = new RecommendUrlSetJsonParserUtils();

    public static RecommendUrlSetJsonParserUtils getInstance() {
        return sInstance;
    }

    @Override
    public ListResponse<RecommendUrlSetBean> parseJson(String resultStr)
            throws JSONException {
        return super.parseJson(resultStr);
    }

    @Override
    public RecommendUrlSetBean creatBean(String json) throws JSONException {
        // Receives one item's JSON text. A missing name, realUrl, iconUrl or showUrl, or an
        // operation that is not an integer, throws JSONException.
        JSONObject object = new JSONObject(json);
        RecommendUrlSetBean t = new RecommendUrlSetBean();
        t.setTitle(object.getString(NAME));
        // The bean's url is read from realUrl, not from the plain url key used by the
        // search-engine parser.
        t.setUrl(object.getString(REAL_URL));
        t.setIconUrl(object.getString(ICON_URL));
        t.setShowUrl(object.getString(SHOW_URL));
        t.setOperation(object.getInt(OPERATION));
        return t;
    }

    @Override
    public void saveVersion(long timestamp) {
        PreferanceUtil.saveRecommondUrlSetTimestamp(timestamp);
    }

}
