/*
 * Wraps the Apache HttpClient used to send statistics. Each request gets a fresh client with fixed
 * timeouts, no redirects and a filtered user agent, and the outcome goes to an HttpCallback.
 * execute treats only status 200 as success. Whatever happens, it then aborts the request and
 * shuts down the client, so a callback must read the response body inside onSuccess.
 * getInputStream and readAll are the helpers for that: the first checks the status and entity and
 * unwraps GZIP, and the second drains and closes the stream.
 */
package com.zaltavia.statistics.a;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpProtocolParams;

import com.zaltavia.statistics.b.e.HttpCallback;
import com.zaltavia.statistics.d.HttpStatusException;

/**
 * 网络助手<br>
 * 负责http的处理<br>
 * 使用org.apache.http.client.HttpClient
 */
public class HttpHelper {


    /**
     * 获取输入流<br>
     * 对httpStatusCode进行了判断，不是200状态或者没有实体时抛出IOException<br>
     * 如果内容是GZIP压缩的则进行解压<br>
     *
     * @throws IOException
     */
    public static InputStream getInputStream(HttpResponse response) throws IOException {

        // A null response yields -1 and fails the 200 check, so it is reported as an IOException.
        int httpStatusCode = getStatusCode2(response);

        //如果不是200状态，报错
        if (!isSuccessCode(httpStatusCode)) {
            throw new IOException("error httpStatusCode = " + httpStatusCode);
        }
        //是不是gzip解压
        HttpEntity httpEntity = response.getEntity();
        if (httpEntity == null) {
            throw new IOException("httpEntity is null");
        }
        InputStream inputStream = httpEntity.getContent();
        if (isGzipped(httpEntity)) {//如果是GZIP才会 解压
            inputStream = new BufferedInputStream(new GZIPInputStream(inputStream));
        }
        return inputStream;
    }

    /**
     * 获取一个参数设置好了的默认httpClient
     *
     * @return default
     */
    public static DefaultHttpClient createHttpClient() {

        // The agent string goes through filterUserAgent before it is set as the request header.
        String user_agent = Utils.getUserAgent();
        user_agent = Utils.filterUserAgent(user_agent);

        DefaultHttpClient httpClient = new DefaultHttpClient();
        BasicHttpParams params = new BasicHttpParams();
        // 关掉Stale Connection Check表快网络情况也可以提高速度
        HttpConnectionParams.setStaleCheckingEnabled(params, false);
        // 设置超时
        HttpConnectionParams.setConnectionTimeout(params, 10000);
        // The connect timeout is 10000 ms and each socket read may wait 15000 ms.
        HttpConnectionParams.setSoTimeout(params, 15000);
        // 设置缓冲区
        HttpConnectionParams.setSocketBufferSize(params, 2048);
        // 设置Http没有跳转
        HttpClientParams.setRedirecting(params, false);
        // 设置User-Agent
        HttpProtocolParams.setUserAgent(params, user_agent);
        // With redirects off, a 301 or 302 reaches execute as a non-200 status and is reported as
        // a failure.
        DefaultHttpClient result = new DefaultHttpClient(params);
        return result;
    }

    /**
     * 取消请求
     *
     * @param httpGet
     */
    public static void abortRequest(HttpRequestBase httpGet) {
        if (Utils.isNull(httpGet)) {
            return; //参数为空 直接不处理
        }
        if (httpGet.isAborted()) {
            return; //已经终止请求 不处理
        }
        httpGet.abort();//终止请求

    }


    /**
     * 执行请求
     *
     * @param request request
     */
    public static void execute(HttpRequestBase request, HttpCallback callback) {
        //1.创建连接
        DefaultHttpClient httpClient = createHttpClient();
        try {
            // Any exception from the network call, or from the callback's own onSuccess, lands in
            // the catch and is reported through onFailure.
            HttpResponse httpResponse = httpClient.execute(request);
            int httpStatusCode = getStatusCode2(httpResponse);

            if (isSuccessCode(httpStatusCode)) {
                callback.onSuccess(httpResponse);
            } else {
                callback.onFailure(new HttpStatusException("httpStatusCode is wrong " + httpStatusCode));
            }
        } catch (Exception e) {
            callback.onFailure(e);
        } finally {//关闭未关闭的资源
            // This also runs after success, so the response stream is unusable once execute
            // returns.
            HttpHelper.abortRequest(request);//关闭请求
            HttpHelper.closeClient(httpClient);
        }
    }


    /**
     * 关闭httpclient
     *
     * @param httpClient client
     */
    public static void closeClient(DefaultHttpClient httpClient) {
        if (Utils.isNull(httpClient)) {
            return;
        }
        httpClient.getConnectionManager().shutdown();
    }

    /**
     * 判断Http请求是否成功
     *
     * @param httpStatusCode
     * @return
     */
    public static boolean isSuccessCode(int httpStatusCode) {
        // Only 200 counts. Other 2xx codes such as 204 are failures, and so is the -1 that
        // getStatusCode2 returns for a null response.
        return httpStatusCode == HttpStatus.SC_OK;
    }

    /**
     * 判断是否已经GZIP格式压缩
     *
     * @param entity
     * @return
     */
    private static boolean isGzipped(HttpEntity entity) {
        Header header = entity.getContentEncoding();
        if (header == null) {
            return false;
        } else {
            String value = header.getValue();
            // The header is matched as a substring after lower-casing, so "GZIP" and "x-gzip" both
            // count.
            return value.toLowerCase(Locale.CHINESE).indexOf("gzip") != -1;
        }
    }

    /**
     * Reads all bytes of the stream and closes it.
     *
     * @param inputStream input
     * @return Returns the contents.
     * @throws java.io.IOException
     */
    public static byte[] readAll(InputStream inputStream) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            for (; ; ) {
                // Reads one byte per call; the loop ends only at end of stream.
                int b = inputStream.read();
                if (b == -1) {
                    break; // eof
                }
                out.write(b);
            }
            out.flush();
            return out.toByteArray();
        } finally {
            // Both streams are closed even when a read throws, so the caller must not reuse the
            // input stream.
            Utils.closeQuietly(inputStream, out);
        }
    }

    public static int getStatusCode2(HttpResponse httpResponse) {
        if (httpResponse == null) {
            return -1;
        }
        StatusLine statusLine = httpResponse.getStatusLine();
        return statusLine.getStatusCode();
    }

    public static String getStatusHeader(HttpResponse httpResponse) {
        // Returns the value of the first header named status, or an empty string when there is
        // none.
        Header firstHeader = httpResponse.getFirstHeader("status");

        if (firstHeader == null) {
            return "";
        }

        return firstHeader.getValue();
    }
}
