/*
 * Handles the search-engine topic by refreshing the search-engine table and then saving the
 * parser's version. It keeps no cache and posts no UI update.
 */
package com.evlador.browser.network.response;

import android.content.Context;

import com.evlador.browser.BrowserApplication;
import com.evlador.browser.data.DBFacade;
import com.evlador.browser.data.model.SearchEngineBean;
import com.evlador.browser.model.network.ListResponse;

import java.util.List;

import org.json.JSONException;

public class SearchEngineResponseHandler extends
        ResponseHandler<SearchEngineBean> {

    public SearchEngineResponseHandler(Context context) {
        super(context);
    }

    @Override
    public ListResponse<SearchEngineBean> parse(String obj)
            throws JSONException {
        return SearchEngineJsonParserUtils.getInstance().parseJson(obj);
    }

    @Override
    public void updateDB(List<SearchEngineBean> itemList) {
        // Unlike the recommended-URL-set handler, no clean() call comes first, so whether old rows
        // remain depends on refreshList alone.
        DBFacade.getInstance(BrowserApplication.getInstance())
                .getSearchEngineDBHelper().refreshList(itemList);
        // Reached only if refreshList returned without throwing.
        SearchEngineJsonParserUtils.getInstance().saveVersion();
    }

    @Override
    public void updateCache(List<SearchEngineBean> itemList) {
    }

    @Override
    public void notifyRefresh(List<SearchEngineBean> itemList) {
    }

}
