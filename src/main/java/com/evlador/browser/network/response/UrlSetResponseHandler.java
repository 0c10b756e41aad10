/*
 * Handles a server response for the URL set: the JSON text is parsed by the shared URL set parser,
 * then the resulting beans replace the local table and the in-memory cache. No refresh
 * notification is sent for this data.
 */
package com.evlador.browser.network.response;

import android.content.Context;

import com.evlador.browser.BrowserApplication;
import com.evlador.browser.data.DBFacade;
import com.evlador.browser.data.model.UrlSetBean;
import com.evlador.browser.model.network.ListResponse;
import com.evlador.browser.utils.GNCache;

import java.util.List;

import org.json.JSONException;

public class UrlSetResponseHandler extends ResponseHandler<UrlSetBean> {

    public UrlSetResponseHandler(Context context) {
        super(context);
    }

    @Override
    public ListResponse<UrlSetBean> parse(String response) throws JSONException {
        return UrlSetJsonParserUtils.getInstance().parseJson(response);
    }

    /**
     * The table is emptied before the insert, and the version is written last, so it is only
     * updated once both clean and refreshList have returned.
     */
    @Override
    public void updateDB(List<UrlSetBean> newDatas) {
        //本地数据和服务器数据同步
        final DBFacade dbFacade = DBFacade.getInstance(BrowserApplication.getInstance());
        // 清空一下
        dbFacade.getUrlSetDBHelper().clean();

        // 然后插入
        dbFacade.getUrlSetDBHelper().refreshList(newDatas);

        //最后保存version
        UrlSetJsonParserUtils.getInstance().saveVersion();
    }

    @Override
    public void updateCache(List<UrlSetBean> newDatas) {
        GNCache.getInstance().updateUrlSetCache(newDatas);
    }

    @Override
    public void notifyRefresh(List<UrlSetBean> newDatas) {
    }
}
