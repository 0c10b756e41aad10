// Stand-in for the Gionee download library's com.gionee.download.manager.DownloadRequest: what to download (URL,
// title, full local file path), the mobile-network flag, string extras and the enqueue result callback.
package com.gionee.download.manager;

import com.gionee.download.core.DownloadInfo;

import java.util.HashMap;
import java.util.Map;

public class DownloadRequest {
    final String mUrl;
    final String mTitle;
    final String mLocalPath;
    final Map<String, String> mExtras = new HashMap<String, String>();
    boolean mAllowByMobileNet;
    ResultCallback mCallback;

    public DownloadRequest(String url, String title, String localPath) {
        mUrl = url;
        mTitle = title;
        mLocalPath = localPath;
    }

    public void setRequestCallback(ResultCallback callback) {
        mCallback = callback;
    }

    public void setAllowByMobileNet(boolean allow) {
        mAllowByMobileNet = allow;
    }

    public void putExtra(String key, String value) {
        mExtras.put(key, value);
    }

    /** Called on the main thread; isExists is true when a task with the same URL and path already existed. */
    public interface ResultCallback {
        void onResult(boolean isExists, DownloadInfo info);
    }
}
