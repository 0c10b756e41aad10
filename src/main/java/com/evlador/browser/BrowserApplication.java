package com.evlador.browser;

import android.app.Application;

public class BrowserApplication extends Application {

    private static BrowserApplication sInstance;

    public static BrowserApplication getInstance() {
        return sInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;
    }
}
