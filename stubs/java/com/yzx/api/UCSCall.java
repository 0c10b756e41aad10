// Stand-in for the UCS VoIP/chat SDK's com.yzx.api.UCSCall: no network; dial reports alerting then answer,
// hangUp reports hang-up, to the call-state listeners on the main thread.
package com.yzx.api;

import android.content.Context;

import com.yzx.listenerInterface.CallStateListener;
import com.yzx.listenerInterface.UcsReason;

import java.util.ArrayList;
import java.util.List;

public class UCSCall {
    private static final List<CallStateListener> sListeners = new ArrayList<CallStateListener>();
    private static int sNextCallId = 1;

    public static void addCallStateListener(CallStateListener listener) {
        sListeners.add(listener);
    }

    public static void dial(Context context, CallType type, String number) {
        final String callId = "call" + (sNextCallId++);
        if (!UCSService.isConnected()) {
            UCSService.MAIN.post(new Runnable() {
                @Override
                public void run() {
                    for (CallStateListener listener : listeners()) {
                        listener.onDialFailed(callId, new UcsReason(300, "not connected"));
                    }
                }
            });
            return;
        }
        UCSService.MAIN.post(new Runnable() {
            @Override
            public void run() {
                for (CallStateListener listener : listeners()) {
                    listener.onAlerting(callId);
                }
            }
        });
        // onAnswer follows onAlerting at once, with no callee involved, while the real SDK reports
        // an answer only when the other side picks up.
        UCSService.MAIN.post(new Runnable() {
            @Override
            public void run() {
                for (CallStateListener listener : listeners()) {
                    listener.onAnswer(callId);
                }
            }
        });
    }

    public static void hangUp(final String callId) {
        UCSService.MAIN.post(new Runnable() {
            @Override
            public void run() {
                for (CallStateListener listener : listeners()) {
                    listener.onHangUp(callId, new UcsReason(0, "hang up"));
                }
            }
        });
    }

    private static List<CallStateListener> listeners() {
        return new ArrayList<CallStateListener>(sListeners);
    }
}
