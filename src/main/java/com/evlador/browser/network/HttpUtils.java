/*
 * Shared HTTP helpers for the network layer: it executes GET and POST requests with the browser's
 * user agent, checks connectivity, maps local failure codes to string resources and builds server
 * URLs. NetworkRunnable calls isNetworkAvailable first, then one of the request methods, and on
 * failure asks getHttpErrorMessage for text. The URL choice depends on a system property override,
 * on whether a marker file exists on external storage, and on whether VersionManager reports an
 * overseas build.
 */
package com.evlador.browser.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.evlador.browser.R;
import com.evlador.browser.controller.web.BrowserSettings;
import com.evlador.browser.support.PlatformUtils;
import com.evlador.browser.support.VersionManager;

import java.io.File;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

public class HttpUtils {

    private static final String TAG = "HttpUtils";

    private static HttpUtils sHttpUtils;

    public static final int HTTPCODE_OK = 200;
    /**
     * Local failure codes sit below the real HTTP status range of 100 to 599, so NetworkRunnable
     * can pass both these and real server statuses through one errCode parameter without
     * collision.
     */
    public static final int HTTPCODE_NETWORK_UNAVAILABLE = 50;
    public static final int HTTPCODE_NO_RESPONSE = 51;
    public static final int HTTPCODE_RESPONSE_NOT_SUCCESS = 52;
    public static final int HTTPCODE_JSON_PARSER_ERROR = 53;

    private HttpUtils() {
    }

    /**
     * Creates the instance on the first call and returns the same one afterwards.
     */
    public static HttpUtils getInstance() {
        if (sHttpUtils == null) {
            sHttpUtils = new HttpUtils();
        }
        return sHttpUtils;
    }

    /**
     * Builds a new DefaultHttpClient on each call, with only the user agent set, and runs the GET
     * synchronously on the caller's thread; a null or empty url throws NullPointerException before
     * any network work, and I/O errors propagate to the caller.
     */
    public HttpResponse getDefaultHttpGetResponse(Context context, String url) throws Exception {

        if (TextUtils.isEmpty(url)) {
            throw new NullPointerException("url must not be null ! ");
        }

        HttpParams httpParams = new BasicHttpParams();
        String useragent = getDefaultUserAgent(context);
        Log.d(TAG, "getDefaultHttpGetResponse url = " + url + " , useragent = " + useragent);
        HttpProtocolParams.setUserAgent(httpParams, useragent);

        HttpClient httpClient = new DefaultHttpClient(httpParams);
        HttpGet httpGet = new HttpGet(url);
        HttpResponse httpResponse = httpClient.execute(httpGet);

        return httpResponse;
    }

    /**
     * Same flow as the GET variant, except the url is not checked here and the caller's entity is
     * sent as the body.
     */
    public HttpResponse getDefaultHttpPostResponse(Context context, String url, HttpEntity requestHttpEntity) throws Exception {

        HttpPost httpPost = new HttpPost(url);
        httpPost.setEntity(requestHttpEntity);

        HttpParams httpParams = new BasicHttpParams();
        String useragent = getDefaultUserAgent(context);
        Log.d(TAG, "getDefaultHttpPostResponse url = " + url + " , useragent = " + useragent);
        HttpProtocolParams.setUserAgent(httpParams, useragent);
        
        HttpClient httpClient = new DefaultHttpClient(httpParams);
        HttpResponse response = httpClient.execute(httpPost);

        return response;
    }

    /**
     * Context is unused; the string comes from BrowserSettings, so requests carry the same UA as
     * the browser itself.
     */
    public String getDefaultUserAgent(Context context) {
        return BrowserSettings.getInstance().getBrowserUA();
    }

    /**
     * True only when an active network exists and reports itself available; with no active
     * network, getActiveNetworkInfo gives null and this returns false.
     */
    public boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        if (networkInfo != null && networkInfo.isAvailable()) {
            return true;
        } else {
            return false;
        }

    }

    /**
     * Returns null for any code other than the four local ones, including real statuses such as
     * 404 that NetworkRunnable forwards, so callbacks must accept a null message.
     */
    public String getHttpErrorMessage(int errCode, Context context) {
        String message = null;
        switch (errCode) {
            case HTTPCODE_NETWORK_UNAVAILABLE:
                message = context.getString(R.string.http_errmsg_network_unavailable);
                break;
            case HTTPCODE_NO_RESPONSE:
                message = context.getString(R.string.http_errmsg_no_response);
                break;
            case HTTPCODE_RESPONSE_NOT_SUCCESS:
                message = context.getString(R.string.http_errmsg_response_not_success);
                break;
            case HTTPCODE_JSON_PARSER_ERROR:
                message = context.getString(R.string.http_errmsg_json_parser_error);
                break;

            default:
                break;
        }

        return message;
    }
    
    /**
     * System property that points the app at another portal server, e.g. "http://127.0.0.1:8080".
     */
    public static final String SERVER_URL_PROPERTY = "browser.server.url";

    /**
     * A non-empty browser.server.url property is returned unchanged; otherwise the overseas flag
     * picks the host family and the test marker picks test or live within it.
     */
    public String getServerUrl() {
        String override = System.getProperty(SERVER_URL_PROPERTY);
        if (!TextUtils.isEmpty(override)) {
            return override;
        }
        boolean isTest = isTest();
        boolean isOverseas = VersionManager.isOverseasVersion();
        return isOverseas ? getOverseasServerUrl(isTest) : getServerUrl(isTest);
    }
    
    private String getServerUrl(boolean isTest) {
        String serverUrl;
        if (isTest) {
            // 3g test
            serverUrl = "http://test.browser.example";
        } else {
            // 3g real
            serverUrl = "http://browser.example";
        }
        return serverUrl;
    }
    
    private String getOverseasServerUrl(boolean isTest) {
        String serverUrl;
        if (isTest) {
            // 3g test
            serverUrl = "http://test.overseas.example";
        } else {
            // 3g real
            serverUrl = "http://overseas.example";
        }

        return serverUrl;
    }

    /**
     * Ignores the override property and the overseas flag; the browser version is appended after
     * v=, so version 5.1 yields .../bookmark?ch=plus&v=5.1.
     */
    public String getOnlineAppUrl() {
        String version = PlatformUtils.getBrowserVersion();
        String url;
        if (isTest()) {
            // 3g test
            url = "http://test.browser.example/bookmark?ch=plus&v=";
        } else {
            // 3g real
            url = "http://browser.example/bookmark?ch=plus&v=";
        }
        url += version;
        return url;
    }
    
    /**
     * Looks for a fixed file on external storage on every call, so creating or deleting that file
     * switches the URL getters between test and live hosts without a rebuild.
     */
    public static boolean isTest() {
        String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/browser1234567890";
        Log.d(TAG, "isTest path = " + path);
        File f = new File(path);
        return f.exists();
    }

    public String getFeedBackHelpHrl() {
        String fbUrl = "";
        if (isTest()) {
            fbUrl = "http://test.browser.example/feedback/faqtype?type=3";
        } else {
            fbUrl = "http://browser.example/feedback/faqtype?type=3";
        }

        return fbUrl;
    }
}
