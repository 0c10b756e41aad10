/*
 * Maps each ServerApi topic to a handler that parses and stores that topic's response.
 * getResponseHandler compares the topic against a fixed chain of constants and builds a new
 * handler on every call, passing the caller's context. Any topic not in the chain falls back to
 * SimpleResponseHandler. The manager itself holds no state beyond its lazily created instance.
 */
package com.evlador.browser.network.response;

import android.content.Context;

import com.evlador.browser.network.request.ServerApi;

/**
 * 注册各类topic对应的Response解析,数据处理类
 */
public class ResponseManager {

    /**
     * Created on the first getInstance call and reused afterwards.
     */
    private static ResponseManager sResponseManager;

    private ResponseManager() {
    }

    public static ResponseManager getInstance() {
        if (sResponseManager == null) {
            sResponseManager = new ResponseManager();
        }
        return sResponseManager;
    }

    /**
     * Topics are compared with ==. A null topic or an unlisted one matches no branch and ends in
     * the else case. Because a fresh handler is built per call, no handler state carries over
     * between requests.
     */
    public SimpleHandler getResponseHandler(Context context, ServerApi topic) {

        SimpleHandler responseHandler = null;

        if (topic == ServerApi.ONLINEAPP) {
            responseHandler = new OnlineAppResponseHandler(context);
        } else if (topic == ServerApi.RECOMMONDURLSET) {
            responseHandler = new RecommendUrlSetResponseHandler(context);
        } else if (topic == ServerApi.URLSET) {
            responseHandler = new UrlSetResponseHandler(context);
        } else if (topic == ServerApi.SEARCHENGINE) {
            responseHandler = new SearchEngineResponseHandler(context);
        } else if (topic == ServerApi.WIDGETSEARCHENGINE) {
            responseHandler = new WidgetSearchEngineResponseHandler(context);
        } else if (topic == ServerApi.SEARCHHOTWORDS) {
            // 搜索热词
            responseHandler = new SearchHotWordsResponseHandler(context);
        } else if (topic == ServerApi.SEARCHLIKEWORDS) {
            // SEARCHLIKEWORDS is served by SearchKeyWordsResponseHandler, whose parser keeps each
            // item's raw text as the keyword.
            responseHandler = new SearchKeyWordsResponseHandler(context);
        } else if (topic == ServerApi.BANNER) {
            responseHandler = new BannerResponseHandler(context);
        } else if (topic == ServerApi.HOTSITE) {
            responseHandler = new HotSiteResponseHandler(context);
        } else if (topic == ServerApi.CARDLIST) {
            responseHandler = new CardListResponseHandler(context);
        } else if (topic == ServerApi.SEARCHCARD) {
            responseHandler = new SearchCardResponseHandler(context);
        } else if (topic == ServerApi.CHANGLIAOURL) {
            responseHandler = new ChangliaoResponseHandler(context);
        } else if (topic == ServerApi.FAVICON) {
            responseHandler = new FaviconResponseHandler(context);
        } else {
            // Returns a fresh ResponseBean and never reads the body, so nothing is parsed or
            // stored for these topics.
            responseHandler = new SimpleResponseHandler();
        }

        return responseHandler;
    }
}
