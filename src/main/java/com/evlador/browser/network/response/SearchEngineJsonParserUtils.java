/*
 * Builds SearchEngineBean objects from search-engine JSON and saves the response timestamp under
 * the search-engine preference. Every item must supply name, url, iconUrl and an integer
 * operation.
 */
package com.evlador.browser.network.response;

import com.evlador.browser.data.model.SearchEngineBean;
import com.evlador.browser.model.network.ListResponse;
import com.evlador.browser.utils.PreferanceUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchEngineJsonParserUtils extends
		BaseJsonPraserUtils<SearchEngineBean> {

    /**
     * Created eagerly when the class loads.
     */
    private static SearchEngineJsonParserUtils sInstance = new SearchEngineJsonParserUtils();

    public static SearchEngineJsonParserUtils getInstance() {
        return sInstance;
    }

	@Override
	public ListResponse<SearchEngineBean> parseJson(String resultStr)
			throws JSONException {
		return super.parseJson(resultStr);
	}

	@Override
	public SearchEngineBean creatBean(String json)
			throws JSONException {
		// Any missing key throws JSONException. The link comes from the url key, not from realUrl
		// as in the URL-set parsers.
		JSONObject object = new JSONObject(json);
        SearchEngineBean t = new SearchEngineBean();
        t.setTitle(object.getString(NAME));
        t.setUrl(object.getString(URL));
        t.setIconUrl(object.getString(ICON_URL));
        t.setOperation(object.getInt(OPERATION));
        return t;
	}

	@Override
	public void saveVersion(long timestamp) {
        PreferanceUtil.saveSearchEngineTimestamp(timestamp);
    }

}
