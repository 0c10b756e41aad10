/*
 * Performs one request on a pool thread: it checks connectivity, sends the GET or POST that the
 * RequestEntity describes, checks the JSON reply and hands it to the ResponseManager handler for
 * the request's API. Each failure goes to the optional callback through notifyFailed, with a local
 * HttpUtils code or the server's non-200 status. Success is reported only when the handler returns
 * a bean.
 */
package com.evlador.browser.network;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.evlador.browser.model.network.ResponseBean;
import com.evlador.browser.network.request.RequestConstants;
import com.evlador.browser.network.request.RequestEntity;
import com.evlador.browser.network.response.ResponseManager;
import com.evlador.browser.network.response.SimpleHandler;

import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.ParseException;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class NetworkRunnable implements Runnable {

    private static final String LOGTAG = "NetworkRunnable";

    private RequestEntity mRequest;
    private Context mContext;
    private NetworkCallback mCallback;

    /**
     * A null request throws at once, because run and every notify call read mRequest; the callback
     * may be null, since each notify checks it.
     */
    public NetworkRunnable(Context context, RequestEntity request, NetworkCallback callback) {
        if (request == null) {
            throw new NullPointerException("request must not be null ! ");
        }

        mContext = context;
        mRequest = request;
        mCallback = callback;
    }

    @Override
    public void run() {
        HttpResponse response = null;

        // Checked before any request is built, so an offline device reports
        // HTTPCODE_NETWORK_UNAVAILABLE without contacting the server.
        boolean isNetworkAvailable = HttpUtils.getInstance().isNetworkAvailable(mContext);
        if (!isNetworkAvailable) {
            notifyFailed(HttpUtils.HTTPCODE_NETWORK_UNAVAILABLE);
        } else {
            response = getResponse();
            handleResponse(response);
            // Cleared only after handleResponse, because the handler lookup and the error-message
            // lookup still use it; on the offline path it stays set.
            mContext = null;
        }
    }

    /**
     * A request type other than GET or POST returns null, which handleResponse reports as no
     * response.
     */
    private HttpResponse getResponse() {
        HttpResponse response = null;

        RequestConstants.RequestType requestType = mRequest.getRequestType();
        if (requestType == RequestConstants.RequestType.HTTP_GET) {
            response = requestHttpGet();
        } else if (requestType == RequestConstants.RequestType.HTTP_POST) {
            response = requestHttpPost();
        }

        return response;
    }

    /**
     * Any exception, including a null or empty url rejected by HttpUtils, is printed and turned
     * into a null response.
     */
    private HttpResponse requestHttpGet() {
        HttpResponse response = null;

        String url = mRequest.getUrl();
        Log.d(LOGTAG, "requestHttpGet url = " + url);

        try {
            response = HttpUtils.getInstance().getDefaultHttpGetResponse(mContext, url);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return response;
    }

    private HttpResponse requestHttpPost() {
        HttpResponse response = null;
        String url = mRequest.getUrl();

        try {
            HttpEntity requestHttpEntity = mRequest.getHttpPostEntity();

            response = HttpUtils.getInstance().getDefaultHttpPostResponse(mContext, url, requestHttpEntity);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return response;
    }

    /**
     * Checks run in order: no response gives 51; a non-200 status such as 404 is passed on as is;
     * an empty body gives 53; a false or missing success flag gives 52; only then is the body
     * parsed.
     */
    private void handleResponse(HttpResponse httpResponse) {
        if (httpResponse == null) {
            notifyFailed(HttpUtils.HTTPCODE_NO_RESPONSE);
            return;
        }

        int recode = httpResponse.getStatusLine().getStatusCode();
        if (recode != HttpUtils.HTTPCODE_OK) {
            notifyFailed(recode);
        } else {
            String json = getJson(httpResponse);
            if (TextUtils.isEmpty(json)) {
                notifyFailed(HttpUtils.HTTPCODE_JSON_PARSER_ERROR);
            } else {
                boolean isSuccess = validateResponseSuccess(json);
                if (!isSuccess) {
                    notifyFailed(HttpUtils.HTTPCODE_RESPONSE_NOT_SUCCESS);
                    return;
                }

                parserResponse(json);
            }
        }
    }

    /**
     * Malformed JSON or a missing success key leaves false, so it is reported as not-success
     * rather than as a parse error.
     */
    private boolean validateResponseSuccess(String json) {
        boolean isSuccess = false;

        try {
            JSONObject jsonObj = new JSONObject(json);
            isSuccess = jsonObj.getBoolean("success");
        } catch (ParseException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return isSuccess;
    }

    /**
     * Reads the whole entity into one string in memory; read errors yield null, which
     * handleResponse treats as an empty body.
     */
    private String getJson(HttpResponse httpResponse) {
        String json = null;
        try {
            HttpEntity httpEntity = httpResponse.getEntity();

            /**
             * caution!!! In order to avoid OOM , you are recommended to process
             * the input stream yourself
             */
            json = EntityUtils.toString(httpEntity);
        } catch (ParseException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return json;
    }

    /**
     * The handler also receives the callback; a null bean produces no notification from here, and
     * any exception thrown while handling becomes code 53.
     */
    private void parserResponse(String json) {
        Log.d(LOGTAG, "parserResponse json = " + json);

        ResponseManager responseManager = ResponseManager.getInstance();
        SimpleHandler handler = responseManager.getResponseHandler(mContext, mRequest.getServerApi());
        try {
            ResponseBean responseBean = handler.handleResponse(json, mCallback);
            if (responseBean != null) {
                notifySuccees(responseBean);
            }
        } catch (Exception e) {
            e.printStackTrace();
            notifyFailed(HttpUtils.HTTPCODE_JSON_PARSER_ERROR);
        }
    }

    private void notifySuccees(ResponseBean response) {
        if (mCallback != null) {
            mCallback.onSuccees(mRequest.getServerApi(), response);
        }
    }

    /**
     * Does nothing without a callback; the message is null for codes that HttpUtils does not map.
     */
    private void notifyFailed(int errCode) {
        if (mCallback != null) {
            String message = HttpUtils.getInstance().getHttpErrorMessage(errCode, mContext);
            mCallback.onFailed(mRequest.getServerApi(), errCode, message);
        }
    }

}
