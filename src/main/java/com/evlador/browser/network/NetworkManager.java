/*
 * Runs each request as a NetworkRunnable on one shared pool of three threads; at most three
 * requests run at once and the rest wait in the executor's queue.
 */
package com.evlador.browser.network;

import android.content.Context;

import com.evlador.browser.network.request.RequestEntity;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class NetworkManager {

    private static NetworkManager sNetworkManager = new NetworkManager();

    private ExecutorService mService = Executors.newFixedThreadPool(3);

    private NetworkManager() {
    }

    public static NetworkManager getInstance() {
        return sNetworkManager;
    }

    public void executeRequest(Context context, RequestEntity request, NetworkCallback callback) {
        // A null request is dropped without any callback.
        if (request == null) {
            return;
        }

        NetworkRunnable runnable = new NetworkRunnable(context, request, callback);
        mService.execute(runnable);

    }
}
