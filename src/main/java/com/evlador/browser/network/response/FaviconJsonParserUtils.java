/*
 * Parses favicon entries into OnlineAppItem objects holding an icon URL and an initial.
 * saveVersion is empty, so favicon timestamps are never persisted.
 */
package com.evlador.browser.network.response;

import com.evlador.browser.model.network.ListResponse;
import com.evlador.browser.model.network.OnlineAppItem;

import org.json.JSONException;
import org.json.JSONObject;

public class FaviconJsonParserUtils extends BaseJsonPraserUtils<OnlineAppItem> {

    private static FaviconJsonParserUtils sInstance = new FaviconJsonParserUtils();

    public static FaviconJsonParserUtils getInstance() {
        return sInstance;
    }
    
    @Override
    public ListResponse<OnlineAppItem> parseJson(String jsonStr)
            throws JSONException {
        return super.parseJson(jsonStr);
    }

    @Override
    public OnlineAppItem creatBean(String jsonStr) throws JSONException {
        // Reads "iconUrl" and "initial". A missing field throws JSONException out of parseJson.
        JSONObject jsonObj = new JSONObject(jsonStr);
        OnlineAppItem app = new OnlineAppItem();
        app.setIconUrl(jsonObj.getString("iconUrl"));
        app.setInitial(jsonObj.getString("initial"));
        return app;
    }

    @Override
    public void saveVersion(long seq) {
    }

}
