// Stand-in for the UCS VoIP/chat SDK's com.yzx.listenerInterface.MessageListener.
package com.yzx.listenerInterface;

import com.yzx.tcp.packet.UcsMessage;

import java.util.ArrayList;

public interface MessageListener {
    void onSendUcsMessage(UcsReason reason, UcsMessage message);

    void onSendFileProgress(int progress);

    void onReceiveUcsMessage(UcsReason reason, UcsMessage message);

    void onDownloadAttachedProgress(String callId, String fileName, int length, int fileSize);

    void onUserState(ArrayList userNames);
}
