/*
 * Parses the banner response into BannerItem objects, adding an "updated" flag on top of the base
 * format. getData checks "success", records the timestamp and the flag, and returns the "list"
 * array. parse then reads that flag, so the getData-then-parse order in parseJson matters. When
 * the flag is 0 or -1, parse returns null rather than a list, which tells BannerResponseHandler to
 * leave stored banners alone.
 */
package com.evlador.browser.network.response;

import android.text.TextUtils;

import com.evlador.browser.data.model.BannerItem;
import com.evlador.browser.model.network.ListResponse;
import com.evlador.browser.utils.Log;
import com.evlador.browser.utils.PreferanceUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BannerJsonParserUtils extends BaseJsonPraserUtils<BannerItem> {

    private static final String TAG = "BannerJsonParserUtils";

    // -1 until a response has been read; 0 or -1 means nothing to update
    private int mUpdated = -1;
    /**
     * A single instance serves both parsing and saveVersion, so the timestamp that gets saved is
     * the one from the latest parse.
     */
    private static BannerJsonParserUtils sInstance = new BannerJsonParserUtils();

    public static BannerJsonParserUtils getInstance() {
        return sInstance;
    }

    @Override
    public ListResponse<BannerItem> parseJson(String jsonStr) throws JSONException {
        Log.i(TAG, "Banner content=" + jsonStr);
        return super.parseJson(jsonStr);
    }

    @Override
    protected JSONArray getData(String jsonStr) throws JSONException {
        JSONArray jsonArr = null;
        // Reset before any early return, so an empty or failed response always leads parse to
        // return null. An updated value from an earlier response cannot carry over.
        mUpdated = -1;
        if (TextUtils.isEmpty(jsonStr)) {
            return null;
        }
        JSONObject jsonObj = new JSONObject(jsonStr);
        // getBoolean throws JSONException when "success" is missing. That exception propagates out
        // of parseJson.
        boolean success = jsonObj.getBoolean("success");
        if (!success) {
            return null;
        }
        JSONObject dataObj = jsonObj.getJSONObject("data");
        mTimestamp = dataObj.getLong("timestamp");
        mUpdated = dataObj.getInt("updated");
        jsonArr = dataObj.getJSONArray("list");
        // An empty list still leaves mUpdated set. For example, updated=1 with list [] makes
        // getData return null, parse return an empty list, and BannerResponseHandler clear the
        // banner table.
        if (jsonArr.length() <= 0) {
            return null;
        }
        return jsonArr;
    }

    @Override
    protected ListResponse<BannerItem> parse(JSONArray jsonArr) throws JSONException {
        // Returning null here, instead of an empty list, separates "nothing changed" from "the
        // server now has no banners".
        if (mUpdated == 0 || mUpdated == -1) {
            return null;
        }
        ListResponse<BannerItem> listRsp = new ListResponse<BannerItem>();
        List<BannerItem> list = new ArrayList<BannerItem>();
        listRsp.setList(list);
        int size = 0;
        if (jsonArr != null) {
            size = jsonArr.length();
        }
        for (int i = 0; i < size; i++) {
            String jsonStr = jsonArr.getString(i);
            BannerItem bean = creatBean(jsonStr);
            listRsp.getList().add(bean);
        }

        return listRsp;
    }

    @Override
    public BannerItem creatBean(String jsonStr) throws JSONException {
        BannerItem banner = new BannerItem();
        try {
            JSONObject jsonObj = new JSONObject(jsonStr);
            // The id arrives as a string. If it is not numeric, the exception skips setId and
            // every setter after it, and the partly filled item is still added.
            banner.setId(Integer.parseInt(jsonObj.getString("id")));
            banner.setEnabled(jsonObj.getString("enabled"));
            banner.setInfo(jsonObj.getString("info"));
            banner.setUrl(jsonObj.getString("url"));
            banner.setImageUrl(jsonObj.getString("image"));
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

        return banner;
    }
    
    @Override
    public void saveVersion(long seq) {
        // Persists the timestamp through PreferanceUtil. The no-argument saveVersion in the base
        // class passes mTimestamp from the last getData.
        PreferanceUtil.saveBannerTimestamp(seq);
    }
}
