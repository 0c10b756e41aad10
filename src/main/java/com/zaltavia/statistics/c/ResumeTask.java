package com.zaltavia.statistics.c;

import android.content.Context;

import com.zaltavia.statistics.a.Logger;
import com.zaltavia.statistics.a.SessionManager;
import com.zaltavia.statistics.d.SessionNotFoundException;

/**
 * A page comes to the foreground. The last session continues when this resume comes within the
 * continue-session interval of its last pause; otherwise a new session is opened. Then the page
 * visit is opened.
 */
public class ResumeTask extends PageStartTask {

    private static final String TAG = ResumeTask.class.getSimpleName();

    public ResumeTask(Context context, String pageName, long time) {
        super(context, pageName, time);
    }

    @Override
    public void run() {
        try {
            if (SessionManager.isSessionMissing()
                    || SessionManager.isNewSession(SessionManager.getLastSession().getLastQuitTime(), time)) {
                SessionManager.saveSession(SessionManager.createSession(context, time, SessionManager.getSessionFlag()));
            }
        } catch (SessionNotFoundException e) {
            Logger.debug(TAG, Logger.prefix("run") + "no session record");
        }
        super.run();
    }
}
