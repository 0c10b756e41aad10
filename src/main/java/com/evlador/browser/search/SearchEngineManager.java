/*
 * Picks the engine for searches: the first row returned by selectAll, or the built-in default when
 * the table yields null or no rows.
 */
package com.evlador.browser.search;

import com.evlador.browser.data.DBBaseProxy;
import com.evlador.browser.data.model.SearchEngineBean;

import java.util.List;

public class SearchEngineManager {

    public static BaseSearchEngine getSearchEngineInfo(DBBaseProxy<SearchEngineBean> dbHelper) {
        List<SearchEngineBean> beans = dbHelper.selectAll();
        BaseSearchEngine engine = null;
        if(beans != null && beans.size() > 0) {
            SearchEngineBean bean = beans.get(0);
            engine = new SearchEngine(bean);
        } else{
            engine = new DefaultSearchEngine();
        }
        return engine;
    }

}
