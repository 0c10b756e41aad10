/*
 * Parses SearchLikeWordsBean lists through SearchLikeWordsJsonParseUtils but runs none of the
 * storage or UI steps. The beans reach the caller only in the ListResponse that handleResponse
 * returns.
 */
package com.evlador.browser.network.response;

import android.content.Context;

import com.evlador.browser.data.model.SearchLikeWordsBean;
import com.evlador.browser.model.network.ListResponse;

import java.util.List;

import org.json.JSONException;

public class SearchLikeWordsResponseHandler extends ResponseHandler<SearchLikeWordsBean> {

    public SearchLikeWordsResponseHandler(Context context) {
        super(context);
    }
    @Override
    public ListResponse<SearchLikeWordsBean> parse(String obj)
            throws JSONException {
        return SearchLikeWordsJsonParseUtils.getInstance().parseJson(obj);
    }

    @Override
    public void updateDB(List<SearchLikeWordsBean> itemList) {
    }

    @Override
    public void updateCache(List<SearchLikeWordsBean> itemList) {
    }

    @Override
    public void notifyRefresh(List<SearchLikeWordsBean> itemList) {
    }
}
