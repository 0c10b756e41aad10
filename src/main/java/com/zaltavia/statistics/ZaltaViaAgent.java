/*
 * Static entry point for an analytics library. Each tracking call checks a one-time init flag,
 * builds a task stamped with the current time and posts it to a Handler on one background
 * HandlerThread, so recording does not block the caller. init must run first because the handler
 * and app id are only set there. onResume calls init itself, while the other tracking methods log
 * and return when the SDK is not initialized. The app id, channel id and version live in static
 * fields shared by all callers, and most public methods catch and print their own exceptions.
 */
package com.zaltavia.statistics;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;

import com.zaltavia.statistics.a.DeviceInfo;
import com.zaltavia.statistics.a.Logger;
import com.zaltavia.statistics.a.Utils;
import com.zaltavia.statistics.b.Config;
import com.zaltavia.statistics.b.a.EventData;
import com.zaltavia.statistics.c.ErrorTask;
import com.zaltavia.statistics.c.EventTask;
import com.zaltavia.statistics.c.LaunchTask;
import com.zaltavia.statistics.c.PageEndTask;
import com.zaltavia.statistics.c.PageStartTask;
import com.zaltavia.statistics.c.PauseTask;
import com.zaltavia.statistics.c.ResumeTask;
import com.zaltavia.statistics.d.AppIdException;
import com.zaltavia.statistics.d.CrashHandler;

import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 统计SDK入口，统计任务都投递到后台线程中处理
 */

public final class ZaltaViaAgent {

    private static final String TAG = ZaltaViaAgent.class.getSimpleName();

    /**
     * Created in startBackgroundThread and null until init succeeds, which is why the public
     * methods test the init flag before posting.
     */
    private static Handler handler;
    /**
     * Set only after the thread has started and the launch task is posted, so the flag stays false
     * if an earlier init step throws.
     */
    private static AtomicBoolean initialized = new AtomicBoolean(false);
    /**
     * A HandlerThread can be started only once; the init flag keeps startBackgroundThread from
     * running twice.
     */
    private static final HandlerThread backgroundThread = new HandlerThread("backgroud Handler thread");

    private static String channelId = "";//渠道号
    private static String appId = "";//app唯一标示
    private static String appVersion = "";//app版本号

    /**
     * 记录程序启动
     */
    private static void recordAppLaunch(Context context) {
        // The context here is already the application context, because init converts it before
        // calling.
        RecordAppLaunchTask task = new RecordAppLaunchTask(context);
        handler.post(task);
    }

    /**
     * 记录页面进入前台
     */
    private static void recordPageStart(Context context) {
        // The page name is the context's simple class name, so onResume and onPause must receive
        // the Activity itself for the name to identify the screen.
        String pageName = getActivityName(context);
        long now = System.currentTimeMillis();
        // Only the application context goes into the queued task, so the Activity is not held
        // while the task waits.
        ResumeTask task = new ResumeTask(context.getApplicationContext(), pageName, now);

        handler.post(task);
    }

    private static void trackPageEnd(Context context, String pageName) {
        long now = System.currentTimeMillis();
        PageEndTask task = new PageEndTask(context, pageName, now);

        handler.post(task);
    }

    private static void trackPageStart(Context context, String pageName) {
        long now = System.currentTimeMillis();
        PageStartTask task = new PageStartTask(context, pageName, now);

        handler.post(task);
    }

    private static void recordPause(Context context) {
        String pageName = getActivityName(context);
        long now = System.currentTimeMillis();
        // Unlike the resume task, the pause task gets no context, only the page name and time.
        PauseTask task = PauseTask.create(pageName, now);

        handler.post(task);
    }

    private static String getActivityName(Context context) {
        String pageName = context.getClass().getSimpleName();

        return pageName;
    }

    private static boolean isInitialized() {
        return initialized.get();
    }

    private static boolean isNotInitialized() {
        return !(isInitialized());
    }

    private static void markInitialized() {
        initialized.set(true);
    }

    private static void startBackgroundThread() {
        backgroundThread.start();
        // The handler is bound to the background looper. HandlerThread.getLooper waits until the
        // started thread has prepared that looper.
        handler = new Handler(backgroundThread.getLooper());
    }

    static void initConfig(Context context) {
        Config.init(context);
    }

    static void setExceptionHandler(Context context) {
        CrashHandler handler = CrashHandler.create(context);
        // Replaces the process-wide default uncaught exception handler with the library's
        // CrashHandler.
        Thread.setDefaultUncaughtExceptionHandler(handler);
    }

    static void initNetwork(Context context) {
        Utils.initNetwork(context);
    }

    static void sendLaunchTask() {
        LaunchTask task = new LaunchTask();
        handler.post(task);
    }

    private static void trackError(Context context, Throwable throwable) {
        long now = System.currentTimeMillis();
        ErrorTask task = new ErrorTask(context.getApplicationContext(), throwable, now);

        handler.post(task);
    }

    private static void trackEvent(Context context, String eventId, String label, Map<String, Object> attributes) {
        // Id, label, the optional attribute map and the current time go into one EventData for the
        // background task.
        EventData event = new EventData();
        event.setEventId(eventId);
        event.setLabel(label);
        event.setParams(attributes);
        event.setTimestamp(System.currentTimeMillis());
        EventTask task = new EventTask(context, event);

        handler.post(task);
    }

    static void initChannelId(Context context) {
        // A channel id given to init is kept; DeviceInfo is read only when none was set.
        if (Utils.isEmpty(channelId)) {
            channelId = DeviceInfo.getChannelId(context);
        }
        Logger.info(TAG, "ChannelID = " + channelId);
    }

    /**
     * 获取应用ID
     *
     * @return app id
     */
    public static String getAppID() {
        return appId;
    }

    /**
     * 获取应用版本号
     *
     * @return app version
     */
    public static String getAppVersion() {
        return appVersion;
    }

    /**
     * 获取渠道id
     *
     * @return channel id
     */
    public static String getChannelID() {
        if (Utils.isEmpty(channelId)) {
            return "";
        }

        return channelId;
    }

    /**
     * 使用指定的app id和渠道号初始化SDK
     *
     * @param context
     * @param appId
     * @param channelId
     */
    public static synchronized void init(Context context, String appId, String channelId) {
        try {
            // The ids are stored only on the first call, and later calls keep the original values.
            // The RuntimeException that init(Context) throws for a missing app id is caught and
            // printed here, so this overload does not throw.
            if (isNotInitialized()) {
                ZaltaViaAgent.appId = appId;
                ZaltaViaAgent.channelId = channelId;
                init(context);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * 初始化SDK，只执行一次；取不到app id时抛出RuntimeException
     *
     * @param context
     */
    public static synchronized void init(Context context) {
        try {
            if (isNotInitialized()) {
                // to avoid leaks Activity
                context = context.getApplicationContext();

                // Checked first so that a missing app id aborts before the thread starts or the
                // flag is set. This leaves init open to a later retry.
                initAppId(context);
                // 启动线程
                startBackgroundThread();
                // 记录启动
                recordAppLaunch(context);
                // 标志已经初始化
                markInitialized();
                Logger.info(TAG, "init completed, APP ID is " + appId);
            }
        } catch (AppIdException e) {
            // A missing app id is the one init failure passed to the caller, as an unchecked
            // exception.
            throw new RuntimeException("app id is null");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    static void initAppVersion(Context context) {
        appVersion = DeviceInfo.getAppVersion(context);
    }

    private static void initAppId(Context context) throws AppIdException {

        // An id passed to init(Context, String, String) takes priority; DeviceInfo is read only
        // when none was given.
        if (Utils.isEmpty(appId)) {
            appId = DeviceInfo.getAppId(context);
        }

        if (Utils.isEmpty(appId)) {
            throw new AppIdException("appid is null");
        }
    }


    /**
     * 当Activity执行onResume()方法时，请在响应方法中调用次方法
     *
     * @param context
     */
    public static void onResume(Context context) {
        try {
            // Calling init here lets tracking start at the first resume even if the host never
            // called init. Later calls return at once because of the flag.
            init(context);
            recordPageStart(context);

            // The foreground flag is set after the resume task is posted and is cleared again in
            // onPause.
            Config.setForeground(true);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * 当Activity执行onPause()方法时时，请在响应方法中调用次方法
     *
     * @param context
     */
    public static void onPause(Context context) {
        try {
            // Unlike onResume, pause does not initialize the SDK.
            if (isNotInitialized()) {
                Logger.info(TAG, "onPause , SDK not initialized");
                return;
            }

            recordPause(context);

            Config.setForeground(false);

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * 在Activity中或者某模块的开始调用此方法。
     */
    public static void onPageStart(Context context, String pageName) {
        try {
            if (isNotInitialized()) {
                Logger.info(TAG, Logger.prefix("onPageStart")
                        + "SDK not init");
                return;
            }
            trackPageStart(context, pageName);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * 在Activity中或者某模块结束时调用此方法。
     */
    public static void onPageEnd(Context context, String pageName) {
        try {
            if (isNotInitialized()) {
                Logger.info(TAG, Logger.prefix("onPageEnd")
                        + "SDK not init");
                return;
            }
            trackPageEnd(context, pageName);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Report a user event. 上报自定义事件<P></P>
     *
     * @param context
     * @param eventId the event id
     */
    public static void onEvent(Context context, String eventId) {
        onEvent(context, eventId, "");
    }

    /**
     * @param context
     * @param eventId the event id
     * @param label   ref a action(button,tabpage...)
     */
    public static void onEvent(Context context, String eventId, String label) {
        onEvent(context, eventId, label, null);
    }


    /**
     * @param context
     * @param eventId    the event id
     * @param label      ref a action(button,tabpage...)
     * @param attributes 自定义键值对
     */
    public static void onEvent(Context context, String eventId, String label, Map<String, Object> attributes) {
        try {
            if (isNotInitialized()) {
                Logger.info(TAG, "onEvent , SDK not initialized");
                return;
            }

            // The application context is passed down so the queued event does not hold an
            // Activity.
            trackEvent(context.getApplicationContext(), eventId, label, attributes);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * 上报错误
     *
     * @param context
     * @param throwable
     */
    public static void onError(Context context, Throwable throwable) {
        try {
            if (isNotInitialized()) {
                Logger.info(TAG, "onError , SDK not initialized");
                return;
            }

            trackError(context, throwable);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * 是否处理未捕获的异常
     *
     * @param r
     */
    public static void setReportUncaughtExceptions(boolean r) {
        try {
            if (isNotInitialized()) {
                Logger.info(TAG, "setReportUncaughtExceptions , SDK not initialized");
                return;
            }

            Logger.debug(TAG, Logger.prefix("setReportUncaughtExceptions") +
                    r);

            // Crash reporting is switched through a static setter on CrashHandler, on the calling
            // thread.
            CrashHandler.setEnabled(r);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public static void setContinueSessionMillis(long sessionMillis) {
        try {
            if (isNotInitialized()) {
                Logger.info(TAG, Logger.prefix("setContinueSessionMillis")
                        + "SDK not init");
                return;
            }

            // The new session window is applied on the background thread, after the tasks already
            // queued, because Handler posts run in order.
            ContinueSessionTask task = new ContinueSessionTask(sessionMillis);

            handler.post(task);

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * 设置LOCATION参数
     *
     * @param t
     */
    public static void setLocationEnabled(boolean t) {
        if (isNotInitialized()) {
            Logger.info(TAG, Logger.prefix("setLocationEnabled")
                    + "SDK not init");
            return;
        }

        LocationEnabledTask task = new LocationEnabledTask(t);

        handler.post(task);
    }


    /**
     * 设置是否加入用户体验改进计划
     *
     * @param isOpen
     */
    public static void setAssociateUserImprovementPlan(Context context, boolean isOpen) {
        try {
            if (isNotInitialized()) {
                Logger.info(TAG, Logger.prefix("setAssociateUserImprovementPlan")
                        + "SDK not init");
                return;
            }

            // Applied directly on the calling thread rather than queued; the context argument is
            // not used.
            Config.setUserImprovementPlan(isOpen);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

}
