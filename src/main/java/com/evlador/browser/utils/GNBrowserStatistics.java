/*
 * Sends app lifecycle, events and errors to two analytics agents, ZaltaViaAgent and Umeng's
 * MobclickAgent. Each agent sits behind a compile-time switch that is currently true. init has to
 * run before the other calls, because it alone initializes ZaltaViaAgent, applies the stored
 * location consent and registers a preference listener. That listener reapplies consent to both
 * agents whenever "key_agree_location" changes, so a new choice takes effect without a restart.
 */
package com.evlador.browser.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.evlador.browser.R;
import com.umeng.analytics.MobclickAgent;
import com.zaltavia.statistics.ZaltaViaAgent;

import java.util.Map;

public class GNBrowserStatistics {
    
    private static final String TAG = "GNBrowserStatistics";

    /**
     * Passed to MobclickAgent.setDebugMode in initUmeng, so Umeng debug mode is on.
     */
    private final static boolean DEBUG_UMENG = true;

    private final static boolean SWITCH_ZALTAVIA = true;
    private final static boolean SWITCH_UMENG = true;

    /**
     * Starts both agents with location reporting as the stored consent says, then starts listening
     * for the location consent preference.
     */
    public static void init(Context context) {
        if (SWITCH_ZALTAVIA) {
            initZaltaVia(context);
        }
        if (SWITCH_UMENG) {
            initUmeng();
        }
        initSharedPreferenceChangeListener();
        android.util.Log.d(TAG, "browser channel = " + context.getString(R.string.channel));
    }

    /**
     * Held in a static field because SharedPreferences keeps only weak references to registered
     * listeners. Without this strong reference the listener could be garbage collected, and
     * consent changes would stop reaching the agents.
     */
    private static SharedPreferences.OnSharedPreferenceChangeListener mOnSharedPreferenceChangeListener = new SharedPreferences.OnSharedPreferenceChangeListener() {

        @Override
        public void onSharedPreferenceChanged(
                SharedPreferences sharedPreferences, String key) {
            // Changes to any other preference key are ignored.
            if ("key_agree_location".equals(key)) {
                // This path applies the current consent; init applies the stored consent.
                boolean agree = PreferanceUtil.isAgreeLocationForStatistics();
                if (SWITCH_ZALTAVIA) {
                    ZaltaViaAgent.setLocationEnabled(agree);
                }
                if (SWITCH_UMENG) {
                    MobclickAgent.setAutoLocation(agree);
                }
            }
        }
    };

    private static void initZaltaVia(Context context) {
        
        android.util.Log.i(TAG, "GNBrowserStatistics initZaltaVia ");
        ZaltaViaAgent.init(context);
        // The user improvement plan stays off. Uncaught exceptions are reported to ZaltaVia.
        ZaltaViaAgent.setAssociateUserImprovementPlan(context, false);
        ZaltaViaAgent.setReportUncaughtExceptions(true);
        ZaltaViaAgent.setLocationEnabled(PreferanceUtil.isAgreeLocationForStatistics());
    }

    private static void initUmeng() {

        android.util.Log.i(TAG, "GNBrowserStatistics initUmeng ");
        MobclickAgent.setAutoLocation(PreferanceUtil.isAgreeLocationForStatistics());
        MobclickAgent.setDebugMode(DEBUG_UMENG);
    }
    
    private static void initSharedPreferenceChangeListener() {
        PreferanceUtil.getSharedPreferemces().
                registerOnSharedPreferenceChangeListener(mOnSharedPreferenceChangeListener);
    }

    /**
     * Both agents receive the context exactly as passed, unlike onEvent, which gives ZaltaVia the
     * application context.
     */
    public static void onResume(Context context) {
        if (SWITCH_ZALTAVIA) {
            ZaltaViaAgent.onResume(context);
        }
        if (SWITCH_UMENG) {
            MobclickAgent.onResume(context);
        }
    }

    /**
     * Both agents get the Activity as passed: ZaltaVia names the page after it, as in onResume.
     */
    public static void onPause(Context con) {
        if (SWITCH_ZALTAVIA) {
            ZaltaViaAgent.onPause(con);
        }
        if (SWITCH_UMENG) {
            MobclickAgent.onPause(con);
        }
    }

    /**
     * ZaltaVia gets the application context while Umeng gets the caller's context. The event id is
     * logged at info level.
     */
    public static void onEvent(Context context, String eventId) {
        android.util.Log.i(TAG, "GNBrowserStatistics onevent key = " + eventId);

        if (SWITCH_ZALTAVIA) {
            ZaltaViaAgent.onEvent(context.getApplicationContext(), eventId);
        }
        if (SWITCH_UMENG) {
            MobclickAgent.onEvent(context, eventId);
        }
    }

    /**
     * Uses the same split of contexts as the one-argument form, and logs both the id and the
     * label.
     */
    public static void onEvent(Context context, String eventId, String eventLabel) {
        android.util.Log.d(TAG, "eventId = " + eventId + " , eventLabel = " + eventLabel);
        if (SWITCH_ZALTAVIA) {
            ZaltaViaAgent.onEvent(context.getApplicationContext(), eventId, eventLabel);
        }
        if (SWITCH_UMENG) {
            MobclickAgent.onEvent(context, eventId, eventLabel);
        }
    }

    /**
     * The map goes only to ZaltaVia. Umeng receives just the id and the label.
     */
    public static void onEvent(Context context, String eventId, String eventLabel,
            Map<String, Object> map) {
        android.util.Log.d(TAG, "eventId = " + eventId + " , eventLabel = " + eventLabel);
        if (SWITCH_ZALTAVIA) {
            ZaltaViaAgent.onEvent(context.getApplicationContext(), eventId, eventLabel, map);
        }
        if (SWITCH_UMENG) {
            MobclickAgent.onEvent(context, eventId, eventLabel);
        }
    }

    /**
     * Reports the throwable to both agents after logging its string form; ZaltaVia again receives
     * the application context.
     */
    public static void onError(Context context, Throwable throwable) {
        android.util.Log.i(TAG, "onError = " + throwable);
        if (SWITCH_ZALTAVIA) {
            ZaltaViaAgent.onError(context.getApplicationContext(), throwable);
        }
        if (SWITCH_UMENG) {
            MobclickAgent.reportError(context, throwable);
        }
    }
}
