/*
 * Bridges the UCS SDK's connection, call-state and message callbacks to app-level listeners.
 * Building an instance registers one SDK listener of each kind. Each SDK callback then forwards to
 * whichever UCSConnectionListener or UCSCallStateListener is set at that moment, and the event is
 * dropped while none is set. Message callbacks are only logged, and conference events are ignored.
 * getInstance creates one shared instance on first use and keeps it.
 */
package com.evlador.browser.changliao;

import android.util.Log;

import com.yzx.api.UCSCall;
import com.yzx.api.UCSMessage;
import com.yzx.api.UCSService;
import com.yzx.listenerInterface.CallStateListener;
import com.yzx.listenerInterface.ConnectionListener;
import com.yzx.listenerInterface.MessageListener;
import com.yzx.listenerInterface.UcsReason;
import com.yzx.tcp.packet.UcsMessage;

import java.util.ArrayList;

public class GNChatListenerManager {
    private static final String DEBUG = "GNChatDebug";
    private UCSConnectionListener mConnectionListener;
    private UCSCallStateListener mCallStateListener;
    private static GNChatListenerManager sGnChatListener;

    /**
     * The first call creates the instance, and because the constructor registers the SDK
     * listeners, registration happens at that first call; later calls return the same object.
     */
    public static GNChatListenerManager getInstance() {
        if (sGnChatListener == null) {
            sGnChatListener = new GNChatListenerManager();
        }
        Log.d(DEBUG, "sGnChatListener =" + sGnChatListener);
        return sGnChatListener;
    }

    /**
     * Each construction adds another full set of SDK listeners, so code that goes through
     * getInstance registers them only once.
     */
    public GNChatListenerManager() {
        registerCallListener();
    }

    /**
     * Replaces any earlier listener, so only one receives connection events at a time; passing
     * null stops forwarding.
     */
    public void setUCSConnectionListener(UCSConnectionListener listener) {
        mConnectionListener = listener;
    }

    /**
     * Follows the same replacement rule as the connection setter, but for call events.
     */
    public void setUCSCallStateListener(UCSCallStateListener listener) {
        mCallStateListener = listener;
    }

    private void registerCallListener() {
        addConnectionListener();//添加连接服务监听
        addCallStateListener();//添加呼叫状态监听
        addMessageListener();//添加消息监听
    }

    
    /**
     * 添加UCSDK连接监听
     */
    private void addConnectionListener() {
        ConnectionListener connectionListener = new ConnectionListener() {

            @Override
            public void onConnectionSuccessful() {
                // The field is read when the callback fires, so a listener set after registration
                // still receives later events.
                if (mConnectionListener != null) {
                    mConnectionListener.onConnectionSuccessful();
                }
            }

            @Override
            public void onConnectionFailed(UcsReason ucsReason) {
                if (mConnectionListener != null) {
                    mConnectionListener.onConnectionFailed(ucsReason);
                }
            }
        };
        UCSService.addConnectionListener(connectionListener);
    }
    /**
     * 添加电话监听
     */
    private void addCallStateListener() {

        CallStateListener callStateListener = new CallStateListener() {

            @Override
            public void onIncomingCall(String callId, String callType, String caller, String nickName, String userdata) {
                if (mCallStateListener != null) {
                    mCallStateListener.onIncomingCall(callId, callType, caller);
                }
            }

            @Override
            public void onHangUp(String callid, UcsReason reason) {
                if (mCallStateListener != null) {
                    mCallStateListener.onHangUp(callid, reason);
                }
            }

            @Override
            public void onDialFailed(String callid, UcsReason reason) {
                if (mCallStateListener != null) {
                    mCallStateListener.onDialFailed(callid, reason);
                }
            }

            @Override
            public void onCallBackSuccess() {
                if (mCallStateListener != null) {
                    mCallStateListener.onCallBackSuccess();
                }
            }

            @Override
            public void onAnswer(String callid) {
                if (mCallStateListener != null) {
                    mCallStateListener.onAnswer(callid);
                }
            }

            @Override
            public void onAlerting(String callid) {
                if (mCallStateListener != null) {
                    mCallStateListener.onAlerting(callid);
                }
            }

            // Conference state and mode-change events are received here but not forwarded
            // anywhere.
            @Override
            public void onConferenceState(String confrenceID, ArrayList memberList) {
            }

            @Override
            public void onConferenceModeConvert(String confrenceid) {
            }
        };

        UCSCall.addCallStateListener(callStateListener);
    }
    
    /**
	 * 添加消息发送相关监听
	 * */
    private void addMessageListener() {
        // Every message event only writes a debug log line; sent and received messages are not
        // passed on to any app listener.
        MessageListener messageListener = new MessageListener() {
            
            @Override
            public void onSendUcsMessage(UcsReason reason, UcsMessage m) {
                Log.d(DEBUG, "onSendUcsMessage:UcsReason = " + reason + "; UcsMessage = " + m);
            }
            
            @Override
            public void onSendFileProgress(int progress) {
                Log.d(DEBUG, "onSendFileProgress");
            }
            
            @Override
            public void onReceiveUcsMessage(UcsReason reasons, UcsMessage ucsMessage) {
                Log.d(DEBUG, "onReceiveUcsMessage:UcsReason = " + reasons + "; UcsMessage = " + ucsMessage);
            }
            
            @Override
            public void onDownloadAttachedProgress(String currentDownloadingCallID, String fileName,
                    int length, int fileSize) {
                Log.d(DEBUG, "onDownloadAttachedProgress");
            }
            
            @Override
            public void onUserState(ArrayList listusername) {
                Log.d(DEBUG, "onUserState");
            }
        };

        UCSMessage.addMessageListener(messageListener);
    }

}
