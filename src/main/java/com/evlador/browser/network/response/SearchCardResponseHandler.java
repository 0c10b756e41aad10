/*
 * Handles the search-card topic. The single Boolean from SearchCardJsonParserUtils is saved to
 * preferences in updateCache. It is then passed to NavigationPageManager.updateSearchCard on the
 * main thread. No database rows are written.
 */
package com.evlador.browser.network.response;

import android.content.Context;

import com.evlador.browser.model.network.ListResponse;
import com.evlador.browser.utils.PreferanceUtil;
import com.evlador.browser.view.NavigationPageManager;

import java.util.List;

import org.json.JSONException;

public class SearchCardResponseHandler extends ResponseHandler<Boolean> {

    public SearchCardResponseHandler(Context context) {
        super(context);
    }
    @Override
    public ListResponse<Boolean> parse(String obj) throws JSONException {
        return SearchCardJsonParserUtils.getInstance().parseJson(obj);
    }

    @Override
    public void updateDB(List<Boolean> itemList) {
    }

    @Override
    public void updateCache(List<Boolean> itemList) {
        // An empty list means show was neither 0 nor 1. Returning here leaves the saved value
        // unchanged.
        if (itemList == null || itemList.size() == 0) {
            return;
        }
        boolean searchCard = itemList.get(0);
        // Only the value is passed in, so which preference key is written is decided inside
        // PreferanceUtil.
        PreferanceUtil.saveBoolean(searchCard);
    }

    @Override
    public void notifyRefresh(List<Boolean> itemList) {
        // The check is repeated because this method runs separately, posted to the main thread.
        if (itemList == null || itemList.size() == 0) {
            return;
        }
        boolean searchCard = itemList.get(0);
        NavigationPageManager.getInstance(mContext.getApplicationContext()).updateSearchCard(searchCard);
    }
}
