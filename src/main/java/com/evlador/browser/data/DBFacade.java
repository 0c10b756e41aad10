/*
 * Gives one entry point to the data layer: a single shared instance keeps the first context it is
 * given and passes that context to each proxy getter, returning whatever instance that proxy's own
 * getInstance supplies.
 */
package com.evlador.browser.data;

import android.content.Context;

public class DBFacade {

	private Context mContext;

	/**
	 * Created on the first getInstance call; the context passed then is the only one this facade
	 * ever uses.
	 */
	private static DBFacade sDBFacade;

	public static DBFacade getInstance(Context context) {
		if (sDBFacade == null) {
			sDBFacade = new DBFacade(context);
		}
		return sDBFacade;
	}

	private DBFacade(Context context) {
		mContext = context;
	}

	public BookmarkDBProxy getBookmarkDBHelper() {
		return BookmarkDBProxy.getInstance(mContext);
	}

	public HistoryDBProxy getHistoryDBHelper() {
		return HistoryDBProxy.getInstance(mContext);
	}

	public OnlineAppDBProxy getOnlineAppDBHelper() {
		return OnlineAppDBProxy.getInstance(mContext);
	}

	public UrlSetDBProxy getUrlSetDBHelper() {
		return UrlSetDBProxy.getInstance(mContext);
	}
	
	public RecommendUrlSetDBProxy getRecommendUrlSetDBHelper() {
		return RecommendUrlSetDBProxy.getInstance(mContext);
	}

	public SearchHistoryDBProxy getSearchHistoryDBHelper() {
		return SearchHistoryDBProxy.getInstance(mContext);
	}
	
	public SearchEngineDBProxy getSearchEngineDBHelper() {
		return SearchEngineDBProxy.getInstance(mContext);
	}
	
	public WidgetSearchEngineDBProxy getWidgetSearchEngineDBHelper() {
		return WidgetSearchEngineDBProxy.getInstance(mContext);
	}
	
	public BannerDBProxy getBannerDBHelper() {
		return BannerDBProxy.getInstance(mContext);
	}
	
	public HotSiteDBProxy getHotSiteDBHelper() {
		return HotSiteDBProxy.getInstance(mContext);
	}
	
	public CardListDBProxy getCardListDBHelper() {
		// CardListDBProxy.getInstance ignores mContext once its instance exists, so the context of
		// whoever built it first decides its resolver.
		return CardListDBProxy.getInstance(mContext);
	}
	
	public SearchHotWordDBProxy getSearchHotWordDBHelper(){
		return SearchHotWordDBProxy.getInstance(mContext);
	}
	
}
