/*
 * Parses hot site entries into HotSite objects using the base unwrap-and-iterate flow, with a log
 * of the raw response. The timestamp goes to its own preference key. A missing field throws
 * JSONException. A non-numeric id or sort is caught, and the partly filled site is still returned.
 */
package com.evlador.browser.network.response;

import com.evlador.browser.data.model.HotSite;
import com.evlador.browser.model.network.ListResponse;
import com.evlador.browser.utils.Log;
import com.evlador.browser.utils.PreferanceUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class HotSiteJsonParserUtils extends BaseJsonPraserUtils<HotSite> {

    private static final String TAG = "HotSiteJsonParserUtils";
    private static HotSiteJsonParserUtils sInstance = new HotSiteJsonParserUtils();

    public static HotSiteJsonParserUtils getInstance() {
        return sInstance;
    }

    @Override
    public ListResponse<HotSite> parseJson(String jsonStr) throws JSONException {
        Log.i(TAG, "HotSite content=" + jsonStr);
        return super.parseJson(jsonStr);
    }

    @Override
    public HotSite creatBean(String jsonStr) throws JSONException {
        HotSite site = new HotSite();
        try {
            JSONObject jsonObj = new JSONObject(jsonStr);
            // Setters run in order, so a parse failure stops at the first bad number. For example,
            // id "7" with sort "x" sets id to 7 and leaves sort, name, url, icon and color unset.
            site.setId(Integer.parseInt(jsonObj.getString("id")));
            site.setSort(Integer.parseInt(jsonObj.getString("sort")));
            site.setName(jsonObj.getString("name"));
            site.setUrl(jsonObj.getString("url"));
            site.setIconUrl(jsonObj.getString("icon"));
            // The color text is stored exactly as the server sends it. Nothing here checks its
            // format.
            site.setNameColor(jsonObj.getString("textcolor"));
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

        return site;
    }

    @Override
    public void saveVersion(long seq) {
        // Called through the base saveVersion(), which passes the timestamp from the last
        // successful getData.
        PreferanceUtil.saveHotSiteTimestamp(seq);
    }

}
