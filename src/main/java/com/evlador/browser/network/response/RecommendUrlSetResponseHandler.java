/*
 * Handles recommended-URL-set responses. The table is emptied and refilled with the new list, then
 * the parser version is saved. The same list is pushed into the GNCache shared cache. No UI
 * refresh is posted for this topic.
 */
package com.evlador.browser.network.response;

import android.content.Context;

import com.evlador.browser.BrowserApplication;
import com.evlador.browser.data.DBFacade;
import com.evlador.browser.data.model.RecommendUrlSetBean;
import com.evlador.browser.model.network.ListResponse;
import com.evlador.browser.utils.GNCache;

import java.util.List;

import org.json.JSONException;

public class RecommendUrlSetResponseHandler extends
        ResponseHandler<RecommendUrlSetBean> {

    public RecommendUrlSetResponseHandler(Context context) {
        super(context);
    }

    @Override
    public ListResponse<RecommendUrlSetBean> parse(String obj)
            throws JSONException {
        return RecommendUrlSetJsonParserUtils.getInstance().parseJson(obj);
    }

    @Override
    public void updateDB(List<RecommendUrlSetBean> itemList) {
        // clean() must come before refreshList. If refreshList throws, the table stays empty and
        // saveVersion is not reached.
        DBFacade.getInstance(BrowserApplication.getInstance())
                .getRecommendUrlSetDBHelper().clean();
        DBFacade.getInstance(BrowserApplication.getInstance())
                .getRecommendUrlSetDBHelper().refreshList(itemList);
        RecommendUrlSetJsonParserUtils.getInstance().saveVersion();
    }

    @Override
    public void updateCache(List<RecommendUrlSetBean> itemList) {
        // handleResponse calls this after updateDB returns, so the cache is only updated once the
        // database write completed without throwing.
        GNCache.getInstance().updateRecommendUrlSetCache(itemList);
    }

    @Override
    public void notifyRefresh(List<RecommendUrlSetBean> itemList) {
    }

}
