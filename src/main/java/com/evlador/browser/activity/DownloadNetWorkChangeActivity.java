/*
 * Offers two choices for the downloads that NetWorkUtils reports as pending: restart them with
 * mobile-network use allowed, or pause them. The list is read once in initView during onCreate.
 * Either button acts on every entry in that list and then closes the activity.
 */
package com.evlador.browser.activity;

import amigoui.app.AmigoActivity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.gionee.download.core.DownloadInfo;
import com.gionee.download.manager.DownloadMgr;
import com.evlador.browser.R;
import com.evlador.browser.utils.NetWorkUtils;

import java.util.List;

public class DownloadNetWorkChangeActivity extends AmigoActivity {
    private TextView mPause;
    private TextView mRestart;
    private TextView mFlow;
    /**
     * Snapshot taken at creation; tasks that become pending later are not included.
     */
    private List<DownloadInfo> mPendingList;
    
    private View.OnClickListener mListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch(v.getId()) {
                case R.id.restart:
                    restartDownload();
                    finish();
                    break;
                case R.id.pause:
                    pauseDownload();
                    finish();
                    break;
                default:
                    break;
            }
        }
    };
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.download_network_change_layout);
        initView();
        bindListener();
    }

    private void initView() {
        mPause = (TextView) findViewById(R.id.pause);
        mRestart = (TextView) findViewById(R.id.restart);
        mFlow = (TextView) findViewById(R.id.download_flow);
        mPendingList = NetWorkUtils.getInstance().getPendingDownloadList();
    } 
    
    private void bindListener() {
        mPause.setOnClickListener(mListener);
        mRestart.setOnClickListener(mListener);
    }

    private void restartDownload() {        
        for(DownloadInfo info : mPendingList) {
            // Permission for mobile data is granted before startTask, so the restarted task may
            // run on the mobile network.
            DownloadMgr.getInstance().setAllowByMobileNet(info, true);
            DownloadMgr.getInstance().startTask(info.getDownId());
        }
    }
    
    private void pauseDownload() {  
        for(DownloadInfo info : mPendingList) {
            // Pausing leaves each task's mobile-network permission unchanged.
            DownloadMgr.getInstance().pauseTask(info.getDownId());
        }
    }
}
