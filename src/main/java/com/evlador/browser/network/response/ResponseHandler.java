/*
 * Base class for topic handlers that turn a response body into a typed list and spread it to
 * storage and the UI. handleResponse fixes the order: parse, extract the list, updateDB, then
 * updateCache, all on the calling thread. notifyRefresh is then posted to the main looper.
 * Subclasses supply only the four abstract steps, and the parsed ListResponse is returned to the
 * caller.
 */
package com.evlador.browser.network.response;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.evlador.browser.model.network.ListResponse;
import com.evlador.browser.model.network.ResponseBean;
import com.evlador.browser.network.NetworkCallback;

import java.util.List;

import org.json.JSONException;

public abstract class ResponseHandler<T> extends SimpleHandler {
    /**
     * Supplied at construction. Subclasses use it to reach NavigationPageManager when refreshing
     * the UI.
     */
    protected Context mContext;

    public ResponseHandler(Context context) {
        mContext = context;
    }

    @Override
    public ResponseBean handleResponse(String obj, NetworkCallback callback)
            throws Exception {
        // A JSONException from parse leaves handleResponse before any storage step runs, so a
        // malformed body writes nothing.
        ListResponse<T> resonse = parse(obj);
        // Null when parse returned null. Each subclass step receives the value as is and must
        // handle null itself.
        final List<T> itemList = getDataList(resonse);
        updateDB(itemList);
        updateCache(itemList);
        // The UI is refreshed on the main thread; this runs on a request thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // Runs only after handleResponse has already returned. itemList is final so that
                // this Runnable can capture it.
                notifyRefresh(itemList);
            }
        });
        return resonse;
    }

    /**
     * Guards against a null response so that getList is never called on null.
     */
    private List<T> getDataList(ListResponse<T> response) {
        if (response == null) {
            return null;
        }
        return response.getList();
    }

    public abstract ListResponse<T> parse(String obj)
            throws JSONException;

    public abstract void updateDB(List<T> itemList);

    public abstract void updateCache(List<T> itemList);

    /**
     * 刷新UI
     * 
     * @param itemList
     */
    public abstract void notifyRefresh(List<T> itemList);
}
