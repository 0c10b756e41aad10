package com.zaltavia.statistics;

import android.content.Context;

/**
 * First task on the SDK thread after init: sets up config, crash handler, network, channel and
 * version, then queues the launch task.
 */
class RecordAppLaunchTask implements Runnable {

    private final Context context;

    RecordAppLaunchTask(Context context) {
        this.context = context;
    }

    @Override
    public void run() {
        ZaltaViaAgent.initConfig(context);
        ZaltaViaAgent.setExceptionHandler(context);
        ZaltaViaAgent.initNetwork(context);
        ZaltaViaAgent.initChannelId(context);
        ZaltaViaAgent.initAppVersion(context);
        ZaltaViaAgent.sendLaunchTask();
    }
}
