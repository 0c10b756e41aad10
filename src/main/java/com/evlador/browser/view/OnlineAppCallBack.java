/*
 * Callbacks reporting that an online app item was inserted or deleted, or that the items changed.
 */
package com.evlador.browser.view;

import com.evlador.browser.model.network.OnlineAppItem;

public interface OnlineAppCallBack {

    public void notifyInsert(OnlineAppItem item);

    public void notifyDelete(OnlineAppItem item);

    public void notifyUpdate();
}
