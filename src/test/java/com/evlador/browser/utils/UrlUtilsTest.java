/*
 * Fixes how UrlUtils tells addresses from search words, when it prefixes http, and how it builds a
 * search URL. With no engine row stored, search words go into a built-in template. Once an engine
 * row is inserted through DBFacade, its {searchTerms} placeholder is filled with the form-encoded
 * words instead. Text recognised as an address is returned as an address, not turned into a
 * search.
 */
package com.evlador.browser.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.evlador.browser.data.DBFacade;
import com.evlador.browser.data.model.SearchEngineBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Address or search words: the rule behind the URL bar, the search intents and the search engine.
 */
@RunWith(RobolectricTestRunner.class)
public class UrlUtilsTest {

    @Test
    public void addressesAreToldFromSearchWords() {
        // Bare domains, paths with queries, host:port, IPv4 addresses and schemed URIs such as
        // about: and tel: all count as addresses.
        for (String address : new String[] { "example.com", "www.example.co.uk/a?b=c", "localhost:8080",
                "192.168.0.1", "https://example.com", "about:blank", "tel:123" }) {
            assertFalse(address, UrlUtils.isSearch(address));
        }
        // A space inside, a space after the dot, dotted digits such as "1.2" and the empty string
        // all count as search words.
        for (String words : new String[] { "apples", "red apples", "example. com", "1.2", "" }) {
            assertTrue(words, UrlUtils.isSearch(words));
        }
    }

    @Test
    public void httpIsPutOnlyInFrontOfAddressesWithoutScheme() {
        assertEquals("http://example.com", UrlUtils.appendHttpHead(" example.com "));
        assertEquals("http://localhost:8080/x", UrlUtils.appendHttpHead("localhost:8080/x"));
        assertEquals("https://example.com", UrlUtils.appendHttpHead("https://example.com"));
        assertEquals("about:blank", UrlUtils.appendHttpHead("about:blank"));
    }

    @Test
    public void searchUrlUsesTheStoredEngineElseTheDefaultAndLeavesAddresses() {
        // With no stored engine, the default template is used, and the words are UTF-8
        // form-encoded: é becomes %C3%A9 and each space becomes +.
        assertEquals("http://m.baidu.com/s?from=1670b&word=caf%C3%A9+au+lait",
                UrlUtils.getBrowserSearchUrl("café au lait"));
        // Address input is not searched; it only gets the http prefix.
        assertEquals("http://example.com", UrlUtils.getBrowserSearchUrl("example.com"));

        SearchEngineBean engine = new SearchEngineBean();
        engine.setTitle("Engine");
        engine.setUrl("https://search.example/q?s={searchTerms}&lang=en");
        DBFacade.getInstance(RuntimeEnvironment.getApplication()).getSearchEngineDBHelper().insert(engine);
        // Only the {searchTerms} placeholder is replaced; the rest of the template's query, such
        // as &lang=en, is kept.
        assertEquals("https://search.example/q?s=red+apples&lang=en", UrlUtils.getBrowserSearchUrl("red apples"));
    }
}
