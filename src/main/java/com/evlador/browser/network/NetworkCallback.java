/*
 * Receives a request's result on a pool thread: either a parsed bean, or an error code with a
 * message that may be null.
 */
package com.evlador.browser.network;

import com.evlador.browser.model.network.ResponseBean;
import com.evlador.browser.network.request.ServerApi;

public interface NetworkCallback {

    void onSuccees(ServerApi serverApi, ResponseBean responseBean);
    void onFailed(ServerApi serverApi, int errCode, String message);
}
