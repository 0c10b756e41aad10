package com.evlador.browser.changliao;

import com.yzx.listenerInterface.UcsReason;

/**
 * Receives call events forwarded by GNChatListenerManager. Only the listener last passed to
 * setUCSCallStateListener gets them.
 */
public interface UCSCallStateListener {
    /**
     * 收到呼入来电通知
     * @param callid
     * @param callType
     * @param caller
     */
    void onIncomingCall(String callid, String callType, String caller);

    /**
     * 呼叫方挂机调用
     * @param callid
     * @param ucsReason
     */
    void onHangUp(String callid, UcsReason ucsReason);

    /**
     * 拨号失败调用
     * @param callid
     * @param ucsReason
     */
    void onDialFailed(String callid, UcsReason ucsReason);
    
    /**
     * 回呼接口成功
     */
    void onCallBackSuccess();
    
    /**
     * 被呼叫方振铃
     * @param callid
     */
    void onAlerting(String callid);
    
    /**
     * 接听成功，双方建立直接通话
     * @param callid
     */
    void onAnswer(String callid);
}
