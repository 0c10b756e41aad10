package com.evlador.browser.utils;

import java.util.regex.Pattern;

import com.evlador.browser.BrowserApplication;
import com.evlador.browser.data.DBFacade;
import com.evlador.browser.data.SearchEngineDBProxy;
import com.evlador.browser.data.WidgetSearchEngineDBProxy;

/**
 * Tells an address from search words, and turns input into the URL to load.
 */
public class UrlUtils {

    private static final Pattern SCHEME = Pattern.compile("^[a-zA-Z][a-zA-Z0-9+.-]*:.*", Pattern.DOTALL);

    private static final Pattern HOST = Pattern.compile(
            "^(localhost|[a-zA-Z0-9]([a-zA-Z0-9-]*[a-zA-Z0-9])?(\\.[a-zA-Z0-9]([a-zA-Z0-9-]*[a-zA-Z0-9])?)*\\.[a-zA-Z]{2,}"
                    + "|\\d{1,3}(\\.\\d{1,3}){3})(:\\d{1,5})?([/?#].*)?$", Pattern.DOTALL);

    private static final Pattern WITH_SCHEME = Pattern.compile(
            "^(https?|ftp|file|about|javascript|data|content|rtsp|tel|mailto|sms|market|intent|gn):.*",
            Pattern.CASE_INSENSITIVE | Pattern.DOTALL);

    /**
     * True when the input is search words rather than an address.
     */
    public static boolean isSearch(String input) {
        if (input == null) {
            return false;
        }
        String text = input.trim();
        if (text.length() == 0 || text.contains(" ")) {
            return true;
        }
        if (WITH_SCHEME.matcher(text).matches()) {
            return false;
        }
        return !HOST.matcher(text).matches();
    }

    /**
     * Puts "http://" in front of an address that has no scheme.
     */
    public static String appendHttpHead(String url) {
        if (url == null) {
            return null;
        }
        String text = url.trim();
        if (SCHEME.matcher(text).matches() && !HOST.matcher(text).matches()) {
            return text;
        }
        return "http://" + text;
    }

    /**
     * The browser's search engine URL for search words, else the address.
     */
    public static String getBrowserSearchUrl(String input) {
        SearchEngineDBProxy proxy = DBFacade.getInstance(BrowserApplication.getInstance()).getSearchEngineDBHelper();
        return proxy.getSearchUrl(input, proxy);
    }

    /**
     * The search widget's engine URL for search words, else the address with http:// added.
     */
    public static String getWidgetSearchUrl(String input) {
        WidgetSearchEngineDBProxy proxy = DBFacade.getInstance(BrowserApplication.getInstance())
                .getWidgetSearchEngineDBHelper();
        return proxy.getSearchUrl(input, proxy);
    }
}
