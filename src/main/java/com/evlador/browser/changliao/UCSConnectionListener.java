/*
 * App callbacks reporting whether connecting to the UCS SDK service succeeded or failed, and why.
 */
package com.evlador.browser.changliao;

import com.yzx.listenerInterface.UcsReason;

public interface UCSConnectionListener {
    /**
     * 连接UCSDK服务成功
     */
    void onConnectionSuccessful();

     /**
      * 连接UCSDK服务失败
      * @param ucsReason
      */
    void onConnectionFailed(UcsReason ucsReason);
}
