/*
 * Maps URL-set JSON items to UrlSetBean objects and saves the response timestamp under the URL-set
 * preference. It reads the same fields as the recommended-set parser.
 */
package com.evlador.browser.network.response;

import com.evlador.browser.data.model.UrlSetBean;
import com.evlador.browser.model.network.ListResponse;
import com.evlador.browser.utils.PreferanceUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class UrlSetJsonParserUtils extends BaseJsonPraserUtils<UrlSetBean> {

    /**
     * Created eagerly when the class loads.
     */
    private static UrlSetJsonParserUtils sInstance = new UrlSetJsonParserUtils();

    public static UrlSetJsonParserUtils getInstance() {
        return sInstance;
    }

    @Override
    public ListResponse<UrlSetBean> parseJson(String resultStr) throws JSONException {
        return super.parseJson(resultStr);
    }

    @Override
    public UrlSetBean creatBean(String json) throws JSONException {
        // A missing name, realUrl, showUrl or iconUrl, or a non-integer operation, throws
        // JSONException. The bean's url comes from realUrl.
        JSONObject object = new JSONObject(json);
        UrlSetBean t = new UrlSetBean();
        t.setTitle(object.getString(NAME));
        t.setUrl(object.getString(REAL_URL));
        t.setShowUrl(object.getString(SHOW_URL));
        t.setIconUrl(object.getString(ICON_URL));
        t.setOperation(object.getInt(OPERATION));
        return t;
    }

    @Override
    public void saveVersion(long timestamp) {
        PreferanceUtil.saveUrlSetTimestamp(timestamp);
    }

}
