/*
 * Builds a RequestEntity for each server API and hands it to NetworkManager, which runs it off the
 * calling thread. GET requests go through initRequestEntity, which fills the common fields via the
 * RequestEntity add* methods and then adds a ver value taken from PreferanceUtil. The two favicon
 * requests are POSTs built by createPostRequestEntity and carry no ver. Methods that pass a null
 * callback still have their response parsed by the handler for that API, but no caller hears of
 * success or failure.
 */
package com.evlador.browser.network;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.evlador.browser.network.request.RequestConstants;
import com.evlador.browser.network.request.RequestEntity;
import com.evlador.browser.network.request.ServerApi;
import com.evlador.browser.utils.PreferanceUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

public class NetworkFacade {
    

    /**
     * Created eagerly when the class loads, so getInstance needs no null check.
     */
    private static NetworkFacade sNetworkFacade = new NetworkFacade();

    private NetworkFacade() {
    }

    public static NetworkFacade getInstance() {
        return sNetworkFacade;
    }

    /**
     * With a null callback, the reply's only effect is whatever the START response handler does
     * with it.
     */
    public void requestStart(Context context) {
        RequestEntity request = initRequestEntity(context, ServerApi.START);

        NetworkManager.getInstance().executeRequest(context, request, null);
    }

    public void requestOnlineApps(Context context) {
        RequestEntity request = initRequestEntity(context, ServerApi.ONLINEAPP);

        NetworkManager.getInstance().executeRequest(context, request, null);
    }

    public void requestRecommondUrlSet(Context context) {
        RequestEntity request = initRequestEntity(context, ServerApi.RECOMMONDURLSET);

        NetworkManager.getInstance().executeRequest(context, request, null);
    }

    public void requestUrlSet(Context context) {
        RequestEntity request = initRequestEntity(context, ServerApi.URLSET);

        NetworkManager.getInstance().executeRequest(context, request, null);
    }

    public void requestSearchEngine(Context context) {
        RequestEntity request = initRequestEntity(context, ServerApi.SEARCHENGINE);

        NetworkManager.getInstance().executeRequest(context, request, null);
    }

    public void requestWidgetSearchEngine(Context context) {
        RequestEntity request = initRequestEntity(context, ServerApi.WIDGETSEARCHENGINE);

        NetworkManager.getInstance().executeRequest(context, request, null);
    }

    public void requestSearchHotWords(Context context, NetworkCallback callback) {
        RequestEntity request = initRequestEntity(context, ServerApi.SEARCHHOTWORDS);

        NetworkManager.getInstance().executeRequest(context, request, callback);
    }

    /**
     * keyWords reaches createRequestEntity, which adds it only when non-empty; ver is still sent
     * and stays 1 because SEARCHLIKEWORDS has no case in putVersionValue.
     */
    public void requestSearchLikeWords(Context context, NetworkCallback callback, String keyWords) {
        RequestEntity request = initRequestEntity(context, ServerApi.SEARCHLIKEWORDS, keyWords);

        NetworkManager.getInstance().executeRequest(context, request, callback);
    }

    /**
     * A null or empty list returns with no request and no callback. Otherwise the URLs are packed
     * into one JSON array string, so a.com and b.com are sent as keywords=["a.com","b.com"].
     */
    public void requestFavicon(Context context, NetworkCallback callback, List<String> urlList) {
        if (urlList == null || urlList.isEmpty()) {
            return;
        }

        Map<String, String> data = new HashMap<String, String>();
        JSONArray jsonArray = new JSONArray();

        int size = urlList.size();
        for (int i = 0 ; i < size ; i++) {
            jsonArray.put(urlList.get(i));
        }

        data.put("keywords", jsonArray.toString());

        RequestEntity request = createPostRequestEntity(context, ServerApi.FAVICON, data);

        NetworkManager.getInstance().executeRequest(context, request, callback);
    }

    /**
     * Unlike the list variant, the URL is sent raw rather than as a JSON array, and an empty url
     * is still sent.
     */
    public void requestFavicon(Context context, NetworkCallback callback, String url) {
        Log.d("favicon","requestFavion url = "+ url);
        RequestEntity request = createPostRequestEntity(context, ServerApi.FAVICON, "keywords", url);

        NetworkManager.getInstance().executeRequest(context, request, callback);
    }

    /**
     * The callback here runs on a pool thread, not on the caller's thread.
     */
    public void requestBanner(Context context, NetworkCallback callback) {
        RequestEntity request = initRequestEntity(context, ServerApi.BANNER);

        NetworkManager.getInstance().executeRequest(context, request, callback);
    }

    public void requestHotSite(Context context) {
        RequestEntity request = initRequestEntity(context, ServerApi.HOTSITE);

        NetworkManager.getInstance().executeRequest(context, request, null);
    }

    public void requestCardList(Context context, NetworkCallback callback) {
        RequestEntity request = initRequestEntity(context, ServerApi.CARDLIST);

        NetworkManager.getInstance().executeRequest(context, request, callback);
    }

    public void requestSearchCard(Context context) {
        RequestEntity request = initRequestEntity(context, ServerApi.SEARCHCARD);

        NetworkManager.getInstance().executeRequest(context, request, null);
    }

    public void requestChangliaoUrl(Context context) {
        RequestEntity request = initRequestEntity(context, ServerApi.CHANGLIAOURL);

        NetworkManager.getInstance().executeRequest(context, request, null);
    }

    /**
     * Builds a GET with no keyword and then stamps ver; the overload below does the same but
     * passes keyWords on.
     */
    private RequestEntity initRequestEntity(Context context, ServerApi serverApi) {
        RequestEntity request = createGetRequestEntity(context, serverApi, null);
        putVersionValue(serverApi, request);

        return request;
    }

    private RequestEntity initRequestEntity(Context context, ServerApi serverApi, String keyWords) {
        RequestEntity request = createGetRequestEntity(context, serverApi, keyWords);
        putVersionValue(serverApi, request);

        return request;
    }

    private RequestEntity createGetRequestEntity(Context context, ServerApi serverApi, String keyWords) {
        return createRequestEntity(context, serverApi, keyWords, RequestConstants.RequestType.HTTP_GET);
    }

    /**
     * Copies every map entry into the request. Each value must be non-null because toString is
     * called on it; a null map yields a request with only the common fields.
     */
    private RequestEntity createPostRequestEntity(Context context, ServerApi serverApi, Map<String, String> data) {
        RequestEntity request = createRequestEntity(context, serverApi, null, RequestConstants.RequestType.HTTP_POST);

        if (data != null) {
            Iterator<String> iterator = data.keySet().iterator();
            while (iterator.hasNext()) {
                String key = iterator.next();
                String value = data.get(key).toString();

                request.putValue(key, value);
            }
        }

        return request;
    }

    /**
     * An empty key skips the value, leaving only the common fields.
     */
    private RequestEntity createPostRequestEntity(Context context, ServerApi serverApi, String key, String value) {
        RequestEntity request = createRequestEntity(context, serverApi, null, RequestConstants.RequestType.HTTP_POST);

        if (!TextUtils.isEmpty(key)) {
            request.putValue(key, value);
        }

        return request;
    }


    /**
     * Sets the API and method first, then the add* fields; addKeyword also receives serverApi, and
     * a null or empty keyWords skips it.
     */
    private RequestEntity createRequestEntity(Context context, ServerApi serverApi, String keyWords, RequestConstants.RequestType requesType) {
        RequestEntity request = new RequestEntity();
        request.setApiName(serverApi);
        request.setRequestType(requesType);
        request.addImei(context);
        request.addAppVersion(context);
        request.addModel();
        request.addOperators();
        request.addApp(serverApi);

        if (!TextUtils.isEmpty(keyWords)) {
            request.addKeyword(serverApi, keyWords);
        }

        return request;
    }

    /**
     * ver defaults to 1 for any API without a case below, which among the callers here means
     * START, SEARCHHOTWORDS, SEARCHLIKEWORDS, SEARCHCARD and CHANGLIAOURL. Listed APIs send
     * whatever PreferanceUtil returns, e.g. 1500 goes out as ver=1500.
     */
    private void putVersionValue(ServerApi serverApi, RequestEntity request) {
        long version = 1L;

        switch (serverApi) {
            case ONLINEAPP:
                version = PreferanceUtil.getOnlineAppTimestamp();
                break;
            case RECOMMONDURLSET:
                version = PreferanceUtil.getRecommondUrlSetTimestamp();
                break;
            case URLSET:
                version = PreferanceUtil.getUrlSetTimestamp();
                break;
            case SEARCHENGINE:
                version = PreferanceUtil.getSearchEngineTimestamp();
                break;
            case WIDGETSEARCHENGINE:
                version = PreferanceUtil.getWidgetSearchEngineTimestamp();
                break;
            case BANNER:
                version = PreferanceUtil.getBannerTimestamp();
                break;
            case HOTSITE:
                version = PreferanceUtil.getHotSiteTimestamp();
                break;
            case CARDLIST:
                version = PreferanceUtil.getCardListTimestamp();
                break;

            default:
                break;
        }

        // The long is sent as its decimal string, since putValue takes string values.
        request.putValue("ver", String.valueOf(version));
    }
}
