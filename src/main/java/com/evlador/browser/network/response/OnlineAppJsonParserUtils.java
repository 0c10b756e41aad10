/*
 * Turns the online-app topic's JSON into OnlineAppItem beans, with creatBean building one item
 * from one object's text. The response timestamp is saved under the online-app preference. Besides
 * the server fields, each item gets a display priority taken from preferences.
 */
package com.evlador.browser.network.response;

import com.evlador.browser.model.network.ListResponse;
import com.evlador.browser.model.network.OnlineAppItem;
import com.evlador.browser.utils.PreferanceUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class OnlineAppJsonParserUtils extends
        BaseJsonPraserUtils<OnlineAppItem> {
    /**
     * Created eagerly when the class loads, so getInstance never returns null.
     */
    private static OnlineAppJsonParserUtils sInstance = new OnlineAppJsonParserUtils();

    public static OnlineAppJsonParserUtils getInstance() {
        return sInstance;
    }

    @Override
    public ListResponse<OnlineAppItem> parseJson(String resultStr)
            throws JSONException {
        return super.parseJson(resultStr);
    }

    @Override
    public OnlineAppItem creatBean(String json) throws JSONException {
        // Each getter throws JSONException if its key is missing or has the wrong type. An item
        // lacking any of the six fields therefore fails in this method.
        JSONObject object = new JSONObject(json);
        OnlineAppItem t = new OnlineAppItem();
        t.setItemId(object.getInt(ITEMID));
        t.setTitle(object.getString(NAME));
        t.setUrl(object.getString(URL));
        t.setIconUrl(object.getString(ICON_URL));
        t.setDeleteble(object.getInt(DELETABLE));
        t.setOperation(object.getInt(OPERATION));

        // 自设置服务端数据没有的优先级标识
        int priority = PreferanceUtil.getAutoDisplayPriority();
        t.setDisplayPriority(priority);
        PreferanceUtil.saveAutoDisplayPriority(priority);

        return t;
    }

    @Override
    public void saveVersion(long timestamp) {
        // Stores the timestamp the base parser passes in, under the online-app key.
        PreferanceUtil.saveOnlineAppTimestamp(timestamp);
    }

}
