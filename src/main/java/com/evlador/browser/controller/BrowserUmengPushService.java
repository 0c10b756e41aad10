/*
 * Receives Umeng push messages and turns each into a system notification whose tap and dismiss
 * actions come back as broadcasts to BrowserUmengPushRecever. onMessage resets the per-message
 * fields, parses the payload and picks a path. With an empty custom field the standard title and
 * text are used; otherwise custom is read as JSON and yields a big-text notification or, for big
 * pictures, a downloaded image. Every path ends in openMethod, which posts only when after_open
 * names a target it can encode into the click intent. Picture downloads finish asynchronously, so
 * the observer saves and restores the fields the notification needs.
 */
package com.evlador.browser.controller;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.gionee.download.core.DownloadInfo;
import com.gionee.download.manager.DownloadMgr;
import com.gionee.download.manager.DownloadRequest;
import com.gionee.download.manager.IDownloadObserver;
import com.evlador.browser.R;
import com.evlador.browser.data.model.BrowserUmengPushBean;
import com.evlador.browser.utils.Log;
import com.evlador.browser.utils.Tools;
import com.umeng.message.UmengBaseIntentService;
import com.umeng.message.entity.UMessage;

import java.io.File;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class BrowserUmengPushService extends UmengBaseIntentService {

    /**
     * Key for the after_open field in the custom JSON and for the extra the receiver reads.
     */
    public static final String AFTEROPEN = "after_open";

    private static final String URL = "url";

    /**
     *  该参数用于确定消息内容类型
     */
    private static final String TYPE = "type";
    /**
     * Accepted values of the type field; the type is trimmed before comparison.
     */
    private static final String BIGTEXTTYPE = "big_text";
    private static final String BIGPICTURETYPE = "big_picture";
    private static final String TEXT = "text";
    /**
     * isNomalType compares against this length, so only a null or zero-length custom field counts
     * as a normal message.
     */
    private static final int MSGCONTENTLENGTH = 0;

    private static final String BIGPICTUREURL = "big_picture_url";
    private static final String ISIMAGEKEY = "isImage";
    private static final String ISIMAGEVALUE = "true";
    /**
     * Extra key that tags a picture download so its observer can tell it apart from other
     * downloads; the static field below holds the tag of the latest request.
     */
    public static final String UMENGPUSHDOWNLOADEXTRAKEY = "umengpush_picture_key";
    private static String umengPushDownloadExtraValue;

    /**
     * Action set on every pending broadcast; the receiver checks it before acting.
     */
    public static final String BROWSERUMENGPUSHSERVICEACTION = "com.evlador.browser.controller.BrowserUmengPushRecever";

    /**
     * Extras sent to the receiver: which user action fired, and the raw message JSON for
     * analytics.
     */
    public static final String EXTRAACTION = "extra_action";
    public static final String EXTRAACTIONDISMISS = "extra_action_dismiss";
    public static final String EXTRAACTIONCLICK = "extra_action_click";
    public static final String EXTRAUMESSAGE = "extra_umessage";

    private static final String TAG = "BrowserUmengPushService";
    private static final String TITLE = "title";
    /**
     * These three are after_open values; go_url and go_activity also serve as the extra keys that
     * carry the URL or the class name.
     */
    public static final String GOAPP = "go_app";
    public static final String GOURL = "go_url";
    public static final String GOACTIVITY = "go_activity";
    private static final String ACTIVITY = "activity";
    private static final String ERROR_ACTIVITY = "error_activity";

    /**
     * Next notification id, static so that ids keep growing across instances and a new
     * notification does not replace an earlier one.
     */
    private static int NOTIFICATIONBUILDERID = 10000;

    /**
     * Running counter added to the pending-intent request codes.
     */
    private static int sPendingIntentCount;

    private Context mContext;
    /**
     * Absolute path of the big picture file; findBigPictureNameFromLocal sets it before the
     * download or the decode uses it.
     */
    private String mUmengPushAbsPath;

    private NotificationCompat.Builder mNotificationCompatBuilder;
    private UMessage mUMessage;
    private NotificationManager mNotificationManager;
    private BrowserUmengPushBean mUmengPushInfo;

    /**
     * Class names that a message's activity field may name; any other name makes the go_activity
     * check fail.
     */
    public static final String GOFAVORITES = "com.evlador.browser.activity.FavoritesActivity";
    public static final String GOADDBOOKMARK = "com.evlador.browser.activity.AddBookmarkActivity";
    public static final String GODOWNLOAD = "com.evlador.browser.activity.DownloadActivity";
    public static final String GOADVANCEDSETTING = "com.evlador.browser.activity.AdvancedSettingPreference";

    @Override
    protected void onMessage(Context context, Intent intent) {
        super.onMessage(context, intent);
        Log.d(TAG, "onMessage***SG1.0.0");
        // init runs before parsing because every helper reads the fields it creates. A malformed
        // body or a missing custom key only gets logged, and no notification is posted.
        init(context);
        try {
            handleUmengPushMessage(intent);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void init(Context context) {
        mContext = context;
        mNotificationManager =
                (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        mUmengPushInfo = new BrowserUmengPushBean();
        mNotificationCompatBuilder = new NotificationCompat.Builder(mContext);
    }

    /**
     * The message is kept in mUMessage because the click and dismiss intents later carry its raw
     * JSON.
     */
    private void handleUmengPushMessage(Intent intent) throws JSONException {
        UMessage msg = intent2UMessage(intent);
        mUMessage = msg;
        String msgContent = msg.custom;
        if (isNomalType(msgContent)) {
            handlerNomalNotification(msg);
        } else {
            handlerBigNotification(msgContent);
        }
    }

    /**
     * The body extra holds the message as JSON text.
     */
    private UMessage intent2UMessage(Intent intent) throws JSONException {
        String intentMsg = intent.getStringExtra("body");
        Log.d(TAG, intentMsg + "***SG1.0.0");
        return new UMessage(new JSONObject(intentMsg));
    }

    private boolean isNomalType(String msgContent) {
        return TextUtils.isEmpty(msgContent) || msgContent.length() == MSGCONTENTLENGTH;
    }

    private void handlerNomalNotification(UMessage msg) throws JSONException {
        createNomalUmengPushBean(msg);
        createNomalNotification();
    }

    /**
     * A type can match at most one of the two checks. A type matching neither, or an empty text or
     * picture URL, posts nothing.
     */
    private void handlerBigNotification(String msgContent) throws JSONException {
        createBigUmengPushBean(msgContent);
        if (isBigTextType()) {
            createBigTextNotification();
        }
        if (isBigPictureType()) {
            prepareDownloadBigPicture(mUmengPushInfo.getBigPictureUrl());
        }
    }

    private void createNomalUmengPushBean(UMessage msg) throws JSONException {
        mUmengPushInfo.setTitle(msg.title);
        mUmengPushInfo.setText(msg.text);
        mUmengPushInfo.setAfterOpen(msg.after_open);
        mUmengPushInfo.setUrl(msg.url);
        mUmengPushInfo.setActivity(msg.activity);
        mUmengPushInfo.setPlayVibrate(msg.play_vibrate);
        mUmengPushInfo.setPlaySound(msg.play_sound);
        mUmengPushInfo.setPlayLights(msg.play_lights);
    }

    /**
     * getString throws JSONException when any of the seven keys is absent, so a custom payload
     * must carry all of them, even fields its type does not use.
     */
    private void createBigUmengPushBean(String msgContent) throws JSONException {
        JSONObject jsonObject = new JSONObject(msgContent);
        String mType = jsonObject.getString(TYPE);
        String mTitle = jsonObject.getString(TITLE);
        String mText = jsonObject.getString(TEXT);
        String mAfterOpen = jsonObject.getString(AFTEROPEN);
        String mBigPictureUrl = jsonObject.getString(BIGPICTUREURL);
        String mUrl = jsonObject.getString(URL);
        String mActivity = jsonObject.getString(ACTIVITY);
        mUmengPushInfo.setType(mType);
        mUmengPushInfo.setTitle(mTitle);
        mUmengPushInfo.setText(mText);
        mUmengPushInfo.setAfterOpen(mAfterOpen);
        mUmengPushInfo.setBigPictureUrl(mBigPictureUrl);
        mUmengPushInfo.setUrl(mUrl);
        mUmengPushInfo.setActivity(mActivity);
    }

    /**
     * Example: type " big_text " with text "Hi" passes because the type is trimmed; the same type
     * with empty text fails.
     */
    private boolean isBigTextType() {
        return isTypeEmpty() || isTextEmpty() ? false : BIGTEXTTYPE.equals(mUmengPushInfo.getType().trim());
    }

    private boolean isTextEmpty() {
        return TextUtils.isEmpty(mUmengPushInfo.getText());
    }

    private boolean isBigPictureType() {
        return isTypeEmpty() || isBigPictureUrlEmpty() ? false :BIGPICTURETYPE.equals(mUmengPushInfo.getType().trim());
    }

    private boolean isTypeEmpty() {
        return TextUtils.isEmpty(mUmengPushInfo.getType());
    }

    private boolean isBigPictureUrlEmpty() {
        return TextUtils.isEmpty(mUmengPushInfo.getBigPictureUrl());
    }

    /**
     * The builder is fresh from init and gets no style, so the notification uses the standard
     * layout.
     */
    private void createNomalNotification() {
        Log.d("Controller+","createNomalNotification***SG1.0.0");
        initNotificationCompatBuilder();
        openMethod();
    }

    /**
     * The big variants call this after setStyle, so their style is kept. For big pictures the
     * message text goes to the subtext line, otherwise to the content text. DEFAULT_ALL asks for
     * the default sound, vibration and lights.
     */
    private void initNotificationCompatBuilder() {
        mNotificationCompatBuilder.setLargeIcon(
                BitmapFactory.decodeResource(mContext.getResources(),
                        R.drawable.ic_launcher_browser));
        mNotificationCompatBuilder.setSmallIcon(R.drawable.umengpush_notification_small);
        int smallBgcolor = mContext.getResources().getColor(
                R.color.umengpush_notification_small_bgcolor);
        mNotificationCompatBuilder.setColor(smallBgcolor);
        mNotificationCompatBuilder.setContentTitle(mUmengPushInfo.getTitle());
        mNotificationCompatBuilder.setTicker(mUmengPushInfo.getTitle());
        if (isBigPictureType()) {
            mNotificationCompatBuilder.setSubText(mUmengPushInfo.getText());
        } else {
            mNotificationCompatBuilder.setContentText(mUmengPushInfo.getText());
        }
        mNotificationCompatBuilder.setAutoCancel(true);
        mNotificationCompatBuilder.setDefaults(Notification.DEFAULT_ALL);
    }

    /**
     * The style is attached before the shared builder setup; its expanded title and text repeat
     * the bean's title and text.
     */
    private void createBigTextNotification() {
        Log.d(TAG,"createBigTextNotification***SG1.0.0");
        NotificationCompat.BigTextStyle textStyle = getBigTextStyle();
        mNotificationCompatBuilder.setStyle(textStyle);
        initNotificationCompatBuilder();
        openMethod();
    }

    private NotificationCompat.BigTextStyle getBigTextStyle() {
        NotificationCompat.BigTextStyle textStyle = new NotificationCompat.BigTextStyle();
        String title = mUmengPushInfo.getTitle();
        String text = mUmengPushInfo.getText();
        textStyle.setBigContentTitle(title);
        textStyle.bigText(text);
        return textStyle;
    }

    /**
     * Reached from prepareDownloadBigPicture when the file is already on disk, or from the
     * download observer after success; either way mUmengPushAbsPath must already point at the
     * file.
     */
    public void createBigPictureNotification() {
        Log.d(TAG,"createBigPictureNotification***SG1.0.0");
        Bitmap bitmap = BitmapFactory.decodeFile(mUmengPushAbsPath);
        NotificationCompat.BigPictureStyle pictureStyle = getBigPictureStyle(bitmap);
        mNotificationCompatBuilder.setStyle(pictureStyle);
        initNotificationCompatBuilder();
        openMethod();
    }

    private NotificationCompat.BigPictureStyle getBigPictureStyle(Bitmap bitmap) {
        NotificationCompat.BigPictureStyle pictureStyle = new NotificationCompat.BigPictureStyle();
        String title = mUmengPushInfo.getTitle();
        pictureStyle.setBigContentTitle(title);
        pictureStyle.bigPicture(bitmap);
        return pictureStyle;
    }

    /**
     * The notification is built first, and the pending intents are then assigned straight to its
     * contentIntent and deleteIntent fields. If after_open matches no usable target, nothing is
     * posted and the id counter does not advance.
     */
    private void openMethod() {
        Log.d(TAG,"openMethod1***SG1.0.0");
        Notification mNotification = mNotificationCompatBuilder.build();
        Intent mClickIntent = new Intent();
        if (isValidAfterOpen(mClickIntent)) {
            setNotificationContentIntent(mNotification, mClickIntent);
            setNotificationDeleteIntent(mNotification);
            int buildId = builderIdGrow();
            Log.d("Controller+","openMethod2***SG1.0.0");
            mNotificationManager.notify(buildId, mNotification);
        }
    }

    /**
     * The log line already runs all three checks, so their extras are on the intent before the
     * return expression runs; the return stops at the first true check.
     */
    private boolean isValidAfterOpen(Intent mClickIntent) {
        Log.d(TAG, isGoApp(mClickIntent)+"|"+isGoActivity(mClickIntent)+"|"+isGoUrl(mClickIntent)+"***SG1.0.0");
        return isGoApp(mClickIntent) || isGoActivity(mClickIntent) || isGoUrl(mClickIntent);
    }

    /**
     * go_app needs no further data; the receiver then opens the main browser.
     */
    private boolean isGoApp(Intent mClickIntent) {
        boolean mIsGoApp = GOAPP.equals(getAfterOpen()) ? true : false;
        if (mIsGoApp) {
            mClickIntent.putExtra(AFTEROPEN, GOAPP);
        }
        return mIsGoApp;
    }

    /**
     * Requires a non-empty activity name and after_open go_activity; notificationStartActivity
     * then decides by the name.
     */
    private boolean isGoActivity(Intent mClickIntent) {
        boolean mIsGoActivity = false;
        if (!mUmengPushInfo.getActivity().isEmpty() && GOACTIVITY.equals(getAfterOpen())) {
            mClickIntent.putExtra(AFTEROPEN, GOACTIVITY);
            mIsGoActivity = notificationStartActivity(mClickIntent);
        }
        return mIsGoActivity;
    }

    /**
     * Passes only for a non-empty url with after_open go_url; the url travels under the go_url
     * key.
     */
    private boolean isGoUrl(Intent mClickIntent) {
        boolean mIsGoUrl = mUmengPushInfo.getUrl().isEmpty() ? false
                            : GOURL.equals(getAfterOpen()) ? true : false;
        if (mIsGoUrl) {
            mClickIntent.putExtra(AFTEROPEN, GOURL);
            mClickIntent.putExtra(GOURL, mUmengPushInfo.getUrl());
        }
        return mIsGoUrl;
    }

    private String getAfterOpen() {
        return mUmengPushInfo.getAfterOpen();
    }

    /**
     * The click intent already carries the after_open data from isValidAfterOpen; the action extra
     * tells the receiver to report a click.
     */
    private void setNotificationContentIntent(Notification mNotification,
                                              Intent mClickIntent) {
        mClickIntent.putExtra(EXTRAACTION, EXTRAACTIONCLICK);
        setIntentExtraData(mNotification, mClickIntent);
        mNotification.contentIntent = getPendingIntent(mClickIntent);
    }

    /**
     * The dismiss intent carries only the action and message extras, so the receiver reports it
     * and opens nothing.
     */
    private void setNotificationDeleteIntent(Notification mNotification) {
        Intent mDismissIntent = new Intent();
        mDismissIntent.putExtra(EXTRAACTION, EXTRAACTIONDISMISS);
        setIntentExtraData(mNotification, mDismissIntent);
        mNotification.deleteIntent = getPendingIntent(mDismissIntent);
    }

    /**
     * The explicit class makes the broadcast go only to BrowserUmengPushRecever; the Notification
     * parameter is not read.
     */
    private void setIntentExtraData(Notification mNotification, Intent intent) {
        intent.putExtra(EXTRAUMESSAGE, mUMessage.getRaw().toString());
        intent.setClass(mContext,BrowserUmengPushRecever.class);
    }

    private PendingIntent getPendingIntent(Intent intent) {
        intent.setAction(BROWSERUMENGPUSHSERVICEACTION);
        // Intents that differ only in extras count as the same PendingIntent. The current time plus
        // a running count gives each one its own request code, also the click and dismiss intents
        // made in the same millisecond.
        return PendingIntent.getBroadcast(mContext, (int) System.currentTimeMillis() + sPendingIntentCount++,
               intent, PendingIntent.FLAG_CANCEL_CURRENT);
    }

    /**
     * Returns the value before the increment: the first call gives 10000 and leaves 10001 for the
     * next.
     */
    private int builderIdGrow() {
        return ++NOTIFICATIONBUILDERID -1;
    }

    /**
     * Copies the matched class name under the go_activity key for the receiver. An unknown name
     * returns false, which stops the notification from being posted when after_open is
     * go_activity.
     */
    private boolean notificationStartActivity(Intent mIntent) {
        boolean rightActivity = true;
        String activityName = mUmengPushInfo.getActivity();
        if (GOFAVORITES.equals(activityName)) {
            mIntent.putExtra(GOACTIVITY, GOFAVORITES);
        } else if (GOADDBOOKMARK.equals(activityName)) {
            mIntent.putExtra(GOACTIVITY, GOADDBOOKMARK);
        } else if (GODOWNLOAD.equals(activityName)) {
            mIntent.putExtra(GOACTIVITY, GODOWNLOAD);
        } else if (GOADVANCEDSETTING.equals(activityName)) {
            mIntent.putExtra(GOACTIVITY, GOADVANCEDSETTING);
        } else {
            return rightActivity = false;
        }
        return rightActivity;
    }

    /**
     * The fields are captured now because a later onMessage on this service reruns init and
     * replaces them before the download ends. On success they are written back, so
     * createBigPictureNotification builds from this message. Each observer reacts only to entries
     * with its own tag.
     */
    private IDownloadObserver newPictureObserver(final String tag) {
        final BrowserUmengPushBean info = mUmengPushInfo;
        final NotificationCompat.Builder builder = mNotificationCompatBuilder;
        final UMessage message = mUMessage;
        final String absPath = mUmengPushAbsPath;
        return new IDownloadObserver() {

            @Override
            public void onStatusChange(List<DownloadInfo> changedInfos) {
                Log.d(TAG, "onStatusChange "+changedInfos.size()+" ***SG1.0.0");
                for (DownloadInfo mInfo : changedInfos) {
                    String extraValue = mInfo.getStringExtra(UMENGPUSHDOWNLOADEXTRAKEY);
                    // Entries without this request's tag are skipped.
                    if (!tag.equals(extraValue)) {
                        Log.d(TAG, extraValue+"^^^^^^^"+umengPushDownloadExtraValue+"***SG1.0.0");
                        Log.d(TAG, "return not umengpushdownload***SG1.0.0");
                        continue;
                    }
                    Log.d(TAG,"onStatusChange "+mInfo.getTitle()+"***SG1.0.0");
                    // 8: download successful, 16: download failed
                    if (8 == mInfo.getStatus()) {
                        Log.d(TAG,"STATUS_SUCCESSFUL***SG1.0.0");
                        DownloadMgr.getInstance().deleteTask(mInfo.getDownId(), false);
                        mUmengPushInfo = info;
                        mNotificationCompatBuilder = builder;
                        mUMessage = message;
                        mUmengPushAbsPath = absPath;
                        createBigPictureNotification();
                        // Unregistering after the outcome means each observer handles one
                        // download, and break stops scanning the rest of the list.
                        DownloadMgr.getInstance().unregisterObserver(this);
                        Log.d(TAG, "STATUS_SUCCESSFUL unregisterObserver ***SG1.0.0");
                        break;
                    } else if (16 == mInfo.getStatus()) {
                        DownloadMgr.getInstance().deleteTask(mInfo.getDownId(), false);
                        DownloadMgr.getInstance().unregisterObserver(this);
                        Log.d(TAG, "STATUS_FAILED unregisterObserver ***SG1.0.0");
                    }
                }
            }

            @Override
            public void onProgressChange(List<DownloadInfo> infos) {
            }

            @Override
            public void onDelete(List<DownloadInfo> infos) {
            }
        };
    }

    private DownloadRequest.ResultCallback resultCallback = new DownloadRequest.ResultCallback() {
        @Override
        public void onResult(boolean isExists, DownloadInfo downloadInfo) {
        }
    };

    /**
     * Without mounted external storage nothing is posted. findBigPictureNameFromLocal must run
     * before either branch because it sets mUmengPushAbsPath, which both the download and the
     * decode read. With no local copy the picture is downloaded first; otherwise the notification
     * is built straight from the file.
     */
    private void prepareDownloadBigPicture(String url) {
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            String bigPictureName = findBigPictureNameFromLocal(url);
            String bigPictureNameFromLocal = DownloadFacade.getInstance().findDownloadedImageName(bigPictureName);
            if (TextUtils.isEmpty(bigPictureNameFromLocal)) {
                downloadBigPicture(url, bigPictureName);
            } else {
                createBigPictureNotification();
            }
        }
    }

    private void downloadBigPicture(String url, String bigPictureName) {
        // 当图片不存在时，则重新下载图片
        DownloadRequest request = new DownloadRequest(url, bigPictureName, mUmengPushAbsPath);
        request.setRequestCallback(resultCallback);
        request.setAllowByMobileNet(true);
        request.putExtra(ISIMAGEKEY, ISIMAGEVALUE);
        // The tag is the current time in milliseconds, kept in the static field and handed to the
        // observer, so this request's status changes can be matched.
        umengPushDownloadExtraValue = String.valueOf(System.currentTimeMillis());
        request.putExtra(UMENGPUSHDOWNLOADEXTRAKEY, umengPushDownloadExtraValue);
        Log.d(TAG, "registerObserver***SG1.0.0");
        // The observer is registered before enqueueing so that it is in place for the request's
        // first status change.
        DownloadMgr.getInstance().registerObserver(newPictureObserver(umengPushDownloadExtraValue));
        DownloadMgr.getInstance().enqueue(request);
    }

    /**
     * Side effect: sets mUmengPushAbsPath from the external storage root and the file name derived
     * from the URL.
     */
    private String findBigPictureNameFromLocal(String url) {
        String path = Environment.getExternalStorageDirectory().getAbsolutePath();
        String bigPictureName = DownloadFacade.getInstance().getImageFileNameFormUrl(
                url);
        setUmengPushAbsPath(path, bigPictureName);
        return bigPictureName;
    }

    /**
     * The result has the form root/file_dir_path/file_dir_path_push/name, with the two middle
     * parts taken from string resources.
     */
    private void setUmengPushAbsPath(String path, String bigPictureFileName) {
        StringBuilder mStringBuilder = new StringBuilder(path);
        mStringBuilder.append(File.separator);
        mStringBuilder.append(Tools.getResourceString(R.string.file_dir_path));
        mStringBuilder.append(File.separator);
        mStringBuilder.append(Tools.getResourceString(R.string.file_dir_path_push));
        mStringBuilder.append(File.separator);
        mStringBuilder.append(bigPictureFileName);
        mUmengPushAbsPath = mStringBuilder.toString();
    }

}
