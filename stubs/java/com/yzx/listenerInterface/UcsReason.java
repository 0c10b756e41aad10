// Stand-in for the UCS VoIP/chat SDK's com.yzx.listenerInterface.UcsReason: a reason code with a message.
package com.yzx.listenerInterface;

public class UcsReason {
    private final int mReason;
    private final String mMsg;

    public UcsReason(int reason, String msg) {
        mReason = reason;
        mMsg = msg;
    }

    public int getReason() {
        return mReason;
    }

    @Override
    public String toString() {
        return mReason + " " + mMsg;
    }
}
