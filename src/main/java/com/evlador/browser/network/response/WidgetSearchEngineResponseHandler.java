/*
 * Applies a widget search-engine response: parse delegates to the widget parser singleton, and
 * updateDB writes the beans to the widget search-engine table and then saves the parser's version.
 * This data has no in-memory cache or refresh notification, so those two hooks return at once.
 */
package com.evlador.browser.network.response;

import android.content.Context;

import com.evlador.browser.BrowserApplication;
import com.evlador.browser.data.DBFacade;
import com.evlador.browser.data.model.SearchEngineBean;
import com.evlador.browser.model.network.ListResponse;

import java.util.List;

import org.json.JSONException;

public class WidgetSearchEngineResponseHandler extends ResponseHandler<SearchEngineBean> {

    public WidgetSearchEngineResponseHandler(Context context) {
        super(context);
    }

    @Override
    public ListResponse<SearchEngineBean> parse(String response) throws JSONException {
        return WidgetSearchEngineJsonParserUtils.getInstance().parseJson(response);
    }

    /**
     * Unlike the URL set handler, no clean() runs before refreshList here.
     */
    @Override
    public void updateDB(List<SearchEngineBean> newDatas) {
        //本地数据和服务器数据同步
        final DBFacade dbFacade = DBFacade.getInstance(BrowserApplication.getInstance());

        // 然后插入
        dbFacade.getWidgetSearchEngineDBHelper().refreshList(newDatas);

        //最后保存version
        WidgetSearchEngineJsonParserUtils.getInstance().saveVersion();
    }

    @Override
    public void updateCache(List<SearchEngineBean> newDatas) {
        return;
    }

    @Override
    public void notifyRefresh(List<SearchEngineBean> newDatas) {
        return;
    }
}
