/*
 * Shows the current screenshot in a dialog with share, save and cancel buttons, and writes it to
 * storage as a PNG when share or save is chosen. A click starts a SaveImageThread on a new thread
 * and dismisses the screenshot dialog at once. The thread writes mBitmap and posts the path and a
 * success flag to mHandler. The handler then shows a toast or the share dialog and recycles the
 * bitmap. The same mBitmap is read by the worker thread and recycled by the handler, the cancel
 * button and the back key.
 */
package com.evlador.browser.view;

import amigoui.app.AmigoProgressDialog;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.Time;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evlador.browser.BrowserApplication;
import com.evlador.browser.R;
import com.evlador.browser.controller.Controller;
import com.evlador.browser.downloadtrace.Util;
import com.evlador.browser.share.ShareHelper;
import com.evlador.browser.share.ShareInfo;
import com.evlador.browser.support.PlatformUtils;
import com.evlador.browser.utils.GNBitmapHelper;
import com.evlador.browser.utils.Tools;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ScreenShotView extends LinearLayout {
    private static final String TAG = "ScreenShotView";
    private Context mContext;
    private ImageView mScreenShotView;
    private TextView mTextViewShare;
    private TextView mTextViewSave;
    private TextView mTextViewCancel;
    /**
     * Shown only while a share is being written; dismissProgressDialog sets it to null, after
     * which showProgressDialog does nothing.
     */
    private AmigoProgressDialog mProgressDialog = null;

    /**
     * Passed to Bitmap.compress as the quality, but PNG is lossless and ignores that value, so
     * save and share files are encoded the same way.
     */
    private static final int SAVE_IMAGE_QUALITY = 100;
    private static final int SHARE_IMAGE_QUALITY = 50;
    private static final String EXTENSION = ".png";
    private String mScreenShotDir;
    private String mScreenShotDirSub;
    private Bitmap mBitmap = null;
    /**
     * Used as Message.what so the handler can tell a save result from a share result.
     */
    private static final int SAVE_IMG = 2;
    private static final int SHARE_IMG = 1;
    private static final String SAVE_SUCCESS = "save_success";
    private static final String SAVE_IMAGE_PATH = "save_image_path";
    /**
     * Fixed name, so each share writes over the same file at the storage root.
     */
    private static final String SCREEN_SHOT_SHARE_TEMP = "browser_shot".concat(EXTENSION);
    private Dialog mScreenShotDialog;

    /**
     * Created without an explicit Looper, so it runs on the looper of the thread that builds the
     * view. That lets the worker thread hand results back to code that touches views and dialogs.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            int what = msg.what;
            Bundle bundle = msg.getData();
            // Bundle.getBoolean gives false when the key is absent, so a message without the flag
            // counts as a failure.
            boolean saveSuccess = bundle.getBoolean(SAVE_SUCCESS);

            String imagePath = bundle.getString(SAVE_IMAGE_PATH);
            if (what == SAVE_IMG) {
                handleSaveImage(imagePath, saveSuccess);
            } else if (what == SHARE_IMG) {
                handleShareImage(imagePath, saveSuccess);
            }
            // Runs after either result, so the bitmap is released only once the write has finished
            // with it.
            recycleBitmap();
        }
    };

    /**
     * With no storage available, a toast is shown and the method returns before the screenshot
     * dialog is dismissed, so the user can still cancel. In every other branch the dialog is
     * dismissed while the write carries on in the background.
     */
    private OnClickListener mClickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            int id = view.getId();
            switch (id) {
            case R.id.screen_shot_share:
                if (!PlatformUtils.isStorageAvaliable()) {
                    String message = mContext.getString(R.string.no_sdcard);
                    Tools.showShortToast(mContext, message);
                    return;
                }
                shareImage(PlatformUtils.getStorageRootPath());
                break;
            case R.id.screen_shot_save:
                if (!PlatformUtils.isStorageAvaliable()) {
                    String message = mContext.getString(R.string.no_sdcard);
                    Tools.showShortToast(mContext, message);
                    return;
                }
                saveImage(PlatformUtils.getStorageRootPath());
                break;
            case R.id.screen_shot_cancle:
                recycleBitmap();
                break;
            default:
                recycleBitmap();
                break;
            }
            dismissScreenShotDialog();
        }
    };

    public ScreenShotView(Context context, Dialog screenShotDialog) {
        super(context);
        mContext = context;
        mScreenShotDialog = screenShotDialog;
        // initData must run first, because getSaveFilePath reads the directory names it sets.
        // initViews must run before initScreenShotImage, which needs mScreenShotView.
        initData();
        initViews();
        initScreenShotImage();
        initProgressDialog();
    }

    private void initData() {
        // Combined later as root/dir/sub to form the folder where saved screenshots go.
        mScreenShotDir = Tools.getResourceString(R.string.file_dir_path);
        mScreenShotDirSub = Tools.getResourceString(R.string.file_dir_path_screenshot);
    }

    private void initViews() {
        LayoutInflater.from(mContext).inflate(R.layout.screen_shot, this);
        mScreenShotView = (ImageView) findViewById(R.id.screen_shot_image);
        mTextViewShare = (TextView) findViewById(R.id.screen_shot_share);
        mTextViewSave = (TextView) findViewById(R.id.screen_shot_save);
        mTextViewCancel = (TextView) findViewById(R.id.screen_shot_cancle);
        mTextViewShare.setOnClickListener(mClickListener);
        mTextViewSave.setOnClickListener(mClickListener);
        mTextViewCancel.setOnClickListener(mClickListener);
    }

    private void initScreenShotImage() {
        // This same Bitmap instance is displayed, later written to disk, and finally recycled.
        mBitmap = Controller.getInstance().getScreenShotImage();
        mScreenShotView.setImageBitmap(mBitmap);
    }

    private void initProgressDialog() {
        mProgressDialog = new AmigoProgressDialog(mContext);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        // Cannot be cancelled by the user; only handleShareImage dismisses it once the share file
        // has been written.
        mProgressDialog.setCancelable(false);
        mProgressDialog.setMessage(mContext.getString(R.string.screen_shot_operator));
    }

    /**
     * Back dismisses the dialog and recycles the bitmap, yet still passes the key to super, so
     * default handling also runs.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            dismissScreenShotDialog();
            recycleBitmap();
        }
        return super.onKeyDown(keyCode, event);
    }

    /* writes the image to a temporary file, then opens the share dialog */
    private void shareImage(String sDCardPath) {
        String shareImagePath = getShareFilePath(sDCardPath);
        // Only sharing shows progress; saveImage starts its thread without a dialog.
        showProgressDialog();
        Thread thread = new Thread(new SaveImageThread(shareImagePath, SHARE_IMAGE_QUALITY, SHARE_IMG));
        thread.start();
    }

    private void showProgressDialog() {
        if (null != mProgressDialog && !mProgressDialog.isShowing()) {
            mProgressDialog.show();
        }
    }

    private void dismissProgressDialog() {
        if (null != mProgressDialog && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }

    /**
     * Runs off the main thread so the PNG encoding and disk write don't block the UI. Its only
     * output is the message it posts to mHandler.
     */
    private class SaveImageThread implements Runnable {
        String imagePath;
        int quality;
        int type;

        public SaveImageThread(String path, int quality, int type) {
            this.imagePath = path;
            this.quality = quality;
            this.type = type;
        }

        @Override
        public void run() {
            boolean success = savemBitmapToFile(imagePath, quality);
            Message msg = Message.obtain();
            Bundle bundle = new Bundle();
            bundle.putString(SAVE_IMAGE_PATH, imagePath);
            bundle.putBoolean(SAVE_SUCCESS, success);
            msg.setData(bundle);
            msg.what = type;
            // The path and flag travel in the Bundle so handleSaveImage and handleShareImage know
            // which file to report or share.
            mHandler.sendMessage(msg);
        }
    }

    private void saveImage(String sDCardPath) {
        String saveImagePath = getSaveFilePath(sDCardPath);
        Thread thread = new Thread(new SaveImageThread(saveImagePath, SAVE_IMAGE_QUALITY, SAVE_IMG));
        thread.start();
    }

    private String getShareFilePath(String path) {
        StringBuilder builder = new StringBuilder();
        // For a root of /sdcard this yields /sdcard/browser_shot.png.
        builder.append(path).append(File.separator).append(SCREEN_SHOT_SHARE_TEMP);
        return builder.toString();
    }

    /**
     * Builds root/dir/sub/ followed by sub plus the year, month, day, hour, minute and second,
     * then .png. The fields are not zero padded. Time.month is 0-based, so month index 2 is
     * written as 3.
     */
    private String getSaveFilePath(String path) {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(path).append(File.separator).append(mScreenShotDir).append(File.separator)
                .append(mScreenShotDirSub);
        // Creates only the folder part, before the file name is appended to the same builder.
        mkdir(stringBuilder);
        Time time = new Time();
        time.setToNow();
        stringBuilder.append(File.separator).append(mScreenShotDirSub).append(time.year).append(time.month + 1)
                .append(time.monthDay).append(time.hour).append(time.minute).append(time.second).append(EXTENSION);
        String filePath = stringBuilder.toString();
        return filePath;
    }

    /**
     * Failures are only logged; if the folder is still missing, opening the file in
     * savemBitmapToFile throws and the save reports false.
     */
    private void mkdir(final StringBuilder stringBuilder) {
        try {
            File file = new File(stringBuilder.toString());
            if (!file.exists()) {
                if (file.mkdirs()) {
                    Log.d(TAG, "mkdir dir.mkdirs()");
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Returns true only when mBitmap is non-null and opening, compressing and flushing throw no
     * exception; otherwise it returns false.
     */
    private boolean savemBitmapToFile(String path, int quality) {
        // Converting bitmap to file
        boolean success = false;
        if (mBitmap != null) {
            FileOutputStream out = null;
            try {
                File file = new File(path);
                if (file.createNewFile()) {
                }
                out = new FileOutputStream(file);
                mBitmap.compress(Bitmap.CompressFormat.PNG, quality, out);
                out.flush();
                success = true;
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (out != null) {
                    try {
                        out.close();
                    } catch (IOException ex) {
                        ex.printStackTrace();
                    }
                }
            }
        }
        return success;
    }

    private void handleSaveImage(String imagePath, boolean success) {
        String message = null;
        if (success) {
            // galleryScan for file
            PlatformUtils.fileToGalleryScan(imagePath);
            // The toast shows the path as converted by Util.translateDownloadPath rather than the
            // raw file path.
            String downloadPath = Util.translateDownloadPath(BrowserApplication.getInstance(), imagePath);
            message = mContext.getString(R.string.screen_shot_save_success, downloadPath);
        } else {
            message = mContext.getString(R.string.screen_shot_save_error);
        }
        Tools.showShortToast(mContext, message);
    }

    private void handleShareImage(String imagePath, boolean success) {
        // Dismissed before the result is checked, so the spinner goes away on both success and
        // failure.
        dismissProgressDialog();
        File file = new File(imagePath);
        // Also checks that the file exists, so the share dialog is opened only for a file that is
        // really on disk.
        if (success && file.exists()) {
            goToSharePage(file);
        } else {
            String message = mContext.getString(R.string.screen_shot_save_error);
            Tools.showShortToast(mContext, message);
        }
    }

    private void goToSharePage(File file) {
        String text = mContext.getString(R.string.share_shot_image_title);
        ShareInfo info = new ShareInfo();
        info.setShareType(1);
        info.setImagePath(file.getPath());
        // The share info is stored in the ShareHelper singleton before showShareDialog, which
        // reads it; changing the order would show the dialog with stale or missing info.
        ShareHelper.getInstance().setShareInfo(info);
        ShareHelper.getInstance().showShareDialog(text);
    }

    private void recycleBitmap() {
        // The image view is cleared first so it never draws a recycled bitmap. This may run more
        // than once, from cancel, back and the handler.
        mScreenShotView.setImageBitmap(null);
        GNBitmapHelper.recycleBitmap(mBitmap);
    }

    private void dismissScreenShotDialog() {
        if (mScreenShotDialog != null && mScreenShotDialog.isShowing()) {
            mScreenShotDialog.dismiss();
            // Set to null after dismissing, so later calls do nothing.
            mScreenShotDialog = null;
        }
    }

    /**
     * Reapplies the three button labels from string resources, skipping any view not yet inflated.
     */
    public void refershText() {
        if (null != mTextViewShare) {
            mTextViewShare.setText(R.string.screen_shot_share);
        }
        if (null != mTextViewCancel) {
            mTextViewCancel.setText(R.string.screen_shot_cancel);
        }
        if (null != mTextViewSave) {
            mTextViewSave.setText(R.string.screen_shot_save);
        }

    }
}
