// Stand-in for the UCS VoIP/chat SDK's com.yzx.api.CallType.
package com.yzx.api;

public enum CallType {
    DIRECT
}
