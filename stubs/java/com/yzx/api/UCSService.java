// Stand-in for the UCS VoIP/chat SDK's com.yzx.api.UCSService: no network; connect reports success to the
// connection listeners on the main thread.
package com.yzx.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.yzx.listenerInterface.ConnectionListener;

import java.util.ArrayList;
import java.util.List;

public class UCSService {
    static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static final List<ConnectionListener> sListeners = new ArrayList<ConnectionListener>();
    private static boolean sInited;
    private static boolean sConnected;

    public static void init(Context context, boolean debug) {
        sInited = true;
    }

    /**
     * Credentials are ignored and connect succeeds whenever init has run, while the real SDK
     * checks them with its server; onConnectionFailed is never called.
     */
    public static void connect(String devAccount, String devPassword, String clientAccount, String clientPassword) {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                if (!sInited) {
                    return;
                }
                sConnected = true;
                for (ConnectionListener listener : new ArrayList<ConnectionListener>(sListeners)) {
                    listener.onConnectionSuccessful();
                }
            }
        });
    }

    public static boolean isConnected() {
        return sConnected;
    }

    public static void uninit() {
        sInited = false;
        sConnected = false;
    }

    public static void addConnectionListener(ConnectionListener listener) {
        sListeners.add(listener);
    }
}
