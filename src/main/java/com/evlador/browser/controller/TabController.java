/*
 * Keeps the browser's ordered list of tabs and the one active tab, and swaps the active tab's view
 * into the central container. Tabs come from TabFactory; whenever the list changes, the tab count
 * is pushed to OperationFacade. Activating a tab runs a fixed sequence: show its view, record it
 * as current, pause every tab and resume the current one, then refresh the top bar, toolbar,
 * hot-site card and lock icon. Back and forward follow each tab's from-type and its back and
 * forward links, and tabs detached without destroying are parked in a second list. WebView
 * callbacks for JavaScript dialogs and geolocation prompts are sent on to DialogUtils only while
 * the activity is alive.
 */
package com.evlador.browser.controller;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.GeolocationPermissions;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebView;
import android.widget.Toast;

import com.evlador.browser.BrowserApplication;
import com.evlador.browser.R;
import com.evlador.browser.controller.ui.UI;
import com.evlador.browser.model.CreateTabParameter;
import com.evlador.browser.model.ETabType;
import com.evlador.browser.support.VersionManager;
import com.evlador.browser.utils.DialogUtils;
import com.evlador.browser.utils.PreferanceUtil;
import com.evlador.browser.utils.Tools;
import com.evlador.browser.utils.UrlUtils;
import com.evlador.browser.view.GNWebView;
import com.evlador.browser.view.MultiTabView;
import com.evlador.browser.view.NavigationPageManager;
import com.evlador.browser.view.NavigationTab;
import com.evlador.browser.view.PageState;
import com.evlador.browser.view.Tab;

import java.util.ArrayList;

public class TabController {
	/**
	 * Means "append at the end"; any other index goes to ArrayList.add(index, tab), which throws
	 * unless it lies in 0..size.
	 */
	private static final int DEFAULT_POSITION = -1;

	/**
	 * Key of the extra that finishInput reads as the search text.
	 */
	private static final String ACTIVITY_RESULT = "result";

	/**
	 * Shared instance built by getInstance and cleared in onDestroy, so the next getInstance
	 * builds a new one.
	 */
	private static TabController mTabController;

	private ViewGroup.LayoutParams mTabParams;

	private ViewGroup mTabContainer;

	/**
	 * Tabs in display order; the tab count and the multi-tab view use this list. removeAllTabs
	 * sets it to null, and handleNewIntent and onResume create it again.
	 */
	private ArrayList<Tab> mTabs = new ArrayList<Tab>();

	/**
	 * Tabs removed with needDestroy false: paused but not destroyed, so back or forward links can
	 * still reach them; removeAllTabs destroys them.
	 */
	private ArrayList<Tab> mBehindTabs = new ArrayList<Tab>();

	private Tab mCurrentTab;

	private final Controller mController;

	/**
	 * When true, geolocation prompts are suppressed.
	 */
	private boolean misDismissGeolocation = false;

	private UI mUi;

	/**
	 * Tab limit read from resources and checked by canAddTab.
	 */
	private int mMaxTabCount;

	/**
	 * Only the first call uses its arguments; later calls return the cached instance and ignore
	 * them.
	 */
	public static TabController getInstance(Controller controller, Intent data) {
		if (mTabController == null) {
			mTabController = new TabController(controller, data);
		}
		return mTabController;
	}

	/**
	 * Fields are set before initView runs, because initView uses the container, the layout params
	 * and mUi. mUi comes from Controller.getInstance(), not from the argument.
	 */
	public TabController(Controller controller, Intent data) {
		mController = controller;
		mMaxTabCount = controller.getContext().getResources()
				.getInteger(R.integer.maxTabCount);
		mTabContainer = controller.getUi().getCenterLayout();
		mTabParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		mUi = Controller.getInstance().getUi();
		initView(data);
	}

	public void initView(Intent data) {
		// initTab already adds the tab to mTabs; setActiveTab then makes it current and visible.
		Tab tab = initTab(data);
		needRestoreTopBarState();
		setActiveTab(tab);
	}

	private Tab initTab(Intent data) {
		Tab tab;
		// An intent carrying a data URI opens that URI as a web tab; otherwise the first tab is a
		// navigation (home) tab.
		if (data != null && data.getData() != null) {
			String url = data.getData().toString();
			tab = createWebTabFromOut(data, url);
		} else {
			tab = createHomeTab();
		}
		return tab;
	}

	/**
	 * 创建导航标签
	 * 
	 * @return
	 */
	public Tab createHomeTab() {
		return createPreHomeTab(DEFAULT_POSITION);
	}

	/**
	 * @param index
	 *            插入当前的index
	 * @return
	 */
	public Tab createPreHomeTab(int index) {

		CreateTabParameter createTabParameter = new CreateTabParameter();
		createTabParameter.setTabType(ETabType.TYPE_NAVIGATION);

		NavigationTab tab = TabFactory.getInstance().createNavigationTab(this,
				createTabParameter);
		// The same append-or-insert rule as createTab(parameter, index).
		if (index == DEFAULT_POSITION) {
			mTabs.add(tab);
		} else {
			mTabs.add(index, tab);
		}
		// Called after every add so the displayed count stays equal to mTabs.size().
		updateTabNumbers();
		return tab;
	}

	/**
	 * 读取其他外部地址加载的页面
	 * 
	 * @param data
	 * @param url
	 * @return
	 */
	private Tab createWebTabFromOut(Intent data, String url) {
		CreateTabParameter createTabParameter = new CreateTabParameter();
		createTabParameter.setUrl(url);
		createTabParameter.setTabType(ETabType.TYPE_WEBVIEW);
		Tab webTab = createTab(createTabParameter);
		Boolean from_widget = data.getBooleanExtra(
				"from_search_widget", false);
		String intent_action = data.getAction();
		// Search-widget or web-search launches count as FROM_NAVIGATION, so back returns to a home
		// tab. Other external launches are FROM_OUT, and back then sends the task to the
		// background.
		if (from_widget || Intent.ACTION_WEB_SEARCH.equals(intent_action)) {
			webTab.setFrom(Tab.TabWebFromType.FROM_NAVIGATION);
		} else {
			webTab.setFrom(Tab.TabWebFromType.FROM_OUT);
		}
		return webTab;
	}

	/**
	 * 在末尾新建标签
	 * 
	 * @param createTabParameter
	 * @return
	 */
	public Tab createTab(CreateTabParameter createTabParameter) {
		return createTab(createTabParameter, DEFAULT_POSITION);
	}

	///////////////////可创建任意类型标签
	/**
	 * 创建一个webview的标签页
	 * 
	 * @param url
	 * @return
	 */
	public Tab createWebTab(String url) {
		return createWebTab(url, DEFAULT_POSITION);
	}

	public Tab createWebTab(String url, int index) {
		CreateTabParameter createTabParameter = new CreateTabParameter();
		createTabParameter.setUrl(url);
		createTabParameter.setTabType(ETabType.TYPE_WEBVIEW);
		// Both branches end in the same append-or-insert logic; only DEFAULT_POSITION appends.
		return index == DEFAULT_POSITION ? createTab(createTabParameter)
				: createTab(createTabParameter, index);
	}

	/**
	 * 创建web类型的子标签
	 * 
	 * @param url
	 * @return
	 */
	public Tab createSubWebTab(String url) {
		CreateTabParameter createTabParameter = new CreateTabParameter();
		createTabParameter.setUrl(url);
		createTabParameter.setTabType(ETabType.TYPE_WEBVIEW);
		Tab childTab = createTab(createTabParameter);
		childTab.setFrom(Tab.TabWebFromType.FROM_CREATE_TAB);
		// The back link is the tab current at creation time, before the child is activated;
		// goBackToParentTab returns to it.
		childTab.setBackTab(mCurrentTab);
		return childTab;
	}

	/**
	 * 底层创建Tab，这里不要外部类做插入位置index的判断, 请在上层处判断
	 * 
	 * @param createTabParameter
	 * @param index
	 *            插入当前的index
	 * @return
	 */
	public Tab createTab(CreateTabParameter createTabParameter, int index) {
		// Does not check mMaxTabCount; callers such as createNewHomeTab and loadUrl call canAddTab
		// first.
		Tab tab = TabFactory.getInstance()
				.createTab(this, createTabParameter);
		if (index == DEFAULT_POSITION) {
			mTabs.add(tab);
		} else {
			mTabs.add(index, tab);
		}
		updateTabNumbers();
		return tab;
	}

	/**
	 * tab切换
	 * 
	 * @param index
	 */
	public void setActiveTab(int index) {
		// The index must be valid and mCurrentTab must be non-null. Nothing happens when the tab
		// is already current.
		Tab tab = mTabs.get(index);
		if (!mCurrentTab.equals(tab)) {
			setActiveTab(tab);
		}
	}

	/**
	 * Set the given tab as the active tab.
	 * 
	 * @param tab
	 *            The tab to mark as active.
	 * @return boolean True if the tab was activated, false if the tab is
	 *         null.
	 */
	public boolean setActiveTab(Tab tab) {
		if (tab == null) {
			return false;
		}

		// The order matters: the view is swapped and mCurrentTab set before setActivable and the
		// state updates, because these read mCurrentTab.
		hideSuggestListView();

		// goBack hides location prompts while a page is left; a web tab shown again may ask again.
		if (tab.getTabType() == ETabType.TYPE_WEBVIEW) {
			dismissGeolocation(false);
		}

		// show this tab's view in the container
		replaceFrontView(tab);

		setCurrentState(tab);

		// enable/disable tab
		setActivable();

		updateTopBarState();

		updateToolbarState();

		needRefreshHotSiteCard();

		onUpdatedSecurityState();

		mUi.updateFullScreenViewVisibility();

		return true;
	}

	/**
	 * 获取第一个子标签
	 * 
	 * @return
	 */
	public Tab getChildTab() {
		// Returns the first child tab in list order, or null when there is none.
		for (Tab tab : mTabs) {
			if (tab.isChildTab()) {
				return tab;
			}
		}
		return null;
	}

	public void setActivable() {

		// Every tab is paused, including the current one, which is then resumed, so exactly one
		// tab ends up active.
		for (Tab tab : mTabs) {
			tab.setActive(false);
			tab.onPause();
		}
		mCurrentTab.setActive(true);
		mCurrentTab.onResume();
	}

	private void hideSuggestListView() {
		// 存在搜索补全页面时需要隐藏掉搜索补全的tab事件
		if (isShowSuggestListview()) {
			OperationFacade.getInstance().hideSuggestListView();
		}
	}

	private boolean isShowSuggestListview() {
		return OperationFacade.getInstance().isSuggestListViewShow();
	}

	/**
	 * 替换页面
	 * 
	 * @param tab
	 */
	private void replaceFrontView(Tab tab) {
		// The container holds only the active tab's view; any earlier children are removed first.
		View view = tab.getView();
		clearTabContainer();
		mTabContainer.addView(view, mTabParams);
	}

	/**
	 * 设置当前的标签页面
	 * 
	 * @param tab
	 */
	private void setCurrentState(Tab tab) {
		mCurrentTab = tab;
	}

	public Tab getCurrentTab() {
		return mCurrentTab;
	}

	public ETabType getCurrentTabType() {
		// Reports navigation when there is no current tab.
		ETabType type = ETabType.TYPE_NAVIGATION;
		if (mCurrentTab != null) {
			type = mCurrentTab.getTabType();
		}
		return type;
	}

	/**
	 * 更新topbar状态，针对不同的标签进行展示
	 */
	private void updateTopBarState() {
		// 发现导航页 隐藏书签按钮和进度条
		needShowBookmarkBtn();

		needHideProgressBar();

		// 更新输入栏状态
		needRestoreTopBarState();
	}

	private void clearTabContainer() {
		if (mTabContainer.getChildCount() > 0) {
			mTabContainer.removeAllViews();
		}
	}

	private void needShowBookmarkBtn() {
		boolean isNavigation = mController.isNavigationTab();
		OperationFacade.getInstance().needShowBookmarkBtn(isNavigation);
	}

	private void needHideProgressBar() {
		boolean isNavigation = mController.isNavigationTab();
		if (isNavigation) {
			mController.getUi().hideProgressBar();
		}
	}

	private void needRestoreTopBarState() {
		boolean isNavigation = mController.isNavigationTab();
		if (isNavigation) {
			OperationFacade.getInstance().restoreTopBarState();
		}
	}

	private void needRefreshHotSiteCard() {
		boolean isNavigation = mController.isNavigationTab();
		if (isNavigation) {
			NavigationPageManager.getInstance(getActivity())
					.needRefreshHotSiteCard();
		}
	}

	public void updateToolbarState() {
		boolean forward = canGoForward();
		boolean back = canGoBack();
		OperationFacade.getInstance().setForwardable(forward);
		OperationFacade.getInstance().setGobackable(back);
	}

	/**
	 * Falls back to 0 when the current tab is not in mTabs, so a caller inserting at this position
	 * puts the tab first.
	 */
	public int getCurrentPosition() {
		if (mTabs != null) {
			for (int i = 0; i < mTabs.size(); i++) {
				if (mCurrentTab.equals(mTabs.get(i))) {
					return i;
				}
			}
			return 0;
		}
		return 0;
	}

	/*********************** 通过外部加载的页面到底处理 *********************/

	/**
	 * 如果是外部弹起页面加载的界面，则重定位到之前最近的界面
	 */
	public void setLastTabActive() {
		Tab tab = obtainTab();
		setActiveTab(tab);
		OperationFacade.getInstance().onLoadComplete();
	}

	/**
	 * Returns the last tab in the list, or appends and returns a new home tab when the list is
	 * empty.
	 */
	private Tab obtainTab() {
		Tab tab;
		if (mTabs.size() > 0) {
			tab = mTabs.get(mTabs.size() - 1);
		} else {
			tab = createHomeTab();
		}
		return tab;
	}

	/**
	 * 重载删除某个标签函数，用以处理退出界面逻辑
	 * 
	 * @param tab
	 */
	public boolean removeTab(Tab tab) {
		return removeTab(tab, true, true);
	}

	/**
	 * 
	 * @param tab
	 * @param removeFromTabs
	 *            是否需要从mTabs 中删除
	 * @param needDestroy
	 *            是否需要销毁
	 * @return
	 */
	public boolean removeTab(Tab tab, boolean removeFromTabs, boolean needDestroy) {
		// Returns true only when the removed tab was the current one. A tab not in mTabs is left
		// as is and false is returned. mCurrentTab is never changed here, so the caller must
		// activate another tab.
		if (mTabs == null) {
			return false;
		}

		boolean result = false;
		if (mTabs.contains(tab)) {
			boolean isCurrent = mCurrentTab.equals(tab);
			if (isCurrent) {
				result = true;
			}

			if (removeFromTabs) {
				mTabs.remove(tab);
			}

			if (needDestroy) {
				// Destroying: the tab also leaves mBehindTabs, and a web tab's view leaves the
				// container before it is paused and destroyed. Otherwise it is only paused and
				// kept in mBehindTabs.
				if (mBehindTabs.contains(tab)) {
					mBehindTabs.remove(tab);
				}

				ETabType tabType = tab.getTabType();
				if (tabType == ETabType.TYPE_WEBVIEW) {
					View webView = tab.getView();
					if (webView != null) {
						mTabContainer.removeView(webView);
					}
				}
				tab.onPause();
				tab.destory();
			} else {
				tab.onPause();
				if (!mBehindTabs.contains(tab)) {
					mBehindTabs.add(tab);
				}
			}
		}

		return result;
	}

	public void removeAllTabs() {
		if (mTabs == null) {
			return;
		}
		int numTabs = mTabs.size();
		// removeFromTabs is false, so the list does not shrink during the loop and numTabs stays
		// valid.
		for (int i = 0; i < numTabs; i++) {
			Tab tab = mTabs.get(i);
			removeTab(tab, false, true);
		}

		if (mBehindTabs != null) {
			int bSize = mBehindTabs.size();
			for (int j = 0; j < bSize; j++) {
				Tab tabItem = mBehindTabs.get(j);
				if (tabItem != null) {
					tabItem.onPause();
					tabItem.destory();
				}
			}
			// Afterwards mTabs is null, so canAddTab returns false until onResume or
			// handleNewIntent creates a new list.
			mBehindTabs.clear();
			mCurrentTab = null;
			mTabs.clear();
			mTabs = null;
		}
	}

	/**
	 * 外部调用回到首页
	 */
	public void goHome() {
		if (mCurrentTab != null) {
			ETabType type = mCurrentTab.getTabType();
			// A navigation tab switches its own page, and a child tab opens a new home tab. Any
			// other web tab is detached into mBehindTabs and a home tab is appended whose forward
			// link is that tab; mCurrentTab still names the old tab when setForwardTab runs.
			if (type == ETabType.TYPE_NAVIGATION) {
				((NavigationTab) mCurrentTab).switchPage();
			} else if (mCurrentTab.isChildTab()) {
				createNewHomeTab();
			} else {
				removeTab(mCurrentTab, true, false);
				Tab home = createHomeTab();
				home.setForwardTab(mCurrentTab);
				setActiveTab(home);
			}
		}
	}

	/**
	 * 新建，没有来源页面
	 */
	public void createNewHomeTab() {
		if (canAddTab()) {
			Tab tab = createHomeTab();
			setActiveTab(tab);
		} else {
			showMaxTabMessage();
		}
	}

	public View getMultiTabView() {
		// Each call builds a new view over the live mTabs list.
		MultiTabView mtv = new MultiTabView(getActivity());
		mtv.initData(this, mTabs);
		mtv.setVisibility(View.VISIBLE);
		return mtv;
	}

	public void goBackToHomeTab(Tab fromTab, int position) {
		// obtainBackTab puts the back tab back at position; when there is none, a new home tab is
		// appended.
		Tab home = obtainBackTab(position);
		if (home == null) {
			home = createHomeTab();
		}
		home.setForwardTab(fromTab);
		setActiveTab(home);
		OperationFacade.getInstance().onGoHome();
	}

	/**
	 * 返回到来源页面
	 * 
	 * @param fromTab
	 */
	public void goBackToParentTab(Tab fromTab) {
		// removeTab does not reset mCurrentTab, so after FROM_CREATE_TAB this reads the removed
		// tab's back link. A null link makes setActiveTab return false.
		Tab fromItemTab = mCurrentTab.getBackTab();
		setActiveTab(fromItemTab);
		OperationFacade.getInstance().onLoadComplete();
	}

	/**
	 * 获取回退的tab
	 * 
	 * @param position
	 * @return
	 */
	private Tab obtainBackTab(int position) {
		Tab backTab = mCurrentTab.getBackTab();
		if (backTab != null) {
			// Example: tabs [A, B, C] with B current at 1; B is removed, leaving [A, C]; its back
			// tab H goes in at 1, giving [A, H, C].
			mTabs.add(position, backTab);
			updateTabNumbers();
		}
		return backTab;
	}

	/**
	 * 可以后退的条件：
	 * 
	 * 1 当前标签存在 且 2 是从外部网页或者搜索导航进入标签页的，直接返回true 3 是在发现导航子标签的页面上，直接为true
	 */
	public boolean canGoBack() {
		// When fromSkip is true, back is allowed even with no page history, because goBack falls
		// back on the from-type.
		return mCurrentTab == null ? false : (fromSkip() ? true : mCurrentTab
				.canGoBack());
	}

	private boolean fromSkip() {
		boolean from = false;
		// Only web tabs with one of the three from-types count; navigation tabs always give false.
		if (mCurrentTab.getTabType() == ETabType.TYPE_WEBVIEW) {
			if (mCurrentTab.getFrom() == Tab.TabWebFromType.FROM_NAVIGATION
					|| mCurrentTab.getFrom() == Tab.TabWebFromType.FROM_OUT) {
				from = true;
			} else if (mCurrentTab.getFrom() == Tab.TabWebFromType.FROM_CREATE_TAB) {
				from = true;
			} else {
				from = false;
			}
		}
		return from;
	}

	public boolean canGoForward() {
		boolean result = false;
		if (mCurrentTab != null) {
			Tab nextTab = mCurrentTab.getForwardTab();
			// Forward is possible through the tab's own history or through a forward link set by
			// goHome or goBackToHomeTab.
			if (mCurrentTab.canGoForward() || nextTab != null) {
				result = true;
			}
		}
		return result;
	}

	/**
	 * 当前标签处理不了 就由这里接手
	 */
	public boolean goBack() {
		// Tried in order: close a custom view, then the tab's own history, then leave the tab by
		// its from-type. Returns false when there is no tab or no from-type.
		boolean result = true;
		if (mController.getUi().isCustomViewShowing()) {
			mController.getUi().onHideCustomView();
		} else if (mCurrentTab == null) {
			result = false;
		} else if (!mCurrentTab.goBack()) {
			Tab.TabWebFromType from = mCurrentTab.getFrom();
			if (from == null) {
				result = false;
			} else {
				// Prompts are suppressed before the tab is left; activating a web tab clears the
				// flag again.
				dismissGeolocation(true);
				goBackByFromType(mCurrentTab, from);
				updateTabNumbers();
			}
		}
		return result;
	}

	private void goBackByFromType(
			Tab fromTab,
			com.evlador.browser.view.Tab.TabWebFromType from) {
		switch (from) {
		case FROM_NAVIGATION:
			// The position is read before removal so the home tab takes the same slot.
			int currIndex = getCurrentPosition();
			removeTab(mCurrentTab, true, false);
			goBackToHomeTab(fromTab, currIndex);
			break;
		case FROM_CREATE_TAB:
			removeTab(mCurrentTab);
			goBackToParentTab(fromTab);
			break;
		case FROM_OUT:
			// The external tab is destroyed and the task moves to the background. The saved flag
			// makes onstart activate the last tab on return.
			removeTab(mCurrentTab);
			getActivity().moveTaskToBack(true);
			OperationFacade.getInstance().restoreTopBarState();
			PreferanceUtil.saveSettings(
					"exit_outer_call", true);
			break;
		}
	}

	public boolean goForward() {
		boolean ret = false;
		if (mCurrentTab != null) {
			if (mCurrentTab.goForward()) {
				ret = true;
			} else {
				Tab nextTab = mCurrentTab.getForwardTab();
				if (nextTab != null) {
					int fromPos = getCurrentPosition();
					// Example: [A, H] with home H current at 1 and forward link W; W goes in at 1,
					// giving [A, W, H], then H is removed and destroyed, leaving [A, W].
					mTabs.add(fromPos, nextTab);
					removeTab(mCurrentTab);
					setActiveTab(nextTab);
					updateTabNumbers();
					updateToolbarState();
					OperationFacade.getInstance().onLoadComplete();
					ret = true;
				}
			}
		}
		return ret;
	}

	// Restores the state of the current tab.
	public void restoreState() {
		if (mCurrentTab != null) {
			mCurrentTab.restoreState();
		}
	}

	public void reload() {
		if (mCurrentTab != null) {
			mCurrentTab.reLoad();
		}
	}

	public void stopLoading() {
		if (mCurrentTab != null) {
			mCurrentTab.stopLoading();
		}
	}

	/**
	 * 直接创建可视webview页面 并加载内容
	 * 
	 * @param url
	 * @return
	 */
	public Tab createFrontTab(String url) {
		Tab fromTab = createSubWebTab(url);
		setActiveTab(fromTab);
		return fromTab;
	}

	/**
	 * 仅当点击请求应该加入到mTabs标签集合中的url时 才创建新的tab
	 * 
	 * @param url
	 */
	public void loadUrl(String url) {
		// Empty URLs, and calls with no current tab, are ignored.
		if (TextUtils.isEmpty(url) || mCurrentTab == null) {
			return;
		}
		ETabType type = mCurrentTab.getTabType();
		if (type == ETabType.TYPE_WEBVIEW) {
			// 是子标签页的请求，应该打开新的标签位置保存
			if (mCurrentTab.isChildTab()) {
				if (canAddTab()) {
					Tab tab = createWebTab(url);
					setActiveTab(tab);

				} else {
					showMaxTabMessage();
				}
			} else {
				mCurrentTab.loadUrl(url);
			}
		} else if (type == ETabType.TYPE_NAVIGATION) {
			navigationLoadUrl(url);
		}
	}

	private void navigationLoadUrl(String url) {
		int from = getCurrentPosition();
		// Example: [N] with N current; N is detached into mBehindTabs, W is created at index 0,
		// giving [W], and W's back link is N, so back restores N.
		removeTab(mCurrentTab, true, false);
		Tab wtab = createWebTab(url, from);
		wtab.setFrom(Tab.TabWebFromType.FROM_NAVIGATION);
		wtab.setBackTab(mCurrentTab);
		setActiveTab(wtab);
		if (!VersionManager.isOverseasVersion()) {
			NavigationPageManager.getInstance(
					BrowserApplication.getInstance()).closeWebCardsOperatorBar();
		}
	}

	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		switch (requestCode) {
		// Only request code 201 is handled; others are ignored.
		case 201:
			finishInput(resultCode, intent);
			break;
		}
	}

	private void finishInput(int resultCode, Intent intent) {
		// With RESULT_OK, the "result" extra is used as the search query.
		if (resultCode == Activity.RESULT_OK && intent != null) {
			Bundle bundle = intent.getExtras();
			String url = bundle.getString(ACTIVITY_RESULT);
			OperationFacade.getInstance().startSearch(getContext(), url);
		}
	}

	public Activity getActivity() {
		return mController.getActivity();
	}

	public Context getContext() {
		return mController.getContext();
	}

	protected boolean canAddTab() {
		// False when mTabs is null, as after removeAllTabs.
		return (mTabs != null && mTabs.size() < mMaxTabCount);
	}

	public void handleNewIntent(Intent intent) {
		// The keyword is the data URI when present, otherwise the SearchManager.QUERY extra.
		String keyword = getKeyWordByIntentData(intent);
		if (TextUtils.isEmpty(keyword)) {
			keyword = getKeyWordByIntentExtras(intent);
		}
		if (!TextUtils.isEmpty(keyword)) {
			if (mTabs == null) {
				mTabs = new ArrayList<Tab>();
			}
			// Open dialogs and popup menus are closed before the new page is shown.
			DialogUtils.dimissNavigationDialog();
			DialogUtils.dimissAllDialog();
			DialogUtils.dimissWebViewPopupMenu();
			String url = UrlUtils.getBrowserSearchUrl(keyword);
			// Under the limit a new tab opens; at the limit the last tab is reused.
			if (canAddTab()) {
				Tab tab = createWebTabFromOut(intent, url);
				setActiveTab(tab);
			} else {
				// exceedmax
				lastTabLoadUrl(intent, url);
			}

			restoreState();
		}
	}

	private String getKeyWordByIntentData(Intent intent) {
		Uri data = intent.getData();
		return data == null ? null : data.toString();
	}

	private String getKeyWordByIntentExtras(Intent intent) {
		Bundle extras = intent.getExtras();
		return extras == null ? null : extras.getString(SearchManager.QUERY);
	}

	private void lastTabLoadUrl(Intent intent, String url) {
		// A web tab loads the URL in place. A navigation tab is destroyed first, so the new web
		// tab appended after it keeps the count at the limit.
		Tab tab = mTabs.get(mTabs.size() - 1);
		if (tab != null) {
			ETabType type = tab.getTabType();
			if (type == ETabType.TYPE_WEBVIEW) {
				tab.loadUrl(url);
				setActiveTab(tab);
			} else if (type == ETabType.TYPE_NAVIGATION) {
				removeTab(tab);
				Tab wtab = createWebTabFromOut(intent, url);
				setActiveTab(wtab);
			}
		}
	}

	public void onstart() {
		// The flag is set by a FROM_OUT back and is reset on every start.
		boolean flag = PreferanceUtil
				.getSettings("exit_outer_call");
		if (flag) {
			setLastTabActive();
		}
		PreferanceUtil.saveSettings("exit_outer_call", false);
	}

	public void onResume() {
		if (mCurrentTab != null) {
			mCurrentTab.onResume();
		}

		// Creates the list and a home tab again if removeAllTabs left mTabs null.
		if (mTabs == null) {
			mTabs = new ArrayList<Tab>();
			Tab tab = createHomeTab();
			setActiveTab(tab);
		}
	}

	public void onPause() {
		if (mCurrentTab != null) {
			mCurrentTab.onPause();
		}
		restoreState();
	}

	/**
	 * Unlike removeAllTabs, this empties the lists without destroying the tabs, then drops the
	 * shared instance.
	 */
	public void onDestroy() {
		clearTabContainer();
		if (mTabs != null) {
			mTabs.clear();
		}

		if (mBehindTabs != null) {
			mBehindTabs.clear();
		}
		mCurrentTab = null;
		destoryTabController();
	}

	private void destoryTabController() {
		mTabController = null;
	}

	/**
	 * 设置是否屏蔽位置权限提示框
	 */
	public void dismissGeolocation(boolean isDismiss) {
		misDismissGeolocation = isDismiss;
	}

	public void onGeolocationPermissionsShowPrompt(String origin,
			GeolocationPermissions.Callback callback) {
		// Missing origin or callback is ignored, and no prompt is shown while the activity is
		// finishing or the browser is not active.
		if (TextUtils.isEmpty(origin) || callback == null) {
			return;
		}

		if (mController.getActivity().isFinishing()
				|| !mController.isBrowserActiviting()) {
			return;
		}

		// Once goBack sets this flag to leave a page, prompts stay hidden until a web tab is
		// activated again.
		if (!misDismissGeolocation) {
			DialogUtils.showGeolocationDialog(origin, callback);
		}
	}

	public void onGeolocationPermissionsHidePrompt() {
		DialogUtils.dismissGeolocationDialog();
	}

	public void onShowJsAlertDialog(String url, String message, JsResult result) {
		// When a dialog cannot be shown, the result is cancelled so the page's script can go on.
		if (TextUtils.isEmpty(message) || result == null) {
			cancelJsResult(result);
			return;
		}

		if (mController.getActivity().isFinishing()
				|| !mController.isBrowserActiviting()) {
			cancelJsResult(result);
			return;
		}

		// All three JavaScript dialogs use the same title string.
		String title = Tools
				.getResourceString(R.string.webview_js_confirm_title);
		DialogUtils.showJsAlertDialog(title, message, result);
	}

	public void onShowJsConfirmDialog(String url, String message,
			JsResult result) {
		if (TextUtils.isEmpty(message) || result == null) {
			cancelJsResult(result);
			return;
		}

		if (mController.getActivity().isFinishing()
				|| !mController.isBrowserActiviting()) {
			cancelJsResult(result);
			return;
		}

		String title = Tools
				.getResourceString(R.string.webview_js_confirm_title);
		DialogUtils.showJsConfirmDialog(title, message, result);
	}

	public void onShowJsPromptDialog(String url, String message,
			String defaultValue, JsPromptResult result) {
		if (TextUtils.isEmpty(message) || result == null) {
			cancelJsResult(result);
			return;
		}

		if (mController.getActivity().isFinishing()
				|| !mController.isBrowserActiviting()) {
			cancelJsResult(result);
			return;
		}

		String title = Tools
				.getResourceString(R.string.webview_js_confirm_title);
		DialogUtils
				.showJsPromptDialog(title, message, defaultValue, result);
	}

	/**
	 * The page's script waits until its JsResult is answered: a dialog not shown answers cancel.
	 */
	private void cancelJsResult(JsResult result) {
		if (result != null) {
			result.cancel();
		}
	}

	public void updateTabNumbers() {
		// Assumes mTabs is non-null.
		OperationFacade.getInstance().setTabsCount(mTabs.size());
	}

	public void showMaxTabMessage() {
		Toast.makeText(getContext(),
				getContext().getResources().getString(R.string.max_tabs_warning),
				Toast.LENGTH_SHORT).show();
	}

	public void onLowMemory() {
		if (mCurrentTab != null) {
			mCurrentTab.onLowMemory();
		}
	}

	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		boolean result = false;
		if (mCurrentTab != null) {
			mUi.updateFullScreenViewVisibility();
			result = mCurrentTab.shouldOverrideUrlLoading(view, url);
		}
		return result;
	}

	public void onConfgurationChanged(Configuration newConfig) {
		TabFactory.getInstance().onConfgurationChanged(newConfig);
	}

	/**
	 * 更新当前安全状态
	 */
	public void onUpdatedSecurityState() {
		// The lock icon is left unchanged while the suggestion list is showing. The web view is
		// cast to GNWebView and updated only when active.
		if (mCurrentTab == null || isShowSuggestListview()) {
			return;
		}
		GNWebView webview = (GNWebView) mCurrentTab.getWebView();
		if (webview != null && webview.isActive()) {
			PageState.SecurityState lockState = webview.getSecurityState();
			OperationFacade.getInstance().updateLockIconToLatest(lockState);
		}
	}

}
