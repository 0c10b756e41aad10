/*
 * Stores the chat link from a parsed response. parse delegates to the shared parser. updateCache
 * saves the timestamp and the first URL to preferences and to GNCache. The database and refresh
 * hooks do nothing.
 */
package com.evlador.browser.network.response;

import android.content.Context;

import com.evlador.browser.model.network.ListResponse;
import com.evlador.browser.utils.GNCache;
import com.evlador.browser.utils.PreferanceUtil;

import java.util.List;

import org.json.JSONException;

public class ChangliaoResponseHandler extends ResponseHandler<String> {

    public ChangliaoResponseHandler(Context context) {
        super(context);
    }

    @Override
    public ListResponse<String> parse(String jsonStr) throws JSONException {
        return ChangliaoJsonParserUtils.getInstance().parseJson(jsonStr);
    }

    @Override
    public void updateDB(List<String> list) {
    }

    @Override
    public void updateCache(List<String> list) {
        // With no URL, nothing is saved, and the stored timestamp also stays at its old value.
        if (list == null || list.size() == 0) {
            return;
        }
        ChangliaoJsonParserUtils.getInstance().saveVersion();
        // Only the first URL is used. Any further entries are ignored.
        PreferanceUtil.saveChangliaoUrl(list.get(0));
        GNCache.getInstance().updateChangliaoCache(list.get(0));
    }

    @Override
    public void notifyRefresh(List<String> list) {
        
    }


}
