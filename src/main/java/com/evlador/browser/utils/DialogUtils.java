/*
 * Builds, shows and closes the browser's confirmation, prompt and WebView JavaScript dialogs
 * through static helpers. Many dialogs are kept in static handles, so other code can close them
 * later without holding a reference. Every tracked dialog shares one dismiss listener that clears
 * whichever handle still points at the closed dialog, and each paired dismiss method acts only
 * while its dialog is showing. Another group of dialogs registers with DialogObserverManage when
 * shown and unregisters when dismissed, so dimissNavigationDialog can reach them through that
 * manager. The JavaScript dialogs settle the JsResult or JsPromptResult they are given from a
 * button click or from cancellation.
 */
package com.evlador.browser.utils;

import amigoui.app.AmigoAlertDialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.DialogInterface.OnDismissListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.GeolocationPermissions;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.widget.EditText;
import android.widget.TextView;

import com.evlador.browser.BrowserActivity;
import com.evlador.browser.R;
import com.evlador.browser.controller.Controller;
import com.evlador.browser.jshandler.GetContactDialog;
import com.evlador.browser.view.BaseDialogView;
import com.evlador.browser.view.ContinueView;
import com.evlador.browser.view.DownloadDeleteDialogView;
import com.evlador.browser.view.GNWebView;
import com.evlador.browser.view.ScreenShotView;
import com.evlador.browser.view.Tab;
import com.evlador.browser.widget.PopupMenuHepler;

public class DialogUtils {
    /**
     * View shown inside the current screenshot dialog. Nothing here clears it on dismissal or in
     * clearAllDialog, so refreshScreenShotDialog reaches the last created view until
     * showScreenShotDialog replaces it.
     */
    private static ScreenShotView sScreenShotView = null;
    /**
     * Each handle is set by its show method and reset to null by sDismissListener or
     * clearAllDialog. Calling a show method while its previous dialog is still up overwrites the
     * handle, so only the newest dialog can be closed through the matching dismiss method.
     */
    private static AmigoAlertDialog sBookmarkDialog = null;
    private static AmigoAlertDialog sDuplicateDialog = null;
    private static AmigoAlertDialog sCleanDataDialog = null;
    private static AmigoAlertDialog sBookmarkHandleDialog = null;
    private static AmigoAlertDialog sDeleteDownloadDialog = null;
    private static AmigoAlertDialog sScreenShotDialog = null;
    private static AmigoAlertDialog sResetDefaultSettingDialog = null;
    private static AmigoAlertDialog sExitBrowserDialog = null;
    private static AmigoAlertDialog sDeleteBrowserHistory = null;
    private static AmigoAlertDialog sDeleteNavigationHistory = null;
    private static AmigoAlertDialog sStartDownloadFlowTipsDialog = null;
    
    /**
     * Negative-button handler for most tracked dialogs. It only closes the dialog, so cancelling
     * runs no caller code, and the dismiss then clears that dialog's static handle.
     */
    private static OnClickListener cancleListener = new OnClickListener() {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
        }
    };
    
    /**
     * Every dialog kept in a static field shares this dismiss listener. Dismissing one of them
     * nulls only the field that still holds that dialog, so other open tracked dialogs can still
     * be closed through their dismiss methods.
     */
    private static OnDismissListener sDismissListener = new DialogInterface.OnDismissListener() {
        public void onDismiss(DialogInterface dialog) {
            // Identity checks leave a field alone when it already holds a newer dialog. For
            // example, if an older bookmark dialog closes after a newer one was stored in
            // sBookmarkDialog, the newer handle survives.
            if (sBookmarkDialog == dialog) sBookmarkDialog = null;
            if (sDuplicateDialog == dialog) sDuplicateDialog = null;
            if (sBookmarkHandleDialog == dialog) sBookmarkHandleDialog = null;
            if (sCleanDataDialog == dialog) sCleanDataDialog = null;
            if (sDeleteDownloadDialog == dialog) sDeleteDownloadDialog = null;
            if (sScreenShotDialog == dialog) sScreenShotDialog = null;
            if (sResetDefaultSettingDialog == dialog) sResetDefaultSettingDialog = null;
            if (sExitBrowserDialog == dialog) sExitBrowserDialog = null;
            if (sDeleteBrowserHistory == dialog) sDeleteBrowserHistory = null;
            if (sDeleteNavigationHistory == dialog) sDeleteNavigationHistory = null;
            if (sStartDownloadFlowTipsDialog == dialog) sStartDownloadFlowTipsDialog = null;
        }
    };
    
    /**
     * The positive button runs the caller's listener, and the negative button only closes the
     * dialog. The handle is stored before show(), so dismissBookmarkDialog can reach the dialog as
     * soon as it is visible.
     */
    public static void showBookmarkDialog(Context ctx, OnClickListener clickListener) {
        AmigoAlertDialog.Builder builder = new AmigoAlertDialog.Builder(ctx);
        builder.setTitle(R.string.duplicate_bookmark);
        builder.setMessage(R.string.duplicated_bookmark_warning);
        builder.setPositiveButton(R.string.duplicated_bookmark_ensure, clickListener);
        builder.setNegativeButton(R.string.dialog_cancel, cancleListener);
        sBookmarkDialog = builder.create();
        sBookmarkDialog.setOnDismissListener(sDismissListener);
        sBookmarkDialog.show();
    }
    
    /**
     * Does nothing when no dialog is tracked or the tracked one is no longer showing. The actual
     * dismissal then nulls the field through sDismissListener.
     */
    public static void dismissBookmarkDialog() {
        if (sBookmarkDialog != null && sBookmarkDialog.isShowing()) {
            sBookmarkDialog.dismiss();
        }
    }
    
    /**
     * Uses the same title, message and buttons as showBookmarkDialog but keeps the dialog in
     * sDuplicateDialog, so the two dialogs are tracked and closed independently.
     */
    public static void showDuplicateDialog(Context ctx, OnClickListener clickListener) {
        AmigoAlertDialog.Builder builder = new AmigoAlertDialog.Builder(ctx);
        builder.setTitle(R.string.duplicate_bookmark);
        builder.setMessage(R.string.duplicated_bookmark_warning);
        builder.setPositiveButton(R.string.duplicated_bookmark_ensure, clickListener);
        builder.setNegativeButton(R.string.dialog_cancel, cancleListener);
        sDuplicateDialog = builder.create();
        sDuplicateDialog.setOnDismissListener(sDismissListener);
        sDuplicateDialog.show();
    }
    
    public static void dismissDuplicateDialog() {
        if (sDuplicateDialog != null && sDuplicateDialog.isShowing()) {
            sDuplicateDialog.dismiss();
        }
    }

    /**
     * The caller's listener runs only for the clear-up button. The dialog is tracked in
     * sCleanDataDialog until it is dismissed.
     */
    public static void showCleanDataDialog(Context ctx, OnClickListener clickListener) {
        AmigoAlertDialog.Builder builder = new AmigoAlertDialog.Builder(ctx);
        builder.setTitle(R.string.clear_data_title);
        builder.setMessage(R.string.dialog_clear_data_message);
        builder.setNegativeButton(R.string.dialog_cancel, cancleListener);
        builder.setPositiveButton(R.string.dialog_clear_up, clickListener);
        sCleanDataDialog = builder.create();
        sCleanDataDialog.setOnDismissListener(sDismissListener);
        sCleanDataDialog.show();
    }

    public static void dismissCleanDataDialog() {
        if (sCleanDataDialog != null && sCleanDataDialog.isShowing()) {
            sCleanDataDialog.dismiss();
        }
    }
    
    /**
     * Both buttons go to the caller's listener, so it must tell them apart by the which argument:
     * BUTTON_POSITIVE for delete and BUTTON_NEGATIVE for cancel. This method and the two below
     * share sBookmarkHandleDialog.
     */
    public static void showBatchDeleteBookmarkDialog(Context ctx, OnClickListener clickListener) {
        AmigoAlertDialog.Builder builder = new AmigoAlertDialog.Builder(ctx);
        builder.setTitle(R.string.dialog_delete_seleted);
        builder.setMessage(R.string.dialog_delete_choose_message);
        builder.setNegativeButton(R.string.dialog_cancel, clickListener);
        builder.setPositiveButton(R.string.dialog_delete, clickListener);
        sBookmarkHandleDialog = builder.create();
        sBookmarkHandleDialog.setOnDismissListener(sDismissListener);
        sBookmarkHandleDialog.show();
    }
    
    /**
     * Same button wiring as the batch variant, with single-bookmark title and message. It
     * overwrites sBookmarkHandleDialog.
     */
    public static void showDeleteBookmarkDialog(Context ctx, OnClickListener clickListener) {
        AmigoAlertDialog.Builder builder = new AmigoAlertDialog.Builder(ctx);
        builder.setTitle(R.string.popoup_menu_delete_bookmark);
        builder.setMessage(R.string.dialog_delete_bookmark_message);
        builder.setNegativeButton(R.string.dialog_cancel, clickListener);
        builder.setPositiveButton(R.string.dialog_delete, clickListener);
        sBookmarkHandleDialog = builder.create();
        sBookmarkHandleDialog.setOnDismissListener(sDismissListener);
        sBookmarkHandleDialog.show();
    }
    
    /**
     * History deletion variant. The caller's listener again receives both buttons, and it shares
     * the handle with the two bookmark deletion dialogs.
     */
    public static void showDeleteHistoryBookmarkDialog(Context ctx, OnClickListener clickListener) {
        AmigoAlertDialog.Builder builder = new AmigoAlertDialog.Builder(ctx);
        builder.setTitle(R.string.dialog_delete_history);
        builder.setMessage(R.string.dialog_delete_history_message);
        builder.setNegativeButton(R.string.dialog_cancel, clickListener);
        builder.setPositiveButton(R.string.dialog_delete, clickListener);
        sBookmarkHandleDialog = builder.create();
        sBookmarkHandleDialog.setOnDismissListener(sDismissListener);
        sBookmarkHandleDialog.show();
    }

    /**
     * Closes whichever of the three delete dialogs was shown last, because they all write the same
     * handle.
     */
    public static void dimissBookmarkHandleDialog() {
        if (sBookmarkHandleDialog != null && sBookmarkHandleDialog.isShowing()) {
            sBookmarkHandleDialog.dismiss();
        }
    }

    /**
     * The upgrade dialog is returned rather than tracked in a field, so the caller keeps the
     * reference. It is registered with DialogObserverManage only when shown from a
     * BrowserActivity; from other activities it is left out of that manager.
     */
    public static AmigoAlertDialog showUpgradeDialog(Activity activity,
            View view, OnClickListener ensureClickListener, OnClickListener cancleClickListener) {
        AmigoAlertDialog.Builder builder = new AmigoAlertDialog.Builder(activity);
        builder.setTitle(R.string.upgrade_title);
        builder.setView(view);
        builder.setPositiveButton(R.string.upgrade_ensure, ensureClickListener);
        builder.setNegativeButton(R.string.upgrade_cancle, cancleClickListener);
        AmigoAlertDialog dialog = builder.create();
        
        if (activity instanceof BrowserActivity) {
            dialog.setOnShowListener(new NavigationShowListener());
            dialog.setOnDismissListener(new NavigationDismissListener());
        }
        
        dialog.show();
        return dialog;
    }

    /**
     * Uses the platform AlertDialog instead of AmigoAlertDialog. It is neither tracked nor
     * registered with the observer. The negative button has no listener, so cancelling only closes
     * the dialog.
     */
    public static void showClearBrowserData(Context ctx, OnClickListener clickListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
        builder.setTitle(R.string.clear_data_title);
        builder.setMessage(R.string.clear_all_data);
        builder.setPositiveButton(R.string.dialog_ensure, clickListener);
        builder.setNegativeButton(R.string.dialog_cancel, null);
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * The body is the view taken from deleteview. The delete button runs deleteListener, and
     * cancel only closes the dialog, which then clears sDeleteDownloadDialog.
     */
    public static void showDeleteDownloadConfirm(Context ctx,
            DownloadDeleteDialogView deleteview,
            DialogInterface.OnClickListener deleteListener) {
        AmigoAlertDialog.Builder builder = new AmigoAlertDialog.Builder(ctx);
        builder.setTitle(R.string.dialog_delete_headtitle);
        builder.setView(deleteview.getView());
        builder.setPositiveButton(R.string.dialog_delete, deleteListener);
        builder.setNegativeButton(R.string.dialog_cancel, cancleListener);
        sDeleteDownloadDialog = builder.create();
        sDeleteDownloadDialog.setOnDismissListener(sDismissListener);
        sDeleteDownloadDialog.show();
    }
    
    public static void dimissDeleteDownloadDialog() {
        if (sDeleteDownloadDialog != null && sDeleteDownloadDialog.isShowing()) {
            sDeleteDownloadDialog.dismiss();
        }
    }
    
    /**
     * Touching outside the dialog does not close it, so the user has to pick a button or use the
     * back key. The returned dialog is the caller's only way to close it from code.
     */
    public static AmigoAlertDialog showFlowConfirm(Context context, ContinueView view, OnClickListener positiveButtonListener,
            OnClickListener negativeButtonListener) {
        AmigoAlertDialog.Builder builder = new AmigoAlertDialog.Builder(context);
        builder.setTitle(R.string.dialog_flow_title);
        builder.setView(view.getView());
        builder.setPositiveButton(R.string.dialog_ensure, positiveButtonListener);
        builder.setNegativeButton(R.string.dialog_cancel, negativeButtonListener);
        AmigoAlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        return dialog;
    }

    /**
     * The positive button saves the content through downloadListener, and the negative button
     * opens it through openListener. The dialog is returned untracked.
     */
    public static AmigoAlertDialog showOpenOrDownloadDiaglog(Context ctx, DialogInterface.OnClickListener downloadListener,
            DialogInterface.OnClickListener openListener) {
        AmigoAlertDialog.Builder builder = new AmigoAlertDialog.Builder(ctx);
        builder.setTitle(R.string.app_name);
        builder.setIcon(android.R.drawable.ic_dialog_info);
        builder.setMessage(R.string.download_or_open_content);
        builder.setPositiveButton(R.string.save_content, downloadListener);
        builder.setNegativeButton(R.string.open_content, openListener);
        final AmigoAlertDialog dialog = builder.create();
        dialog.show();
        return dialog;
    }
    
    /**
     * The dialog is built without title or buttons, using the builder's extra constructor
     * argument. It is registered with the observer on show, and the caller's view is set as its
     * entire content only after show() has run.
     */
    public static Dialog showEnsureDialog(Activity activity, View view) {
        AmigoAlertDialog.Builder builder = new AmigoAlertDialog.Builder(activity, 6);
        AmigoAlertDialog dialog = builder.create();

        dialog.setOnShowListener(new NavigationShowListener());
        dialog.setOnDismissListener(new NavigationDismissListener());
        dialog.show();
        dialog.setContentView(view);
        dialog.getWindow().clearFlags(131072);
        return dialog;
    }
    
    /**
     * Returns nothing and keeps no field, so after this call the dialog can be reached only
     * through DialogObserverManage, with which it registers on show.
     */
    public static void showSuffixNameConfirmDialog(Activity activity,
            DialogInterface.OnClickListener positive, DialogInterface.OnClickListener cancel) {
        AmigoAlertDialog.Builder builder = new AmigoAlertDialog.Builder(activity);
        builder.setTitle(R.string.suffix_modify_hint);
        builder.setMessage(R.string.download_path_modify);
        builder.setPositiveButton(R.string.dialog_modify, positive);
        builder.setNegativeButton(R.string.dialog_cancel, cancel); 
        
        AmigoAlertDialog dialog = builder.create();
        
        dialog.setOnShowListener(new NavigationShowListener());
        dialog.setOnDismissListener(new NavigationDismissListener());
        
        dialog.show();
    }
    
    /**
     * The dialog is created first so it can be passed to the ScreenShotView constructor. It is
     * then shown, its window is resized, and the view becomes the content last.
     */
    public static void showScreenShotDialog(Activity activity) {
        AmigoAlertDialog.Builder builder = new AmigoAlertDialog.Builder(activity, 6);
        sScreenShotDialog = builder.create();
        sScreenShotView = new ScreenShotView(activity, sScreenShotDialog);
        sScreenShotDialog.setOnDismissListener(sDismissListener);
        sScreenShotDialog.show();
        Window window = sScreenShotDialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        // Both window dimensions are set to MATCH_PARENT and written back with setAttributes, so
        // the dialog fills its parent instead of keeping the default dialog size.
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(params);
        sScreenShotDialog.setContentView(sScreenShotView);
    }
    
    /**
     * Private; inside this class only dimissAllDialog calls it.
     */
    private static void dimissScreenShotDialog() {
        if(sScreenShotDialog != null && sScreenShotDialog.isShowing()) {
            sScreenShotDialog.dismiss(); 
        }
    }
    
    /**
     * Does nothing until a screenshot dialog has been shown once. After that it calls refershText
     * on the last view, even if that dialog has since closed.
     */
    public static void refreshScreenShotDialog() {
        if (sScreenShotView != null) {
            sScreenShotView.refershText();
        }
    }
    
    /**
     * Positive confirms the reset through the caller's listener, and cancel only closes the
     * dialog. The dialog is tracked in sResetDefaultSettingDialog.
     */
    public static void showResetDefaultSettingDialog(Context ctx, OnClickListener clickListener) {
        AmigoAlertDialog.Builder builder = new AmigoAlertDialog.Builder(ctx);
        builder.setTitle(R.string.reset_default_setting_summary);
        builder.setMessage(R.string.reset_default_setting_dlg_msg);
        builder.setPositiveButton(R.string.reset_default_setting_ensure, clickListener);
        builder.setNegativeButton(R.string.dialog_cancel, cancleListener);
        sResetDefaultSettingDialog = builder.create();
        sResetDefaultSettingDialog.setOnDismissListener(sDismissListener);
        sResetDefaultSettingDialog.show();
    }
    
    public static void dismissResetDefaultSettingDialog() {
        if (sResetDefaultSettingDialog != null && sResetDefaultSettingDialog.isShowing()) {
            sResetDefaultSettingDialog.dismiss();
        }
    }

    /**
     * The body comes from view.getView(). The exit button runs quitListener, and the dialog is
     * tracked in sExitBrowserDialog so dimissAllDialog can close it.
     */
    public static void showQuitClearRecodeDialog(Activity activity, BaseDialogView view, OnClickListener quitListener) {
        AmigoAlertDialog.Builder builder = new AmigoAlertDialog.Builder(activity);
        builder.setTitle(R.string.quit_clear_record_dialog_title);
        builder.setView(view.getView());
        builder.setPositiveButton(R.string.dialog_exit, quitListener);
        builder.setNegativeButton(R.string.dialog_cancel, cancleListener);
        sExitBrowserDialog = builder.create();
        sExitBrowserDialog.setOnDismissListener(sDismissListener);
        sExitBrowserDialog.show();
    }
    
    public static void dimissExitBrowserDialog() {
        if (sExitBrowserDialog != null && sExitBrowserDialog.isShowing()) {
            sExitBrowserDialog.dismiss();
        }
    }
    
    /**
     * Cancel only closes the dialog, and the clear button runs deletListener. The handle is
     * sDeleteBrowserHistory.
     */
    public static void showDeleteBrowserHistoryDialog(Context mContext, OnClickListener deletListener) {
        AmigoAlertDialog.Builder builder = new AmigoAlertDialog.Builder(mContext);
        builder.setTitle(R.string.search_history_title);
        builder.setMessage(R.string.clear_search_history);
        builder.setNegativeButton(R.string.dialog_cancel, cancleListener);
        builder.setPositiveButton(R.string.dialog_clear_empty, deletListener);
        sDeleteBrowserHistory = builder.create();
        sDeleteBrowserHistory.setOnDismissListener(sDismissListener);
        sDeleteBrowserHistory.show();
    }
    
    public static void dismissDeleteBrowserHistoryDialog() {
        if (sDeleteBrowserHistory != null && sDeleteBrowserHistory.isShowing()) {
            sDeleteBrowserHistory.dismiss();
        }
    }
    
    /**
     * Same title, message and buttons as showDeleteBrowserHistoryDialog, but it is tracked in
     * sDeleteNavigationHistory, which dimissAllDialog also closes.
     */
    public static void showDeleteNavigationHistoryDialog(Context mContext, OnClickListener deletListener) {
        AmigoAlertDialog.Builder builder = new AmigoAlertDialog.Builder(mContext);
        builder.setTitle(R.string.search_history_title);
        builder.setMessage(R.string.clear_search_history);
        builder.setNegativeButton(R.string.dialog_cancel, cancleListener);
        builder.setPositiveButton(R.string.dialog_clear_empty, deletListener);
        sDeleteNavigationHistory = builder.create();
        sDeleteNavigationHistory.setOnDismissListener(sDismissListener);
        sDeleteNavigationHistory.show();
    }
    
    public static void dismissDeleteNavigationHistoryDialog() {
        if (sDeleteNavigationHistory != null && sDeleteNavigationHistory.isShowing()) {
            sDeleteNavigationHistory.dismiss();
        }
    }
    
    //Dialog需要的位置判断
    public static void showGeolocationDialog(String origin, final GeolocationPermissions.Callback callback) {
        // Delegates entirely to GeolocationDialog, which receives the origin and the callback that
        // settles the permission request.
        GeolocationDialog.showDialog(origin, callback);
    }
    
    public static void dismissGeolocationDialog() {
        GeolocationDialog.dismissDialog();
    }
    
    /**
     * Removes the dialog from DialogObserverManage when it closes. It is installed in place of
     * sDismissListener, so dialogs using it never touch the static handles.
     */
    private static class NavigationDismissListener implements DialogInterface.OnDismissListener {
        
        @Override
        public void onDismiss(DialogInterface dialog) {
            DialogObserverManage.getInstance().removeDialog((Dialog)dialog);
        }
        
    }
    
    /**
     * Adds the dialog to DialogObserverManage once it is actually shown, not when it is created.
     * The cast to Dialog holds because AmigoAlertDialog is returned as a Dialog in
     * showEnsureDialog.
     */
    private static class NavigationShowListener implements DialogInterface.OnShowListener {
        @Override
        public void onShow(DialogInterface dialog) {
            DialogObserverManage.getInstance().addDialog((Dialog)dialog);
        }
    }
    
    /**
     * The page URL is used as the title, and the dialog has a single acknowledgement button. The
     * dialog comes from the controller's current activity. Whether the user clicks or cancels, the
     * JsResult is confirmed, so the page's alert call can return.
     */
    public static void showJsAlertDialog(String url, String message, JsResult result) {
        
        Activity activity = Controller.getInstance().getActivity();
        AmigoAlertDialog.Builder builder = new AmigoAlertDialog.Builder(activity);
        builder.setTitle(url);
        builder.setMessage(message);
        builder.setPositiveButton(R.string.dialog_ensure_known, new JsAlertClickListener(result));
        
        AmigoAlertDialog dialog = builder.create();
        dialog.setOnShowListener(new NavigationShowListener());
        dialog.setOnDismissListener(new NavigationDismissListener());
        dialog.setOnCancelListener(new NavigationJsAlertCancelListener(result));
        dialog.show();
    }
    
    /**
     * Both button values lead to confirm(); an alert has no choice to report back to the page.
     */
    private static class JsAlertClickListener implements DialogInterface.OnClickListener {
        private JsResult result;
        private JsAlertClickListener(JsResult result) {
            this.result = result;
        }
        
        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
            if (which == DialogInterface.BUTTON_NEGATIVE) {
                result.confirm();
            } else if (which == DialogInterface.BUTTON_POSITIVE){
                result.confirm();
            }
        }
    }
    
    /**
     * A back-key cancel also confirms the alert. If it called cancel() instead, it would behave
     * like the confirm-dialog listener.
     */
    private static class NavigationJsAlertCancelListener implements DialogInterface.OnCancelListener {
        private JsResult result;
        private NavigationJsAlertCancelListener(JsResult result) {
            this.result = result;
        }
        @Override
        public void onCancel(DialogInterface dialog) {
            result.confirm();
        }
    }
    
    /**
     * One listener serves both buttons. The positive button confirms, so window.confirm returns
     * true, while the negative button and cancellation both call cancel, so it returns false.
     */
    public static void showJsConfirmDialog(String url, String message, JsResult result) {
        Activity activity = Controller.getInstance().getActivity();
        AmigoAlertDialog.Builder builder = new AmigoAlertDialog.Builder(activity);
        builder.setTitle(url);
        builder.setMessage(message);
        JsConfirmClickListener jsListener = new JsConfirmClickListener(result);
        builder.setPositiveButton(R.string.dialog_ensure, jsListener);
        builder.setNegativeButton(R.string.dialog_cancel, jsListener);
        AmigoAlertDialog dialog = builder.create();
        dialog.setOnShowListener(new NavigationShowListener());
        dialog.setOnDismissListener(new NavigationDismissListener());
        dialog.setOnCancelListener(new NavigationJsCancelListener(result));
        dialog.show();
    }
    
    /**
     * The dialog is dismissed before the result is settled. Any other which value leaves the
     * JsResult unsettled.
     */
    private static class JsConfirmClickListener implements DialogInterface.OnClickListener {
        private JsResult result;
        private JsConfirmClickListener(JsResult result) {
            this.result = result;
        }
        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
            if (which == DialogInterface.BUTTON_NEGATIVE) {
                result.cancel();
            } else if (which == DialogInterface.BUTTON_POSITIVE){
                result.confirm();
            }
        }
        
    }
    
    /**
     * Inflates the prompt layout and fills it with the page's message and default text. The
     * EditText itself is handed to the listener so the value is read at click time, not when the
     * dialog is built.
     */
    public static void showJsPromptDialog(String url, String message, String defaultValue, JsPromptResult result) {
        Activity activity = Controller.getInstance().getActivity();
        View root = LayoutInflater.from(activity).inflate(R.layout.jsprompt_dialog_layout, null);
        TextView messageText = (TextView) root.findViewById(R.id.js_prompt_message);
        EditText editText = (EditText) root.findViewById(R.id.js_prompt_edit);
        messageText.setText(message);
        editText.setText(defaultValue);
        
        AmigoAlertDialog.Builder builder = new AmigoAlertDialog.Builder(activity);
        builder.setTitle(url);
        builder.setView(root);
        JsPromptClickListener jsListener = new JsPromptClickListener(result, editText);
        builder.setPositiveButton(R.string.dialog_ensure, jsListener);
        builder.setNegativeButton(R.string.dialog_cancel, jsListener);
        AmigoAlertDialog dialog = builder.create();
        dialog.setOnShowListener(new NavigationShowListener());
        dialog.setOnDismissListener(new NavigationDismissListener());
        dialog.setOnCancelListener(new NavigationJsCancelListener(result));
        dialog.show();
    }
    
    private static class JsPromptClickListener implements DialogInterface.OnClickListener {
        private JsPromptResult result;
        private EditText editText;
        
        private JsPromptClickListener(JsPromptResult result, EditText editText) {
            this.result = result;
            this.editText = editText;
        }
        
        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
            if (which == DialogInterface.BUTTON_NEGATIVE) {
                result.cancel();
            } else if (which == DialogInterface.BUTTON_POSITIVE){
                // The input is trimmed before confirming, so "  hello " is sent to the page as
                // "hello".
                String submitContent = editText.getText().toString().trim();
                result.confirm(submitContent);
            }
            
        }
    }
    
    /**
     * Shared by the confirm and prompt dialogs. JsPromptResult extends JsResult, so cancelling a
     * prompt this way also calls cancel() on it.
     */
    private static class NavigationJsCancelListener implements DialogInterface.OnCancelListener {
        private JsResult result;
        private NavigationJsCancelListener(JsResult result) {
            this.result = result;
        }
        @Override
        public void onCancel(DialogInterface dialog) {
            result.cancel();
        }
        
    }
    /**
     * Drops every handle without dismissing anything. Dialogs still on screen stay open, can no
     * longer be closed through the dismiss methods, and sScreenShotView is left unchanged.
     */
    public static void clearAllDialog() {
        if(sBookmarkDialog != null) {
            sBookmarkDialog = null;
        }
        if(sDuplicateDialog != null) {
            sDuplicateDialog = null;
        }
        if(sBookmarkHandleDialog != null) {
            sBookmarkHandleDialog = null;
        }
        if(sCleanDataDialog != null) {
            sCleanDataDialog = null;
        }
        if(sDeleteDownloadDialog != null) {
            sDeleteDownloadDialog = null;
        }
        if(sScreenShotDialog != null) {
            sScreenShotDialog = null;
        }
        if(sResetDefaultSettingDialog != null) {
            sResetDefaultSettingDialog = null;
        }
        if(sExitBrowserDialog != null) {
            sExitBrowserDialog = null;
        }
        if(sDeleteBrowserHistory != null) {
            sDeleteBrowserHistory = null;
        }
        if(sDeleteNavigationHistory != null) {
            sDeleteNavigationHistory = null;
        }
        if(sStartDownloadFlowTipsDialog != null) {
            sStartDownloadFlowTipsDialog = null;
        }
    }
    
    /**
     * Walks from the controller's current tab to its web view and popup helper, stopping quietly
     * at any null. The cast assumes the tab's web view is a GNWebView.
     */
    public static void dimissWebViewPopupMenu() {
        Tab tab = Controller.getInstance().getCurrentTab();
        if(tab != null) {
            GNWebView webView = (GNWebView) tab.getWebView();
            if(webView != null) {
               PopupMenuHepler popupMenuHepler = webView.getPopupMenuHepler();
               if(popupMenuHepler != null) {
                   popupMenuHepler.dismissPopupMenu();
               }
            }
        }
    }
    
    /**
     * Closes nothing directly; it only asks DialogObserverManage to notify the dialogs registered
     * through NavigationShowListener.
     */
    public static void dimissNavigationDialog() {
        DialogObserverManage.getInstance().notifyDialogs();
    }
    
    //No navigation
    public static void dimissAllDialog() {
        // Closes only the screenshot, exit and navigation-history dialogs, each only if it is
        // showing. Other tracked dialogs and observer-registered dialogs stay open.
        dimissScreenShotDialog();
        dimissExitBrowserDialog();
        dismissDeleteNavigationHistoryDialog();
    }
    
    public static void showGetContactsDialog(Context ctx, DialogInterface.OnClickListener deleteListener) {
        // Delegates to GetContactDialog, passing the listener on unchanged.
        GetContactDialog.show(ctx, deleteListener);
    }

    /**
     * The negative button only closes the dialog. The handle is cleared when this dialog is
     * dismissed, like the other fields.
     */
    public static void showStartDownloadFlowTipsDialog(Context ctx, DialogInterface.OnClickListener downloadListener) {
        // The positive button starts the download through downloadListener.
        AmigoAlertDialog.Builder builder = new AmigoAlertDialog.Builder(ctx);
        builder.setTitle(R.string.dialog_download_title);
        builder.setMessage(R.string.dialog_download_flow_reason);
        builder.setPositiveButton(R.string.dialog_download_ensure, downloadListener);
        builder.setNegativeButton(R.string.dialog_download_cancel, cancleListener);
        sStartDownloadFlowTipsDialog = builder.create();
        sStartDownloadFlowTipsDialog.setOnDismissListener(sDismissListener);
        sStartDownloadFlowTipsDialog.show();
    }
    
    /**
     * Like the other dismiss helpers, it acts only on a dialog that is still showing, and the
     * field is nulled by sDismissListener.
     */
    public static void dismissStartDownloadFlowTipsDialog() {
        if (sStartDownloadFlowTipsDialog != null && sStartDownloadFlowTipsDialog.isShowing()) {
            sStartDownloadFlowTipsDialog.dismiss();
        }
    }
}
