/*
 * Parses the chat link response into plain URL strings, one per element, taken from each element's
 * "url" field. The timestamp goes to its own preference key.
 */
package com.evlador.browser.network.response;

import com.evlador.browser.model.network.ListResponse;
import com.evlador.browser.utils.PreferanceUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangliaoJsonParserUtils extends BaseJsonPraserUtils<String> {

    private static ChangliaoJsonParserUtils sInstance = new ChangliaoJsonParserUtils();

    public static ChangliaoJsonParserUtils getInstance() {
        return sInstance;
    }

    @Override
    public ListResponse<String> parseJson(String jsonStr) throws JSONException {
        // Adds nothing to the base flow. A failed or empty response gives an empty list.
        ListResponse<String> listRsp = super.parseJson(jsonStr);
        return listRsp;
    }

    @Override
    public String creatBean(String jsonStr) throws JSONException {
        // Reads only "url". If it is missing, a JSONException propagates out of parseJson.
        JSONObject jsonObj = new JSONObject(jsonStr);
        String url = jsonObj.getString("url");
        return url;
    }

    @Override
    public void saveVersion(long seq) {
        PreferanceUtil.saveChangliaoTimestamp(seq);
    }

}
