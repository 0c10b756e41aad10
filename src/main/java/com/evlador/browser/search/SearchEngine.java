/*
 * Engine whose template is the URL stored in its bean, read again each time a search URL is built.
 */
package com.evlador.browser.search;

import com.evlador.browser.data.model.SearchEngineBean;

public class SearchEngine extends BaseSearchEngine{

    private SearchEngineBean mBean;

    public SearchEngine(SearchEngineBean bean){
        mBean = bean;
    }

    @Override
    protected String searchUri() {
        return mBean.getUrl();
    }
}
