/*
 * Shows bookmarks and history as two pages in a swipeable pager, kept in step with two action-bar
 * tabs whose positions double as page indexes. Pages and the database observers report to one
 * shared Handler by message code, and the handler refreshes data, re-checks empty states or leaves
 * edit mode. A long-press flow runs through showActionMode, which puts the current page into
 * checkbox edit mode and locks swiping. Menu picks then reach itemClick, and ending the action
 * mode restores normal state. Setup order matters: intent extras, then views, then the adapter,
 * which also fills the page and tab-name lists, then tabs.
 */
package com.evlador.browser.activity;

import amigoui.app.AmigoActionBar;

import android.annotation.SuppressLint;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.ActionMode;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.evlador.browser.R;
import com.evlador.browser.controller.Controller;
import com.evlador.browser.controller.ICombinedCallBacks;
import com.evlador.browser.data.DBFacade;
import com.evlador.browser.model.network.OnlineAppItem;
import com.evlador.browser.support.ConfigController;
import com.evlador.browser.utils.DialogUtils;
import com.evlador.browser.utils.PreferanceUtil;
import com.evlador.browser.view.OnlineAppTabCellObserver;
import com.evlador.browser.view.adapter.FavoritesPageAdapter;
import com.evlador.browser.view.adapter.MultiCheckedRecord;
import com.evlador.browser.widget.GNViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the callback target for both pages (opening, sending to navigation, selection counts),
 * for tab changes and for the action-mode menu.
 */
public class FavoritesActivity extends BrowserAmigoActivity implements
		ICombinedCallBacks, AmigoActionBar.TabListener, ModeCallback.ModeCallbackListener {

	public enum EnterType {
		FROM_WEBJS, FROM_ONLINEAPP
	};

	public static final String ENTER_TYPE = "enter_favorites_type";
	private static final String TAG = "FavoritesActivity";
	private EnterType mEnterType;
	private FavoritesPageAdapter mPageAdapter;
	private GNViewPager mViewPager;
	/**
	 * mPages and mTabNames are filled in the same order, bookmarks at 0 and history at 1, matching
	 * the INDEX constants; tab positions index straight into mPages.
	 */
	private List<BasePage> mPages = new ArrayList<BasePage>();
	private List<String> mTabNames = new ArrayList<String>();
	private BasePage historyPage;
	private BasePage bookmarksPage;
	/**
	 * Changed only by setCurrentPage; every edit, selection and menu operation acts on this page.
	 */
	private BasePage mCurrentPage;
	private static final int INDEX_HISTORY_PAGE = 1;
	private static final int INDEX_BOOKMARKS_PAGE = 0;
	private final int BOOKMARK_NUM = INDEX_BOOKMARKS_PAGE;
	private final int HISTORY_NUM = INDEX_HISTORY_PAGE;
	private ModeCallback mModeCallback;
	private ActionMode mActionMode;
	private TextView mTxtSelView;
	private TextView mSelAllBtn;
	/**
	 * True only when the current page last reported CHECKED_ALL; it picks the select-all button
	 * label and the direction of its toggle.
	 */
	private boolean mIsChecked;
	/**
	 * True from showActionMode until normal state is restored; while true, Back leaves edit mode
	 * instead of closing the activity.
	 */
	private boolean mIsEditState;

	/**
	 * Message codes read by mUpdateFavoritesUIHandler; 300 and 301 are public so pages can post
	 * them.
	 */
	private static final int UPDATA_UI_BY_HAS_ONLINE_APP = 303;
	private static final int UPDATA_UI_BY_OPERATOR_DATA = 302;
	public static final int UPDATE_UI_BY_HAS_DATA = 301;
	public static final int UPDATE_FAVORITES_PAGE_NORMAL_STATE = 300;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.favorites_layout);
		AmigoActionBar actionBar = getAmigoActionBar();
		// tab navigation mode
		actionBar.setNavigationMode(2);
		actionBar.setIndicatorBackgroundColor(getResources().getColor(
				R.color.indicator_color));
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setDisplayShowHomeEnabled(false);
		// initViews switches on mEnterType, so extras are read first; initData needs mViewPager
		// from initViews.
		getIntentData();
		initViews();
		initData();
		registerDBObServer();
	}

	private void getIntentData() {
		Bundle b = getIntent().getExtras();
		if (b != null) {
			// Stays null when there are no extras or the key is absent, so EnterFavortiesType can
			// return null.
			mEnterType = (EnterType) b.getSerializable(ENTER_TYPE);
		}
	}

	private void initViews() {
		mViewPager = (GNViewPager) findViewById(R.id.favorites_viewpager);
		if (mEnterType != null) {
			switch (mEnterType) {
			case FROM_WEBJS:
				break;
			case FROM_ONLINEAPP:

				break;
			}
		}
	}

	private void initData() {
		// Creating the adapter also fills mTabNames, so it must run before initTab, which would
		// otherwise add no tabs.
		mPageAdapter = createFavoritesPageAdapter();
		initTab();
		mViewPager.setAdapter(mPageAdapter);
		mViewPager.setOnPageChangeListener(mPageChangeListener);
		// Starts on the bookmarks page.
		setCurrentPage(0);
	}

	private void initTab() {
		for (int i = 0; i < mTabNames.size(); i++) {
			getAmigoActionBar().addTab(
					getAmigoActionBar().newTab().setText(mTabNames.get(i))
							.setTabListener(this));
		}
	}

	private FavoritesPageAdapter createFavoritesPageAdapter() {
		bookmarksPage = createBookmarkPage();
		historyPage = createHistoryPage();

		mPages.add(bookmarksPage);
		mPages.add(historyPage);
		mTabNames.add(getString(R.string.bookmarks));
		mTabNames.add(getString(R.string.history));
		return new FavoritesPageAdapter(this, mPages);
	}

	private BasePage createBookmarkPage() {
		BasePage bookmarksPage = new BrowserBookmarksPage(this);
		bookmarksPage.setHandler(mUpdateFavoritesUIHandler);
		return bookmarksPage;
	}

	private BasePage createHistoryPage() {
		BasePage historyPage = new BrowserHistoryPage(this);
		historyPage.setHandler(mUpdateFavoritesUIHandler);
		return historyPage;
	}

	/**
	 * Position must be 0 or 1; any other value makes mPages.get throw.
	 */
	private void setCurrentPage(int position) {
		mCurrentPage = mPages.get(position);
		mViewPager.setCurrentItem(position);
	}

	/**
	 * Has each page re-check whether it has items and update its empty view.
	 */
	private void updateFavoritesUI() {
		for (int i = 0; i < mPages.size(); i++) {
			mPages.get(i).checkNoItem();
		}
	}

	private void registerDBObServer() {
		FavoritesDBObServer.getInstance().registerFavoritesDBObServer(this);
		OnlineAppTabCellObserver.getInstance().registerOnlineAppDBObServer(this);
	}

	@Override
	protected void onPause() {
		// Dismisses both the duplicate dialog and the bookmark dialog so neither outlives the
		// paused screen.
		dismissCurrentDialog();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Clears the singleton references so later database notifications are dropped instead of
		// reaching a destroyed activity.
		FavoritesDBObServer.getInstance().unregisterFavoritesDBObServer();
		OnlineAppTabCellObserver.getInstance().unregisterOnlineAppDBObserver();
		super.onDestroy();
	}

	private void updateFavoritesEditState() {
		mIsEditState = true;
		// Swiping is locked so the selection stays on one page; only the current page shows
		// checkboxes.
		mViewPager.notAllowScorll();
		mCurrentPage.setCheckBoxVisibility(true);
	}

	private void updateFavoritesNormalState() {
		mIsEditState = false;
		mViewPager.allowScorll();
		mCurrentPage.setCheckBoxVisibility(false);
		// Also resets mIsChecked to false, so the next selection starts with the "select all"
		// label.
		setSelectAllCheckBox(MultiCheckedRecord.MultiCheckedState.CHECKED_NONE);
	}

	private void setSelectAllCheckBox(MultiCheckedRecord.MultiCheckedState checkedType) {
		// CHECKED_ALL gives true; any other state, including CHECKED_NONE, gives false.
		mIsChecked = MultiCheckedRecord.MultiCheckedState.CHECKED_ALL == checkedType;
	}

	@Override
	public void updateSelectedTitle() {
		// mTxtSelView and mSelAllBtn are assigned in showActionMode, so this relies on action mode
		// having started before a selection exists. With three items picked, the title is
		// formatted with "3".
		if (mCurrentPage.isSelection()) {
			int selCnt = mCurrentPage.getSelectedCount();
			mTxtSelView.setText(getString(R.string.multiple_select_text, ""
					+ selCnt));
			if (mIsChecked) {
				mSelAllBtn.setText(R.string.unselectAll);
			} else {
				mSelAllBtn.setText(R.string.selectAll);
			}

			if (mModeCallback != null) {
				mModeCallback.setCheckedCount(selCnt);
			}

			if (mActionMode != null) {
				// Invalidating lets the action-mode menu rebuild using the count just passed to
				// setCheckedCount.
				mActionMode.invalidate();
			}
		}
	}

	@Override
	public void onCheckedAllChange(MultiCheckedRecord.MultiCheckedState checkedType) {
		setSelectAllCheckBox(checkedType);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		return super.onContextItemSelected(item);
	}

	private void setNormalState() {
		if (mIsEditState) {
			updateFavoritesNormalState();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is always consumed here; every other key goes to the default handling.
		boolean isHandle = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			goback();
			isHandle = true;
			break;
		default:
			isHandle = super.onKeyDown(keyCode, event);
			break;
		}

		return isHandle;
	}

	private void goback() {
		if (mIsEditState) {
			updateFavoritesNormalState();
			exitActionMode();
		} else {
			finish();
		}
	}

	@Override
	public void openUrl(String url) {
		// Over the tab limit, only a message is shown and the activity stays open; otherwise the
		// URL opens and this screen closes.
		if (!Controller.getInstance().canAddTab()) {
			Controller.getInstance().showMaxTabMessage();
		} else {
			Controller.getInstance().openTabInNewWindow(url);
			finish();
		}
	}

	@Override
	public void openTabInNewWindow(Select select) {
		if (Controller.getInstance().canAddTab()) {
			Controller.getInstance().openTabInNewWindow(select.getUrl());
			finish();
		} else {
			Controller.getInstance().showMaxTabMessage();
		}
	}

	@Override
	public void openTabInBackground(Select select) {
		// A background tab leaves this activity open, unlike openTabInNewWindow.
		if (Controller.getInstance().canAddTab()) {
			Controller.getInstance().openTabInBackground(select.getUrl());
		} else {
			Controller.getInstance().showMaxTabMessage();
		}
	}

	@Override
	public void shareUrl(String... url) {
	}

	@Override
	public FavoritesActivity.EnterType EnterFavortiesType() {
		return mEnterType;
	}

	@Override
	public Uri sendNavigation(String url, String title, Bitmap icon) {
		// The display priority is fetched and saved before the duplicate check, so it is written
		// even when the URL already exists. For a duplicate, the method returns null at once and
		// the later insert happens in DialogClickListener. Otherwise it inserts directly and
		// toasts failure when the returned Uri is null.
		final OnlineAppItem onlineAppItem = new OnlineAppItem();
		onlineAppItem.setUrl(url);
		onlineAppItem.setTitle(title);
		onlineAppItem.setIcon(icon);
		setOnlineAppDisplayPriority(onlineAppItem);
		Uri uri = null;

		if (isExitOnlineAppItem(url)) {
			DialogClickListener dialogClickListener = new DialogClickListener(
					onlineAppItem);
			// create dialog
			DialogUtils.showDuplicateDialog(this, dialogClickListener);
		} else {
			uri = DBFacade.getInstance(FavoritesActivity.this)
					.getOnlineAppDBHelper().insert(onlineAppItem);
			if (uri == null) {
				Toast.makeText(FavoritesActivity.this,
						R.string.navigation_add_failed, Toast.LENGTH_SHORT)
						.show();
			} else {
				Toast.makeText(FavoritesActivity.this,
						R.string.send_to_navigation, Toast.LENGTH_SHORT).show();
			}
		}
		return uri;
	}

	@Override
	public void initAddOnlineAppBtn(String url, ImageButton btn) {
		// The add button is disabled for URLs already stored as online apps.
		if (isExitOnlineAppItem(url)) {
			btn.setEnabled(false);
		} else {
			btn.setEnabled(true);
		}
	}

	@SuppressLint("HandlerLeak")
	public Handler mUpdateFavoritesUIHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case UPDATE_UI_BY_HAS_DATA:
				updateFavoritesUI();
				break;
			case UPDATE_FAVORITES_PAGE_NORMAL_STATE:
				// Leaves edit state first, then finishes the action mode.
				setNormalState();
				exitActionMode();
				break;
			case UPDATA_UI_BY_OPERATOR_DATA:
				onFavoritesDBChange();
				break;
			case UPDATA_UI_BY_HAS_ONLINE_APP:
				onOnlineAppDBChange();
				break;
			default:
				Log.d(TAG, "mUpdateFavoritesUIHandler handleMessage default case ");
				break;
			}
		};
	};

	/**
	 * Holds the item built in sendNavigation; onClick dismisses the dialog and then inserts it
	 * without a success or failure toast.
	 */
	private class DialogClickListener implements
			DialogInterface.OnClickListener {

		private OnlineAppItem mOnlineAppItem;

		public DialogClickListener(OnlineAppItem onlineAppItem) {
			this.mOnlineAppItem = onlineAppItem;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
			DBFacade.getInstance(FavoritesActivity.this).getOnlineAppDBHelper()
					.insert(mOnlineAppItem);
		}

	}

	private boolean isExitOnlineAppItem(String url) {
		return DBFacade.getInstance(FavoritesActivity.this)
				.getOnlineAppDBHelper().isExit(url);
	}

	private void setOnlineAppDisplayPriority(final OnlineAppItem onlineAppItem) {
		// The value read is passed to the item and saved back through PreferanceUtil.
		int displayPriority = PreferanceUtil.getManualDisplayPriority();
		onlineAppItem.setDisplayPriority(displayPriority);
		PreferanceUtil.saveManualDisplayPriority(displayPriority);
	}

	/**
	 * Posting code 302 defers the refresh to the handler instead of touching pages on the caller's
	 * thread.
	 */
	public void notifyFavoritesDBChange() {
		mUpdateFavoritesUIHandler
				.sendEmptyMessage(UPDATA_UI_BY_OPERATOR_DATA);
	}

	public void notifyOnlineAppChange() {
		mUpdateFavoritesUIHandler
				.sendEmptyMessage(UPDATA_UI_BY_HAS_ONLINE_APP);
	}

	/**
	 * Reloads each page's data, then re-checks the empty states; online-app changes only reload
	 * data.
	 */
	private void onFavoritesDBChange() {
		for (int i = 0; i < mPages.size(); i++) {
			mPages.get(i).refreshData();
		}
		updateFavoritesUI();
	}

	private void onOnlineAppDBChange() {
		for (int i = 0; i < mPages.size(); i++) {
			mPages.get(i).refreshData();
		}
	}

	/*
	 * 横竖屏切换，更改语言时的处理
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		refreshContent(newConfig);
	}

	/**
	 * Only a language change rebuilds texts; a rotation alone leaves everything as is.
	 */
	private void refreshContent(Configuration newConfig) {
		Resources resource = getResources();

		// 只有语言发生变化重新设置界面
		if (ConfigController.getInstance().isChangedLanguage(
				resource.getConfiguration(), newConfig)) {
			// Title
			updateSelectedTitle();

			// 处理各自页面的变化
			if (mCurrentPage != null) {
				mCurrentPage.refreshText(newConfig);
			}

			// 刷新tab的标签
			refreshTabTitle();

			// 刷新多选模式的菜单项
			if (mModeCallback != null) {
				mModeCallback.invalidate();
			}

			dismissCurrentDialog();
		}
	}

	private void refreshTabTitle() {
		for (int i = 0; i < mTabNames.size(); i++) {
			// Titles are reset only when the bar holds exactly two tabs, matching the bookmarks
			// and history indices.
			if (getAmigoActionBar().getTabCount() == 2) {
				getAmigoActionBar().getTabAt(INDEX_BOOKMARKS_PAGE)
						.setText(R.string.bookmarks);
				getAmigoActionBar().getTabAt(INDEX_HISTORY_PAGE)
						.setText(R.string.history);
			}
		}
	}

	private void dismissCurrentDialog() {
		DialogUtils.dismissDuplicateDialog();
		DialogUtils.dimissBookmarkHandleDialog();
	}

	@Override
	public void showActionMode() {
		// The current page supplies the callback, so menu items depend on which tab is active. The
		// custom title view must be in place before updateSelectedTitle uses mTxtSelView and
		// mSelAllBtn; the count starts at "0".
		mModeCallback = mCurrentPage.createActionMode();
		mModeCallback.setListener(this);
		mActionMode = startActionMode(mModeCallback);
		View view = LayoutInflater.from(this).inflate(
				R.layout.common_multiple_select_action_mode_layout, null);
		mActionMode.setCustomView(view);
		mTxtSelView = (TextView) view.findViewById(R.id.textSelectedCount);
		mTxtSelView.setText(getString(R.string.multiple_select_text, "0"));
		mSelAllBtn = (TextView) view.findViewById(R.id.selectall);
		mSelAllBtn.setOnClickListener(mOnClickListener);
		updateFavoritesEditState();
	}

	private View.OnClickListener mOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int id = v.getId();
			switch (id) {
			case R.id.selectall:
				// Asks for the opposite of the current all-checked state; the page reports back
				// through onCheckedAllChange, which updates mIsChecked.
				mCurrentPage.setSelectAll(!mIsChecked);
				break;
			default:
				Log.d(TAG, "mOnClickListener default case ");
				break;
			}
		}
	};

	@Override
	public void onTabReselected(AmigoActionBar.Tab tab, FragmentTransaction ft) {

	}

	/**
	 * Mirrors page swipes into the tab bar: position sets the selected tab, and scroll offsets
	 * move its indicator.
	 */
	ViewPager.OnPageChangeListener mPageChangeListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageSelected(int position) {
			getAmigoActionBar().setSelectedNavigationItem(position);
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			getAmigoActionBar().onPageScrolled(position, positionOffset, positionOffsetPixels);
		}

		@Override
		public void onPageScrollStateChanged(int state) {

		}
	};

	@Override
	public void onTabSelected(AmigoActionBar.Tab tab, FragmentTransaction ft) {
		// Tab position maps directly to the mPages index.
		setCurrentPage(tab.getPosition());
	}

	@Override
	public void onTabUnselected(AmigoActionBar.Tab tab, FragmentTransaction ft) {

	}

	@Override
	public void itemClick(ModeCallback.MenuOperationType type) {
		// Needs at least one selected item, since get(0) throws on an empty list; single-item
		// actions use the first one.
		Select select = (Select) mCurrentPage.getSelectedItems().get(0);
		switch (type) {
		case MENU_SEND_NAVIGATION:
			// 发送到导航站操作
			String url = select.getUrl();
			String title = select.getTitle();
			Bitmap icon = select.getIcon();
			sendNavigation(url, title, icon);
			exitActionMode();
			break;
		case MENU_OPEN_URL_BACKGROUND:
			// 后台打开网页
			openTabInBackground(select);
			exitActionMode();
			break;
		case MENU_OPEN_URL:
			// 新窗口打开网页
			openTabInNewWindow(select);
			exitActionMode();
			break;
		case MENU_EDIT:
			// 编辑操作
			mCurrentPage.edit(select);
			// 编辑完成退出多选模式
			exitActionMode();
			break;
		case MENU_DELETE:
			// 删除操作
			mCurrentPage.deleteItems();
			break;
		}
	}

	@Override
	public void onDestroyActionMode() {
		// Whenever the action mode ends, edit state, swipe lock and checkboxes are reset.
		updateFavoritesNormalState();
	}

	@Override
	public void exitActionMode() {
		mActionMode.finish();
	}
}
