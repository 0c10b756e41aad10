// Stand-in for the Umeng feedback SDK's com.umeng.fb.FeedbackAgent: the default conversation's id, kept locally.
package com.umeng.fb;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class FeedbackAgent {
    static final String PREFS = "umeng_feedback";
    private final Context mContext;

    public FeedbackAgent(Context context) {
        mContext = context.getApplicationContext();
    }

    public Conversation getDefaultConversation() {
        SharedPreferences prefs = mContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String id = prefs.getString("default_conversation", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString("default_conversation", id).apply();
        }
        return new Conversation(id);
    }

    /**
     * Only an id here; the SDK's Conversation also holds replies and syncs them with its server.
     */
    public static class Conversation {
        private final String mId;

        Conversation(String id) {
            mId = id;
        }

        public String getId() {
            return mId;
        }
    }
}
