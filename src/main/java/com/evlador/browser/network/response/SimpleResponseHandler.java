/*
 * Fallback handler for topics ResponseManager does not map. It ignores both the body and the
 * callback and returns a freshly constructed ResponseBean.
 */
package com.evlador.browser.network.response;

import com.evlador.browser.model.network.ResponseBean;
import com.evlador.browser.network.NetworkCallback;

public class SimpleResponseHandler extends SimpleHandler {
    @Override
    public ResponseBean handleResponse(String obj, NetworkCallback callback)
            throws Exception {
        return new ResponseBean();
    }
}
