// Stand-in for the UCS VoIP/chat SDK's com.yzx.listenerInterface.ConnectionListener.
package com.yzx.listenerInterface;

public interface ConnectionListener {
    void onConnectionSuccessful();

    void onConnectionFailed(UcsReason reason);
}
