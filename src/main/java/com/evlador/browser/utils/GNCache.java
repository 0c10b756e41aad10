/*
 * Keeps the browser's suggestion lists in memory as static SuggestBean lists: search history, URL
 * set, recommended URLs, hot search words and keywords. It also holds a few shared flags and
 * values. The singleton's constructor loads the first four lists from database helpers via
 * DBFacade and converts them through the per-type cache utils. Keywords start empty and are filled
 * only by updateKeyWords. Update methods replace or adjust one list while synchronized on that
 * list object, and getSuggestResults filters each list by the typed text and joins the matches in
 * a fixed order.
 */
package com.evlador.browser.utils;

import android.content.Context;
import android.text.TextUtils;

import com.evlador.browser.BrowserApplication;
import com.evlador.browser.data.DBFacade;
import com.evlador.browser.data.model.RecommendUrlSetBean;
import com.evlador.browser.data.model.SearchHistoryBean;
import com.evlador.browser.data.model.SuggestBean;
import com.evlador.browser.data.model.UrlSetBean;
import com.evlador.browser.data.model.UserBean;
import com.evlador.browser.model.network.KeyWordsBean;
import com.evlador.browser.model.network.SearchHotWordsBean;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class GNCache
{
    /**
     * Per-source cap when limited is true: with all four sources in getSuggestResults, a limited
     * call returns at most 4 × 5 = 20 entries.
     */
    private static final int LIMITED_INDEX_FIVE = 5;

    private static final int START_INDEX = 0;

    private static GNCache sInstance;

    private Context mContext;

    private static List<SuggestBean> sSearchHistory = new ArrayList<SuggestBean>();

    private static List<SuggestBean> sUrlSet = new ArrayList<SuggestBean>();

    private static List<SuggestBean> sRecommendUrlSet = new ArrayList<SuggestBean>();

    private static List<SuggestBean> sHotSearchWords = new ArrayList<SuggestBean>();

    private static List<SuggestBean> sKeyWords = new ArrayList<SuggestBean>();

    /**
     * Starts as an empty UserBean, so getUserBean returns non-null until setUserBean passes null.
     */
    private static UserBean sUserBean = new UserBean();

    // 网址常用片段，输入是其中某项的一部分时不匹配网址集
    private static final String[] STANDARDCHARACTER =
    { "http:", "www.", ".com", ".cn" };

    // 菜单点击跳转标记位
    private static AtomicBoolean sMenuLoadUrlABoolean = new AtomicBoolean(true);

    private String sChangliaoUrl;

    private GNCache()
    {
        init();
    }

    /**
     * Synchronized so only one instance is built; the first call runs every database load from the
     * constructor on the calling thread.
     */
    public static synchronized GNCache getInstance()
    {
        if (sInstance == null)
        {
            sInstance = new GNCache();
        }
        return sInstance;
    }

    private void init()
    {
        // Must be set before the loaders, since each one passes mContext to DBFacade.getInstance.
        mContext = BrowserApplication.getInstance();
        initSearchHistory();
        initUrlSet();
        initRecommendUrlSet();
        initSearchHotWordsSet();
    }

    public void initSearchHistory()
    {
        synchronized (sSearchHistory)
        {
            // Public so history can be reloaded; it clears and refills the same list object
            // instead of replacing it.
            List<SearchHistoryBean> list =
                    DBFacade.getInstance(mContext).getSearchHistoryDBHelper()
                            .selectAll();
            sSearchHistory.clear();
            sSearchHistory.addAll(GNSearchHistoryCacheUtils.getInstance()
                    .transferItemsToSuggest(list));
        }
    }

    private void initUrlSet()
    {
        synchronized (sUrlSet)
        {
            List<UrlSetBean> list =
                    DBFacade.getInstance(mContext).getUrlSetDBHelper()
                            .selectAll();
            // Replaces the list object with the converted result; later updates lock on the new
            // object.
            sUrlSet = GNUrlSetCacheUtils.getInstance()
                    .transferItemsToSuggest(list);
        }
    }

    private void initRecommendUrlSet()
    {
        synchronized (sRecommendUrlSet)
        {
            List<RecommendUrlSetBean> list =
                    DBFacade.getInstance(mContext).getRecommendUrlSetDBHelper()
                            .selectAll();
            sRecommendUrlSet =
                    GNRecommendUrlSetCacheUtils.getInstance()
                            .transferItemsToSuggest(list);
        }
    }

    private void initSearchHotWordsSet()
    {
        synchronized (sHotSearchWords)
        {
            List<SearchHotWordsBean> list =
                    DBFacade.getInstance(mContext).getSearchHotWordDBHelper()
                            .selectAll();
            // fillHotSearchWords only appends, which is enough here because sHotSearchWords starts
            // empty.
            fillHotSearchWords(list);
        }
    }

    public void updateSearchHistoryCache(SearchHistoryBean item)
    {
        synchronized (sSearchHistory)
        {
            // Wrapped in a one-item list because updateCache takes a list; how the entry is merged
            // is up to GNSearchHistoryCacheUtils.
            List<SearchHistoryBean> list = new ArrayList<SearchHistoryBean>();
            list.add(item);
            GNSearchHistoryCacheUtils.getInstance().updateCache(sSearchHistory,
                    list);
        }
    }

    public void deleteSearchHistoryCache(SearchHistoryBean item)
    {
        synchronized (sSearchHistory)
        {
            // Removes every entry whose title equals the item's title, not just the first; cached
            // null titles are kept, and a null item title removes nothing.
            for (int i = 0; i < sSearchHistory.size(); i++)
            {
                String titile = sSearchHistory.get(i).getTitle();
                if (titile != null && titile.equals(item.getTitle()))
                {
                    sSearchHistory.remove(i);
                    // Step back so the element shifted into index i is checked next; with titles
                    // [a, a, b] and item a, both a entries go.
                    i--;
                }
            }
        }
    }

    public void updateUrlSetCache(List<UrlSetBean> list)
    {
        if (list != null)
        {
            synchronized (sUrlSet)
            {
                // Cleared first, so afterwards the cache holds only what updateCache adds from the
                // new list; a null list leaves it untouched.
                sUrlSet.clear();
                GNUrlSetCacheUtils.getInstance().updateCache(sUrlSet, list);
            }
        }
    }

    public void updateRecommendUrlSetCache(List<RecommendUrlSetBean> list)
    {
        if (list != null)
        {
            synchronized (sRecommendUrlSet)
            {
                sRecommendUrlSet.clear();
                GNRecommendUrlSetCacheUtils.getInstance().updateCache(
                        sRecommendUrlSet, list);
            }
        }
    }

    /**
     * Each list is locked only while it is read, not all together, and each part is capped at five
     * when limited is true.
     */
    public List<SuggestBean> getSuggestResults(String filter, boolean limited)
    {
        List<SuggestBean> suggestBeanList = new ArrayList<SuggestBean>();
        synchronized (sSearchHistory)
        {
            List<SuggestBean> searchHistoryCache =
                    getFilterCache(sSearchHistory, filter, limited);
            suggestBeanList.addAll(searchHistoryCache);
        }
        synchronized (sKeyWords)
        {
            List<SuggestBean> keyWordsCache =
                    getFilterKeyWordsCache(sKeyWords, filter, limited);
            suggestBeanList.addAll(keyWordsCache);
        }
        synchronized (sRecommendUrlSet)
        {
            List<SuggestBean> recommendUrlSetCache =
                    getFilterCache(sRecommendUrlSet, filter, limited);
            suggestBeanList.addAll(recommendUrlSetCache);
        }
        if (!unableFilter(filter))
        {
            synchronized (sUrlSet)
            {
                List<SuggestBean> urlSetCache =
                        getFilterCache(sUrlSet, filter, limited);
                suggestBeanList.addAll(urlSetCache);
            }
        }
        return suggestBeanList;
    }

    /**
     * 获取最多endIndex个对象的缓存list
     * 
     * @param cache
     *            全部的缓存对象
     */
    private List<SuggestBean> getLimitedCache(List<SuggestBean> cache,
            boolean limited, int endIndex)
    {
        List<SuggestBean> limitedCacheList = new ArrayList<SuggestBean>();
        int length = cache.size();
        if (length == 0)
        {
            return limitedCacheList;
        }
        if (!limited)
        {
            limitedCacheList.addAll(cache);
        }
        else
        {
            // A subList is taken only when there are more than endIndex entries, and it is a view
            // backed by cache; 8 matches with endIndex 5 give entries 0 to 4.
            if (endIndex < length)
            {
                limitedCacheList = cache.subList(START_INDEX, endIndex);
            }
            else
            {
                limitedCacheList.addAll(cache);
            }
        }
        return limitedCacheList;
    }

    public List<SuggestBean> getSuggestResults(String filter)
    {
        return getSuggestResults(filter, false);
    }

    public void updateHotSearchWords(List<SearchHotWordsBean> list)
    {
        // A null or empty download keeps the existing hot words.
        if (list == null || list.size() == 0)
        {
            return;
        }
        synchronized (sHotSearchWords)
        {
            sHotSearchWords.clear();
            fillHotSearchWords(list);
        }
    }

    public void updateKeyWords(List<KeyWordsBean> list)
    {
        // Unlike updateHotSearchWords, a null list clears the keywords.
        if (null == list)
        {
            synchronized (sKeyWords)
            {
                sKeyWords.clear();
            }
        }
        else
        {
            synchronized (sKeyWords)
            {
                sKeyWords.clear();
                int len = list.size();
                for (int i = 0; i < len; i++)
                {
                    SuggestBean bean = new SuggestBean();
                    bean.setKeyWord(list.get(i).getKeyword());
                    bean.setType(SuggestBean.SuggestType.TYPE_KEY_WORD);
                    sKeyWords.add(bean);
                }
            }
        }
    }

    /**
     * Returns the cached list object itself, so a later updateHotSearchWords clears and refills
     * what the caller holds.
     */
    public List<SuggestBean> getHotSearchWords()
    {
        synchronized (sHotSearchWords)
        {
            return sHotSearchWords;
        }
    }

    private List<SuggestBean> getFilterCache(List<SuggestBean> cache,
            String filter, boolean limited)
    {
        // Every source goes through the filterCache that GNRecommendUrlSetCacheUtils inherits from
        // GNBaseCacheUtil, whatever the list's type.
        List<SuggestBean> filterCache =
                GNRecommendUrlSetCacheUtils.getInstance().filterCache(cache,
                        filter);
        List<SuggestBean> subCache =
                getLimitedCache(filterCache, limited, LIMITED_INDEX_FIVE);
        return subCache;
    }

    private List<SuggestBean> getFilterKeyWordsCache(
            List<SuggestBean> keyWordsCache, String filter, boolean limited)
    {
        List<SuggestBean> keyWordsList = new ArrayList<SuggestBean>();
        // Keywords are not matched against filter: the whole list, capped at five when limited, is
        // returned for any non-empty input, and nothing for null or empty input.
        if (!TextUtils.isEmpty(filter))
        {
            keyWordsList =
                    getLimitedCache(keyWordsCache, limited, LIMITED_INDEX_FIVE);

        }
        return keyWordsList;
    }

    /**
     * Only appends title-only beans; the caller must hold the sHotSearchWords lock and clear the
     * list first if needed.
     */
    private void fillHotSearchWords(List<SearchHotWordsBean> list)
    {
        int len = list.size();
        SuggestBean bean = null;
        for (int i = 0; i < len; i++)
        {
            bean = new SuggestBean();
            bean.setTitle(list.get(i).getKeyWords());
            sHotSearchWords.add(bean);
        }
    }

    /**
     * 输入为空或是网址常用片段的一部分时不匹配网址集
     * */
    private boolean unableFilter(String filter)
    {
        boolean is = true;
        if (!TextUtils.isEmpty(filter))
        {
            for (int i = 0; i < STANDARDCHARACTER.length; i++)
            {
                // The test is whether the input is a substring of the fragment: "c" is inside
                // ".com" and gives true, while "baidu" matches none and leaves false.
                if (STANDARDCHARACTER[i].contains(filter))
                {
                    is = true;
                    break;
                }
                is = false;
            }
        }
        return is;
    }

    public void clearSearchHistory()
    {
        if (sSearchHistory != null)
        {
            synchronized (sSearchHistory)
            {
                sSearchHistory.clear();
            }
        }
    }

    /**
     * 获取最多5条匹配的历史记录
     * 
     * @param filter 输入的过滤字符串
     */
    public List<SuggestBean> getSearchHistoryResults(String filter)
    {
        // Same filter as the history part of getSuggestResults, but always capped at five matches.
        List<SuggestBean> searchHistoryCache =
                getFilterCache(sSearchHistory, filter, true);
        return searchHistoryCache;
    }

    public static UserBean getUserBean()
    {
        return sUserBean;
    }

    public static void setUserBean(UserBean userBean)
    {
        GNCache.sUserBean = userBean;
    }

    public static AtomicBoolean getMenuLoadUrlABoolean()
    {
        // Initially true; callers share the returned object, and setMenuLoadUrlABoolean swaps in a
        // different one.
        return sMenuLoadUrlABoolean;
    }

    public static void setMenuLoadUrlABoolean(AtomicBoolean flag)
    {
        GNCache.sMenuLoadUrlABoolean = flag;
    }

    private boolean isRefreshHotSiteData;

    /**
     * 
     * @param isFreshData 热门站点数据是否需要刷新
     */
    public void setHotsiteDataNeedRefresh(boolean isFreshData)
    {
        isRefreshHotSiteData = isFreshData;
    }

    /**
     * 
     * @return 热门站点数据是否需要刷新
     */
    public boolean needRefreshHotsiteData()
    {
        return isRefreshHotSiteData;
    }
    
    public void updateChangliaoCache(String url)
    {
        sChangliaoUrl = url;
    }
    
    public String getChangliaoUrl()
    {
        // A null or empty value falls back to the stored preference, which is then kept for later
        // calls.
        if(TextUtils.isEmpty(sChangliaoUrl))
        {
            sChangliaoUrl = PreferanceUtil.getChangliaoUrl();
        }
        return sChangliaoUrl;
    }
}
