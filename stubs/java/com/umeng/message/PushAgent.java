// Stand-in for the Umeng push SDK's com.umeng.message.PushAgent: no push server. Once enabled, a message the
// SDK receives (deliver) goes to the app's intent service as an intent with extra "body".
package com.umeng.message;

import android.content.Context;
import android.content.Intent;

public class PushAgent {
    private static Class<? extends UmengBaseIntentService> sServiceClass;
    private static boolean sEnabled;
    private final Context mContext;

    private PushAgent(Context context) {
        mContext = context.getApplicationContext();
    }

    public static PushAgent getInstance(Context context) {
        return new PushAgent(context);
    }

    public void setPushIntentServiceClass(Class<? extends UmengBaseIntentService> serviceClass) {
        sServiceClass = serviceClass;
    }

    public void enable() {
        sEnabled = true;
    }

    /** What the SDK does when a message arrives from the push server. */
    public void deliver(String body) {
        if (sEnabled && sServiceClass != null) {
            mContext.startService(new Intent(mContext, sServiceClass).putExtra("body", body));
        }
    }
}
