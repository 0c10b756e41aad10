package com.evlador.browser;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import com.evlador.browser.activity.UpdateService;
import com.evlador.browser.controller.BrowserUmengPushService;
import com.evlador.browser.controller.policy.PolicyConstants;
import com.evlador.browser.data.DBConstants;
import com.evlador.browser.utils.GNBrowserStatistics;
import com.evlador.browser.utils.PreferanceUtil;
import com.evlador.browser.widget.PopupMenuFactory;
import com.umeng.message.PushAgent;

public class BrowserApplication extends Application {

    private static BrowserApplication sInstance;

    /**
     * Cleared by setShowFlowDialog(x, false) once the data-traffic prompt was answered, so it is
     * not asked again in this process even when the user wants it next time.
     */
    private boolean mShowFlowDialogThisTime = true;

    private int mStartedActivities;

    private UpgradePack mUpgradePack;

    public static BrowserApplication getInstance() {
        return sInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;
        if (!showFlowDialog()) {
            GNBrowserStatistics.init(this);
            startUpdateService();
        }
        PopupMenuFactory.init(this);
        PushAgent.getInstance(this).setPushIntentServiceClass(BrowserUmengPushService.class);
        PushAgent.getInstance(this).enable();
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            public void onActivityStarted(Activity activity) {
                mStartedActivities++;
            }

            public void onActivityStopped(Activity activity) {
                mStartedActivities--;
            }

            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            public void onActivityResumed(Activity activity) {
            }

            public void onActivityPaused(Activity activity) {
            }

            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            public void onActivityDestroyed(Activity activity) {
            }
        });
        // Creates the database (seeded with the bundled online apps and hot sites) before any
        // screen loads or watches its tables.
        getContentResolver().query(DBConstants.URI_ONLINEAPPS, null, null, null, null).close();
    }

    /**
     * Whether the data-traffic prompt is to be shown.
     */
    public boolean showFlowDialog() {
        return mShowFlowDialogThisTime && PreferanceUtil.showFlowDialog();
    }

    /**
     * @param showNextTime stored: ask again on the next start
     * @param showThisTime ask again in this process
     */
    public void setShowFlowDialog(boolean showNextTime, boolean showThisTime) {
        PreferanceUtil.saveShowFlowDialog(showNextTime);
        mShowFlowDialogThisTime = showThisTime;
    }

    /**
     * Starts the background data refresh (UpdateService with its daily update).
     */
    public void startUpdateService() {
        Intent intent = new Intent(this, UpdateService.class);
        intent.setAction(PolicyConstants.ACTION_UPDATE_EVERY_DAY);
        startService(intent);
    }

    public synchronized UpgradePack getUpgradeMgr() {
        if (mUpgradePack == null) {
            mUpgradePack = new UpgradePack(this);
        }
        return mUpgradePack;
    }

    /**
     * True while one of the app's activities is visible.
     */
    public boolean isRunningForeground() {
        return mStartedActivities > 0;
    }
}
