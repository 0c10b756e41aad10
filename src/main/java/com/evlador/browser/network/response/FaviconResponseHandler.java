/*
 * Parses favicon responses through the shared FaviconJsonParserUtils. None of the database, cache
 * or refresh hooks acts on the list.
 */
package com.evlador.browser.network.response;

import android.content.Context;

import com.evlador.browser.model.network.ListResponse;
import com.evlador.browser.model.network.OnlineAppItem;

import java.util.List;

import org.json.JSONException;

public class FaviconResponseHandler extends ResponseHandler<OnlineAppItem> {

    public FaviconResponseHandler(Context context) {
        super(context);
    }

    @Override
    public ListResponse<OnlineAppItem> parse(String jsonStr) throws JSONException {
        // Failed or empty responses give an empty list rather than null, following the base
        // parser.
        return FaviconJsonParserUtils.getInstance().parseJson(jsonStr);
    }

    @Override
    public void updateDB(List<OnlineAppItem> list) {
    }

    @Override
    public void updateCache(List<OnlineAppItem> list) {
        if (list == null || list.size() == 0) {
            return;
        }
        
    }

    @Override
    public void notifyRefresh(List<OnlineAppItem> list) {
        
    }


}
