/*
 * Connects card list parsing to storage and the navigation page. It replaces the stored cards,
 * saves the parser's timestamp, and passes the list to NavigationPageManager to redraw the web
 * cards.
 */
package com.evlador.browser.network.response;

import android.content.Context;

import com.evlador.browser.BrowserApplication;
import com.evlador.browser.data.DBFacade;
import com.evlador.browser.data.model.CardBean;
import com.evlador.browser.model.network.ListResponse;
import com.evlador.browser.view.NavigationPageManager;

import java.util.List;

import org.json.JSONException;

public class CardListResponseHandler extends ResponseHandler<CardBean> {


    public CardListResponseHandler(Context context) {
        super(context);
    }

    @Override
    public ListResponse<CardBean> parse(String jsonStr) throws JSONException {
        return CardListJsonParserUtils.getInstance().parseJson(jsonStr);
    }

    @Override
    public void updateDB(List<CardBean> list) {
        // Unlike the banner handler, there is no null or empty check. An empty list (which the
        // base parser also produces for a failed response) is passed straight to refreshList, and
        // the timestamp is saved.
        DBFacade.getInstance(BrowserApplication.getInstance()).getCardListDBHelper().refreshList(list);
        CardListJsonParserUtils.getInstance().saveVersion();
    }

    @Override
    public void updateCache(List<CardBean> list) {
        
    }

    @Override
    public void notifyRefresh(List<CardBean> list) {
        // Passes the application context to NavigationPageManager, the same way the banner handler
        // does.
        NavigationPageManager.getInstance(mContext.getApplicationContext()).updateWebCards(list);
    }


}
