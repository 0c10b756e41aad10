/*
 * Handles hot search words. The list is refreshed into the hot-word table and then placed in
 * GNCache. After that, the navigation page is told on the main thread to redraw its hot words. No
 * version is saved for this topic.
 */
package com.evlador.browser.network.response;

import android.content.Context;

import com.evlador.browser.BrowserApplication;
import com.evlador.browser.data.DBFacade;
import com.evlador.browser.model.network.ListResponse;
import com.evlador.browser.model.network.SearchHotWordsBean;
import com.evlador.browser.utils.GNCache;
import com.evlador.browser.view.NavigationPageManager;

import java.util.List;

import org.json.JSONException;

public class SearchHotWordsResponseHandler extends ResponseHandler<SearchHotWordsBean> {

	public SearchHotWordsResponseHandler(Context context) {
		super(context);
	}

	@Override
    public ListResponse<SearchHotWordsBean> parse(String obj)
            throws JSONException {
        return SearchHotWordsJsonParseUtils.getInstance().parseJson(obj);
    }

	@Override
    public void updateDB(List<SearchHotWordsBean> itemList) {
        DBFacade.getInstance(BrowserApplication.getInstance()).getSearchHotWordDBHelper().refreshList(itemList);
    }

	@Override
    public void updateCache(List<SearchHotWordsBean> itemList) {
        // The cache receives the same list object that the database step received.
        GNCache.getInstance().updateHotSearchWords(itemList);
    }
	
	@Override
    public void notifyRefresh(List<SearchHotWordsBean> itemList) {
        // mContext is passed directly here, whereas the hot-site and search-card handlers pass the
        // application context.
        NavigationPageManager.getInstance(mContext).updateSearchHotWords();
    }

}
