// Stand-in for the UCS VoIP/chat SDK's com.yzx.api.UCSMessage: keeps message listeners (no messages arrive).
package com.yzx.api;

import com.yzx.listenerInterface.MessageListener;

import java.util.ArrayList;
import java.util.List;

public class UCSMessage {
    static final List<MessageListener> sListeners = new ArrayList<MessageListener>();

    public static void addMessageListener(MessageListener listener) {
        sListeners.add(listener);
    }
}
