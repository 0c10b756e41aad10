/*
 * Builds the content view for an upgrade prompt. The constructor inflates the layout once, binds
 * its child views and fills in the current version from AndroidUtils; setNewVersion later fills
 * the new version, size and notes. The caller shows the view from getView and reads the ignore
 * checkbox once the user has answered.
 */
package com.evlador.browser.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.evlador.browser.R;
import com.evlador.browser.utils.AndroidUtils;

public class UpgradeDialogView {
    private Context mContext;
    protected String mNewVersion;
    private TextView mCurVersionText;
    private TextView mNewVersionText;
    private TextView mNewVersionInfoText;
    private CheckBox mIgnoreCheckBox;
    private View mView;
    
    public UpgradeDialogView(Context context){
        mContext = context;
        initView();
    }
    
    /**
     * Inflated with a null parent, so the root's layout params are not resolved against any
     * container; the lint warning for that is suppressed.
     */
    @SuppressLint("InflateParams")
    private void initView(){
        mView = LayoutInflater.from(mContext)
                .inflate(R.layout.dialog_upgrade_layout, null);
        findChildViews();
        // Must run after findChildViews, since it writes into mCurVersionText.
        preViews();
    }
    
    private void findChildViews() {
        mCurVersionText = (TextView) mView.findViewById(R.id.cur_version_text);
        mNewVersionText = (TextView) mView.findViewById(R.id.new_version_text);
        mNewVersionInfoText = (TextView) mView.findViewById(R.id.new_version_info_text);
        mIgnoreCheckBox = (CheckBox) mView.findViewById(R.id.is_ignore_check_box);
    }
    
    private void preViews() {
        // The version name is the single format argument of the cur_version_name string.
        String curVersionStr = mContext.getString(R.string.cur_version_name, AndroidUtils.getVersionName());
        mCurVersionText.setText(curVersionStr);
    }

    /**
     * Reflects the checkbox state at the moment of the call, not when the view was built.
     */
    public boolean isIgnoreThisVersion() {
        return mIgnoreCheckBox.isChecked();
    }

    /**
     * The size text is the second format argument of new_version_name after the version; all three
     * values are inserted exactly as given, with no checks.
     */
    public void setNewVersion(String newVersion, String newVersionInfo, String totleSize) {
        mNewVersion = newVersion;
        String newVersionStr = mContext.getString(R.string.new_version_name,
                mNewVersion, totleSize);
        mNewVersionText.setText(newVersionStr);
        String newVersionInfoStr = mContext.getString(R.string.new_version_info, newVersionInfo);
        mNewVersionInfoText.setText(newVersionInfoStr);
    }

    
    public View getView() {
        return mView;
    }

}
