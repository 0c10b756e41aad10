/*
 * Runs the launch screen and picks one of three paths: open BrowserActivity directly, first ask
 * for confirmation in a data-usage dialog, or on first launch show swipeable welcome images whose
 * buttons lead on. onCreate sets up the ViewPager, then initDialog chooses the dialog or a direct
 * or delayed launch, then handlerWelcomePage builds the pages while the "welcome_first_start" flag
 * is unset. mStartTime and mCurrentIndex track how long each page stays visible; that time is
 * reported through GNBrowserStatistics on each page change and in onDestroy. Each move on to the
 * browser goes through startBrowserActivity, which passes on the launch URI and finishes this
 * activity.
 */
package com.evlador.browser.activity;

import amigoui.app.AmigoAlertDialog;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evlador.browser.BrowserActivity;
import com.evlador.browser.BrowserApplication;
import com.evlador.browser.R;
import com.evlador.browser.data.model.WelcomeItemBean;
import com.evlador.browser.support.ConfigController;
import com.evlador.browser.support.PlatformUtils;
import com.evlador.browser.utils.DialogUtils;
import com.evlador.browser.utils.GNBrowserStatistics;
import com.evlador.browser.utils.PreferanceUtil;
import com.evlador.browser.view.ContinueView;
import com.evlador.browser.view.adapter.GNSpalshViewPagerAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class GNSplashActivity extends BrowserAmigoActivity {
    public static final String CALL_FROM_SPLASH = "callFromSplash";
    /**
     * Delay in milliseconds before launching the browser when neither the dialog nor the welcome
     * pages are needed.
     */
    private static final long DELAYMILLIS = 300;
    private Context mContext;
    private AmigoAlertDialog mDialog;
    private ContinueView mView;
    private TextView mInfo;
    private CheckBox mCheckBox;

    private Map<String, Object> mMapValue;
    private ArrayList<WelcomeItemBean> mItemBeans;
    private RelativeLayout mRelativeLayout;
    private Button mButton;
    private LinearLayout.LayoutParams mLinearlayoutParams;
    private LinearLayout.LayoutParams mBtnlp;
    private LinearLayout mLinearLayout;

    private ViewPager mViewPager;
    private RelativeLayout mWelcomeImageLayout;
    private ArrayList<View> mDisplayViews;
    private GNSpalshViewPagerAdapter mPagerAdapter;
    private int mPageCount;

    /**
     * Index of the welcome page on screen; onPageSelected updates it, and the button handlers and
     * the back key read it.
     */
    private int mCurrentIndex = 0;
    /**
     * Copy of the page being left, taken only so its dwell time can be reported.
     */
    private int mCurrentIndexUmeng = 0;
    /**
     * Start of the current page's visible period; it is reset on each page change and when the
     * dialog is accepted.
     */
    private long mStartTime;
    private long mEndTime;
    /**
     * True only when welcome pages were set up; onDestroy reports the last page's time only in
     * that case.
     */
    private boolean mShowWelcomePage;
    private Handler mHandler = new Handler();

    /**
     * Set only by the dialog's positive button, before the dialog dismisses, so the dismiss
     * listener can tell acceptance from cancel.
     */
    private Boolean mDialogFlag = false;

    /**
     * Indexes of the first three welcome pages, used as statistics labels and to decide back-key
     * navigation.
     */
    private final int WELCOME_START_ONE = 0;
    private final int WELCOME_START_TWO = 1;
    private final int WELCOME_START_THREE = 2;
    private final String WECLOME_LABEL_KEY = "time";

    /**
     * Hides the welcome layout and then launches; delayStartBrowserActivity posts it and onDestroy
     * removes it so it never fires after teardown.
     */
    private Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            mWelcomeImageLayout.setVisibility(View.GONE);
            startBrowserActivity();
        }
    };

    /**
     * Reports whole seconds spent on the page being left, then switches the index and restarts the
     * timer at the same instant so no time is lost between pages. Example: start at 1000 ms,
     * select at 4500 ms, so page 0 gets 3 seconds.
     */
    ViewPager.OnPageChangeListener mPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageSelected(int page) {
            mEndTime = System.currentTimeMillis();
            mCurrentIndexUmeng = mCurrentIndex;
            int time = getDuration(mStartTime,mEndTime);
            recordTime(time,mCurrentIndexUmeng);
            mCurrentIndex = page;
            mStartTime = mEndTime;
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };

    private void delayStartBrowserActivity() {
        mHandler.postDelayed(mRunnable, DELAYMILLIS);
    }

    /**
     * Builds pages only while the first-start flag is unset; otherwise mShowWelcomePage stays
     * false and onDestroy reports nothing.
     */
    private void handlerWelcomePage() {
        if (welcomeFirstStart()) {
            mStartTime = System.currentTimeMillis();
            mWelcomeImageLayout.setVisibility(View.VISIBLE);
            createWelcomePageBeans();
            if (mItemBeans != null) {
                mPageCount = mItemBeans.size();
                createWelcomePageView();
            }
            mShowWelcomePage = true;
        } else {
            mShowWelcomePage = false;
        }
    }

    /**
     * True until shownWelcomePage saves the flag, so the welcome pages appear only until a skip or
     * enter button is pressed.
     */
    private Boolean welcomeFirstStart() {
        return !PreferanceUtil.getBoolean("NoRecovery",
                                            "welcome_first_start");
    }

    private int getPixel(int margin) {
        return getResources().getDimensionPixelOffset(margin);
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_splash);
        mContext = this;
        // initViewPager must run first because it creates mMapValue and finds mWelcomeImageLayout
        // and mViewPager, which the later steps use.
        initViewPager();
        initDialog();
        handlerWelcomePage();
    }

    private void initViewPager() {
        mMapValue = new HashMap<String, Object>();
        mWelcomeImageLayout = (RelativeLayout) findViewById(R.id.service_layout);
        mViewPager = (ViewPager) mWelcomeImageLayout.findViewById(R.id.whatsnew_viewpager);
        mViewPager.setOnPageChangeListener(mPageChangeListener);
    }

    /**
     * On a CTS platform no dialog is shown: if one would be due, the update service and statistics
     * start anyway, then the browser opens at once. Otherwise the dialog is shown, or, when no
     * welcome pages are pending, the browser opens after DELAYMILLIS. When welcome pages are
     * pending and no dialog is needed, nothing launches here and the page buttons do it.
     */
    private void initDialog() {
        if (PlatformUtils.isCts()) {
            if (isShowFlowDialog()) {
	            (BrowserApplication.getInstance()).startUpdateService();
	            GNBrowserStatistics.init(BrowserApplication.getInstance());
        	}
            startBrowserActivity();
        } else {
            if (isShowFlowDialog()) {
            	showFlowDialog();
            } else {
                if (!(welcomeFirstStart())) {
                	delayStartBrowserActivity();
                }
            }
        }
    }
    
    private boolean isShowFlowDialog() {
        return ((BrowserApplication)getApplication()).showFlowDialog();
    }

    /**
     * Reads drawable ids from an array resource, one bean per entry; getResourceId yields 0 for an
     * entry that is not a resource. recycle returns the TypedArray once it has been read.
     */
    private void createWelcomePageBeans() {
        mItemBeans = new ArrayList<WelcomeItemBean>();
        TypedArray drawableArray = mContext.getResources().
                                   obtainTypedArray(R.array.welcome_three_image);
        for (int i = 0; i < drawableArray.length(); i++) {
            WelcomeItemBean mItemBean = new WelcomeItemBean();
            mItemBean.setDrawable(drawableArray.getResourceId(i, 0));
            mItemBeans.add(mItemBean);
        }
        drawableArray.recycle();
    }

    private void createWelcomePageView() {
        mDisplayViews = new ArrayList<View>();
        // One page per bean, so the page count follows the array resource's length.
        for (int i = 0; i < mPageCount; i++) {
            mDisplayViews.add(addSkipView(i,mPageCount));
        }
        mPagerAdapter = new GNSpalshViewPagerAdapter(mDisplayViews);
        mViewPager.setAdapter(mPagerAdapter);
    }
 
    /**
     * Each call makes a fresh RelativeLayout and LinearLayout through initSkipViewParams, so each
     * page owns its views even though the fields are overwritten. The last page (position count -
     * 1) gets a bottom-centred enter button; the others get a top-right skip button. Example with
     * 3 pages: positions 0 and 1 skip, position 2 enters. Both buttons save the first-start flag,
     * log the page index and launch.
     */
    private View addSkipView(int position,int count) {
        initSkipViewParams();
        if (position == count - 1) {
            mButton = createEnterButton(mLinearLayout);
            mButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    shownWelcomePage();
                    if (WELCOME_START_THREE == mCurrentIndex) {
                        statisticsWelcomeStartButton(WELCOME_START_THREE);
                    }
                    startBrowserActivity();
                }
            });
        } else {
            mButton = createSkipButton(mLinearLayout);
            mButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    shownWelcomePage();
                    if(WELCOME_START_ONE == mCurrentIndex) {
                        statisticsWelcomeStartButton(WELCOME_START_ONE);
                    }
                    if (WELCOME_START_TWO == mCurrentIndex) {
                        statisticsWelcomeStartButton(WELCOME_START_TWO);
                    }
                    startBrowserActivity();
                }
            });
         }
         // The image is added before the button row, so the row draws above it.
         mLinearLayout.addView(mButton,mBtnlp);
         View welcomePageSubView = createWelcomePageSubView(position);
         mRelativeLayout.addView(welcomePageSubView);
         mRelativeLayout.addView(mLinearLayout);
         return mRelativeLayout;
    }

    private void shownWelcomePage() {
      PreferanceUtil.saveBoolean("NoRecovery","welcome_first_start",true);
    }
    
    private void statisticsWelcomeStartButton(int buttonNumber) {
        String welcomeStartButton = String.valueOf(buttonNumber);
        GNBrowserStatistics.onEvent(mContext,"startpage_skip",welcomeStartButton);
    }

    /**
     * The image fills the page and shows the bean's drawable as its background.
     */
    private View createWelcomePageSubView(int position) {
        ImageView mImageView = new ImageView(this);
        LinearLayout.LayoutParams mLinearLayoutParams = new LinearLayout.LayoutParams(LinearLayout
                                     .LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        mImageView.setLayoutParams(mLinearLayoutParams);
        mImageView.setBackgroundResource(mItemBeans.get(position).getDrawable());
        return mImageView;
    }

    /**
     * Creates new containers from the application context; the button layout is WRAP_CONTENT so
     * the drawable sets its size.
     */
    private void initSkipViewParams() {
        mRelativeLayout = new RelativeLayout(this.getApplicationContext());
        mLinearlayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.
                                           MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        mRelativeLayout.setLayoutParams(mLinearlayoutParams);
        mLinearLayout = new LinearLayout(this.getApplicationContext());
        mBtnlp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                                                          LinearLayout.LayoutParams.WRAP_CONTENT);
    }

    /**
     * The layout rules are set on the passed container, not on the button, which places the whole
     * row bottom-centre.
     */
    private Button createEnterButton(LinearLayout mLinearLayout) {
        RelativeLayout.LayoutParams mRelativeLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout
                                                                .LayoutParams.WRAP_CONTENT, RelativeLayout                                                              .LayoutParams.WRAP_CONTENT);
        mRelativeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        mRelativeLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        mRelativeLayoutParams.setMargins(0, 0, 0,getPixel(R.dimen.splash_bottom_button_margin));
        mLinearLayout.setLayoutParams(mRelativeLayoutParams);
        Button mButtonInto = new Button(this);
        mButtonInto.setBackground(getResources().getDrawable(R.drawable.splash_into));
        return mButtonInto;
    }
    
    /**
     * Places the container top-right, with the same dimension used for the top and right margins.
     */
    private Button createSkipButton(LinearLayout mLinearLayout) {
        RelativeLayout.LayoutParams mRelativeLayoutParams = new RelativeLayout
                    .LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        mRelativeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        mRelativeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        int  margin = getPixel(R.dimen.splash_top_button_margin);
        mRelativeLayoutParams.setMargins(0, margin, margin,0);
        mLinearLayout.setLayoutParams(mRelativeLayoutParams);
        Button mButtonSkip = new Button(this);
        mButtonSkip.setBackground(getResources().getDrawable(R.drawable.splash_skip));
        return mButtonSkip;
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing the pending launch stops a delayed start after the activity is gone; then the
        // last page's dwell time is reported.
        mHandler.removeCallbacks(mRunnable);
        if (mDialog != null) {
            mDialog.dismiss();
            mDialog = null;
        }
        if (mShowWelcomePage) {
            mEndTime = System.currentTimeMillis();
            int time = getDuration(mStartTime,mEndTime);
            recordTime(time,mCurrentIndex);
        }
    }

    /**
     * Reuses one map, so the "time" value is overwritten on each call; the page index is sent as
     * the event label.
     */
    private void recordTime(int time,int index) {
        String eventValue = String.valueOf(time);
        String eventLabel = String.valueOf(index);
        mMapValue.put(WECLOME_LABEL_KEY,eventValue);
        GNBrowserStatistics.onEvent(mContext,"startpage_time",eventLabel,mMapValue);
    }

    /**
     * Returns whole seconds, truncated; 0 when the clock did not advance or went backwards.
     * Example: 2999 ms gives 2.
     */
    private int getDuration(long startTime, long endTime) {
        if (endTime <= startTime) {
            return 0;
        }
        long mTime = (endTime - startTime) / 1000;
        return (int) mTime;
    }

    /**
     * Passes on the URI this activity was started with, so a link that opened the app reaches the
     * browser; finish keeps the back key from returning here.
     */
    private void startBrowserActivity() {
        Intent intent = new Intent();
        intent.putExtra(CALL_FROM_SPLASH, true);
        intent.setClass(this, BrowserActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        Uri uri = this.getIntent().getData();
        if (uri != null) {
            intent.setData(uri);
        }
        startActivity(intent);
        overridePendingTransition(android.R.anim.fade_in,android.R.anim.fade_out);
        finish();
    }

    /**
     * The positive button sets mDialogFlag before dismissing so the dismiss listener does not
     * finish, and saves the inverse of the checkbox, so a checked box means the dialog is not
     * shown again. It starts the update service and statistics, then launches only when no welcome
     * pages are pending; otherwise those pages stay on screen. The negative button, or any
     * dismissal without acceptance, finishes the activity.
     */
    private void showFlowDialog() {
        mView = new ContinueView(mContext);
        setView();
        mDialog = DialogUtils.showFlowConfirm(mContext, mView,new DialogInterface
                            .OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mDialogFlag = true;
                // Restarts the timer so the first welcome page's time counts from acceptance, not
                // from onCreate.
                mStartTime = System.currentTimeMillis();
                dialog.dismiss();
                ((BrowserApplication)getApplicationContext()).setShowFlowDialog
                            (mView.isChecked() ? false : true, false);
                (BrowserApplication.getInstance()).startUpdateService();
                GNBrowserStatistics.init(BrowserApplication.getInstance());
                if (!(welcomeFirstStart())) {
                    startBrowserActivity();
                }                
            }
        }, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
        
        mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                if(!mDialogFlag){
                    finish();
                }
            }
        });
    }
 
    /**
     * The back key is always consumed: on page 0 it finishes, on page 1 or 2 it steps back one
     * page, and from index 3 upward it does nothing. Example: index 2 moves to page 1.
     */
    @Override
    public boolean onKeyDown(int keyCode,KeyEvent event) {
        boolean isHandled = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            int mCurrentIndexBack = mCurrentIndex - 1;
            if (isActivityFinish(mCurrentIndexBack)) {
                finish();
            }
            if (isFragmentCouldBack(mCurrentIndexBack)) {
                mViewPager.setCurrentItem(mCurrentIndexBack);
                mViewPager.invalidate();
            }
            isHandled = true;
        } else {
            isHandled = super.onKeyDown(keyCode,event);
        }
        return isHandled;
    }

    private boolean isActivityFinish(int mCurrentIndexBack) {
        return -1 == mCurrentIndexBack;
    }

    private boolean isFragmentCouldBack(int mCurrentIndexBack) {
        return (mCurrentIndexBack == WELCOME_START_ONE || 
                          mCurrentIndexBack == WELCOME_START_TWO);
    }

    /**
     * Keeps the dialog's text view and checkbox so refreshContent can set their labels again.
     */
    private void setView() {
        if(mView != null && mView.getView() != null){
            mInfo = (TextView)mView.getView().findViewById(R.id.delete_info_text);
            mCheckBox = (CheckBox)mView.getView().findViewById(R.id.delete_file_check_box);
        }        
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        refreshContent(newConfig);
    }
    
    /**
     * On a language change, sets the dialog title, button labels and texts again from resources,
     * because they were filled in with the old locale.
     */
    private void refreshContent(Configuration newConfig) {
        Resources res = getResources();
        if (ConfigController.getInstance().isChangedLanguage(res.getConfiguration(),
                                                                          newConfig)) {
            if (mDialog != null && mDialog.isShowing()) {
                mDialog.getButton(DialogInterface.BUTTON_POSITIVE).setText(R.string.dialog_ensure);
                mDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setText(R.string.dialog_cancel);
                mDialog.setTitle(R.string.dialog_flow_title);
            }
            if (mInfo != null) {
                mInfo.setText(R.string.dialog_flow_info);
            }
            if (mCheckBox != null) {
                mCheckBox.setText(R.string.dialog_no_clue);
            }
        }
    }
}
