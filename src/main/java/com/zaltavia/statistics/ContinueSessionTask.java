package com.zaltavia.statistics;

import com.zaltavia.statistics.b.Config;

/**
 * Sets how long after a pause a resume still continues the same session.
 */
class ContinueSessionTask implements Runnable {

    private final long millis;

    ContinueSessionTask(long millis) {
        this.millis = millis;
    }

    @Override
    public void run() {
        Config.getInstance().setContinueSessionMillis(millis);
    }
}
