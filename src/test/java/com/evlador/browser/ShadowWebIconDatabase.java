package com.evlador.browser;

import android.webkit.WebIconDatabase;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;

/**
 * Robolectric has no WebView provider behind WebIconDatabase; this hands out a database that ignores its calls.
 */
@Implements(WebIconDatabase.class)
public class ShadowWebIconDatabase {

    @Implementation
    protected static WebIconDatabase getInstance() {
        return Shadow.newInstanceOf(WebIconDatabase.class);
    }
}
