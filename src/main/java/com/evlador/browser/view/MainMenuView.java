/*
 * Builds a two-page popup menu: a header showing the cached user's login state, and a ViewPager
 * holding two grids of items built from resource arrays, with a dot indicator under it. The
 * constructor inflates the views, wires the click listeners and the grid adapters, then posts a
 * refresh of the header. Grid taps are routed by position to the Controller, OperationFacade,
 * ShareHelper and DialogUtils singletons to open pages, toggle full-screen or keep-screen-on,
 * share, take screenshots or quit. Nearly every action also closes the menu through
 * OperationFacade.
 */
package com.evlador.browser.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.evlador.browser.R;
import com.evlador.browser.activity.AdvancedSettingPreference;
import com.evlador.browser.activity.DownloadActivity;
import com.evlador.browser.controller.Controller;
import com.evlador.browser.controller.OperationFacade;
import com.evlador.browser.controller.OperationManager;
import com.evlador.browser.controller.ui.UI;
import com.evlador.browser.controller.web.WebViewFactory;
import com.evlador.browser.data.model.UserBean;
import com.evlador.browser.model.BottomMenuItem;
import com.evlador.browser.share.ShareHelper;
import com.evlador.browser.share.ShareInfo;
import com.evlador.browser.utils.DefaultPreferenceUtil;
import com.evlador.browser.utils.DialogUtils;
import com.evlador.browser.utils.GNCache;
import com.evlador.browser.utils.PreferanceUtil;
import com.evlador.browser.utils.Tools;
import com.evlador.browser.view.adapter.TabMenuGridAdapter;
import com.evlador.browser.widget.GNNavigationIndicator;

import java.util.ArrayList;
import java.util.List;

public class MainMenuView {

	private Context mContext;
	/**
	 * Created in the constructor, so it is bound to the thread that builds the menu, and header
	 * updates posted to it run there.
	 */
	private Handler mHandler;

	private View mView;
	private UI mUI;

	/**
	 * Holds the two grids in mMenuViews: page 0 is the custom grid and page 1 is the setting grid.
	 */
	private ViewPager mViewPager;
	private List<View> mMenuViews;

	private Button mUserButton;
	private View mUserView;
	private TextView mUserName;
	private TextView mUserGoldName;
	private TextView mUserGold;

	private GridView mCustomGridView;
	private GridView mSettingGridView;
	private TabMenuGridAdapter mTabMenuCustomGridAdapter;
	private TabMenuGridAdapter mTabMenuSettingGridAdapter;

	private static final String DEFAULT_GOLD = "0";

	// 自定义选项
	private static final int BOOKMARKS_ITEM = 0;
	private static final int ADD_BOOKMARKS_ITEM = 1;
	private static final int DOWNLOAD_ITEM = 2;
	private static final int ADVANCED_SETTING_ITEM = 3;
	private static final int SHARE_WEBSITE_ITEM = 4;
	private static final int FULL_SCREEN_ITEM = 5;
	private static final int SCREEM_KEEP_ON_ITEM = 6;
	private static final int EXIT_ITEM = 7;

	// 设置选项
	private static final int SCREEN_SHOT_ITEM = 0;
	private static final int OFFLINE_WEBPAGE_ITEM = 2;
	private static final int ADD_OFFLINE_ITEM = 1;

	/**
	 * Share fallback, used when the navigation tab reports an empty URL.
	 */
	private static final String DEFAULT_NAV_URL = "http://nav.example/nav";

	private GNNavigationIndicator mPageIndicator;

	private UserBean mUserBean;

	/**
	 * The order matters: initView creates the views that iniData attaches listeners to, and
	 * refreshUserInfo writes into the header views. The listener and runnable fields are assigned
	 * by their initializers before this body runs, so they are never null here.
	 */
	public MainMenuView(Context context) {
		mContext = context;
		mHandler = new Handler();
		initView();
		iniData();
		refreshUserInfo();
	}

	private void initView() {
		mView = LayoutInflater.from(mContext).inflate(R.layout.main_menu, null);

		mViewPager = (ViewPager) mView.findViewById(R.id.menu_view_pager);

		// Both pages are inflated from the same grid layout without a parent; the pager adapter
		// attaches them later.
		mCustomGridView = (GridView) LayoutInflater.from(mContext).inflate(R.layout.menu_gridview, null);
		mSettingGridView = (GridView) LayoutInflater.from(mContext).inflate(R.layout.menu_gridview, null);
		mMenuViews = new ArrayList<View>();
		mMenuViews.add(mCustomGridView);
		mMenuViews.add(mSettingGridView);

		// The adapter is given this list, so later changes to it change the pages the pager shows.
		mViewPager.setAdapter(new TabMenuViewPagerAdapter(mMenuViews));

		mUserButton = (Button) mView.findViewById(R.id.menu_user_image);
		mUserView = mView.findViewById(R.id.menu_user);
		mUserName = (TextView) mView.findViewById(R.id.menu_user_name);
		mUserGoldName = (TextView) mView.findViewById(R.id.menu_user_goldname);
		mUserGold = (TextView) mView.findViewById(R.id.menu_user_gold);

		initIndicator();

		mUI = Controller.getInstance().getUi();

	}

	private void initIndicator() {
		mPageIndicator = (GNNavigationIndicator) mView.findViewById(R.id.indicator);
		// The indicator is attached after the pager has its adapter, so it can read the page
		// count.
		mPageIndicator.setViewPager(mViewPager);
		mPageIndicator.setPageColor(mContext.getResources().getColor(R.color.press_gray));
		mPageIndicator.setFillColor(mContext.getResources().getColor(R.color.amigo_list_press_color));
		mPageIndicator.setRadius(mContext.getResources().getDimension(R.dimen.navigation_indicator_circle_radius));
		mPageIndicator.setStrokeColor(mContext.getResources().getColor(R.color.press_gray));
		mPageIndicator.setStrokeWidth(0.0f);
		mPageIndicator.setSnap(true);
		// The listener is installed on the indicator, not on the pager, and its callbacks are
		// empty.
		mPageIndicator.setOnPageChangeListener(mOnPageChangeListener);

	}

	private ViewPager.OnPageChangeListener mOnPageChangeListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageSelected(int position) {

		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		}

		@Override
		public void onPageScrollStateChanged(int state) {

		}
	};

	private void iniData() {
		mUserButton.setOnClickListener(mUserClickListener);
		mUserView.setOnClickListener(mUserClickListener);

		iniCustomData();
		iniSettingData();
	}

	/**
	 * Posts the update rather than running it, so it may be called from any thread; the view
	 * changes happen on the handler's thread.
	 */
	public void refreshUserInfo() {
		mHandler.post(mRunnable);
	}

	private Runnable mRunnable = new Runnable() {

		@Override
		public void run() {
			// isLogin also reloads mUserBean from GNCache, and showLogin depends on that fresh
			// value, so the check must come first.
			if (isLogin()) {
				showLogin();
			} else {
				showLogout();
			}
		}

		private void showLogin() {
			// A null, empty or all-blank gold value shows DEFAULT_GOLD. For example, "  " passes
			// the first check but trims to "", so "0" is shown.
			String gold = mUserBean.getGold();
			if (TextUtils.isEmpty(gold)) {
				gold = DEFAULT_GOLD;
			}
			if (TextUtils.isEmpty(gold.trim())) {
				gold = DEFAULT_GOLD;
			}
			// The name view is hidden when the name is empty. It still gets setText, so it keeps
			// the same text if it is shown again later.
			if(TextUtils.isEmpty(mUserBean.getUname())){
				mUserName.setVisibility(View.GONE);
			}else{
				mUserName.setVisibility(View.VISIBLE);
			}
			mUserName.setText(mUserBean.getUname());
			mUserGoldName.setText(mUserBean.getGoldName());
			mUserGold.setText(gold);
			mUserGoldName.setVisibility(View.VISIBLE);
			mUserGold.setVisibility(View.VISIBLE);
		}

		// The placeholder name string replaces the user name, and both gold fields are hidden.
		private void showLogout() {
			mUserName.setText(R.string.user_name);
			mUserName.setVisibility(View.VISIBLE);
			mUserGoldName.setVisibility(View.GONE);
			mUserGold.setVisibility(View.GONE);
		}
	};

	/**
	 * Returns true only when the cached bean exists and its uid parses to a positive long. For
	 * example, "42" gives true, while "0", "-5" and "abc" all give false: "abc" throws, the
	 * exception is caught, and the value stays 0.
	 */
	private boolean isLogin() {
		mUserBean = GNCache.getUserBean();
		if (mUserBean != null) {
			String uid = mUserBean.getUid();
			if (!TextUtils.isEmpty(uid) && !TextUtils.isEmpty(uid.trim())) {
				long uid_long_temp = 0;
				try {
					uid_long_temp = Long.valueOf(uid);
				} catch (NumberFormatException e) {
				}
				if (uid_long_temp > 0) {
					long uid_long = 0;
					try {
						uid_long = Long.valueOf(uid);
					} catch (Exception e) {
					}
					// This point is reached only when uid_long_temp > 0, and the second parse
					// reads the same string, so this test is always true here.
					if (uid_long >= 0) {
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * The user avatar button and the user row share this listener, and both close the menu before
	 * running the header action.
	 */
	private View.OnClickListener mUserClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.menu_user:
			case R.id.menu_user_image:
				dismissMenu();
				menuLoadFuncation();
				break;

			default:
				break;
			}
		}
	};

	/**
	 * When no more tabs can be added, it only shows the max-tab message. Otherwise it runs the
	 * JavaScript call through the WebView that WebViewFactory returns for this context.
	 */
	private void menuLoadFuncation() {
		if (!Controller.getInstance().canAddTab()) {
			Controller.getInstance().showMaxTabMessage();
		} else {
			WebViewFactory.getInstance().getWebViewInstance(mContext)
					.loadUrl("javascript:GB.local.ucenter.checkLogin()");
		}
	}

	private void iniCustomData() {
		List<BottomMenuItem> menuItems = getCustomMenuItems();
		mTabMenuCustomGridAdapter = new TabMenuGridAdapter(mContext, menuItems);
		mCustomGridView.setAdapter(mTabMenuCustomGridAdapter);
		mCustomGridView.setOnItemClickListener(mCustomItemClickListener);
	}

	private AdapterView.OnItemClickListener mCustomItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Full-screen and exit close the menu before acting. The other items act first and
			// close the menu afterwards.
			switch (position) {
			case BOOKMARKS_ITEM:
				Controller.getInstance().goFavoritesPage();
				dismissMenu();
				break;
			case ADD_BOOKMARKS_ITEM:
				goAddBookmarkPage();
				dismissMenu();
				break;
			case DOWNLOAD_ITEM:
				showDownloadActivity();
				dismissMenu();
				break;
			case ADVANCED_SETTING_ITEM:
				showAdvancedSetting();
				dismissMenu();
				break;
			case SHARE_WEBSITE_ITEM:
				goToSharePage();
				dismissMenu();
				break;
			case FULL_SCREEN_ITEM:
				dismissMenu();
				handleFullScreenMode();
				break;
			case SCREEM_KEEP_ON_ITEM:
				// Receives the tapped cell so its icon can be swapped in place.
				setScreenOnState(view);
				dismissMenu();
				break;
			case EXIT_ITEM:
				dismissMenu();
				handlerQuitbrowser();
				break;
			default:
				break;
			}

		}
	};

	/**
	 * The item count comes from the default-icon array, so the two text arrays and the other icon
	 * arrays must be at least that long, or indexing throws. Missing icon ids default to 0.
	 */
	private List<BottomMenuItem> getCustomMenuItems() {
		String[] menuCustomDefaultText = mContext.getResources().getStringArray(R.array.menu_custom_default_text);
		String[] menuCustomSelectedText = mContext.getResources().getStringArray(R.array.menu_custom_selected_text);
		TypedArray menuCustomDefaultIcon = mContext.getResources().obtainTypedArray(R.array.menu_custom_default_icon);
		TypedArray menuCustomSelectedIcon = mContext.getResources().obtainTypedArray(R.array.menu_custom_selected_icon);
		TypedArray menuCustomUnabledIcon = mContext.getResources().obtainTypedArray(R.array.menu_custom_unabled_icon);
		int size = menuCustomDefaultIcon.length();
		List<BottomMenuItem> menuItems = new ArrayList<BottomMenuItem>();
		for (int i = 0; i < size; i++) {
			BottomMenuItem menuItem = new BottomMenuItem();
			menuItem.setDefaultText(menuCustomDefaultText[i]);
			menuItem.setSelectedText(menuCustomSelectedText[i]);
			menuItem.setDefaultIconId(menuCustomDefaultIcon.getResourceId(i, 0));
			menuItem.setSelectedIconId(menuCustomSelectedIcon.getResourceId(i, 0));
			menuItem.setUnabledIconId(menuCustomUnabledIcon.getResourceId(i, 0));
			// Only the full-screen and keep-screen-on items start selected, taken from the stored
			// preferences. The menu is built once in the constructor, so these flags reflect the
			// state at that time.
			if (i == FULL_SCREEN_ITEM) {
				menuItem.setSelected(PreferanceUtil.isFullScreenMode());
			} else if (i == SCREEM_KEEP_ON_ITEM) {
				menuItem.setSelected(PreferanceUtil.isKeepScreenOn());
			} else {
				menuItem.setSelected(false);
			}
			// Sharing is shown as disabled when the current tab is the navigation tab.
			if (i == SHARE_WEBSITE_ITEM && Controller.getInstance().isNavigationTab()) {
				menuItem.setFocusUnabled(true);
			} else {
				menuItem.setFocusUnabled(false);
			}
			menuItems.add(menuItem);
		}
		// The TypedArrays are recycled once all resource ids have been read; any use after this
		// would fail. The String arrays need no recycling.
		menuCustomDefaultIcon.recycle();
		menuCustomSelectedIcon.recycle();
		menuCustomUnabledIcon.recycle();
		return menuItems;
	}

	private void iniSettingData() {
		List<BottomMenuItem> menuItems = getSettingMenuItems();
		mTabMenuSettingGridAdapter = new TabMenuGridAdapter(mContext, menuItems);
		mSettingGridView.setAdapter(mTabMenuSettingGridAdapter);
		mSettingGridView.setOnItemClickListener(mSettingItemClickListener);
	}

	private AdapterView.OnItemClickListener mSettingItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			switch (position) {
			case SCREEN_SHOT_ITEM:
				dismissMenu();
				showScreenShot();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Uses the same per-index rules as getCustomMenuItems, with every item unselected and enabled.
	 */
	private List<BottomMenuItem> getSettingMenuItems() {
		String[] menuSettingDefaultText = mContext.getResources().getStringArray(R.array.menu_setting_default_text);
		String[] menuSettingSelectedText = mContext.getResources().getStringArray(R.array.menu_setting_selected_text);
		TypedArray menuSettingDefaultIcon = mContext.getResources().obtainTypedArray(R.array.menu_setting_default_icon);
		TypedArray menuSettingSelectedIcon = mContext.getResources().obtainTypedArray(
				R.array.menu_setting_selected_icon);
		TypedArray menuSettingUnabledIcon = mContext.getResources().obtainTypedArray(R.array.menu_setting_unabled_icon);
		int size = menuSettingDefaultIcon.length();
		List<BottomMenuItem> menuItems = new ArrayList<BottomMenuItem>();
		for (int i = 0; i < size; i++) {
			BottomMenuItem menuItem = new BottomMenuItem();
			menuItem.setDefaultText(menuSettingDefaultText[i]);
			menuItem.setSelectedText(menuSettingSelectedText[i]);
			menuItem.setDefaultIconId(menuSettingDefaultIcon.getResourceId(i, 0));
			menuItem.setSelectedIconId(menuSettingSelectedIcon.getResourceId(i, 0));
			menuItem.setUnabledIconId(menuSettingUnabledIcon.getResourceId(i, 0));
			menuItem.setSelected(false);
			menuItem.setFocusUnabled(false);
			menuItems.add(menuItem);
		}
		menuSettingDefaultIcon.recycle();
		menuSettingSelectedIcon.recycle();
		menuSettingUnabledIcon.recycle();
		return menuItems;
	}

	/**
	 * The stored quit-prompt preference decides between showing the confirmation dialog and
	 * quitting at once.
	 */
	protected void handlerQuitbrowser() {
		boolean showPrompt = DefaultPreferenceUtil.getEnableQuitBrowserPrompt();
		if (showPrompt) {
			Controller.getInstance().showQuitBrowserDialog();
		} else {
			Controller.getInstance().quitBrowser();
		}
	}

	private void dismissMenu() {
		OperationFacade.getInstance().dismissMenu();
	}

	private void handleFullScreenMode() {
		// The stored full-screen flag decides which way to toggle, and the toast matches that
		// direction.
		if (PreferanceUtil.isFullScreenMode()) {
			mUI.closeFullScreenMode();
			Tools.showShortToast(mContext, getStringFromResourceId(R.string.close_full_screen_mode));
		} else {
			mUI.openFullScreenMode();
			Tools.showShortToast(mContext, getStringFromResourceId(R.string.open_full_screen_mode));
		}
	}

	private String getStringFromResourceId(int id) {
		return mContext.getResources().getString(id);
	}

	private void goAddBookmarkPage() {
		Controller.getInstance().showAddBookmrkPage(mContext);
	}

	private void goToSharePage() {
		// Does nothing when there is no tab info. The share type is always 0, and the title is the
		// share menu string.
		OperationFacade.WebPageInfo pageInfo = OperationManager.getInstance().getTabInfo();
		if (pageInfo != null) {
			String title = mContext.getString(R.string.menu_item_share_website);
			String website = pageInfo.getUrl();
			if (Controller.getInstance().isNavigationTab() && TextUtils.isEmpty(website)) {
				website = DEFAULT_NAV_URL;
			}
			ShareInfo shareInfo = new ShareInfo();
			shareInfo.setShareType(0);
			shareInfo.setShareWebsite(website);
			ShareHelper.getInstance().setShareInfo(shareInfo);
			ShareHelper.getInstance().showShareDialog(title);
		}
	}

	private void showDownloadActivity() {
		Intent in = new Intent();
		// The cast on the next line requires mContext to be an Activity; any other Context throws
		// a ClassCastException.
		in.setClass(mContext, DownloadActivity.class);
		((Activity) mContext).startActivity(in);
	}

	private void showScreenShot() {
		final Activity activity = Controller.getInstance().getActivity();
		// When the current tab is not the navigation tab and full-screen mode is on, the
		// screenshot dialog opens 500 ms later through a new Handler on the calling thread.
		// Otherwise it opens at once.
		if (!Controller.getInstance().isNavigationTab() && PreferanceUtil.isFullScreenMode()) {
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					DialogUtils.showScreenShotDialog(activity);
				}
			}, 500);
		} else {
			DialogUtils.showScreenShotDialog(activity);
		}
	}

	private void showAdvancedSetting() {
		Intent preferenceIntent = new Intent();
		preferenceIntent.setClass(mContext, AdvancedSettingPreference.class);
		// Started through the Controller's activity with request code 204, so that activity's
		// onActivityResult receives the result.
		Controller.getInstance().getActivity().startActivityForResult(preferenceIntent, 204);
	}

	/**
	 * Depends on the cell's tag being a TabMenuGridAdapter.ViewsHolder whose icon tag is the
	 * BottomMenuItem; any other tag makes the casts fail. It toggles the wake lock, the preference
	 * and the icon together, and changes the icon directly instead of going through the adapter.
	 */
	private void setScreenOnState(View view) {
		TabMenuGridAdapter.ViewsHolder viewsHolder = (TabMenuGridAdapter.ViewsHolder) view.getTag();
		BottomMenuItem baseModel = (BottomMenuItem) viewsHolder.mMenuIcon.getTag();
		String text = null;
		if (PreferanceUtil.isKeepScreenOn()) {
			Controller.getInstance().stopKeepOnWakeLock();
			PreferanceUtil.setKeepScreenOn(false);
			viewsHolder.mMenuIcon.setImageResource(baseModel.getDefaultIconId());
			text = mContext.getResources().getString(R.string.close_screen_on);
		} else {
			Controller.getInstance().acquireKeepOnWakeLock();
			PreferanceUtil.setKeepScreenOn(true);
			viewsHolder.mMenuIcon.setImageResource(baseModel.getSelectedIconId());
			text = mContext.getResources().getString(R.string.open_screen_on);
		}
		Tools.showShortToast(mContext, text);
	}

	public View getView() {
		return mView;
	}

	/**
	 * Decodes the resource at full size on every call; nothing is cached.
	 */
	public static Bitmap getBitmapFromResources(Context context, int resId) {
		Resources res = context.getResources();
		return BitmapFactory.decodeResource(res, resId);
	}

	/**
	 * Serves prebuilt views: each view is added to the container when a page is created and
	 * removed when it is destroyed, so the same instances are reused.
	 */
	public static class TabMenuViewPagerAdapter extends PagerAdapter {

		private List<View> mMenuViews;

		public TabMenuViewPagerAdapter(List<View> mMenuViews) {
			this.mMenuViews = mMenuViews;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// The view itself is returned as the page key, which is why isViewFromObject compares
			// by identity.
			container.addView(mMenuViews.get(position));
			return mMenuViews.get(position);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView(mMenuViews.get(position));
		}

		@Override
		public int getCount() {
			return mMenuViews.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

	}

}
