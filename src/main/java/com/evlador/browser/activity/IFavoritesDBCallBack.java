/*
 * Callback notified when the favorites database contents change.
 */
package com.evlador.browser.activity;

public interface IFavoritesDBCallBack {
    public void notifyFavoritesDBChange();
}
