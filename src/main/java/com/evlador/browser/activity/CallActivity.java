/*
 * Places an outgoing direct call to one contact and shows its progress until the call ends.
 * onCreate builds the views, reads the contact and the developer and client credentials from the
 * Intent, sets this screen's listeners on the GNChatListenerManager singleton, then starts and
 * connects UCSService. A successful connection dials the number, and each call-state callback
 * posts a message to mHandler, which records mCallState and updates the text on the main thread.
 * Answering starts a one-second Timer whose ticks show elapsed time. Hang-up or failure closes the
 * screen after one second, and onDestroy stops the timer, clears the listeners and shuts the
 * service down.
 */
package com.evlador.browser.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evlador.browser.R;
import com.evlador.browser.changliao.GNChatListenerManager;
import com.evlador.browser.changliao.UCSCallStateListener;
import com.evlador.browser.changliao.UCSConnectionListener;
import com.evlador.browser.data.model.ContactBean;
import com.evlador.browser.support.ConfigController;
import com.evlador.browser.utils.Log;
import com.evlador.browser.utils.TimeHelper;
import com.evlador.browser.utils.Tools;
import com.yzx.api.CallType;
import com.yzx.api.UCSCall;
import com.yzx.api.UCSService;
import com.yzx.listenerInterface.UcsReason;

import java.util.Timer;
import java.util.TimerTask;

public class CallActivity extends Activity {

    /**
     * Intent extra keys read by initData: the contact parcelable and the credentials passed to
     * UCSService.connect.
     */
    public final static String CONTACT_INFO = "contact_info";
    public final static String DEVELOP_NAME = "develop_name";
    public final static String DEVELOP_PASSWORD = "develop_password";
    public final static String CLIENT_NAME = "client_name";
    public final static String CLIENT_PASSWORD = "client_password";

    private static final int DEFANLT_NEGATIVE_ONE = -1;
    private static final int DEFANLT_ZERO = 0;
    private static final int ONE_SECOND = 1000;
    private static final int TIME_CYCLE = 60;
    private static final String TIME_FORMAT = "%1$02d:%2$02d:%3$02d";

    private static final String DEBUG = "CallActivityDebug";

    /**
     * Message codes for mHandler; each handled code is also stored in mCallState, so these values
     * double as call states.
     */
    private static final int HANDLER_CONSTANT_ONALERTING = 1000;
    private static final int HANDLER_CONSTANT_ONANSWER = 1001;
    private static final int HANDLER_CONSTANT_ONHANGUP = 1002;
    private static final int HANDLER_CONSTANT_ONDIALFAILED = 1003;
    private static final int HANDLER_CONSTANT_TIME = 1004;

    private RelativeLayout mCallContainer;
    private TextView mCallName;
    private TextView mCallNumber;
    private TextView mCallAddress;
    private TextView mCallRemindPrompt;
    private TextView mCallRemindContent;
    private LinearLayout mHangUp;
    private TextView mHangUpContent;

    /**
     * Elapsed call seconds, incremented once per timer tick and reset to zero by both startTime
     * and stopTime.
     */
    private int mSecondCount = DEFANLT_ZERO;
    private String mCallId;
    private Timer mTimer = null;
    private TimerTask mTimerTask = null;
    private Message mMessage = null;
    private Context mContext;

    /**
     * Last message code mHandler handled, or -1 before any callback arrives;
     * onConfigurationChanged reads it to decide which status text to reload.
     */
    private int mCallState = DEFANLT_NEGATIVE_ONE;

    private String mPhoneNum;
    private String mDevAccount;
    private String mDevPassword;

    private String mClientAsscount;
    private String mClientPassword;

    /**
     * The no-argument Handler binds to the thread that creates the Activity, which is the main
     * thread, so SDK and Timer callbacks on other threads reach the views only through these
     * messages.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case HANDLER_CONSTANT_ONALERTING:
                    mCallState = HANDLER_CONSTANT_ONALERTING;
                    mCallRemindContent.setText(R.string.call_alerting);
                    break;
                case HANDLER_CONSTANT_ONANSWER:
                    mCallState = HANDLER_CONSTANT_ONANSWER;
                    startTime();
                    break;
                case HANDLER_CONSTANT_ONHANGUP:
                    mCallState = HANDLER_CONSTANT_ONHANGUP;
                    mCallRemindContent.setText(R.string.call_end);
                    stopTime();
                    delayFinishActivity();
                    break;
                case HANDLER_CONSTANT_ONDIALFAILED:
                    mCallState = HANDLER_CONSTANT_ONDIALFAILED;
                    Tools.showShortToast(mContext, getString(R.string.call_failed));
                    delayFinishActivity();
                    break;
                case HANDLER_CONSTANT_TIME:
                    // Moving into the TIME state means a language change no longer rewrites the
                    // status text; the next tick refreshes it anyway.
                    mCallState = HANDLER_CONSTANT_TIME;
                    String calculateTime = calculateTime();
                    mCallRemindContent.setText(calculateTime);
                    break;

                default:
                    break;
                }
        };
    };

    protected void onCreate(android.os.Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
    };

    /**
     * Listeners are set before connect is called, so a connection result reported through the
     * manager finds mConnectionListener already in place and can start the dial.
     */
    private void init() {
        initView();
        initData();
        registerCallListener();
        initCall();
    }

    private void initView() {
        setContentView(R.layout.call_layout);
        mContext = this;
        mCallContainer = (RelativeLayout) findViewById(R.id.call_container);
        mCallName = (TextView) findViewById(R.id.call_name);
        mCallNumber = (TextView) findViewById(R.id.call_number);
        mCallAddress = (TextView) findViewById(R.id.call_address);
        mCallRemindPrompt = (TextView) findViewById(R.id.call_remind_prompt);
        mCallRemindContent = (TextView) findViewById(R.id.call_remind_content);
        mHangUp = (LinearLayout) findViewById(R.id.hang_up);
        mHangUpContent = (TextView) findViewById(R.id.hang_up_content);
        mHangUp.setOnClickListener(mOnClickListener);
    }

    /**
     * Requires initView to have run first, and the Intent must carry a ContactBean under
     * CONTACT_INFO, because its getters are called without a null check.
     */
    private void initData() {
        setCallContainerBg();
        Intent intent = getIntent();
        ContactBean contactBean = intent.getParcelableExtra(CONTACT_INFO);
        mDevAccount = intent.getStringExtra(DEVELOP_NAME);
        mDevPassword = intent.getStringExtra(DEVELOP_PASSWORD);
        mClientAsscount = intent.getStringExtra(CLIENT_NAME);
        mClientPassword = intent.getStringExtra(CLIENT_PASSWORD);
        mPhoneNum = contactBean.getPhoneNum();
        String displayName = contactBean.getDisplayName();
        Log.i(DEBUG, "mDevAccount =" + mDevAccount + "-displayName =" + displayName + "-mPhoneNum ="
                + mPhoneNum);
        // Without a display name the number takes the name line, and the separate number line is
        // hidden so it is not shown twice.
        if (TextUtils.isEmpty(displayName)) {
            mCallName.setText(mPhoneNum);
            mCallNumber.setVisibility(View.GONE);
        } else {
            mCallName.setText(displayName);
            mCallNumber.setText(mPhoneNum);
        }
        mCallAddress.setText(contactBean.getCity());
    }

    /**
     * Hang-up ends the call identified by the id saved in onAlerting or onAnswer, then finishes;
     * onDestroy does the remaining cleanup.
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.hang_up:
                    UCSCall.hangUp(mCallId);
                    finish();
                    break;
                default:
                    break;
            }
        };
    };

    /**
     * TimeHelper.getTimeType value 0 picks the day background and 1 the dusk one; any other value
     * falls through to night.
     */
    private void setCallContainerBg() {
        int timeId;
        int timeType = TimeHelper.getTimeType();
        if (timeType == 0) {
            timeId = R.drawable.call_day_bg;
        } else if (timeType == 1) {
            timeId = R.drawable.call_dusk_bg;
        } else {
            timeId = R.drawable.call_night_bg;
        }
        mCallContainer.setBackgroundResource(timeId);
    }

    private void initCall() {
        UCSService.init(getApplicationContext(), true);
        UCSService.connect(mDevAccount, mDevPassword, mClientAsscount, mClientPassword);
    }

    private void registerCallListener() {
        GNChatListenerManager gnChatListener = GNChatListenerManager.getInstance();
        gnChatListener.setUCSConnectionListener(mConnectionListener);
        gnChatListener.setUCSCallStateListener(mCallStateListener);
    }

    private void unRegisterCallListener() {
        GNChatListenerManager gnChatListener = GNChatListenerManager.getInstance();
        gnChatListener.setUCSConnectionListener(null);
        gnChatListener.setUCSCallStateListener(null);
    }

    private UCSConnectionListener mConnectionListener = new UCSConnectionListener() {

        // Dialing happens only here, so no call is placed until the connection succeeds.
        @Override
        public void onConnectionSuccessful() {
            Log.d(DEBUG, "onConnectionSuccessful");
            UCSCall.dial(mContext, CallType.DIRECT, mPhoneNum);
        }

        @Override
        public void onConnectionFailed(UcsReason reason) {
            Log.d(DEBUG, "onConnectionFailed =" + reason.getReason());
            mHandler.sendEmptyMessage(HANDLER_CONSTANT_ONDIALFAILED);
        }
    };

    private UCSCallStateListener mCallStateListener = new UCSCallStateListener() {

        // Incoming calls and call-back success are only logged; this screen handles just its own
        // outgoing call.
        @Override
        public void onIncomingCall(String callId, String callType, String caller) {
            Log.d(DEBUG, "onIncomingCall");
        }

        @Override
        public void onHangUp(String callId, UcsReason reason) {
            Log.d(DEBUG, "onHangUp : callid = " + callId + "; reason" + reason.getReason());
            mHandler.sendEmptyMessage(HANDLER_CONSTANT_ONHANGUP);
        }

        @Override
        public void onDialFailed(String callId, UcsReason reason) {
            Log.d(DEBUG, "onDialFailed : callid = " + callId + "; reason" + reason.getReason());
            mHandler.sendEmptyMessage(HANDLER_CONSTANT_ONDIALFAILED);

        }

        @Override
        public void onCallBackSuccess() {
            Log.d(DEBUG, "onCallBackSuccess");
        }

        // The call id is stored before the message is posted, so hang-up can target the answered
        // call.
        @Override
        public void onAnswer(String callId) {
            Log.d(DEBUG, "onAnswer : callid = " + callId);
            mCallId = callId;
            mHandler.sendEmptyMessage(HANDLER_CONSTANT_ONANSWER);
        }

        @Override
        public void onAlerting(String callId) {
            Log.d(DEBUG, "onAlerting : callid = " + callId);
            mCallId = callId;
            mHandler.sendEmptyMessage(HANDLER_CONSTANT_ONALERTING);
        }
    };

    /**
     * The null check on mTimer keeps a repeated answer callback from starting a second timer;
     * stopTime clears both fields so a later call can start one again.
     */
    private void startTime() {
        if (mTimer == null) {
            if (mTimerTask == null) {
                mTimerTask = new TimerTask() {
                    // Runs on the Timer's background thread, so it only posts a TIME message and
                    // leaves the counting and the text to mHandler.
                    @Override
                    public void run() {
                        if (null == mMessage) {
                            mMessage = new Message();
                        } else {
                            mMessage = Message.obtain();
                        }
                        mMessage.what = HANDLER_CONSTANT_TIME;
                        mHandler.sendMessage(mMessage);
                    }
                };
            }

            mSecondCount = DEFANLT_ZERO;
            mCallRemindContent.setText(R.string.call_start_time);
            // A daemon Timer does not keep the process alive; the first tick comes one second
            // after the answer, then one comes every second.
            mTimer = new Timer(true);
            mTimer.schedule(mTimerTask, ONE_SECOND, ONE_SECOND);
        }
    }

    /**
     * The counter is incremented before formatting, so the first tick shows 00:00:01. Example: a
     * count of 3725 gives minute 62; since 62 is at least 60, hour becomes 1 and minute 2, second
     * is 5, giving "01:02:05".
     */
    private String calculateTime() {
        mSecondCount++;
        String timeString;
        int hour = 0;
        int minute = mSecondCount / TIME_CYCLE;
        if (minute >= TIME_CYCLE) {
            hour = minute / TIME_CYCLE;
            minute = minute % TIME_CYCLE;
        }
        int second = mSecondCount % TIME_CYCLE;
        try {
            timeString = String.format(TIME_FORMAT, hour, minute, second);
        } catch (Exception e) {
            timeString = hour + ":" + minute + ":" + second;
        }
        return timeString;
    }

    /**
     * Removing queued TIME messages stops a tick that was already posted from overwriting the
     * call-ended text after hang-up.
     */
    private void stopTime() {
        mSecondCount = DEFANLT_ZERO;
        if (mTimerTask != null) {
            mTimerTask.cancel();
            mTimerTask = null;
        }
        if (null != mTimer) {
            mTimer.cancel();
            mTimer.purge();
            mTimer = null;
        }
        mHandler.removeMessages(HANDLER_CONSTANT_TIME);
    }

    /**
     * The one-second delay leaves the end text or the failure toast on screen briefly before the
     * Activity closes.
     */
    private void delayFinishActivity() {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, ONE_SECOND);
    }

    /**
     * Clearing the listeners keeps the singleton manager from holding callbacks into a destroyed
     * Activity; the service is shut down afterwards.
     */
    protected void onDestroy() {
        Log.d(DEBUG, "uninit()---------------");
        stopTime();
        unRegisterCallListener();
        UCSService.uninit();
        super.onDestroy();
    };

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Resources resource = getResources();
        if (ConfigController.getInstance().isChangedLanguage(resource.getConfiguration(),
                newConfig)) {
            if (DEFANLT_NEGATIVE_ONE == mCallState || HANDLER_CONSTANT_ONALERTING == mCallState) {
                mCallRemindContent.setText(R.string.call_alerting);
            }
            if (HANDLER_CONSTANT_ONHANGUP == mCallState) {
                mCallRemindContent.setText(R.string.call_end);
            }
            mCallRemindPrompt.setText(R.string.gionee_call_remind);
            mHangUpContent.setText(R.string.hang_up);
        }
    }
}
