/*
 * Common type returned by ResponseManager: handleResponse takes the raw response text and a
 * callback and yields a ResponseBean.
 */
package com.evlador.browser.network.response;

import com.evlador.browser.model.network.ResponseBean;
import com.evlador.browser.network.NetworkCallback;

public abstract class SimpleHandler {
    public abstract ResponseBean handleResponse(String obj, NetworkCallback callback)
            throws Exception;
}
