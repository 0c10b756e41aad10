/*
 * Exposes an item's URL, title and icon so callers can treat items alike.
 */
package com.evlador.browser.activity;

import android.graphics.Bitmap;

public interface Select {
    public String getUrl();

    public String getTitle();

    public Bitmap getIcon();
}
