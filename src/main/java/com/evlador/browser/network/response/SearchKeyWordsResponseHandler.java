/*
 * Handles the SEARCHLIKEWORDS topic as ResponseManager routes it. It parses KeyWordsBean items but
 * writes no database rows, cache or UI. The parsed list reaches the caller only through the
 * ListResponse that handleResponse returns.
 */
package com.evlador.browser.network.response;

import android.content.Context;

import com.evlador.browser.model.network.KeyWordsBean;
import com.evlador.browser.model.network.ListResponse;

import java.util.List;

import org.json.JSONException;

public class SearchKeyWordsResponseHandler extends ResponseHandler<KeyWordsBean> {

	public SearchKeyWordsResponseHandler(Context context) {
		super(context);
	}
	/**
	 * The parsing is delegated to SearchKeyWordsJsonParseUtils.
	 */
	@Override
    public ListResponse<KeyWordsBean> parse(String obj)
            throws JSONException {
        return SearchKeyWordsJsonParseUtils.getInstance().parseJson(obj);
    }

	@Override
    public void updateDB(List<KeyWordsBean> itemList) {
    }

	@Override
    public void updateCache(List<KeyWordsBean> itemList) {
    }
	
	@Override
    public void notifyRefresh(List<KeyWordsBean> itemList) {
    }

}
