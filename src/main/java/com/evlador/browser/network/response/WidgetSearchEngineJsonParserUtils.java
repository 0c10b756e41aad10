/*
 * Turns widget search-engine JSON into beans and records its timestamp, through one eagerly
 * created instance shared by all callers. List parsing is left to the base class; creatBean maps a
 * single entry and saveVersion stores a timestamp in preferences.
 */
package com.evlador.browser.network.response;

import com.evlador.browser.data.model.SearchEngineBean;
import com.evlador.browser.model.network.ListResponse;
import com.evlador.browser.utils.PreferanceUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class WidgetSearchEngineJsonParserUtils extends BaseJsonPraserUtils<SearchEngineBean> {

    private static WidgetSearchEngineJsonParserUtils sInstance = new WidgetSearchEngineJsonParserUtils();

    public static WidgetSearchEngineJsonParserUtils getInstance() {
        return sInstance;
    }

    @Override
    public ListResponse<SearchEngineBean> parseJson(String jsonString) throws JSONException {
        return super.parseJson(jsonString);
    }

    /**
     * Each of name, url, iconUrl and operation must be present, because JSONObject.getString and
     * getInt throw JSONException otherwise, and this method passes that exception on.
     */
    @Override
    public SearchEngineBean creatBean(String content) throws JSONException {
        JSONObject jsonObject = new JSONObject(content);
        SearchEngineBean item = new SearchEngineBean();
        item.setTitle(jsonObject.getString("name"));
        item.setUrl(jsonObject.getString("url"));
        item.setIconUrl(jsonObject.getString("iconUrl"));
        item.setOperation(jsonObject.getInt("operation"));

        return item;
    }

    @Override
    public void saveVersion(long timestamp) {
        PreferanceUtil.saveWidgetSearchEngineTimestamp(timestamp);
    }
}
