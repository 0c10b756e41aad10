/*
 * Fallback engine whose template is a fixed search URL ending in the terms placeholder.
 */
package com.evlador.browser.search;

public class DefaultSearchEngine extends BaseSearchEngine{

    private static final String mDefaultSearchUrl = "http://m.baidu.com/s?from=1670b&word="+ PARAMETER_SEARCH_TERMS;

    @Override
    protected String searchUri() {
        return mDefaultSearchUrl;
    }
}
