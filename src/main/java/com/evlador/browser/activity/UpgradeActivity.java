/*
 * Shows the details of an available app upgrade, taken from the start intent's extras, with a back
 * button and an upgrade-now button. onCreate binds the views, fills the texts from the extras,
 * then attaches one click listener to both buttons. The listener tells the two buttons apart by
 * view id and hands the download to the application's UpgradePack.
 */
package com.evlador.browser.activity;

import amigoui.widget.AmigoButton;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evlador.browser.BrowserApplication;
import com.evlador.browser.R;
import com.evlador.browser.UpgradePack;

public class UpgradeActivity extends Activity {

    private ImageView mBack;
    private TextView mTopBarTextView;
    private TextView mUpgradeVersion;
    private TextView mUpgradeDetail;
    private UpgradePack mUpgradeMgr;
    private AmigoButton mUpgradeNowButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.upgrade);

        initView();
        // The extras used are upgrade_version_feature for the detail text, and upgrade_version_num
        // and upgrade_totle_size for the version line.
        Bundle mBundle = getIntent().getExtras();
        initText(mBundle);
        initListener();
    }

    private void initView() {
        // mUpgradeMgr is fetched here, before initListener runs, so it is set before any click can
        // reach the listener.
        mUpgradeMgr = BrowserApplication.getInstance().getUpgradeMgr();

        mBack = (ImageView) findViewById(R.id.back_btn);
        mTopBarTextView = (TextView) findViewById(R.id.title);
        mUpgradeVersion = (TextView) findViewById(R.id.upgrade_version);
        mUpgradeDetail = (TextView) findViewById(R.id.upgrade_detail);
        mUpgradeNowButton = (AmigoButton) findViewById(R.id.upgrade_now);
    }

    private void initText(Bundle bundle) {
        String upgradeVersionFeature = bundle.getString("upgrade_version_feature");
        String upgradeVersion = getUpgradeVersion(bundle);
        mTopBarTextView.setText(R.string.upgrade_topbar_text);
        mUpgradeVersion.setText(upgradeVersion);
        mUpgradeDetail.setText(upgradeVersionFeature);
    }

    private String getUpgradeVersion(Bundle bundle) {
        String newVersionNum = bundle.getString("upgrade_version_num");
        String totleSize = bundle.getString("upgrade_totle_size");
        // The line is built as left text, version number, middle text, size, in that order. For
        // example, extras "2.1" and "5M" give left + "2.1" + middle + "5M". A missing extra is
        // appended as the text "null".
        return getResources().getString(R.string.upgrade_version_left)
                + newVersionNum
                + getResources().getString(R.string.upgrade_version_middle)
                + totleSize;
    }

    private void initListener() {
        mBack.setOnClickListener(mBackClickListener);
        mUpgradeNowButton.setOnClickListener(mBackClickListener);
    }

    /**
     * Shared by both buttons. back_btn finishes the activity; upgrade_now starts the APK download
     * and leaves the screen open; any other id is ignored.
     */
    private View.OnClickListener mBackClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
            case R.id.back_btn:
                finish();
                break;
            case R.id.upgrade_now:
                mUpgradeMgr.downLoadApk();
                break;
            default:
                break;
            }
        }
    };
}
