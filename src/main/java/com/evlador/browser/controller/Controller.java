/*
 * Keeps the browser screen's state in one process-wide object that outlives any activity. Between
 * onCreate and onDestroy of the attached activity, it holds that activity, its PhoneUi and a
 * TabFacade; most tab and UI calls outside that span do nothing or return null. A connectivity
 * receiver registered on the activity tracks whether a network is up and tells
 * NetworkAvailableObserverManager when it comes back. Page file uploads go through one system
 * picker, with at most one pending callback among the three WebView callback kinds, answered with
 * the picked file or with nothing.
 */
package com.evlador.browser.controller;

import android.app.Activity;
import android.app.SearchManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.evlador.browser.BrowserApplication;
import com.evlador.browser.activity.AddBookmarkActivity;
import com.evlador.browser.activity.FavoritesActivity;
import com.evlador.browser.changliao.GNChatUtils;
import com.evlador.browser.controller.ui.PhoneUi;
import com.evlador.browser.controller.ui.UI;
import com.evlador.browser.controller.web.WebViewFactory;
import com.evlador.browser.data.DBFacade;
import com.evlador.browser.data.model.BookMarkBean;
import com.evlador.browser.model.ETabType;
import com.evlador.browser.utils.DefaultPreferenceUtil;
import com.evlador.browser.utils.DialogUtils;
import com.evlador.browser.utils.NetWorkUtils;
import com.evlador.browser.utils.PreferanceUtil;
import com.evlador.browser.utils.UrlUtils;
import com.evlador.browser.view.QuitClearRecodeView;
import com.evlador.browser.view.Tab;

/**
 * The browser screen's controller. One per process; it exists before and without a
 * BrowserActivity (getActivity() is then null). BrowserActivity attaches itself in onCreate, which
 * builds the PhoneUi and then the tabs.
 */
public class Controller {

	/**
	 * Request codes matched in onActivityResult; startFileChooser starts the picker with
	 * REQUEST_FILE_CHOOSER.
	 */
	private static final int REQUEST_SEARCH = 201;

	private static final int REQUEST_DOWNLOAD_PATH = 203;

	private static final int REQUEST_FILE_CHOOSER = 205;

	private static Controller sInstance;

	private Activity mActivity;

	private PhoneUi mUi;

	private TabFacade mTabFacade;

	/**
	 * True between onResume and onPause.
	 */
	private boolean mActiviting;

	/**
	 * Last known connectivity, so the receiver can tell a change from a repeat.
	 */
	private boolean mNetworkAvailable;

	/**
	 * Page upload callbacks waiting for the picker. onFileChosen answers whichever are set and
	 * clears all three.
	 */
	private ValueCallback<Uri> mUploadMessage;

	private ValueCallback<Uri[]> mFilePathCallback;

	private ValueCallback<String[]> mUploadFilePaths;

	private BroadcastReceiver mNetworkReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Only a change from unavailable to available notifies. A broadcast while already
			// connected, such as a move between two working networks, updates the flag without
			// telling observers.
			boolean available = NetWorkUtils.getInstance().isAvailable(context);
			if (available && !mNetworkAvailable) {
				NetworkAvailableObserverManager.getInstance().notifyNetworkAvailable();
			}
			mNetworkAvailable = available;
		}
	};

	/**
	 * Created lazily on first use, which may come from code running without any activity.
	 */
	public static synchronized Controller getInstance() {
		if (sInstance == null) {
			sInstance = new Controller();
		}
		return sInstance;
	}

	// ---- lifecycle, forwarded by BrowserActivity

	public void onCreate(Activity activity, Intent intent) {
		mActivity = activity;
		mUi = new PhoneUi(activity);
		// A search started from outside (WEB_SEARCH / SEARCH) brings its words as a query, not as
		// data: the first tab opens their search page, as a new intent's would.
		String query = intent.getData() == null ? intent.getStringExtra(SearchManager.QUERY) : null;
		// The query is read only when the intent carries no data, so a view intent with a URL is
		// left as it is.
		if (!TextUtils.isEmpty(query)) {
			intent.setData(Uri.parse(UrlUtils.getBrowserSearchUrl(query)));
		}
		mTabFacade = new TabFacade(this, intent);
		// Seeded before the receiver is registered, so a first broadcast reporting the current
		// state is not counted as the network coming back.
		mNetworkAvailable = NetWorkUtils.getInstance().isAvailable(activity);
		activity.registerReceiver(mNetworkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
		// Applies the keep-screen-on setting to the new activity's window.
		if (PreferanceUtil.isKeepScreenOn()) {
			acquireKeepOnWakeLock();
		}
		WebViewFactory.getInstance().getWebViewInstance(activity);
		GNChatUtils.getInsance().registerContactObserver();
	}

	public void onStart() {
		if (mTabFacade != null) {
			mTabFacade.onstart();
		}
	}

	public void onResume() {
		mActiviting = true;
		// Uses mTabFacade and mUi without a null check, so onCreate must have run for this
		// activity.
		mTabFacade.onResume();
		mUi.onResume();
	}

	public void onPause() {
		mActiviting = false;
		mTabFacade.onPause();
		mUi.onPause();
	}

	public void onDestroy(Activity activity) {
		// Only the activity currently attached tears things down. An older instance destroyed
		// after a newer one attached returns here, which leaves the newer one's receiver, tabs and
		// UI in place.
		if (activity != mActivity) {
			return;
		}
		// Unregistered on the same activity it was registered on in onCreate.
		activity.unregisterReceiver(mNetworkReceiver);
		GNChatUtils.getInsance().unregisterContactObserver();
		mTabFacade.onDestroy();
		mUi.onDestroy();
		// Clearing these makes the null-guarded methods below do nothing until the next onCreate.
		mTabFacade = null;
		mUi = null;
		mActivity = null;
		mActiviting = false;
	}

	public void handleNewIntent(Intent intent) {
		mTabFacade.handleNewIntent(intent);
	}

	public void onConfigurationChanged(Configuration config) {
		mUi.onConfigurationChanged(config);
		mTabFacade.onConfgurationChanged(config);
	}

	public void onLowMemory() {
		if (mTabFacade != null) {
			mTabFacade.onLowMemory();
		}
	}

	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		switch (requestCode) {
		case REQUEST_SEARCH:
			mTabFacade.onActivityResult(requestCode, resultCode, intent);
			break;
		case REQUEST_DOWNLOAD_PATH:
			// A cancelled folder choice changes nothing.
			if (resultCode == Activity.RESULT_OK) {
				DownloadFacade.getInstance().onResult(intent);
			}
			break;
		case REQUEST_FILE_CHOOSER:
			// Called for a cancelled pick too, so the page's callback is answered with null and
			// does not stay pending.
			onFileChosen(resultCode, intent);
			break;
		default:
			break;
		}
	}

	/**
	 * Back key: the menu closes first, then the suggestion list, then the tab goes back; when
	 * nothing is left to go back to, the browser quits (with the quit prompt if it is enabled).
	 */
	public void onBackKey() {
		if (OperationFacade.getInstance().isShowMenu()) {
			OperationFacade.getInstance().dismissMenu();
		} else if (OperationFacade.getInstance().isSuggestListViewShow()) {
			OperationFacade.getInstance().hideSuggestListView();
		} else if (!mTabFacade.goBack()) {
			if (DefaultPreferenceUtil.getEnableQuitBrowserPrompt()) {
				showQuitBrowserDialog();
			} else {
				quitBrowser();
			}
		}
	}

	public void onMenuKey() {
		OperationFacade.getInstance().notifyMenuKey();
	}

	// ---- state

	public Activity getActivity() {
		return mActivity;
	}

	public Context getContext() {
		// Falls back to the application context when no activity is attached.
		return mActivity != null ? mActivity : BrowserApplication.getInstance();
	}

	public UI getUi() {
		return mUi;
	}

	/**
	 * True while the tabs are still being built (no TabFacade yet): the start-up tab is laid out as
	 * the home tab.
	 */
	public boolean isNavigationTab() {
		// Also true once tabs exist, when the current tab is the navigation tab.
		return mTabFacade == null || mTabFacade.getCurrentTabType() == ETabType.TYPE_NAVIGATION;
	}

	public boolean isBrowserActiviting() {
		return mActiviting;
	}

	public Tab getCurrentTab() {
		return mTabFacade == null ? null : mTabFacade.getCurrentTab();
	}

	// ---- tabs

	public boolean canAddTab() {
		// False without tabs, so callers cannot add one while no activity is attached.
		return mTabFacade != null && mTabFacade.canAddTab();
	}

	public void showMaxTabMessage() {
		if (mTabFacade != null) {
			mTabFacade.showMaxTabMessage();
		}
	}

	public void openTabInNewWindow(String url) {
		if (mTabFacade != null) {
			mTabFacade.openTabInNewWindow(url);
		}
	}

	public void openTabInBackground(String url) {
		if (mTabFacade != null) {
			mTabFacade.openTabInBackground(url);
		}
	}

	public void loadUrl(String url) {
		if (mTabFacade != null) {
			mTabFacade.loadUrl(url);
		}
	}

	public boolean goForward() {
		// False when no tabs exist or the tab cannot go forward.
		return mTabFacade != null && mTabFacade.goForward();
	}

	public void goHome() {
		if (mTabFacade != null) {
			mTabFacade.goHome();
		}
	}

	public void reload() {
		if (mTabFacade != null) {
			mTabFacade.reLoad();
		}
	}

	public void stopLoading() {
		if (mTabFacade != null) {
			mTabFacade.stopLoading();
		}
	}

	public View getMultiTabView() {
		return mTabFacade == null ? null : mTabFacade.getMultiTabView();
	}

	public void restoreState() {
		if (mTabFacade != null) {
			mTabFacade.restoreState();
		}
	}

	public void onUpdatedSecurityState() {
		if (mTabFacade != null) {
			mTabFacade.onUpdatedSecurityState();
		}
	}

	// ---- other screens

	public void goFavoritesPage() {
		goFavoritesPage(null);
	}

	public void goFavoritesPage(Bundle bundle) {
		Intent intent = new Intent(getContext(), FavoritesActivity.class);
		if (bundle != null) {
			intent.putExtras(bundle);
		}
		startActivity(intent);
	}

	public void showAddBookmrkPage(Context context) {
		Intent intent = new Intent(context, AddBookmarkActivity.class);
		intent.putExtra(AddBookmarkActivity.ENTRY_TYPE, AddBookmarkActivity.ENTRYTYPE.ADD);
		// Starting an activity from a non-activity context needs FLAG_ACTIVITY_NEW_TASK, so the
		// flag is added only in that case.
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	public void showAddBookmrkPage(Activity activity, BookMarkBean bean, AddBookmarkActivity.ENTRYTYPE type) {
		Intent intent = new Intent(activity, AddBookmarkActivity.class);
		intent.putExtra(AddBookmarkActivity.ENTRY_TYPE, type);
		intent.putExtra(AddBookmarkActivity.KEY_BOOKMARK, bean);
		activity.startActivity(intent);
	}

	/**
	 * From the browser activity when there is one, else as a new task from the application.
	 */
	void startActivity(Intent intent) {
		if (mActivity != null) {
			mActivity.startActivity(intent);
		} else {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			BrowserApplication.getInstance().startActivity(intent);
		}
	}

	// ---- quit

	/**
	 * The quit prompt; with "clear records" checked, this session's history and search history
	 * are deleted before quitting.
	 */
	public void showQuitBrowserDialog() {
		// The dialog needs an activity window. Without one, nothing is shown and the browser does
		// not quit.
		if (mActivity == null) {
			return;
		}
		final QuitClearRecodeView view = new QuitClearRecodeView(mActivity);
		DialogUtils.showQuitClearRecodeDialog(mActivity, view, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (view.isChecked()) {
					// Both deletions run before quitBrowser finishes the activity.
					DBFacade.getInstance(getContext()).getHistoryDBHelper().clearCurrentTimeHistory();
					DBFacade.getInstance(getContext()).getSearchHistoryDBHelper().clearCurrentTimeHistory();
				}
				quitBrowser();
			}
		});
	}

	public void quitBrowser() {
		// The quit time is stored first, even when there are no tabs or activity.
		PreferanceUtil.saveLastQuiteTime();
		if (mTabFacade != null) {
			mTabFacade.removeAllTabs();
		}
		if (mActivity != null) {
			// finish leads to the activity's onDestroy, which releases the receiver, tabs and UI
			// here.
			mActivity.finish();
		}
	}

	// ---- screen

	public void acquireKeepOnWakeLock() {
		if (mActivity != null) {
			// This is a window flag, not a system wake lock, so it lasts only while this window is
			// shown; without an activity both methods do nothing.
			mActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
	}

	public void stopKeepOnWakeLock() {
		if (mActivity != null) {
			mActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
	}

	public Bitmap getScreenShotImage() {
		return mUi == null ? null : mUi.getRootLayoutImage();
	}

	public void refreshUserInfo() {
		if (mUi != null) {
			mUi.refreshUserInfo();
		}
	}

	public void showCustomView(View view, int requestedOrientation, WebChromeClient.CustomViewCallback callback) {
		if (mUi != null) {
			mUi.showCustomView(view, requestedOrientation, callback);
		} else {
			// Without a UI the view cannot be shown, so the WebView is told at once that it is
			// hidden.
			callback.onCustomViewHidden();
		}
	}

	public void hideCustomView() {
		if (mUi != null) {
			mUi.onHideCustomView();
		}
	}

	// ---- file upload from pages

	public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
		// Any earlier pending callback is answered with nothing first, so at most one upload waits
		// at a time.
		cancelFileChooser();
		mUploadMessage = uploadMsg;
		// If the picker cannot start, the new callback is answered with null at once.
		if (!startFileChooser(acceptType)) {
			cancelFileChooser();
		}
	}

	public void showFileChooser(ValueCallback<String[]> uploadFilePaths, String acceptTypes, boolean capture) {
		cancelFileChooser();
		mUploadFilePaths = uploadFilePaths;
		if (!startFileChooser(acceptTypes)) {
			cancelFileChooser();
		}
	}

	public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
			WebChromeClient.FileChooserParams fileChooserParams) {
		cancelFileChooser();
		String[] types = fileChooserParams == null ? null : fileChooserParams.getAcceptTypes();
		mFilePathCallback = filePathCallback;
		// Accept types are joined with commas so startFileChooser can take the first one.
		if (!startFileChooser(types != null && types.length > 0 ? TextUtils.join(",", types) : null)) {
			// Returning false tells WebView this callback will not be used, so it is dropped
			// without being called.
			mFilePathCallback = null;
			return false;
		}
		return true;
	}

	/**
	 * Opens the system picker; the first accepted type (e.g. "image/*" of "image/*,.png") is used.
	 */
	private boolean startFileChooser(String acceptType) {
		if (mActivity == null) {
			return false;
		}
		String type = acceptType == null ? "" : acceptType.split(",")[0].trim();
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		intent.setType(type.contains("/") ? type : "*/*");
		try {
			// Wrapped in a system chooser. If no app can pick content, the exception makes this
			// return false.
			mActivity.startActivityForResult(Intent.createChooser(intent, null), REQUEST_FILE_CHOOSER);
			return true;
		} catch (ActivityNotFoundException e) {
			return false;
		}
	}

	private void onFileChosen(int resultCode, Intent intent) {
		// Only a single URI is taken from the result.
		Uri uri = (resultCode == Activity.RESULT_OK && intent != null) ? intent.getData() : null;
		if (mUploadMessage != null) {
			mUploadMessage.onReceiveValue(uri);
		}
		if (mFilePathCallback != null) {
			// The Uri[] callback gets a one-element array and the String[] callback gets the URI
			// as text; both get null on cancel.
			mFilePathCallback.onReceiveValue(uri == null ? null : new Uri[] { uri });
		}
		if (mUploadFilePaths != null) {
			mUploadFilePaths.onReceiveValue(uri == null ? null : new String[] { uri.toString() });
		}
		// Cleared after answering, so a late or second result reaches no page.
		mUploadMessage = null;
		mFilePathCallback = null;
		mUploadFilePaths = null;
	}

	/**
	 * A page waits for its callback; one still pending is answered with nothing.
	 */
	private void cancelFileChooser() {
		onFileChosen(Activity.RESULT_CANCELED, null);
	}

}
