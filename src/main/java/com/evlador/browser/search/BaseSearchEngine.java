/*
 * Builds a search URL from a template: subclasses supply the template through searchUri, and
 * getSearchUri puts the URL-encoded terms in place of the placeholder.
 */
package com.evlador.browser.search;

import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public abstract class BaseSearchEngine{

    protected static final String PARAMETER_SEARCH_TERMS = "{searchTerms}";

    public final String getSearchUri(String searchTerms){
        return getFormattedUri(searchUri(), searchTerms);
    }

    /**
     * Returns null when the template is empty or UTF-8 encoding fails; spaces encode as plus, so
     * the terms "a b" become a+b.
     */
    protected final String getFormattedUri(String uri, String searchTerms) {
        String formattedUri = null;
        if (!TextUtils.isEmpty(uri)) {
            try {
                formattedUri = uri.replace(PARAMETER_SEARCH_TERMS,
                        URLEncoder.encode(searchTerms, "UTF-8"));
            } catch (UnsupportedEncodingException ex) {
            }
        }
        return formattedUri;
    }

    protected abstract String searchUri();
}
