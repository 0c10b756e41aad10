package com.zaltavia.statistics.d;

import android.content.Context;

import com.zaltavia.statistics.a.Logger;
import com.zaltavia.statistics.c.ErrorTask;

/**
 * Records an uncaught exception when enabled, then hands it on to the handler that was the
 * default before this one was created.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    private static final String TAG = CrashHandler.class.getSimpleName();

    private static volatile boolean enabled;

    private final Context context;
    private final Thread.UncaughtExceptionHandler previous;

    private CrashHandler(Context context, Thread.UncaughtExceptionHandler previous) {
        this.context = context;
        this.previous = previous;
    }

    public static CrashHandler create(Context context) {
        return new CrashHandler(context.getApplicationContext(), Thread.getDefaultUncaughtExceptionHandler());
    }

    public static void setEnabled(boolean enable) {
        enabled = enable;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        if (enabled) {
            try {
                // Recorded on the crashing thread: the process may end before a posted task runs.
                new ErrorTask(context, throwable, System.currentTimeMillis()).run();
            } catch (Exception e) {
                Logger.debug(TAG, Logger.prefix("uncaughtException") + e);
            }
        }
        if (previous != null) {
            previous.uncaughtException(thread, throwable);
        } else {
            System.err.print("Exception in thread \"" + thread.getName() + "\" ");
            throwable.printStackTrace();
        }
    }
}
