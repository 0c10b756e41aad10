/*
 * Turns recommended-URL database beans into SuggestBean entries for GNBaseCacheUtil's shared cache
 * logic, with its own conversion and equality rule. GNCache also uses its inherited filterCache
 * for every suggestion list.
 */
package com.evlador.browser.utils;

import com.evlador.browser.data.model.RecommendUrlSetBean;
import com.evlador.browser.data.model.SuggestBean;

public class GNRecommendUrlSetCacheUtils extends
        GNBaseCacheUtil<RecommendUrlSetBean>
{
    private static GNRecommendUrlSetCacheUtils sInstance;

    public static GNRecommendUrlSetCacheUtils getInstance()
    {
        if (sInstance == null)
        {
            sInstance = new GNRecommendUrlSetCacheUtils();
        }
        return sInstance;
    }

    @Override
    public SuggestBean transferItem(RecommendUrlSetBean item)
    {
        SuggestBean suggestBean = new SuggestBean();
        String title = item.getTitle();
        String url = item.getShowUrl();
        suggestBean.setTitle(title);
        suggestBean.setShowUrl(url);
        suggestBean.setType(SuggestBean.SuggestType.TYPE_RECOMMEND_URL);
        return suggestBean;
    }

    /**
     * Matches on show URL; a null cached URL never matches, even a null one.
     */
    @Override
    public boolean isEquals(SuggestBean bean, RecommendUrlSetBean t)
    {
        String srcUrl = bean.getShowUrl();
        String tarUrl = t.getShowUrl();
        return srcUrl == null ? false : srcUrl.equals(tarUrl);
    }

}
