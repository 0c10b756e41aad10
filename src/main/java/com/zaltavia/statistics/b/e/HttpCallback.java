package com.zaltavia.statistics.b.e;

import org.apache.http.HttpResponse;

/**
 * Result of HttpHelper.execute: onSuccess only for HTTP 200 (it must read the whole body before
 * returning), onFailure for any other status or an exception.
 */
public interface HttpCallback {

    void onSuccess(HttpResponse response) throws Exception;

    void onFailure(Exception e);
}
