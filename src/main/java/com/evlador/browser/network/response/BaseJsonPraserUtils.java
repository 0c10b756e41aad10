/*
 * Template for portal responses shaped as {"success":..,"data":{"timestamp":..,"list":[..]}}.
 * parseJson runs getData to unwrap the array and record mTimestamp, then parse turns each element
 * into T through the subclass's creatBean. saveVersion() later persists that recorded timestamp
 * through the subclass hook. Subclasses are used as singletons, so mTimestamp holds whatever the
 * most recent getData read.
 */
package com.evlador.browser.network.response;

import android.text.TextUtils;

import com.evlador.browser.model.network.ListResponse;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseJsonPraserUtils<T> extends JsonConstants {

    public static final int COUNT_EMPTY = 0;
    public static final int INDEX = 0;
    /**
     * Set only after a response passes the success check. saveVersion() reads it, so it should be
     * called after parseJson.
     */
    protected long mTimestamp;

    public ListResponse<T> parseJson(String jsonStr) throws JSONException {
        JSONArray jsonArr = getData(jsonStr);
        return parse(jsonArr);
    }

    /**
     * A null array gives an empty list, never null. So a failed, empty or missing response looks
     * the same to callers as a response with no items.
     */
    protected ListResponse<T> parse(JSONArray jsonArr) throws JSONException {
        ListResponse<T> listRsp = new ListResponse<T>();
        List<T> list = new ArrayList<T>();
        listRsp.setList(list);
        int size = COUNT_EMPTY;
        if (jsonArr != null) {
            size = jsonArr.length();
        }
        for (int i = INDEX; i < size; i++) {
            // getString on an object element returns its JSON text, which creatBean parses again
            // into a JSONObject.
            String jsonStr = jsonArr.getString(i);
            T bean = creatBean(jsonStr);
            listRsp.getList().add(bean);
        }

        return listRsp;
    }

    protected JSONArray getData(String jsonStr) throws JSONException {
        JSONArray jsonArr = null;
        if (TextUtils.isEmpty(jsonStr)) {
            return null;
        }
        JSONObject jsonObj = new JSONObject(jsonStr);
        boolean success = jsonObj.getBoolean("success");
        if (!success) {
            return null;
        }
        JSONObject dataObj = jsonObj.getJSONObject("data");
        mTimestamp = dataObj.getLong("timestamp");
        jsonArr = dataObj.getJSONArray("list");
        // By this point mTimestamp has already been updated, even though the empty list is
        // reported as null.
        if (jsonArr.length() <= 0) {
            return null;
        }
        return jsonArr;
    }

    public abstract T creatBean(String jsonStr) throws JSONException;
    
    /**
     * Forwards the timestamp from the last successful getData to the subclass's storage.
     */
    public void saveVersion() {
        saveVersion(mTimestamp);
    }

    public abstract void saveVersion(long seq);

}
