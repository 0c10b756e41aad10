/*
 * Handles the online-app topic. Parsing goes to the OnlineAppJsonParserUtils singleton, and the
 * resulting list refreshes the online-app table, after which the parser's version is saved. No
 * cache or UI step runs, so only the database reflects new data.
 */
package com.evlador.browser.network.response;

import android.content.Context;

import com.evlador.browser.BrowserApplication;
import com.evlador.browser.data.DBFacade;
import com.evlador.browser.model.network.ListResponse;
import com.evlador.browser.model.network.OnlineAppItem;

import java.util.List;

import org.json.JSONException;

public class OnlineAppResponseHandler extends
        ResponseHandler<OnlineAppItem> {

    public OnlineAppResponseHandler(Context context) {
        super(context);
    }

    @Override
    public ListResponse<OnlineAppItem> parse(String obj)
            throws JSONException {
        return OnlineAppJsonParserUtils.getInstance().parseJson(obj);
    }

    @Override
    public void updateDB(List<OnlineAppItem> itemList) {
        DBFacade.getInstance(BrowserApplication.getInstance())
                .getOnlineAppDBHelper().refreshList(itemList);
        // Runs after refreshList, so a write that throws leaves the previous version in place.
        OnlineAppJsonParserUtils.getInstance().saveVersion();

    }

    @Override
    public void updateCache(List<OnlineAppItem> itemList) {
    }

    @Override
    public void notifyRefresh(List<OnlineAppItem> itemList) {
    }

}
