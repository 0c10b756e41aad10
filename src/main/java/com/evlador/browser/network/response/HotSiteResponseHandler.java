/*
 * Handles the hot-site topic. The response is parsed with the HotSiteJsonParserUtils singleton,
 * the hot-site table is refreshed, and the parser's version is saved. The navigation page is then
 * asked to redraw its hot-site card. ResponseHandler.handleResponse drives these overrides in a
 * fixed order: parse, updateDB, updateCache, and finally notifyRefresh on the main thread.
 */
package com.evlador.browser.network.response;

import android.content.Context;

import com.evlador.browser.BrowserApplication;
import com.evlador.browser.data.DBFacade;
import com.evlador.browser.data.model.HotSite;
import com.evlador.browser.model.network.ListResponse;
import com.evlador.browser.view.NavigationPageManager;

import java.util.List;

import org.json.JSONException;

public class HotSiteResponseHandler extends ResponseHandler<HotSite> {

    public HotSiteResponseHandler(Context context) {
        super(context);
    }

    @Override
    public ListResponse<HotSite> parse(String obj) throws JSONException {
        return HotSiteJsonParserUtils.getInstance().parseJson(obj);
    }

    @Override
    public void updateDB(List<HotSite> itemList) {
        // The rows are written before saveVersion, so if refreshList throws, the stored version is
        // not advanced.
        DBFacade.getInstance(BrowserApplication.getInstance())
                .getHotSiteDBHelper().refreshList(itemList);
        HotSiteJsonParserUtils.getInstance().saveVersion();
    }

    @Override
    public void updateCache(List<HotSite> itemList) {

    }

    @Override
    public void notifyRefresh(List<HotSite> itemList) {
        // The application context is passed rather than mContext itself.
        NavigationPageManager.getInstance(mContext.getApplicationContext())
                .updateHotSiteCard();
    }

}
