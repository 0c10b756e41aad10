/*
 * Reacts to connectivity broadcasts by comparing the current network state with the last one saved
 * in preferences, recording only changes. When the new state is MOBILENET and downloads are
 * pending, it opens DownloadNetWorkChangeActivity, so each move onto that state prompts at most
 * once until the state changes again.
 */
package com.evlador.browser.controller;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.gionee.download.core.DownloadInfo;
import com.evlador.browser.activity.DownloadNetWorkChangeActivity;
import com.evlador.browser.utils.Log;
import com.evlador.browser.utils.NetWorkUtils;
import com.evlador.browser.utils.PreferanceUtil;

import java.util.List;

/** 
 * 监听下载网络连接状态变化。
  */
public class DownloadNetworkChangeReceiver extends BroadcastReceiver {
    private static final String TAG = "DownloadNetworkChangeReceiver";
    private static final int MOBILENET = 2;
    private List<DownloadInfo> mPendingList;
    
    @Override
    public void onReceive(Context context, Intent intent) {
        int mNetWorkState;
        mNetWorkState = NetWorkUtils.getInstance().getNetWorkState(context);
        Log.d(TAG, "network change reveiver: " + mNetWorkState);
        int state = PreferanceUtil.getDownloadNetWorkChange();
        // Repeated broadcasts with an unchanged state do nothing.
        if (mNetWorkState != state) {
            PreferanceUtil.setDownloadNetWordChange(mNetWorkState);
            if (mNetWorkState == MOBILENET) {
                mPendingList = NetWorkUtils.getInstance().getPendingDownloadList();
                if (mPendingList.size() > 0) {
                    showNetWorkChangeActivity(context);
                }
                
            }
        } 
    }
    
    public static void showNetWorkChangeActivity(Context context) {
        Log.d(TAG, "#1");
        Intent mIntent = new Intent();
        mIntent.setClass(context, DownloadNetWorkChangeActivity.class);
        // The receiver's Context is not an Activity, and starting an activity from such a Context
        // requires a new task.
        mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(mIntent);
    }
}
