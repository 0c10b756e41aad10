/*
 * Runs the app-upgrade check for an Activity and reacts to its outcome. StartCheckUpgrade records
 * whether the check is automatic, registers this object as the callback of the application's
 * UpgradePack and starts the check. When the state reaches CHECK_OVER, an automatic check with a
 * new version shows an in-place dialog, while a manual one opens UpgradeActivity. Manual checks
 * also toast "checking", "no new version" and error messages, which automatic checks keep silent.
 * Dialog buttons start the download or record an ignored version, and each step logs a statistics
 * event.
 */
package com.evlador.browser.model;

import amigoui.app.AmigoAlertDialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import com.evlador.browser.AppUpgradeCallBack;
import com.evlador.browser.BrowserApplication;
import com.evlador.browser.R;
import com.evlador.browser.UpgradePack;
import com.evlador.browser.activity.UpgradeActivity;
import com.evlador.browser.utils.AndroidUtils;
import com.evlador.browser.utils.DialogUtils;
import com.evlador.browser.utils.GNBrowserStatistics;
import com.evlador.browser.utils.Log;
import com.evlador.browser.utils.PreferanceUtil;
import com.evlador.browser.view.UpgradeDialogView;

import java.util.HashMap;
import java.util.Map;

public class AppUpgradeModule implements AppUpgradeCallBack{

    private static final String TAG = "AppUpgradeModule";
    private UpgradePack mUpgradeMgr;
    private Activity mActivity ;
    private boolean mIsAuto;
    private String mInfo;
    private String mNewVersion;
    /**
     * Intent extra keys for the version size, features and number passed to UpgradeActivity.
     */
    public static final String UPGRADETOTLESIZE = "upgrade_totle_size";
    public static final String UPGRADEVERSIONFEATURE = "upgrade_version_feature";
    public static final String UPGRADEVERSIONNUM = "upgrade_version_num";
    
    public AppUpgradeModule(Activity activity){
        mActivity = activity;
    }
    /**
     * The callback is registered before checkVersion so that state changes from this check reach
     * this module.
     */
    public void StartCheckUpgrade(boolean isAuto){
        
        mIsAuto = isAuto;
        Log.d(TAG, "isAuto = " + isAuto);
        mUpgradeMgr = BrowserApplication.getInstance().getUpgradeMgr();
        mUpgradeMgr.initAppUpgrade(this);
        mUpgradeMgr.checkVersion();
        if(!isAuto){
            showToast(R.string.upgrade_checking);
        }
    }
    

    @Override
    public void onStateChange(UpgradePack.UpgradeState upgradeState) {
        
        Log.i(TAG, "onStateChange——> new state " + upgradeState);
        switch (upgradeState) {
        case CHECKING:
            Log.i(TAG,"onStateChange——-> CHECKING");
            break;
            
        case CHECK_OVER:
            if (mUpgradeMgr.hasNewVersion()) {
                hasUpgrade();
            }else {
                noUpgrade();
            }
            break;
        
        default:
            break;
        }
        
    }

    @Override
    public void onDownLoading(UpgradePack.UpgradeState upgradeState) {

    }

    @Override
    public void onError(int errorCode) {
        // Automatic checks never toast errors.
        if (!mIsAuto) {
            toastErrorInfo(errorCode);
        }

    }
    
    /**
     * Dialog views kept so refreshUpgradeDialog can reset their texts; all stay null until a
     * dialog has been shown.
     */
    private UpgradeDialogView mDialogView;
    private AmigoAlertDialog mUpgradeDialog;
    private TextView mCurVersionText;
    private TextView mNewVersionText ;
    private TextView mNewVersionInfoText ;
    private CheckBox mIgnoreCheckBox ;
    private TextView mUpgradeWarmInfo;
    
    /**
     * Automatic checks get the dialog; manual checks go to the full UpgradeActivity.
     */
    private void hasUpgrade(){
        if (mIsAuto) {
            showUpgradeDialog();
        }else {
            goUpgradeActivity();
        }
        
    }
    private void goUpgradeActivity() {
        Intent mIntent = new Intent();
        mIntent.putExtra(UPGRADEVERSIONNUM, mUpgradeMgr.getNewVersionNum());
        mIntent.putExtra(UPGRADEVERSIONFEATURE, mUpgradeMgr.getNewVersionFeature());
        mIntent.putExtra(UPGRADETOTLESIZE, mUpgradeMgr.getTotleSize());
        mIntent.setClass(mActivity, UpgradeActivity.class);
        mActivity.startActivity(mIntent);

        
    }
    private void noUpgrade(){
        // An automatic check with no new version does nothing.
        if (!mIsAuto) {
            showToast(R.string.upgrade_no_new_version);
            GNBrowserStatistics.onEvent(mActivity, "setting_update","1");
        }
        
    }
    /**
     * The child views are looked up only after DialogUtils has built the dialog around the view.
     * Setting mIsDialogShowed stops any later CHECK_OVER on this instance from showing a second
     * dialog.
     */
    private void showUpgradeDialog(){
        mNewVersion = mUpgradeMgr.getNewVersionNum();
        if (shouldDialog(mNewVersion)) {
            mInfo = mUpgradeMgr.getNewVersionFeature();
            mDialogView = new UpgradeDialogView(mActivity);
            mDialogView.setNewVersion(mNewVersion, mInfo, mUpgradeMgr.getTotleSize());
            mUpgradeDialog = DialogUtils.showUpgradeDialog(mActivity, mDialogView.getView(), mPositiveListener, mNegativeListener);
            mCurVersionText = (TextView) mDialogView.getView().findViewById(R.id.cur_version_text);
            mNewVersionText = (TextView) mDialogView.getView().findViewById(R.id.new_version_text);
            mNewVersionInfoText = (TextView) mDialogView.getView().findViewById(R.id.new_version_info_text);
            mIgnoreCheckBox = (CheckBox) mDialogView.getView().findViewById(R.id.is_ignore_check_box);
            mUpgradeWarmInfo = (TextView) mDialogView.getView().findViewById(R.id.upgrade_warm_info);
            mIsDialogShowed = true;
            
           	if (mIsAuto) {
                commitAutoUpdateDialogStatistic();
            }else{
            	commitNoAutoUpdateDialogStatistic();
            }
        }
    }

    /**
     * Re-reads every string from the current resources onto an open dialog; each view is
     * null-checked because none exists before showUpgradeDialog runs.
     */
    public void refreshUpgradeDialog() {
        if (mUpgradeDialog!=null&&mUpgradeDialog.isShowing()) {
            mUpgradeDialog.setTitle(R.string.upgrade_title);
            mUpgradeDialog.getButton(DialogInterface.BUTTON_POSITIVE).setText(R.string.upgrade_ensure);
            mUpgradeDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setText(R.string.upgrade_cancle);
        }
        if (mCurVersionText!=null) {
            mCurVersionText.setText(mActivity.getString(R.string.cur_version_name, AndroidUtils.getVersionName()));
        }
        if (mNewVersionText!=null) {
            mNewVersionText.setText(mNewVersion);
        }
        if (mNewVersionInfoText!=null) {
            mNewVersionInfoText.setText(mActivity.getString(R.string.new_version_info, mInfo));
        }
        if (mIgnoreCheckBox!=null) {
            mIgnoreCheckBox.setText(mActivity.getString(R.string.ignore_this_ignore));
        }
        if (mUpgradeWarmInfo!=null) {
            mUpgradeWarmInfo.setText(mActivity.getString(R.string.upgrade_warm_info));
        }
    }
    
    /**
     * Confirm: closes the dialog, starts the APK download and logs the confirmation.
     */
    private android.content.DialogInterface.OnClickListener mPositiveListener = new android.content.DialogInterface.OnClickListener() {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
            mUpgradeMgr.downLoadApk();
            checkUpdateStatistic(true);
        }
    };
    
    /**
     * Cancel: saves the version as ignored if the box is ticked, otherwise clears the stored value
     * so a previously ignored version prompts again.
     */
    private android.content.DialogInterface.OnClickListener mNegativeListener = new android.content.DialogInterface.OnClickListener() {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
            if (mDialogView.isIgnoreThisVersion()) {
                PreferanceUtil.saveString("ignore_version_name", mUpgradeMgr.getNewVersionNum());
            }else {
                PreferanceUtil.saveString("ignore_version_name","");
            }
            
            checkUpdateStatistic(false);
        }
    };
    
    private boolean mIsDialogShowed;
    /**
     * Shows at most once per instance. For automatic checks the new version is trimmed and
     * compared to the stored ignored version without case, so a stored "2.1" suppresses " 2.1 ".
     * If the stored value is null, equalsIgnoreCase returns false and the dialog shows.
     */
    private boolean shouldDialog( String newVersion){
        boolean isShow =  false;
        if (!mIsDialogShowed) {
            if (!mIsAuto) {
                isShow = true;
            }else {
                String ignoreVersion = PreferanceUtil.getString("ignore_version_name");
                if (!newVersion.trim().equalsIgnoreCase(ignoreVersion)){
                    isShow = true;
                }else {
                    isShow =  false;
                }
            }
        }
        return isShow;
        
    }
    
    private void showToast(int resId) {
        Toast.makeText(mActivity, resId, Toast.LENGTH_SHORT).show();
    }

    /**
     * Maps upgrade error codes to messages: 102 and 110 share one message, as do 103 and 107.
     * Unknown codes leave -1 and show nothing.
     */
    private void toastErrorInfo(int errorCode) {

        int resId = -1;
        switch (errorCode) {
        case 100: // network error
            resId = com.evlador.browser.R.string.network_error;
            break;

        case 101: // no sdcard
            resId = com.evlador.browser.R.string.no_sdcard;
            break;

        case 102: // not enough space
        case 110:
            resId = com.evlador.browser.R.string.no_space;
            break;

        case 103: // server error
            resId = com.evlador.browser.R.string.server_error;
            break;

        case 104: // already downloading
            resId = com.evlador.browser.R.string.upgrading;
            break;

        case 105: // upgrade info not found
            resId = com.evlador.browser.R.string.file_not_found;
            break;

        case 106: // local file check failed
            resId = com.evlador.browser.R.string.local_file_verify_failed;
            break;

        case 107: // incomplete upgrade pack
            resId = com.evlador.browser.R.string.server_error;
            break;
        case 108: // loading error
            resId = com.evlador.browser.R.string.low_memory;
            break;
        case 109: // integrity check failed
            resId = com.evlador.browser.R.string.verify_failed;
            break;
        default:

            break;
        }

        if (resId != -1) {
            Toast.makeText(mActivity, resId, Toast.LENGTH_SHORT).show();
        }
    }
    
    /**
     * Skipped when there is no manager or the new version number is empty.
     */
    private void commitAutoUpdateDialogStatistic(){
        if(mUpgradeMgr != null){
            String newVersionCode = mUpgradeMgr.getNewVersionNum();
            if(!TextUtils.isEmpty(newVersionCode)){
                GNBrowserStatistics.onEvent(mActivity, "start_updatetoast", newVersionCode);
            }
        }
    }
    
    private void commitNoAutoUpdateDialogStatistic(){
        if(mUpgradeMgr != null){
            String newVersionCode = mUpgradeMgr.getNewVersionNum();
            if(!TextUtils.isEmpty(newVersionCode)){
                Map<String,Object> eventMap = new HashMap<String, Object>();
                eventMap.put("new_version_code", newVersionCode);
                GNBrowserStatistics.onEvent(mActivity, "setting_update", "0" ,eventMap);
            }
        }
    }

    /**
     * The event name depends on the check mode, and the label is "0" for confirm and "1" for
     * cancel. For example, cancelling an automatic prompt logs "start_confirmupdate" with "1" and
     * the version code.
     */
    private void checkUpdateStatistic(boolean isConfirmed){
        if(mUpgradeMgr != null){
            String newVersionCode = mUpgradeMgr.getNewVersionNum();
            if(!TextUtils.isEmpty(newVersionCode)){
                Map<String,Object> eventMap = new HashMap<String, Object>();
                eventMap.put("new_version_code", newVersionCode);
                if(mIsAuto){
                    if(isConfirmed){
                        GNBrowserStatistics.onEvent(mActivity, "start_confirmupdate", "0" ,eventMap);
                    }else{
                        GNBrowserStatistics.onEvent(mActivity, "start_confirmupdate", "1" ,eventMap);
                    }
                }else{
                    if(isConfirmed){
                        GNBrowserStatistics.onEvent(mActivity, "setting_confirmUpdate", "0" ,eventMap);
                    }else{
                        GNBrowserStatistics.onEvent(mActivity, "setting_confirmUpdate", "1" ,eventMap);
                    }
                }
            }
        }
    }
}
