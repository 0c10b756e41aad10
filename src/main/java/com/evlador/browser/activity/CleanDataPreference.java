/*
 * Settings screen where the user picks kinds of browser data to clear with six check boxes. The
 * boxes are loaded from an XML preference resource and gathered into mPrefList, and each box's
 * position in that list is what clearItemData maps to a BrowserSettings clear call. The clear
 * button is enabled only while at least one box is checked, and checking is re-evaluated on each
 * box click. Pressing the button opens a confirmation dialog, and confirming clears every checked
 * kind.
 */
package com.evlador.browser.activity;

import amigoui.preference.AmigoCheckBoxPreference;
import amigoui.preference.AmigoPreference;

import android.content.DialogInterface;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evlador.browser.R;
import com.evlador.browser.controller.web.BrowserSettings;
import com.evlador.browser.support.ConfigController;
import com.evlador.browser.utils.DialogUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 浏览器"清除数据"偏好设置的Activity
 */
public class CleanDataPreference extends BrowserAmigoPreferenceActivity {

	private static final String TAG = "CleanDataPreference";

	/**
	 * Positions in mPrefList; initPrefList adds the boxes in exactly this order, and clearItemData
	 * relies on that match.
	 */
	private static final int INDEX_INPUT_DATA = 0;
	private static final int INDEX_HISTORY = 1;
	private static final int INDEX_ACCOUNT_DATA = 2;
	private static final int INDEX_CACHE_DATA = 3;
	private static final int INDEX_COOKIE_DATA = 4;
	private static final int INDEX_FORM_DATA = 5;

	// 清除数据按钮
	private TextView mClearBtn;
	private List<AmigoCheckBoxPreference> mPrefList;
	// 输入数据
	private AmigoCheckBoxPreference mInputPref;
	// 历史记录
	private AmigoCheckBoxPreference mHistoryPref;
	// 账户数据
	private AmigoCheckBoxPreference mAccountPref;
	// 缓存数据
	private AmigoCheckBoxPreference mCachePref;
	// Cookie数据
	private AmigoCheckBoxPreference mCookiePref;
	// 表单数据
	private AmigoCheckBoxPreference mFormPref;
	private TextView mTitle;

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		refreshContent(newConfig);
	}
	
	
	/**
	 * On a language change every label is reset and any open confirmation dialog is dismissed.
	 */
	private void refreshContent(Configuration newConfig) {
        Resources resource = getResources();
        if (ConfigController.getInstance().isChangedLanguage(
                resource.getConfiguration(), newConfig)) {
            setText();
            DialogUtils.dismissCleanDataDialog();
        }

    }
    

    private void setText() {
    	setTitleText();
		mClearBtn.setText(R.string.clear_data_title);
		mInputPref.setTitle(R.string.input_data);
		mHistoryPref.setTitle(R.string.history_data);
		mAccountPref.setTitle(R.string.account_data);
		mCachePref.setTitle(R.string.cache_data);
		mCookiePref.setTitle(R.string.cookies_data);
		mFormPref.setTitle(R.string.form_data);
		
    }
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The order matters: the preference fields must be found before they are put in the list,
		// and the list must exist before listeners are attached and the button state is computed.
		super.onCreate(savedInstanceState);

		initComponent();

		initPreference();

		initPrefList();

		registerPreferenceClickListener();

		initCleanBtn();
	}

	private void initComponent() {
		setContentView(R.layout.clean_data_layout);

		mClearBtn = (TextView) findViewById(R.id.clear_data);
		mClearBtn.setOnClickListener(mOnClickListener);

		ImageView backBtn = (ImageView) findViewById(R.id.back_btn);
		backBtn.setOnClickListener(mClickBackBtn);

		mTitle = (TextView) findViewById(R.id.title);
        setTitleText();
	}
	
	private void setTitleText() {
		final Resources res = getResources();	
		String str = res.getString(R.string.clear_data_title);
		mTitle.setText(str);
	}

	private void initPreference() {
		addPreferencesFromResource(R.xml.clean_data_preference);

		// The keys must match those in the clean_data_preference XML; the casts assume each key
		// names a check-box preference.
		mInputPref = (AmigoCheckBoxPreference) findPreference("input_data");
		mHistoryPref = (AmigoCheckBoxPreference) findPreference("history_data");
		mAccountPref = (AmigoCheckBoxPreference) findPreference("account_data");
		mCachePref = (AmigoCheckBoxPreference) findPreference("cache_data");
		mCookiePref = (AmigoCheckBoxPreference) findPreference("cookies_data");
		mFormPref = (AmigoCheckBoxPreference) findPreference("form_data");
	}

	private void initPrefList() {
		mPrefList = new ArrayList<AmigoCheckBoxPreference>();
		mPrefList.add(mInputPref);
		mPrefList.add(mHistoryPref);
		mPrefList.add(mAccountPref);
		mPrefList.add(mCachePref);
		mPrefList.add(mCookiePref);
		mPrefList.add(mFormPref);
	}

	/**
	 * An open confirmation dialog is dismissed whenever the screen leaves the foreground.
	 */
	protected void onPause() {
		DialogUtils.dismissCleanDataDialog();
		super.onPause();
	};

	private void registerPreferenceClickListener() {
		for (int i = 0; i < mPrefList.size(); i++) {
			AmigoCheckBoxPreference pref = mPrefList.get(i);
			pref.setOnPreferenceClickListener(mOnPreferenceClickListener);
		}
	}

	private void initCleanBtn() {
		boolean isEnable = hasChecked();

		mClearBtn.setEnabled(isEnable);

	}

	/**
	 * Checking a box can only enable the button, so it is enabled at once; unchecking rescans all
	 * boxes. Example: with input and history checked, unchecking history leaves input checked, so
	 * the button stays enabled.
	 */
	private void updateCleanBtn(boolean isChecked) {
		if (isChecked) {
			mClearBtn.setEnabled(true);
		} else {
			initCleanBtn();
		}
	}

	/**
	 * Stops at the first checked box; returns false when none is checked, including an empty list.
	 */
	private boolean hasChecked() {
		boolean isChecked = false;
		for (int i = 0; i < mPrefList.size(); i++) {
			AmigoCheckBoxPreference pref = mPrefList.get(i);
			isChecked = pref.isChecked();
			if (isChecked) {
				return true;
			}
		}

		return false;

	}

	private AmigoPreference.OnPreferenceClickListener mOnPreferenceClickListener = new AmigoPreference.OnPreferenceClickListener() {
        // Passes the clicked box's checked state to updateCleanBtn and returns false.
        public boolean onPreferenceClick(AmigoPreference pref) {
			if (pref instanceof AmigoCheckBoxPreference) {
				AmigoCheckBoxPreference checkPref = (AmigoCheckBoxPreference) pref;
				updateCleanBtn(checkPref.isChecked());
			}
			return false;
		}
	};

	private View.OnClickListener mOnClickListener = new View.OnClickListener() {
		// The dialog's confirm action goes to mEnsureCleanDataListener, which performs the
		// clearing.
		public void onClick(View v) {
			DialogUtils.showCleanDataDialog(CleanDataPreference.this,
					mEnsureCleanDataListener);
		}
	};

	private View.OnClickListener mClickBackBtn = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			CleanDataPreference.this.finish();
		}
	};

	private DialogInterface.OnClickListener mEnsureCleanDataListener = new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
			clearBrowserData();
		}
	};

	/**
	 * Walks the boxes in list order and clears each checked kind, passing the list position as the
	 * data kind.
	 */
	protected void clearBrowserData() {

		int size = mPrefList.size();
		for (int i = 0; i < size; i++) {
			AmigoCheckBoxPreference pref = mPrefList.get(i);
			if (pref.isChecked()) {
				clearItemData(i);
			}
		}
	}

	private void clearItemData(int item) {
		switch (item) {
		case INDEX_INPUT_DATA:
			BrowserSettings.getInstance().clearSearchHistory();
			break;
		case INDEX_HISTORY:
			BrowserSettings.getInstance().clearHistory();
			break;
		case INDEX_ACCOUNT_DATA:
			BrowserSettings.getInstance().clearPasswords();
			break;
		// The cache item clears both the cache and the databases.
		case INDEX_CACHE_DATA:
			BrowserSettings.getInstance().clearCache();
			BrowserSettings.getInstance().clearDatabases();
			break;
		case INDEX_COOKIE_DATA:
			BrowserSettings.getInstance().clearCookies();
			break;
		case INDEX_FORM_DATA:
			BrowserSettings.getInstance().clearFormData();
			break;
		default:
			Log.d(TAG, "clearItemData default case ");
			break;
		}

	}

}
