package com.evlador.browser.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;

import com.evlador.browser.R;
import com.evlador.browser.controller.Controller;
import com.evlador.browser.controller.OperationFacade;
import com.evlador.browser.controller.ui.IBrowserBottom;

/**
 * The bottom toolbar: back, forward, home, the tab count (opens the tab switcher) and the menu
 * (opens the main menu). The switcher and the menu show in a dialog at the bottom; only one is
 * open at a time. While the online-app grid is edited, a single "done" button replaces the bar.
 * It registers itself with OperationFacade when built.
 */
public class BrowserBottomView implements IBrowserBottom, View.OnClickListener {

	private Context mContext;

	private View mView;

	private View mToolbar;

	private Button mBackBtn;

	private Button mForwardBtn;

	private Button mHomeBtn;

	private Button mTabsBtn;

	private Button mMenuBtn;

	private Button mChooseDoneBtn;

	private Dialog mMenuDialog;

	private MainMenuView mMainMenuView;

	public BrowserBottomView(Context context) {
		mContext = context;
		mView = LayoutInflater.from(context).inflate(R.layout.browser_bottom_view, null);
		mToolbar = mView.findViewById(R.id.bottom_toolbar);
		mBackBtn = (Button) mView.findViewById(R.id.bottom_back);
		mForwardBtn = (Button) mView.findViewById(R.id.bottom_forward);
		mHomeBtn = (Button) mView.findViewById(R.id.bottom_home);
		mTabsBtn = (Button) mView.findViewById(R.id.bottom_tabs);
		mMenuBtn = (Button) mView.findViewById(R.id.bottom_menu);
		mChooseDoneBtn = (Button) mView.findViewById(R.id.bottom_choose_done);
		mBackBtn.setOnClickListener(this);
		mForwardBtn.setOnClickListener(this);
		mHomeBtn.setOnClickListener(this);
		mTabsBtn.setOnClickListener(this);
		mMenuBtn.setOnClickListener(this);
		mChooseDoneBtn.setOnClickListener(this);
		OperationFacade.getInstance().setBrowserBottom(this);
	}

	public View getView() {
		return mView;
	}

	@Override
	public void onClick(View v) {
		Controller controller = Controller.getInstance();
		if (v == mBackBtn) {
			controller.onBackKey();
		} else if (v == mForwardBtn) {
			controller.goForward();
		} else if (v == mHomeBtn) {
			controller.goHome();
		} else if (v == mTabsBtn) {
			View multiTabView = controller.getMultiTabView();
			if (multiTabView != null) {
				showMenu(multiTabView);
			}
		} else if (v == mMenuBtn) {
			notifyMenuKey();
		} else if (v == mChooseDoneBtn) {
			// Leaving the current tab's state ends the online-app edit mode.
			controller.restoreState();
		}
	}

	private void showMainMenu() {
		// Built on each opening: its items reflect the current tab and settings.
		mMainMenuView = new MainMenuView(mContext);
		showMenu(mMainMenuView.getView());
	}

	private void showMenu(View content) {
		dismissMenu();
		mMenuDialog = new Dialog(mContext);
		mMenuDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mMenuDialog.setContentView(content);
		Window window = mMenuDialog.getWindow();
		window.setGravity(Gravity.BOTTOM);
		window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		mMenuDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				if (mMenuDialog == dialog) {
					mMenuDialog = null;
					mMainMenuView = null;
				}
			}
		});
		mMenuDialog.show();
	}

	@Override
	public void setGobackable(boolean isGobackable) {
		mBackBtn.setEnabled(isGobackable);
	}

	@Override
	public void setForwardable(boolean isForwardable) {
		mForwardBtn.setEnabled(isForwardable);
	}

	@Override
	public void setChooseLayoutVisible(boolean visiable) {
		mChooseDoneBtn.setVisibility(visiable ? View.VISIBLE : View.GONE);
		mToolbar.setVisibility(visiable ? View.INVISIBLE : View.VISIBLE);
	}

	@Override
	public void dismissMenu() {
		if (mMenuDialog != null) {
			Dialog dialog = mMenuDialog;
			mMenuDialog = null;
			mMainMenuView = null;
			dialog.dismiss();
		}
	}

	@Override
	public void notifyMenuKey() {
		if (isShowMenu()) {
			dismissMenu();
		} else {
			showMainMenu();
		}
	}

	@Override
	public boolean isShowMenu() {
		return mMenuDialog != null && mMenuDialog.isShowing();
	}

	@Override
	public void setTabsCount(int count) {
		mTabsBtn.setText(String.valueOf(count));
	}

	public void onPause() {
		dismissMenu();
	}

	/**
	 * The open menu is closed, since its texts were made for the old configuration.
	 */
	public void onConfgurationChanged(Configuration config) {
		dismissMenu();
		mBackBtn.setText(R.string.bottom_back);
		mForwardBtn.setText(R.string.bottom_forward);
		mHomeBtn.setText(R.string.bottom_home);
		mMenuBtn.setText(R.string.bottom_menu);
		mChooseDoneBtn.setText(R.string.bottom_choose_done);
	}

	public void refreshUserInfo() {
		if (mMainMenuView != null) {
			mMainMenuView.refreshUserInfo();
		}
	}
}
