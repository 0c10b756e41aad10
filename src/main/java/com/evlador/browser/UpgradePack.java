/*
 * Runs the version check in two halves. checkVersion posts CHECKING and, with a network, starts a
 * thread for check, which queries the upgrade endpoint with the current version, stores the
 * offered version, notes, size and package URL, compares versions and posts CHECK_OVER or an
 * error. downLoadApk relies on those stored fields, so it only works after a check that found a
 * newer version. State and error reports go through a main-looper Handler to the callback set by
 * initAppUpgrade; when none is set they are dropped.
 */
package com.evlador.browser;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.evlador.browser.network.HttpUtils;
import com.evlador.browser.network.request.RequestConstants;
import com.evlador.browser.support.PlatformUtils;
import com.evlador.browser.utils.Log;
import com.evlador.browser.utils.PreferanceUtil;
import com.evlador.browser.utils.Tools;
import com.gionee.download.core.DownloadInfo;
import com.gionee.download.manager.DownloadMgr;
import com.gionee.download.manager.DownloadRequest;

import java.io.File;
import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * Checks the portal server for a newer version of the app and downloads its package.
 * <p>
 * GET {server}/api/browser/upgrade?app_ver={versionName} answers
 * {"success":true,"data":{"version":"4.1.0","feature":"...","size":"5.2M","url":"http://.../browser.apk"}};
 * "data" may be absent when there is nothing to offer.
 */
public class UpgradePack {

    private static final String TAG = "UpgradePack";

    private static final String INTERFACE_UPGRADE = "/api/browser/upgrade";

    /**
     * Codes passed to AppUpgradeCallBack.onError. ERROR_NETWORK covers both no connection and a
     * failed request; ERROR_SERVER covers a bad status, a false "success" or an unreadable reply.
     */
    private static final int ERROR_NETWORK = 100;
    private static final int ERROR_NO_SDCARD = 101;
    private static final int ERROR_SERVER = 103;
    private static final int ERROR_DOWNLOADING = 104;
    private static final int ERROR_NOT_FOUND = 105;

    public enum UpgradeState {
        CHECKING, CHECK_OVER, DOWNLOADING
    }

    private Context mContext;
    /**
     * Bound to the main looper, so reports sent from the check thread reach the callback on the UI
     * thread.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());
    private AppUpgradeCallBack mCallBack;
    private boolean mHasNewVersion;
    private String mNewVersionNum;
    private String mNewVersionFeature;
    private String mTotleSize;
    private String mApkUrl;

    public UpgradePack(Context context) {
        mContext = context;
    }

    public void initAppUpgrade(AppUpgradeCallBack callBack) {
        mCallBack = callBack;
    }

    public boolean hasNewVersion() {
        return mHasNewVersion;
    }

    public String getNewVersionNum() {
        return mNewVersionNum;
    }

    public String getNewVersionFeature() {
        return mNewVersionFeature;
    }

    public String getTotleSize() {
        return mTotleSize;
    }

    /**
     * Asks the server off the UI thread; CHECK_OVER (or an error) comes back on the UI thread.
     */
    public void checkVersion() {
        // Posted even when the network test below fails, so the listener sees CHECKING and then
        // ERROR_NETWORK.
        notifyState(UpgradeState.CHECKING);
        if (!HttpUtils.getInstance().isNetworkAvailable(mContext)) {
            notifyError(ERROR_NETWORK);
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                check();
            }
        }).start();
    }

    private void check() {
        String currentVersion = PlatformUtils.getBrowserVersion();
        String url = HttpUtils.getInstance().getServerUrl() + INTERFACE_UPGRADE + RequestConstants.CONNECTOR_GET
                + RequestConstants.APP_VERSION + RequestConstants.EQUALITY_SIGN + currentVersion;
        try {
            HttpResponse response = HttpUtils.getInstance().getDefaultHttpGetResponse(mContext, url);
            if (response.getStatusLine().getStatusCode() != HttpUtils.HTTPCODE_OK) {
                notifyError(ERROR_SERVER);
                return;
            }
            JSONObject json = new JSONObject(EntityUtils.toString(response.getEntity()));
            if (!json.getBoolean("success")) {
                notifyError(ERROR_SERVER);
                return;
            }
            // optJSONObject gives null for a missing "data". That leaves hasNew false and still
            // ends with CHECK_OVER, not an error.
            JSONObject data = json.optJSONObject("data");
            boolean hasNew = false;
            if (data != null) {
                // "version" and "url" are required: if either is missing, getString throws and the
                // generic catch reports ERROR_SERVER.
                mNewVersionNum = data.getString("version");
                mNewVersionFeature = data.optString("feature");
                mTotleSize = data.optString("size");
                mApkUrl = data.getString("url");
                // The offer counts only if strictly newer. An equal or older version from the
                // server leaves mHasNewVersion false even though its fields are stored.
                hasNew = compareVersion(mNewVersionNum, currentVersion) > 0;
            }
            mHasNewVersion = hasNew;
            notifyState(UpgradeState.CHECK_OVER);
        } catch (IOException e) {
            Log.d(TAG, "check failed " + e);
            notifyError(ERROR_NETWORK);
        } catch (Exception e) {
            Log.d(TAG, "bad reply " + e);
            notifyError(ERROR_SERVER);
        }
    }

    /**
     * Compares dotted versions part by part as numbers: "4.10" is newer than "4.9", "4.1" equals
     * "4.1.0". Only the leading digits of a part count ("0-beta" is 0).
     */
    static int compareVersion(String a, String b) {
        // Splits on a literal dot. For example, compareVersion("5", "4.9.9") finds 5 > 4 at the
        // first part and returns 1 without looking further.
        String[] pa = a.trim().split("\\.");
        String[] pb = b.trim().split("\\.");
        for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
            long na = i < pa.length ? versionPart(pa[i]) : 0;
            long nb = i < pb.length ? versionPart(pb[i]) : 0;
            if (na != nb) {
                return na > nb ? 1 : -1;
            }
        }
        return 0;
    }

    private static long versionPart(String part) {
        // Keeps the run of digits at the start: "12rc" becomes "12", and "rc1" becomes "" and thus
        // 0. A digit run too long for a long makes parseLong throw, which check reports as
        // ERROR_SERVER.
        String digits = part.replaceAll("^(\\d*).*$", "$1");
        return digits.isEmpty() ? 0 : Long.parseLong(digits);
    }

    /**
     * Downloads the new package through the download library into the download folder.
     */
    public void downLoadApk() {
        // Needs a finished check that found a newer version. Before that, or with an empty URL,
        // the caller gets ERROR_NOT_FOUND.
        if (!mHasNewVersion || TextUtils.isEmpty(mApkUrl)) {
            notifyError(ERROR_NOT_FOUND);
            return;
        }
        if (!Tools.isExistSDCard()) {
            notifyError(ERROR_NO_SDCARD);
            return;
        }
        // For example, app name Browser and version 4.1.0 give Browser_4.1.0.apk in the configured
        // download folder.
        String fileName = mContext.getString(R.string.app_name) + "_" + mNewVersionNum + ".apk";
        String path = PreferanceUtil.getSettingDownloadPath() + File.separator + fileName;
        DownloadRequest request = new DownloadRequest(mApkUrl, fileName, path);
        request.setAllowByMobileNet(true);
        request.setRequestCallback(new DownloadRequest.ResultCallback() {
            @Override
            public void onResult(boolean isExists, DownloadInfo info) {
                // When the download library reports the request as already existing, the caller
                // gets ERROR_DOWNLOADING instead.
                if (isExists) {
                    notifyError(ERROR_DOWNLOADING);
                } else if (mCallBack != null) {
                    // Called directly, not through mHandler, so it runs on whatever thread the
                    // download library calls onResult on.
                    mCallBack.onDownLoading(UpgradeState.DOWNLOADING);
                }
            }
        });
        DownloadMgr.getInstance().enqueue(request);
    }

    /**
     * The null test runs when the posted task executes, so it sees the callback set at delivery
     * time, not at posting time.
     */
    private void notifyState(final UpgradeState state) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mCallBack != null) {
                    mCallBack.onStateChange(state);
                }
            }
        });
    }

    /**
     * Delivered like notifyState: posted to the main looper, and dropped if no callback is set by
     * then.
     */
    private void notifyError(final int errorCode) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mCallBack != null) {
                    mCallBack.onError(errorCode);
                }
            }
        });
    }

}
