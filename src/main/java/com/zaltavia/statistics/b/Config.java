package com.zaltavia.statistics.b;

import android.content.Context;

/**
 * Settings and state of the statistics SDK. The upload address is read from the system property
 * UPLOAD_URL_PROPERTY at each upload, so a test or the start command can point it at a local
 * server (e.g. http://127.0.0.1:PORT/upload).
 */
public class Config {

    public static final String UPLOAD_URL_PROPERTY = "zaltavia.upload.url";
    public static final String DEFAULT_UPLOAD_URL = "http://statistics.example/upload";
    public static final long DEFAULT_CONTINUE_SESSION_MILLIS = 30 * 1000;

    private static final Config instance = new Config();

    private Context context;
    private volatile long continueSessionMillis = DEFAULT_CONTINUE_SESSION_MILLIS;
    private volatile boolean locationEnabled;
    private volatile boolean foreground;
    private volatile boolean userImprovementPlan;

    public static void init(Context context) {
        instance.context = context.getApplicationContext();
    }

    public static Config getInstance() {
        return instance;
    }

    public static void setForeground(boolean foreground) {
        instance.foreground = foreground;
    }

    public static void setUserImprovementPlan(boolean open) {
        instance.userImprovementPlan = open;
    }

    public Context getContext() {
        return context;
    }

    public String getUploadUrl() {
        return System.getProperty(UPLOAD_URL_PROPERTY, DEFAULT_UPLOAD_URL);
    }

    public long getContinueSessionMillis() {
        return continueSessionMillis;
    }

    public void setContinueSessionMillis(long millis) {
        continueSessionMillis = millis;
    }

    public boolean isLocationEnabled() {
        return locationEnabled;
    }

    public void setLocationEnabled(boolean enabled) {
        locationEnabled = enabled;
    }
}
