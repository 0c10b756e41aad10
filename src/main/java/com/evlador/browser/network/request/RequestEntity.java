/*
 * Builds one request to the portal. A caller picks a ServerApi, fills GET parameters (directly or
 * through the add* helpers that read device data from PlatformUtils) or POST form pairs, then asks
 * for the URL and, for POST, the body. getUrl joins the server URL from HttpUtils, the api path
 * and, for GET, "?" plus the encoded parameters. setApiName must run before getUrl or getApiUrl,
 * because mServerApi starts out null. GET parameters sit in a HashMap, so a repeated key
 * overwrites the earlier value and the query order is unspecified. POST pairs sit in a list, which
 * keeps duplicates in the order they were added.
 */
package com.evlador.browser.network.request;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.evlador.browser.network.HttpUtils;
import com.evlador.browser.support.PlatformUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;

public class RequestEntity {
    private static final String LOGTAG = "RequestEntity";
    private static final int INDEX = 0;
    /**
     * Defaults to GET, so a caller that never calls setRequestType gets parameters in the URL.
     */
    private RequestConstants.RequestType mRequestType = RequestConstants.RequestType.HTTP_GET;
    private ServerApi mServerApi;
    /**
     * Iteration order of this HashMap is not insertion order, so the order of parameters in the
     * query string can differ from the order of the put calls.
     */
    private HashMap<String, String> mGetMap = new HashMap<String, String>();
    private List<NameValuePair> mPostValues = new ArrayList<NameValuePair>();

    /**
     * put Http Get Params
     */
    public void putValue(String key, String value) {
        // Null or empty keys are ignored. A null or empty value is stored but then dropped by
        // getGetParam when the query is built.
        if (!TextUtils.isEmpty(key)) {
            mGetMap.put(key, value);
        }
    }

    public String getValue(String key) {
        return mGetMap.get(key);
    }

    public void setRequestType(RequestConstants.RequestType mRequestType) {
        this.mRequestType = mRequestType;
    }

    public RequestConstants.RequestType getRequestType() {
        return mRequestType;
    }

    /**
     * add Imei num
     */
    public void addImei(Context curContext) {
        String imei = PlatformUtils.getImei(curContext);
        // Unlike putValue there is no emptiness check here. An empty IMEI is stored, then silently
        // skipped when the query string is built.
        mGetMap.put(RequestConstants.IMEI, imei);
    }

    //add app version
    public void addAppVersion(Context context) {
        String app_version = PlatformUtils.getBrowserVersion();
        mGetMap.put(RequestConstants.APP_VERSION, app_version);
    }

    /**
     * add Model info
     */
    public void addModel() {
        String model = PlatformUtils.getModel();
        mGetMap.put(RequestConstants.MODEL, model);
    }

    /**
     * add Operator num
     */
    public void addOperators() {
        String operators = PlatformUtils.getOperators();
        Log.d(LOGTAG, "addOperators = " + operators);
        mGetMap.put(RequestConstants.OPERATORS, operators);
    }

    /**
     * add Http Get App flag
     */
    public void addApp(ServerApi curServerApi) {
        // Both WIDGETSEARCHENGINE and SEARCHLIKEWORDS get app=widget. SEARCHENGINE shares the
        // widget path but gets no app flag.
        if (relateWidget(curServerApi)) {
            String app = "widget";
            mGetMap.put(RequestConstants.APP, app);
        }
        // Hot-word requests get num instead of app, because SEARCHHOTWORDS is not in relateWidget.
        if (curServerApi == ServerApi.SEARCHHOTWORDS) {
            mGetMap.put(RequestConstants.NUM, RequestConstants.REQUEST_SEARCH_HOT_WORDS_NUM);
        }
    }

    public void addKeyword(ServerApi curServerApi, String keyword) {
        // The keyword is attached only for like-word and favicon requests. For every other api
        // this call leaves the map unchanged.
        if (curServerApi == ServerApi.SEARCHLIKEWORDS
                 || curServerApi == ServerApi.FAVICON) {
            mGetMap.put(RequestConstants.KEYWORD, keyword);
        }
    }

    public void addPostData(String key, String value) {
        if (!TextUtils.isEmpty(key)) {
            // Duplicate keys are kept as separate pairs, in the order they were added.
            mPostValues.add(new BasicNameValuePair(key, value));
        }
    }

    private boolean relateWidget(ServerApi curServerApi) {
        return curServerApi == ServerApi.WIDGETSEARCHENGINE
                 || curServerApi == ServerApi.SEARCHLIKEWORDS;
    }

    /**
     * Turns each map entry into "key=encodedValue" followed by "&", skips entries whose key or
     * value is empty, then strips the last "&". For example, {model:"A B", app:"widget"} gives
     * "model=A+B&app=widget" (the pair order follows the HashMap). An empty map gives "".
     */
    public String getHttpGetParams() {
        StringBuffer httpGetParams = new StringBuffer();
        Iterator<String> iterator = mGetMap.keySet().iterator();
        while (iterator.hasNext()) {
            String key = iterator.next();
            String value = getValue(key);
            String getParam = getGetParam(key, value);
            if (!TextUtils.isEmpty(getParam)) {
                httpGetParams.append(getParam);
                httpGetParams.append(RequestConstants.CONNECTOR);
            }
        }
        String params = httpGetParams.toString();
        Log.d(LOGTAG, "getHttpGetParams params = " + params);
        // drop the trailing connector
        return params.endsWith(RequestConstants.CONNECTOR) ? params.substring(INDEX, params.length() - 1) : params;
    }

    private String getGetParam(String key, String value) {
        StringBuffer getParams = new StringBuffer();
        if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
            getParams.append(key);
            getParams.append(RequestConstants.EQUALITY_SIGN);
            try {
                // URLEncoder turns a space into "+" and reserved characters into %XX escapes. If
                // the encoding were refused, the catch would append the raw value instead.
                getParams.append(URLEncoder.encode(value, "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                getParams.append(value);
            }
            return getParams.toString();
        }
        return "";
    }

    public HttpEntity getHttpPostEntity() throws UnsupportedEncodingException {
        // Encodes the collected pairs as an application/x-www-form-urlencoded body in UTF-8. An
        // empty list gives an empty body.
        return new UrlEncodedFormEntity(mPostValues, "UTF-8");
    }

    /**
     * Get the full request url
     */
    public String getUrl() {
        StringBuffer urlBuffer = new StringBuffer();
        String serverUrl = HttpUtils.getInstance().getServerUrl();
        String apiUrl = getApiUrl();
        urlBuffer.append(serverUrl);
        urlBuffer.append(apiUrl);
        String returnUrl = "";
        // A POST URL carries no query. Its parameters are sent only through getHttpPostEntity.
        if (mRequestType == RequestConstants.RequestType.HTTP_POST) {
            returnUrl = urlBuffer.toString();
        } else {
            urlBuffer.append(getHttpGetParamUrl());
            // Removes every space in the whole URL. Values are already encoded (a space becomes
            // "+"), so this only affects spaces that come from the server URL or the api path.
            returnUrl = urlBuffer.toString().replace(" ", "");
        }
        return returnUrl;
    }

    /**
     * With no usable parameters, this still returns "?", so a GET URL can end with a bare "?".
     */
    private String getHttpGetParamUrl() {
        StringBuffer sb = new StringBuffer();
        sb.append(RequestConstants.CONNECTOR_GET);
        String params = getHttpGetParams();
        sb.append(params);
        return sb.toString();
    }

    /**
     * @param api
     *            the api to set
     */
    public void setApiName(ServerApi api) {
        mServerApi = api;
    }

    /**
     * @return the api
     */
    public ServerApi getServerApi() {
        return mServerApi;
    }

    /**
     * @return the api url
     */
    public String getApiUrl() {
        // Throws NullPointerException if setApiName has not been called yet.
        return mServerApi.getUrl();
    }

}
