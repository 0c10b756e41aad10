/*
 * Turns search history beans into title-only SuggestBean entries tagged TYPE_SEARCH_HISTORY, for
 * GNBaseCacheUtil's shared cache logic.
 */
package com.evlador.browser.utils;

import com.evlador.browser.data.model.SearchHistoryBean;
import com.evlador.browser.data.model.SuggestBean;

public class GNSearchHistoryCacheUtils extends
        GNBaseCacheUtil<SearchHistoryBean>
{
    private static GNSearchHistoryCacheUtils sInstance;

    public static GNSearchHistoryCacheUtils getInstance()
    {
        if (sInstance == null)
        {
            sInstance = new GNSearchHistoryCacheUtils();
        }
        return sInstance;
    }

    @Override
    public SuggestBean transferItem(SearchHistoryBean item)
    {
        SuggestBean suggestBean = new SuggestBean();
        String title = item.getTitle();
        suggestBean.setTitle(title);
        suggestBean.setType(SuggestBean.SuggestType.TYPE_SEARCH_HISTORY);
        return suggestBean;
    }

    /**
     * Two entries are the same search when their titles are equal; a null cached title never
     * matches, so such entries are never treated as duplicates.
     */
    @Override
    public boolean isEquals(SuggestBean bean, SearchHistoryBean t)
    {
        String srcTitle = bean.getTitle();
        String tarTtile = t.getTitle();
        return srcTitle == null ? false : srcTitle.equals(tarTtile);
    }
}
