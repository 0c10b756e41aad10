/*
 * Builds the phone layout by inflating activity_main_phone into the activity's content frame and
 * filling its top and bottom slots with BrowserTopView and BrowserBottomView, then toggles those
 * bars, a progress bar and a full-screen touch overlay. Full-screen state is read from and written
 * to PreferanceUtil; while it is on, the bars stay visible only when Controller reports the
 * navigation tab, and otherwise they hide and the touch overlay appears. HTML5 custom views sit in
 * a black holder over the decor view, with the requested orientation saved and restored around
 * them. The constructor runs init, which every other method depends on.
 */
package com.evlador.browser.controller.ui;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.evlador.browser.R;
import com.evlador.browser.controller.Controller;
import com.evlador.browser.utils.PreferanceUtil;
import com.evlador.browser.view.BrowserBottomView;
import com.evlador.browser.view.BrowserTopView;
import com.evlador.browser.view.FullScreenTouchView;

public class PhoneUi extends BaseUi {

	private static final String LOGTAG = "PhoneUi";

	/**
	 * Shared by the custom view and its holder so both fill the decor view.
	 */
	protected static final FrameLayout.LayoutParams COVER_SCREEN_PARAMS = new FrameLayout.LayoutParams(
			ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
	protected static final FrameLayout.LayoutParams COVER_SCREEN_GRAVITY_CENTER = new FrameLayout.LayoutParams(
			ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER);
	private FrameLayout.LayoutParams LAYOUTPARAMS_NORMAL = new FrameLayout.LayoutParams(
			ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

	/**
	 * The android.R.id.content frame; the inflated layout lives under it and getRootLayoutImage
	 * draws it.
	 */
	private FrameLayout mRootLayout;

	private FrameLayout mCenterLayout;

	private FrameLayout mBottomLayout;

	private FrameLayout mTopLayout;

	private BrowserBottomView mBrowserBottomView;

	private BrowserTopView mBrowserTopView;

	/**
	 * Non-null only while a custom view is showing.
	 */
	protected FrameLayout mFullscreenContainer;

	private WebChromeClient.CustomViewCallback mCustomViewCallback;

	/**
	 * Non-null while an HTML5 custom view is showing; it blocks a second showCustomView and tells
	 * setFullscreen which view gets its system UI reset.
	 */
	private View mCustomView;

	private FullScreenTouchView mFullScreenTouchView;

	private int mOriginalOrientation;

	/**
	 * Starts true because the top layout is visible right after inflation; the show and hide
	 * methods act only on a change of this flag.
	 */
	private boolean mTopBarShowing = true;

	/**
	 * Starts false and becomes true only once addBottomView attaches a non-null bottom view.
	 */
	private boolean mBottomBarShowing;

	private ProgressBar mProgressBar;

	public PhoneUi(Activity activity) {
		super(activity);

		init();
	}

	/**
	 * The findViewById lookups must follow the inflate, because the inflate attaches the layout to
	 * mRootLayout.
	 */
	private void init() {
		Log.d(LOGTAG, "init ui");
		mRootLayout = (FrameLayout) mActivity.getWindow().getDecorView().findViewById(android.R.id.content);
		LayoutInflater.from(mContext).inflate(R.layout.activity_main_phone, mRootLayout);

		mCenterLayout = (FrameLayout) mRootLayout.findViewById(R.id.layout_center);
		mBottomLayout = (FrameLayout) mRootLayout.findViewById(R.id.layout_bottom);
		mTopLayout = (FrameLayout) mRootLayout.findViewById(R.id.layout_top);
		mProgressBar = (ProgressBar) mRootLayout.findViewById(R.id.progressbar);

		mBrowserBottomView = new BrowserBottomView(mContext);
		addBottomView();

		mBrowserTopView = new BrowserTopView(mContext);
		View topView = mBrowserTopView.getView();
		if (topView != null) {
			mTopLayout.addView(topView, LAYOUTPARAMS_NORMAL);
		}

		mFullScreenTouchView = (FullScreenTouchView) mRootLayout.findViewById(R.id.full_screen_touch);
	}

	/**
	 * Like updateFullScreenViewVisibility, but also sets the window full-screen flag, and when the
	 * preference is off it closes full-screen mode, which also brings back the bottom bar.
	 */
	private void initFullScreenMode() {
		if (PreferanceUtil.isFullScreenMode()) {
			if (Controller.getInstance().isNavigationTab()) {
				showTopBar();
				showBottomBar();
				setFullScreenTouchViewVisibility(View.GONE);
			} else {
				hideTopBar();
				hideBottomBar();
				setFullScreenTouchViewVisibility(View.VISIBLE);
			}
			setFullscreen(true);
		} else {
			closeFullScreenMode();
		}
	}

	/**
	 * Only changes bar and overlay visibility, not window flags; with the preference off it
	 * restores the top bar but leaves the bottom bar as it is.
	 */
	public void updateFullScreenViewVisibility() {
		if (PreferanceUtil.isFullScreenMode()) {
			if (Controller.getInstance().isNavigationTab()) {
				showTopBar();
				showBottomBar();
				setFullScreenTouchViewVisibility(View.GONE);
			} else {
				hideTopBar();
				hideBottomBar();
				setFullScreenTouchViewVisibility(View.VISIBLE);
			}
		} else {
			if (!mTopBarShowing) {
				showTopBar();
			}
		}
	}

	/**
	 * GONE rather than INVISIBLE, so the center area takes up the freed space.
	 */
	public void showTopBar() {
		if (!mTopBarShowing) {
			mTopLayout.setVisibility(View.VISIBLE);
			mTopBarShowing = true;
		}
	}

	public void hideTopBar() {
		if (mTopBarShowing) {
			mTopLayout.setVisibility(View.GONE);

			mTopBarShowing = false;
		}
	}

	public void showBottomBar() {
		if (!mBottomBarShowing) {
			addBottomView();
		}
	}

	/**
	 * The height is set to 0 on the live params object, and the posted setLayoutParams makes the
	 * layout apply it. The cast requires the bottom frame's parent to be a RelativeLayout.
	 */
	public void hideBottomBar() {
		if (mBottomBarShowing) {
			mBottomBarShowing = false;
			mBottomLayout.removeAllViews();

			android.widget.RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mBottomLayout
					.getLayoutParams();
			params.height = 0;
			final android.widget.RelativeLayout.LayoutParams bottomLayoutParams = params;
			Runnable run = new Runnable() {

				@Override
				public void run() {
					mBottomLayout.setLayoutParams(bottomLayoutParams);
				}
			};
			mBottomLayout.post(run);
		}
	}

	/**
	 * Height comes from the toolbar_height dimension, truncated to an int: 48dp at density 2.0
	 * gives 96.0, so 96 px. The same height goes to the frame and to its child.
	 */
	private void addBottomView() {
		if (!mBottomBarShowing) {
			View bootomView = mBrowserBottomView.getView();
			if (bootomView != null) {
				mBottomBarShowing = true;
				int height = (int) mContext.getResources().getDimension(R.dimen.toolbar_height);
				mBottomLayout.removeAllViews();

				android.widget.RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mBottomLayout
						.getLayoutParams();
				params.height = height;
				final android.widget.RelativeLayout.LayoutParams bottomLayoutParams = params;
				Runnable run = new Runnable() {

					@Override
					public void run() {
						mBottomLayout.setLayoutParams(bottomLayoutParams);
					}
				};
				mBottomLayout.post(run);

				FrameLayout.LayoutParams params2 = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
				mBottomLayout.addView(bootomView, params2);
			}
		}
	}

	public void setFullScreenTouchViewVisibility(int visibility) {
		mFullScreenTouchView.setViewVisibility(visibility);
	}

	/**
	 * Window flags are set first, then bars; the preference is written only when it changes.
	 */
	public void openFullScreenMode() {
		setFullscreen(true);
		if (Controller.getInstance().isNavigationTab()) {
			showTopBar();
			showBottomBar();
			setFullScreenTouchViewVisibility(View.GONE);
		} else {
			hideTopBar();
			hideBottomBar();
			setFullScreenTouchViewVisibility(View.VISIBLE);
		}

		if (!PreferanceUtil.isFullScreenMode()) {
			PreferanceUtil.setFullScreenMode(true);
		}
	}

	/**
	 * Restores both bars and drops the overlay before clearing the window flags, and persists
	 * full-screen as off.
	 */
	public void closeFullScreenMode() {
		showTopBar();
		showBottomBar();
		setFullScreenTouchViewVisibility(View.GONE);
		setFullscreen(false);
		if (PreferanceUtil.isFullScreenMode()) {
			PreferanceUtil.setFullScreenMode(false);
		}
	}

	/**
	 * The null checks cover a layout without a progressbar view.
	 */
	public void showProgressBar() {
		if (mProgressBar != null) {
			mProgressBar.setVisibility(View.VISIBLE);
		}
	}

	public void hideProgressBar() {
		if (mProgressBar != null) {
			mProgressBar.setVisibility(View.GONE);
		}
	}

	public void setProgress(int progress) {
		if (mProgressBar != null) {
			mProgressBar.setProgress(progress);
		}
	}

	public ViewGroup getCenterLayout() {
		return mCenterLayout;
	}

	/**
	 * Reapplies the stored full-screen state on every resume, so the bars match the preference
	 * after returning to the activity.
	 */
	public void onResume() {
		mBrowserTopView.onResume();
		initFullScreenMode();
		super.onResume();
	}

	public void onPause() {
		mBrowserBottomView.onPause();
		super.onPause();
	}

	/**
	 * If a custom view is already showing, the new callback is told it is hidden and nothing else
	 * changes. Otherwise the orientation is saved before the caller's requested one is applied, so
	 * onHideCustomView can restore it.
	 */
	public void showCustomView(View view, int requestedOrientation, WebChromeClient.CustomViewCallback callback) {
		// enter full-screen mode for HTML5 video
		if (mCustomView != null) {
			callback.onCustomViewHidden();
			return;
		}

		mOriginalOrientation = mActivity.getRequestedOrientation();
		FrameLayout decor = (FrameLayout) mActivity.getWindow().getDecorView();
		mFullscreenContainer = new FullscreenHolder(mActivity);
		mFullscreenContainer.addView(view, COVER_SCREEN_PARAMS);
		decor.addView(mFullscreenContainer, COVER_SCREEN_PARAMS);
		mCustomView = view;
		setFullscreen(true);
		mCustomViewCallback = callback;
		mActivity.setRequestedOrientation(requestedOrientation);
		mActivity.invalidateOptionsMenu();
	}

	/**
	 * Window full-screen returns to the stored preference rather than off. setFullscreen runs
	 * while mCustomView is still set, so when the preference is off the system UI reset goes to
	 * the custom view, not the center layout.
	 */
	public void onHideCustomView() {
		if (mCustomView == null)
			return;

		// Hide the custom view.
		setFullscreen(PreferanceUtil.isFullScreenMode());
		FrameLayout decor = (FrameLayout) mActivity.getWindow().getDecorView();
		decor.removeView(mFullscreenContainer);
		mFullscreenContainer = null;
		mCustomView = null;
		mCustomViewCallback.onCustomViewHidden();
		mActivity.setRequestedOrientation(mOriginalOrientation);
		mActivity.invalidateOptionsMenu();
	}

	/**
	 * Black backdrop for custom views; returning true from onTouchEvent consumes touches that
	 * reach it, so they do not fall through to the browser beneath.
	 */
	static class FullscreenHolder extends FrameLayout {

		public FullscreenHolder(Context ctx) {
			super(ctx);
			setBackgroundColor(ctx.getResources().getColor(R.color.black));
		}

		@Override
		public boolean onTouchEvent(MotionEvent evt) {
			return true;
		}

	}

	public boolean isCustomViewShowing() {
		return mCustomView != null;
	}

	public boolean isShowBottomBar() {
		return mBottomBarShowing;
	}

	/**
	 * FLAG_FULLSCREEN is changed on the attribute copy and takes effect only at setAttributes at
	 * the end, while FLAG_LAYOUT_NO_LIMITS is applied directly. Turning it off also makes the
	 * system UI visible again on the custom view if one shows, otherwise on the center layout.
	 */
	@SuppressWarnings("deprecation")
	public void setFullscreen(boolean enabled) {
		Window win = mActivity.getWindow();
		WindowManager.LayoutParams winParams = win.getAttributes();
		final int bits = WindowManager.LayoutParams.FLAG_FULLSCREEN;
		if (enabled) {
			winParams.flags |= bits;
			win.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
		} else {
			winParams.flags &= ~bits;
			win.clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
			if (mCustomView != null) {
				mCustomView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
			} else {
				mCenterLayout.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
			}
		}
		win.setAttributes(winParams);
	}

	/**
	 * RGB_565 uses 2 bytes per pixel with no alpha, so a 1080x1920 root needs about 4.1 MB. Before
	 * layout the size is 0 and createBitmap throws IllegalArgumentException. setBitmap(null)
	 * detaches the canvas from the returned bitmap.
	 */
	public Bitmap getRootLayoutImage() {
		final int width = mRootLayout.getWidth();
		final int height = mRootLayout.getHeight();
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
		Canvas canvas = new Canvas(bitmap);
		mRootLayout.draw(canvas);
		canvas.setBitmap(null);
		return bitmap;
	}

	public void onConfigurationChanged(Configuration config) {
		if (mBrowserBottomView != null) {
			 mBrowserBottomView.onConfgurationChanged(config);
		}
		if (mBrowserTopView != null) {
			mBrowserTopView.onConfgurationChanged(config);
		}
	}
	
	public void onDestroy() {
		mBrowserTopView.onDestory();
		super.onDestroy();
	}

	public void refreshUserInfo() {
		if (mBrowserBottomView != null) {
			mBrowserBottomView.refreshUserInfo();
		}
	}

}
