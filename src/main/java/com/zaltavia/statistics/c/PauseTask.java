package com.zaltavia.statistics.c;

import com.zaltavia.statistics.a.SessionManager;

/**
 * A page leaves the foreground: its visit is closed, and the session's quit time and duration
 * are updated.
 */
public class PauseTask extends PageEndTask {

    private PauseTask(String pageName, long time) {
        super(null, pageName, time);
    }

    public static PauseTask create(String pageName, long time) {
        return new PauseTask(pageName, time);
    }

    @Override
    public void run() {
        super.run();
        SessionManager.updateSessionQuitTime(time);
        SessionManager.updateSessionDuration();
    }
}
