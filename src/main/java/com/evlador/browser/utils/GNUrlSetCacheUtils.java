/*
 * Turns URL-set beans into SuggestBean entries tagged TYPE_URL_SET for GNBaseCacheUtil, copying
 * title and show URL, and treats entries with equal show URLs as the same site.
 */
package com.evlador.browser.utils;

import com.evlador.browser.data.model.SuggestBean;
import com.evlador.browser.data.model.UrlSetBean;

public class GNUrlSetCacheUtils extends GNBaseCacheUtil<UrlSetBean>
{
    private static GNUrlSetCacheUtils sInstance;

    public static GNUrlSetCacheUtils getInstance()
    {
        if (sInstance == null)
        {
            sInstance = new GNUrlSetCacheUtils();
        }
        return sInstance;
    }

    @Override
    public SuggestBean transferItem(UrlSetBean item)
    {
        SuggestBean suggestBean = new SuggestBean();
        String title = item.getTitle();
        String url = item.getShowUrl();
        String showUrl = item.getShowUrl();
        suggestBean.setTitle(title);
        suggestBean.setShowUrl(url);
        suggestBean.setShowUrl(showUrl);
        suggestBean.setType(SuggestBean.SuggestType.TYPE_URL_SET);
        return suggestBean;
    }

    /**
     * A null cached show URL returns false, so that entry matches no bean, even one whose own show
     * URL is null.
     */
    @Override
    public boolean isEquals(SuggestBean bean, UrlSetBean t)
    {
        String srcUrl = bean.getShowUrl();
        String tarUrl = t.getShowUrl();
        return srcUrl == null ? false : srcUrl.equals(tarUrl);
    }
}
