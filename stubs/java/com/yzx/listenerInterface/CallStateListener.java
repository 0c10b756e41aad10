// Stand-in for the UCS VoIP/chat SDK's com.yzx.listenerInterface.CallStateListener.
package com.yzx.listenerInterface;

import java.util.ArrayList;

public interface CallStateListener {
    void onIncomingCall(String callId, String callType, String caller, String nickName, String userdata);

    void onHangUp(String callId, UcsReason reason);

    void onDialFailed(String callId, UcsReason reason);

    void onCallBackSuccess();

    void onAnswer(String callId);

    void onAlerting(String callId);

    void onConferenceState(String conferenceId, ArrayList memberList);

    void onConferenceModeConvert(String conferenceId);
}
