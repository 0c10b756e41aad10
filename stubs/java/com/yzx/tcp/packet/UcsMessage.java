// Stand-in for the UCS VoIP/chat SDK's com.yzx.tcp.packet.UcsMessage: a chat message (only logged by the app).
package com.yzx.tcp.packet;

public class UcsMessage {
}
