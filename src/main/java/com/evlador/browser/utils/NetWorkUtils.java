/*
 * Lazily created singleton that reads the active network from ConnectivityManager and filters
 * unfinished downloads. isAvailable and getNetWorkState both go through getNetWorkInfo, which
 * returns null when there is no active network. getPendingDownloadList walks DownloadMgr's
 * uncompleted list and keeps entries that pass isPendingNetWork.
 */
package com.evlador.browser.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.gionee.download.core.DownloadInfo;
import com.gionee.download.manager.DownloadMgr;

import java.util.ArrayList;
import java.util.List;

public class NetWorkUtils {
    private static NetWorkUtils sNetWorkUtils;
    private List<DownloadInfo> mPendingList;

    public static NetWorkUtils getInstance() {
        if (sNetWorkUtils == null) {
            sNetWorkUtils = new NetWorkUtils();
        }
        return sNetWorkUtils;
    }

    public boolean isAvailable(Context context) {
        NetworkInfo activeNetInfo = getNetWorkInfo(context);
        // A null NetworkInfo (no active network) reads as unavailable.
        return activeNetInfo != null && activeNetInfo.isAvailable();
    }

    private NetworkInfo getNetWorkInfo(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetInfo;
    }

    /**
     * Maps the active network to 0 for none, 1 for Wi-Fi and 2 for mobile; any other type, such as
     * Ethernet, also yields 0.
     */
    public int getNetWorkState(Context context) {
        int netWorkState = 0;
        NetworkInfo networkINfo = getNetWorkInfo(context);
        if (networkINfo == null) {
            netWorkState = 0;
        } else {
            if (networkINfo.getType() == ConnectivityManager.TYPE_WIFI) {
                netWorkState = 1;
            }
            if (networkINfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                netWorkState = 2;
            }
        }
        return netWorkState;
    }
    
    public List<DownloadInfo> getPendingDownloadList() {
        List<DownloadInfo> mDownloadList = DownloadMgr.getInstance().getUncompletedList();
        // Each call assigns a new list to mPendingList, so a list returned earlier is not changed
        // by a later call.
        mPendingList = new ArrayList<DownloadInfo>();
        for (DownloadInfo info : mDownloadList) {
            boolean isPending = isPendingNetWork(info);
            if (isPending) {
                mPendingList.add(info);
            }
        }
        return mPendingList;
    }
    
    /**
     * True only for status codes 1 or 2 when the download's isAllowMobileNet is false.
     */
    private boolean isPendingNetWork(DownloadInfo info) {
        return (1 == info.getStatus() 
                || 2 == info.getStatus())
                && !info.isAllowMobileNet();
    }
    
}
