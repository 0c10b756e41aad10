/*
 * Coordinates the browser's download flow. A prompt dialog lets the user edit the file name and
 * pick a folder, then checks network, storage and the folder before a DownloadRequest is queued
 * with DownloadMgr. Toasts report both the queue result and finished downloads. One eagerly
 * created instance holds the prompt's views and two pieces of state shared across calls:
 * mCurrentDownloadPath, the folder picked through onResult, and mIsAllowByMobileNet, set from the
 * network state each time a prompt is built. enqueueTask reads both and clears the picked folder
 * after each request, while the observer registered in the constructor refreshes download
 * notifications on status and delete events.
 */
package com.evlador.browser.controller;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.TextView;
import android.widget.Toast;

import com.gionee.download.core.DownloadInfo;
import com.gionee.download.manager.DownloadMgr;
import com.gionee.download.manager.DownloadRequest;
import com.gionee.download.manager.IDownloadObserver;
import com.evlador.browser.BrowserApplication;
import com.evlador.browser.R;
import com.evlador.browser.downloadtrace.DownloadPathSelectActivity;
import com.evlador.browser.downloadtrace.Util;
import com.evlador.browser.support.PlatformUtils;
import com.evlador.browser.utils.DialogUtils;
import com.evlador.browser.utils.DownloadUtils;
import com.evlador.browser.utils.FileOpenUtils;
import com.evlador.browser.utils.Log;
import com.evlador.browser.utils.NetWorkUtils;
import com.evlador.browser.utils.PreferanceUtil;
import com.evlador.browser.utils.Tools;
import com.evlador.browser.widget.GNValidatorEditText;

import java.io.File;
import java.util.List;

/**
 * 下载相关操作整体管理类。
  */
 public class DownloadFacade {
     /**
      * Network state value that getNetWorkState returns for Wi-Fi; any other value makes
      * showOrDismissFolw show the tvFlow line and allow the request on mobile network.
      */
     private static final int WIFINET = 1;
     /**
      * Regex checked against the trimmed typed name: one or more leading dots, then anything, so
      * ".txt" and "..a" both match and confirmDownload rejects them.
      */
     private static final String STATR_WITH_DOTS = "\\.+.*"; // 以'.'开头的字符串。
     private static final String DELEMITER = ".";
     private static final String JPG = ".jpg";
     public final static String IS_IMAGE = "isImage";
    
     /**
      * Created when the class loads, so the constructor's observer registration happens once for
      * the single instance.
      */
     private static DownloadFacade sInstance = new DownloadFacade();

     /**
      * Views of the most recently inflated prompt, kept so refershDownLoadDialog can reset their
      * texts; they are replaced each time a new prompt is built.
      */
     private TextView tvTitle;
     private TextView tvFileName;
     private TextView tvPath;
     private TextView tvFlow;
     private TextView cancel;
     private TextView confirm;
     /**
      * Raw data string returned by the folder picker; when non-empty it overrides the stored
      * preference in getDownloadPath, and it is reset after each enqueue and on cancel, so a
      * picked folder applies to one download only.
      */
     private String mCurrentDownloadPath;
     private static final String TAG = "DownloadFacade";
     /**
      * Last prompt shown; showDownloadHintDialog checks isShowing on it so a second prompt is not
      * opened over a visible one.
      */
     private Dialog mDialog;
     /**
      * Path label of the current prompt; setEditLocalPath writes into it, so that method needs
      * initView to have built a prompt first, otherwise the field is still null.
      */
     private TextView mDownloadPath;
     /**
      * Decided by showOrDismissFolw whenever a prompt is built and passed to every later request,
      * including image downloads that show no prompt; starts as false.
      */
     private boolean mIsAllowByMobileNet;
     private IDownloadObserver mObserver = new IDownloadObserver() {
         @Override
         public void onStatusChange(List<DownloadInfo> changedInfos) {
             // If any changed task carries the push-picture extra, the whole batch is dropped: no
             // toast and no notification refresh for any task in it.
             for (DownloadInfo info : changedInfos) {
                 String extraValue = info.getStringExtra("umengpush_picture_key");
                 if (extraValue != null) {
                     return;
                 }
             }
             showSucceedToast(changedInfos);
             DownloadNotification.asyncUpdateNotification(BrowserApplication.getInstance());
         }
        
         @Override
         public void onProgressChange(List<DownloadInfo> changedInfos) {
             // 不需要实现
         }
        
        @Override
        public void onDelete(List<DownloadInfo> deletedInfos) {
            // Deletions only rebuild the notification; no toast is shown.
            DownloadNotification.asyncUpdateNotificationOnDelete(BrowserApplication.getInstance());
        }
     };
    
     /**
      * DownloadMgr reports through this whether the enqueued request matched an existing task, and
      * showResultToast turns that into the queued or already-exists toast.
      */
     private DownloadRequest.ResultCallback resultCallback = new DownloadRequest.ResultCallback() {
         @Override
         public void onResult(boolean isExists, DownloadInfo info) {
             showResultToast(isExists, info);
         }
     };
    
     public static DownloadFacade getInstance() {
         return sInstance;
     }
    
     private DownloadFacade() {
         DownloadMgr.getInstance().registerObserver(mObserver);
     }

     public void setEditLocalPath(String filePath) {
         // An empty value leaves the previously shown path in place.
         if (!TextUtils.isEmpty(filePath)) {
             mDownloadPath.setText(filePath);
         }
     }
    
     /**
      * 添加下载任务。
      * @param url 下载地址
      * @param fileName 下载后存储文件名。
      * @param isImage 是否是图片
      */
     public void enqueueTask(String url, String fileName, boolean isImage) {
         // The target directory comes from getDownloadPath (the picked folder, the preference or
         // the settings default). The mobile-network flag is whatever the last showOrDismissFolw call
         // left, and isImage is stored as the string "true" or "false".
         Log.i(TAG, "enqueueTask() url = " + url + " fileName=" + fileName + "   isImage=" + isImage);
         // Full target file path, e.g. folder /sdcard/Download and name a.apk give
         // /sdcard/Download/a.apk.
         String downloadPath = getDownloadPath() + File.separator + fileName;
         DownloadRequest request = new DownloadRequest(url, fileName, downloadPath);
         request.setRequestCallback(resultCallback);
         request.setAllowByMobileNet(mIsAllowByMobileNet);
         // Extras hold strings, so the flag travels as "true" or "false".
         request.putExtra(IS_IMAGE, "" + isImage);
         DownloadMgr.getInstance().enqueue(request);
         // The next request falls back to the preference unless a folder is picked again.
         mCurrentDownloadPath = null;
        
     }
    
     /**
      * 下载路径选择完成后的回调。
      * @param intent intent
      */
     public void onResult(Intent intent) {
         // A null intent leaves both the stored folder and the label unchanged.
         if (intent != null) {
             String downloadTrace = intent.getDataString();
             // The raw string is kept for building file paths, while the label shows the form
             // produced by translateDownloadPath.
             mCurrentDownloadPath = downloadTrace;
             downloadTrace = Util.translateDownloadPath(BrowserApplication.getInstance(), downloadTrace);
             setEditLocalPath(downloadTrace);
         }
     }
    
     private void showSucceedToast(List<DownloadInfo> changedInfos) {
         // Completion toasts appear only while the app is in the foreground; the observer still
         // refreshes notifications either way.
         if (BrowserApplication.getInstance().isRunningForeground()) {
             showDownloadToast(changedInfos);
         }
     }
    
     /**
      * 下载成功提示框。
      * @param changedInfos 状态变化的下载任务
      */
     private void showDownloadToast(List<DownloadInfo> changedInfos) {
         // Each finished task in the batch gets its own toast; tasks in other states are skipped.
         for (int i = 0; i < changedInfos.size(); i++) {
             DownloadInfo info = changedInfos.get(i);
             // 状态 8 为下载完成
             if (8 == info.getStatus()) {
                 String filePath = info.getLocalPath();
                 String message;
                 // Images get a message naming only the translated location; other files also name
                 // the task title.
                 if(FileOpenUtils.isImageSuffix(filePath)){
                     message = getImageMsg(filePath);
                 }else {
                     message = getMsg(info);
                 }
                 PlatformUtils.fileToGalleryScan(filePath);
                 Toast.makeText(BrowserApplication.getInstance(),message, Toast.LENGTH_SHORT).show();
             }
         }
     }
    
     private String getImageMsg(String filePath) {
         Resources res = BrowserApplication.getInstance().getResources();
         return res.getString(R.string.toast_download_image_succeed,
                 Util.translateDownloadPath(BrowserApplication.getInstance(), filePath));
     }

     private String getMsg(DownloadInfo info) {
         Resources res = BrowserApplication.getInstance().getResources();
         String localPath = info.getLocalPath();
         localPath = Util.translateDownloadPath(BrowserApplication.getInstance(), localPath);
         return res.getString(R.string.toast_download_succeed, info.getTitle(), localPath);
     }

     /**
      * 弹出下载提示框
      * @param url 下载文件路径
      * @param contentDisposition contentDisposition
      * @param mimetype mimetype
      */
     public void showDownloadHintDialog(final String url, String contentDisposition,
             String mimetype) {
    	// Without an active browser activity no prompt is built and the download request is
    	// dropped here.
    	if(!Controller.getInstance().isBrowserActiviting()) {
    		return;
    	}
         // While a prompt is visible the call does nothing; otherwise a fresh layout is inflated
         // and every view field is replaced.
         if (mDialog == null || !mDialog.isShowing()) {
             // The guessed name comes from Content-Disposition, the URL and the MIME type; it is
             // also the originalFullName that confirmDownload compares the edited name against.
             final String fileName = URLUtil.guessFileName(url, contentDisposition, mimetype);
             final Activity activity = Controller.getInstance().getActivity();
             final View view = LayoutInflater.from(activity).inflate(R.layout.download_dialog_layout, null);
             tvTitle = (TextView) view.findViewById(R.id.amigo_alert_dialog_title);
             tvFileName = (TextView) view.findViewById(R.id.download_file_title);
             tvPath = (TextView) view.findViewById(R.id.download_file_path);
             tvFlow = (TextView) view.findViewById(R.id.download_flow);
             // Must run after tvFlow is looked up, since it toggles that view.
             showOrDismissFolw();

             // Shown in translated form only; enqueueTask calls getDownloadPath again, so a folder
             // picked in the meantime is the one used.
             String downloadPath = getDownloadPath();
             downloadPath = Util.translateDownloadPath(BrowserApplication.getInstance(), downloadPath);
             final GNValidatorEditText fileNmeEdit = initView(view, fileName, downloadPath);

             mDialog = DialogUtils.showEnsureDialog(activity, view);

             // 获取对话框中的确认按钮
             confirm = (TextView) view.findViewById(R.id.positive);
             confirm.setOnClickListener(new View.OnClickListener() {
                 @Override
                 public void onClick(View v) {
                     // On a network or storage failure the checks have already dismissed the
                     // prompt; on a folder or free-space failure it stays open.
                     if (checkDownloadConditions()) {
                         confirmDownload(activity, url, fileName, fileNmeEdit);
                         // The prompt closes unless the editor holds an error other than the
                         // max-length hint, such as the empty-name or leading-dot error set by
                         // confirmDownload, so the user can correct the name; it also closes when
                         // confirmDownload has just opened the suffix confirmation dialog.
                         if (TextUtils.isEmpty(fileNmeEdit.getError())
                                 || fileNmeEdit.getError().equals(fileNmeEdit.getMaxNumHint())) {
                             dismissDialog();
                         }
                     }
                 }
             });
             // 获取对话框中的取消按钮
             cancel = (TextView) view.findViewById(R.id.negative);
             cancel.setOnClickListener(new View.OnClickListener() {
                 @Override
                 public void onClick(View v) {
                     // Discarding the picked folder keeps it from carrying over into a later
                     // download.
                     mCurrentDownloadPath = null;
                     dismissDialog();
                 }
             });
         }
     }
    
     private void showOrDismissFolw() {
         // The result decides both the warning line and whether the request may run on mobile
         // network.
         int mNetWorkState = NetWorkUtils.getInstance().getNetWorkState(Controller.getInstance().getContext());
         if (mNetWorkState == WIFINET) {
             mIsAllowByMobileNet = false;
             tvFlow.setVisibility(View.GONE);
         } else {
             mIsAllowByMobileNet = true;
             tvFlow.setVisibility(View.VISIBLE);
         }
     }
    
     /**
      * Only dismisses; mDialog keeps the dismissed instance, and its isShowing check then lets the
      * next prompt open.
      */
     private void dismissDialog() {
         if (mDialog != null) {
             mDialog.dismiss();
         }
     }

     private void clearDialog() {
         if (mDialog != null) {
             mDialog = null;
         }
     }

     /**
      * Re-reads the labels of the last built prompt from resources and closes that prompt if
      * visible; each field is null until the first prompt is built, hence the checks.
      */
     public void refershDownLoadDialog() {
         if (tvTitle != null) {
             tvTitle.setText(R.string.dialog_download_title);
         }
         if (tvFileName != null) {
             tvFileName.setText(R.string.download_file_name);
         }
         if (tvPath != null) {
             tvPath.setText(R.string.download_file_path);
         }
         if (cancel != null) {
             cancel.setText(R.string.cancel);
         }
         if (confirm != null) {
             confirm.setText(R.string.confirm);
         }
         if (mDialog != null && mDialog.isShowing()) {
             mDialog.dismiss();
         }
     }
    
     /**
      *下载检查条件
      * @return true满足条件，false不满足
      */
     private boolean checkDownloadConditions() {
         // Checks run in order: network, storage, folder creation and writability, then free
         // space; the first failure shows its toast and the method returns false.
         NetWorkUtils mNetworkUtils = NetWorkUtils.getInstance();
         boolean result = false;
        
         if (!mNetworkUtils.isAvailable(BrowserApplication.getInstance())) {
             Toast.makeText(BrowserApplication.getInstance(), R.string.no_network, Toast.LENGTH_SHORT).show();
             dismissDialog();
         } else if (!PlatformUtils.isStorageAvaliable()) {
             Toast.makeText(BrowserApplication.getInstance(), R.string.no_sdcard_exit, Toast.LENGTH_SHORT).show();
             dismissDialog();
         } else {
             String downloadPath = getDownloadPath();
             // Nothing else creates the default folder.
             new File(downloadPath).mkdirs();
             if (!checkCurrentDirCanUse(downloadPath)) {
                 Toast.makeText(BrowserApplication.getInstance(), R.string.current_dir_no_use, Toast.LENGTH_SHORT)
                         .show();
             } else if (!PlatformUtils.isEnoughFileMemory(downloadPath, 0L)) {
                 Toast.makeText(BrowserApplication.getInstance(), R.string.storage_no_enough_memory_retry,
                         Toast.LENGTH_SHORT).show();
             } else {
                 result = true;
             }
         }
         return result;
     }
    
     /**
      * Queues an image without any prompt; returns true only when a task was handed to
      * enqueueTask, and false when storage is unavailable or the name comes out empty.
      */
     public boolean enqueueImageDownloadTask(String url) {
         boolean result = false;
         if (!PlatformUtils.isStorageAvaliable()) {
             // 没有SD卡不允许下载，提示
             Toast.makeText(BrowserApplication.getInstance(), R.string.dialog_download_available, Toast.LENGTH_SHORT)
                     .show();
         } else {
             String fileName = getImageFileNameFormUrl(url);
             if (!TextUtils.isEmpty(fileName)) {
                 Log.i(TAG, "enqueueTask() fileName = " + fileName);
                 enqueueTask(url, fileName, true);
                 result = true;
             }
         }
         return result;
     }
    
     /**
      *  根据URL获得文件名
      * @param url weburl
      * @return 文件名
      */
     public String getImageFileNameFormUrl(String url) {
         String fileName;
         fileName = System.currentTimeMillis() + JPG;
         int startIndex = url.lastIndexOf("/");
         int endIndex = url.indexOf("?");
         // A URL with no "/" after index 0 keeps the timestamp name.
         if (startIndex > 0) {
             if (endIndex > startIndex + 1) {
                 fileName = url.substring(startIndex + 1, endIndex);
             } else {
                 fileName = url.substring(startIndex + 1);
             }
         }
        
         if (!FileOpenUtils.isImageSuffix(fileName)) {
             fileName = fileName + JPG;
         }
         return fileName;
     }
    
     /**
      * Searches the push folder under external storage, built from two string resources, and
      * returns the first entry in listFiles order whose name contains imageName. It returns null
      * when storage is not mounted, the folder is missing or unreadable, or nothing matches.
      */
     public String findDownloadedImageName(String imageName) {
         String result = null;
         String filePath = null;
         String sdcardState = Environment.getExternalStorageState();
         if (sdcardState.equals(Environment.MEDIA_MOUNTED)) {
             String sdPath = Environment.getExternalStorageDirectory().getAbsolutePath();
             filePath = sdPath
                     + File.separator
                     + Tools.getResourceString(R.string.file_dir_path)
                     + File.separator
                     + Tools.getResourceString(R.string.file_dir_path_push);
             File pushFile = new File(filePath);
             if (pushFile.isDirectory()) {
                 File[] all_file = pushFile.listFiles();
                 if (all_file != null) {
                     for (File temp_file : all_file) {
                         // This is a substring test: imageName "a.jpg" also matches an entry named
                         // "xa.jpg".
                         if (temp_file.getName().lastIndexOf(imageName) > -1) {
                             return temp_file.getName();
                         }
                     }
                 }
             }
         }
         return result;
     }
    
     /**
      * Called from resultCallback once DownloadMgr has handled the request.
      */
     private void showResultToast(boolean isExists, DownloadInfo info) {
         // start task back
         int msgid = R.string.dialog_download_toast;
        
         // 任务已经存在,给出提示
         if (isExists) {
             msgid = R.string.toast_task_exists;
         }
         Toast.makeText(BrowserApplication.getInstance(), msgid, Toast.LENGTH_SHORT).show();
     }
    
     /**
      * The folder picked in the prompt, else the same preference-then-default rule as
      * selectDownPath.
      */
     private String getDownloadPath() {
         if (!TextUtils.isEmpty(mCurrentDownloadPath)) {
             return mCurrentDownloadPath;
         }
         String downloadPath;
         // An empty "download_path" preference falls back to the settings default.
         String saveDownloadPath = PreferanceUtil.getString("download_path");
         if (TextUtils.isEmpty(saveDownloadPath)) {
             downloadPath = PreferanceUtil.getSettingDownloadPath();
         } else {
             downloadPath = saveDownloadPath;
         }
         return downloadPath;
     }

     /**
      * Returns false for an empty path, a path that does not exist, or one that cannot be written;
      * it does not require a directory.
      */
     private boolean checkCurrentDirCanUse(String downloadPath) {
         boolean canUse = true;
         File downloadFile = null;
         if (!TextUtils.isEmpty(downloadPath)) {
             downloadFile = new File(downloadPath);
         }
         if (downloadFile == null) {
             canUse = false;
         } else {
             if (!downloadFile.exists() || !downloadFile.canWrite()) {
                 canUse = false;
             }
         }
         return canUse;
     }
    
     /**
      * A null result from getNewFullName means nothing is done, and an unchanged name is queued as
      * is. A changed name is split into base and extension with Util. An empty base or a name
      * starting with dots shows an error, a changed extension asks the user to confirm, and
      * otherwise the typed name is queued.
      */
     private void confirmDownload(final Activity activity, final String url, String originalFullName,
             GNValidatorEditText fileNmeEdit) {
         final String inputErrorHint = BrowserApplication.getInstance().getString(R.string.please_input_file_name);
         String newFullName = getNewFullName(fileNmeEdit, originalFullName, inputErrorHint);
         if (!TextUtils.isEmpty(newFullName)) {
             String downloadfileName;
             // 文件名没有修改
             if (newFullName.equals(originalFullName)) {
                 // The name is trimmed before it becomes part of the file path.
                 downloadfileName = originalFullName;
                 enqueueTask(url, downloadfileName.trim(), false);
             } else {
                 /**
                  * 原文件的后缀名
                  */
                 final String origFileExtension = Util.getFileExtension(originalFullName);
                 /**
                  * 修改后文件的后缀名
                  */
                 final String newFileExtension = Util.getFileExtension(newFullName);
                 /**
                  * 修改后的文件名
                  */
                 final String newFileName = Util.getFileName(newFullName);
                 // A base made only of whitespace counts as empty.
                 if (!TextUtils.isEmpty(newFileName) && !TextUtils.isEmpty(newFileName.trim())) {
                     // 如果输入以 “.” 开头，则拦截
                     if (isValidFileName(newFullName, STATR_WITH_DOTS)) {
                         fileNmeEdit.showUIError(BrowserApplication.getInstance().getString(R.string.invalidate_filename));
                     } else {
                         // 重命名确认对话框
                         DialogInterface.OnClickListener modifySuffixName = new DialogInterface.OnClickListener() {
                             @Override
                             public void onClick(DialogInterface dialog, int which) {
                                 String fileName;
                                 if (TextUtils.isEmpty(newFileExtension)) {
                                     if (TextUtils.isEmpty(origFileExtension)) {
                                         fileName = newFileName;
                                     } else {
                                         fileName = newFileName + DELEMITER + origFileExtension;
                                     }
                                 } else {
                                     fileName = newFileName + DELEMITER + newFileExtension;
                                 }
                                 enqueueTask(url, fileName.trim(), false);
                                 dialog.dismiss();
                             }
                         };

                         // 重命名确认对话框
                         DialogInterface.OnClickListener cancleNodifySuffixName = new DialogInterface.OnClickListener() {
                             @Override
                             public void onClick(DialogInterface dialog, int which) {
                                 String fileName;
                                 if (TextUtils.isEmpty(origFileExtension)) {
                                     fileName = newFileName;
                                 } else {
                                     fileName = newFileName + DELEMITER + origFileExtension;
                                 }
                                 enqueueTask(url, fileName.trim(), false);
                                 dialog.dismiss();
                             }
                         };

                         // Both confirmation handlers call enqueueTask themselves, so on this path
                         // the task is queued only after the user answers.
                         if (isSuffixNameModified(origFileExtension, newFileExtension)) {
                             DialogUtils.showSuffixNameConfirmDialog(activity, modifySuffixName, cancleNodifySuffixName);
                         } else {
                             // The extension is unchanged here, so typed "b.apk" for original
                             // a.apk is rebuilt as "b.apk"; with no original extension the base
                             // alone is used.
                             if (TextUtils.isEmpty(newFileName)) {
                                 downloadfileName = originalFullName;
                             } else if (TextUtils.isEmpty(origFileExtension)) {
                                 downloadfileName = newFileName;
                             } else {
                                 downloadfileName = newFileName + DELEMITER + newFileExtension;
                             }
                             enqueueTask(url, downloadfileName.trim(), false);
                         }
                     }
                 } else {
                     // Shown when the typed name has no usable base, such as ".zip" when
                     // getFileName yields nothing.
                     fileNmeEdit.showUIError(inputErrorHint);
                 }
             }
         }
     }
    
     /**
      * Returns the editor text, or null after showing the empty-name error when the text is empty
      * or DownloadUtils.checkBlankSpace flags it. It also returns null when the editor already
      * shows an error other than the max-length hint.
      */
     private String getNewFullName(GNValidatorEditText fileNmeEdit, String originalFullName, String inputErrorHint) {
         String newFullName = fileNmeEdit.getText().toString();
         if (!TextUtils.isEmpty(newFullName) && !DownloadUtils.checkBlankSpace(newFullName)) {
             if (!TextUtils.isEmpty(fileNmeEdit.getError())
                     && !fileNmeEdit.getError().equals(fileNmeEdit.getMaxNumHint())) {
                 newFullName = null;
             }
         } else {
             fileNmeEdit.showUIError(inputErrorHint);
             newFullName = null;
         }
         return newFullName;
     }
    
     /**
      * Only null counts as a missing extension here, and equals is case-sensitive: "apk" against
      * "APK" counts as modified, as does "apk" against null.
      */
     private boolean isSuffixNameModified(String origFileExtension, String newFileExtension) {
         return (origFileExtension == null && newFileExtension != null) || // 原文件没有后缀名，修改命名加上了后缀名
                 (origFileExtension != null && newFileExtension == null) || // 原文件有后缀名，修改后没有后缀名
                 (origFileExtension != null && newFileExtension != null && !newFileExtension
                         .equals(origFileExtension)); // 原文件后缀名被修改
     }
    
     /**
      * Fills the name editor and path label of a freshly inflated prompt; an empty guessed name
      * shows the empty-name error at once.
      */
     private GNValidatorEditText initView(View view, String fileName, String downloadPath) {
         final GNValidatorEditText fileNmeEdit = (GNValidatorEditText) view
                 .findViewById(R.id.download_file_edit);
         fileNmeEdit.setText(fileName);
         fileNmeEdit.addChangeListener();
         fileNmeEdit.setSelection();
         if (TextUtils.isEmpty(fileName)) {
             // 空白输入提示
             fileNmeEdit.showUIError(BrowserApplication.getInstance().getString(R.string.please_input_file_name));
         }
         mDownloadPath = (TextView) view.findViewById(R.id.download_path_edit);
         mDownloadPath.setText(downloadPath);
         // Tapping the path opens the folder picker, whose result returns through onResult.
         mDownloadPath.setOnClickListener(new View.OnClickListener() {
             @Override
             public void onClick(View v) {
                 selectDownPath();
             }

         });
         return fileNmeEdit;
     }

     /**
      * Opens the folder picker from the controller's activity, starting at the preference or
      * settings folder when it passes checkCurrentDirCanUse. Unlike getDownloadPath, a folder
      * already picked in this prompt is not the starting point, and nothing happens without an
      * activity.
      */
     private void selectDownPath() {
         Activity activity = Controller.getInstance().getActivity();
         if(null !=activity)
         {
         Intent intent = new Intent();
         intent.setClass(activity, DownloadPathSelectActivity.class);

         String downloadPath;
         String saveDownloadPath = PreferanceUtil.getString("download_path");
         if (TextUtils.isEmpty(saveDownloadPath)) {
             downloadPath = PreferanceUtil.getSettingDownloadPath();
         } else {
             downloadPath = saveDownloadPath;
         }
         if(checkCurrentDirCanUse(downloadPath)) {
             intent.setData(Uri.parse(downloadPath));
         }
         activity.startActivityForResult(intent, 203);
         }
     }

     // 检查文件名去掉首尾空白后是否匹配给定的正则表达式
     public static boolean isValidFileName(String fileName, String regularExpression) {
         if (fileName == null) {
             return false;
         }
         // Null gives false; trimming first means "  .a" still matches STATR_WITH_DOTS, so leading
         // spaces cannot hide the dots.
         return (fileName.trim().matches(regularExpression));
     }
 }
