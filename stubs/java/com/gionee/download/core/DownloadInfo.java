// Stand-in for the Gionee download library's com.gionee.download.core.DownloadInfo: one download task. The
// object stays live: DownloadMgr updates its status and progress as the download runs.
package com.gionee.download.core;

import java.util.Map;

public class DownloadInfo {
    public static final int STATUS_PENDING = 1;
    public static final int STATUS_RUNNING = 2;
    public static final int STATUS_PAUSED = 4;
    public static final int STATUS_SUCCESSFUL = 8;
    public static final int STATUS_FAILED = 16;
    public static final int REASON_UNKNOWN = 1000;
    public static final int REASON_NO_SPACE = 1005;

    private final int mDownId;
    private final String mUrl;
    private final String mTitle;
    private final String mLocalPath;
    private final Map<String, String> mExtras;
    private volatile int mStatus;
    private volatile int mReason;
    private volatile int mTotal;
    private volatile int mProgress;
    private volatile int mSpeedBPerS;
    private volatile long mSucceedTime;
    private volatile boolean mAllowMobileNet;

    public DownloadInfo(int downId, String url, String title, String localPath, Map<String, String> extras) {
        mDownId = downId;
        mUrl = url;
        mTitle = title;
        mLocalPath = localPath;
        mExtras = extras;
    }

    public int getDownId() {
        return mDownId;
    }

    public String getUrl() {
        return mUrl;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getLocalPath() {
        return mLocalPath;
    }

    public String getStringExtra(String key) {
        return mExtras.get(key);
    }

    public int getStatus() {
        return mStatus;
    }

    public void setStatus(int status) {
        mStatus = status;
    }

    public int getReason() {
        return mReason;
    }

    public void setReason(int reason) {
        mReason = reason;
    }

    /** Bytes, or -1 when the size is not known. */
    public int getTotal() {
        return mTotal;
    }

    public void setTotal(int total) {
        mTotal = total;
    }

    public int getProgress() {
        return mProgress;
    }

    public void setProgress(int progress) {
        mProgress = progress;
    }

    public int getSpeedBPerS() {
        return mSpeedBPerS;
    }

    public void setSpeedBPerS(int speed) {
        mSpeedBPerS = speed;
    }

    public long getSucceedTime() {
        return mSucceedTime;
    }

    public void setSucceedTime(long time) {
        mSucceedTime = time;
    }

    public boolean isAllowMobileNet() {
        return mAllowMobileNet;
    }

    public void setAllowMobileNet(boolean allow) {
        mAllowMobileNet = allow;
    }
}
