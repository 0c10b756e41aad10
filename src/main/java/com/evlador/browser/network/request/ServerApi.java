/*
 * Maps each server call to its endpoint path from RequestConstants. RequestEntity appends getUrl
 * to the base server URL. SEARCHENGINE and WIDGETSEARCHENGINE share one path and differ only in
 * RequestEntity.addApp adding app=widget for the widget variant.
 */
package com.evlador.browser.network.request;

public enum ServerApi {
    ONLINEAPP(RequestConstants.INTERFACE_ONLINEAPP),
    RECOMMONDURLSET(RequestConstants.INTERFACE_RECOMMONDURLSET),
    URLSET(RequestConstants.INTERFACE_URLSET),
    SEARCHENGINE(RequestConstants.INTERFACE_SEARCHENGINE),
    WIDGETSEARCHENGINE(RequestConstants.INTERFACE_SEARCHENGINE),
    SEARCHHOTWORDS(RequestConstants.INTERFACE_HOT_WORDS),
    SEARCHLIKEWORDS(RequestConstants.INTERFACE_LIKE_WORDS),
    START(RequestConstants.INTERFACE_START),
    BANNER(RequestConstants.INTERFACE_BANNER),
    HOTSITE(RequestConstants.INTERFACE_HOT_SITE),
    CARDLIST(RequestConstants.INTERFACE_CARD_LIST),
    SEARCHCARD(RequestConstants.INTERFACE_SEARCH_CARD),
    CHANGLIAOURL(RequestConstants.INTERFACE_CHANGLIAO_URL),
    FAVICON(RequestConstants.INTERFACE_FAVICON);
    private String mUrl;

    ServerApi(String url) {
        mUrl = url;
    }

    public String getUrl() {
        return mUrl;
    }
}
