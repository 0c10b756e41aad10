/*
 * Shows one shared allow-or-deny prompt when a web page asks for geolocation, and passes the
 * answer back through the WebView's GeolocationPermissions.Callback. On first use, showDialog
 * builds the dialog with creatGeolocationDialog; on later calls it points the existing click
 * listener at the new origin and callback, then sets the title and shows the dialog. A button
 * press in GeolocationClickListener invokes the callback and dismisses the dialog. The dismiss
 * listener then unregisters the dialog from DialogObserverManage and nulls the static reference,
 * so the next showDialog builds a fresh dialog. All state is static, so the class holds at most
 * one prompt reference at a time.
 */
package com.evlador.browser.utils;

import amigoui.app.AmigoAlertDialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.GeolocationPermissions;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import com.evlador.browser.BrowserApplication;
import com.evlador.browser.R;
import com.evlador.browser.controller.Controller;

public class GeolocationDialog {

    private static final String WEBSITE_DIVIDE = ":";
    private static final String WEBSITE_SIGN = "http";
    /**
     * Origin from the most recent showDialog call; refreshGeolocationDialog rebuilds the title
     * from it.
     */
    private static String mOrigin;
    private static AmigoAlertDialog mGeolocationDialog;
    /**
     * Label beside the remember checkbox, kept so refreshGeolocationDialog can reset its text.
     */
    private static TextView mCheckText;
    /**
     * The single listener attached to both buttons of the current dialog; showDialog rewrites its
     * origin and callback when it reuses the dialog.
     */
    private static GeolocationClickListener mClickListener;
    
    public static void showDialog(String origin, GeolocationPermissions.Callback callback) {
        mOrigin = origin;
        if (mGeolocationDialog == null) {
            creatGeolocationDialog(origin, callback);
        } else {
            // The existing buttons already hold this listener instance, so updating its fields is
            // enough to route the answer to the new request.
            mClickListener.mOrigin = origin;
            mClickListener.mCallback = callback;
        }
        // Both listeners are set on every call, so a reused dialog still registers on show and
        // clears itself on dismiss.
        mGeolocationDialog.setOnShowListener(mGeolocationShowListener);
        mGeolocationDialog.setOnDismissListener(mGeolocationDismissListener);
        String title = getGeolocationTitle(origin);
        mGeolocationDialog.setTitle(title);
        mGeolocationDialog.show();
    }
    
    public static void dismissDialog() {
        if (mGeolocationDialog != null && mGeolocationDialog.isShowing()) {
            mGeolocationDialog.dismiss();
        }
    }
    
    private static DialogInterface.OnShowListener mGeolocationShowListener = new DialogInterface.OnShowListener() {
        @Override
        public void onShow(DialogInterface dialog) {
            // The cast holds because this listener is only attached to mGeolocationDialog, which
            // is an AmigoAlertDialog.
            DialogObserverManage.getInstance().addDialog((AmigoAlertDialog) dialog);
        }
    };
    
    private static DialogInterface.OnDismissListener mGeolocationDismissListener = new DialogInterface.OnDismissListener() {
        @Override
        public void onDismiss(DialogInterface dialog) {
            DialogObserverManage.getInstance().removeDialog((AmigoAlertDialog) dialog);
            // Dropping the reference makes the next showDialog build a new dialog, using whatever
            // activity the Controller holds at that time.
            clearDialog();
        }
    };
    
    private static void clearDialog() {
        if (mGeolocationDialog != null) {
            mGeolocationDialog = null;
        }
    }
    
    /**
     * Serves both buttons and tells them apart by the which code passed to onClick.
     */
    private static class GeolocationClickListener implements DialogInterface.OnClickListener {
        private GeolocationPermissions.Callback mCallback;
        private CheckBox mCheckBox;
        private String mOrigin;
        
        public GeolocationClickListener(String origin, 
                GeolocationPermissions.Callback callback, CheckBox checkBox) {
            mCallback = callback;
            mCheckBox = checkBox;
            mOrigin = origin;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Any code other than BUTTON_POSITIVE leaves allow false.
            boolean allow = false;
            if (which == AlertDialog.BUTTON_NEGATIVE) {
                allow = false;
            } else if (which == AlertDialog.BUTTON_POSITIVE) {
                allow = true;
                // Only a positive answer records the location consent flag; denying does not clear
                // it.
                PreferanceUtil.agreeLocationForStatistics();
            }
            // The third argument to invoke asks WebView to retain the decision for this origin,
            // and only a retained decision shows the toast.
            boolean remember = mCheckBox.isChecked();
            if (remember) {
                showHandleToast(allow);
            }
            // The callback runs before dismissDialog, so it still gets this listener's origin;
            // dismissal then fires the dismiss listener, which clears the static dialog.
            mCallback.invoke(mOrigin, allow, remember);
            dismissDialog();
        }
        private void showHandleToast(boolean allow) {
            int resId;
            if (allow) {
                resId = R.string.geolocation_permissions_prompt_toast_allowed;
            } else {
                resId = R.string.geolocation_permissions_prompt_toast_disallowed;
            }
            Toast toast = Toast.makeText(BrowserApplication.getInstance(),
                    resId, Toast.LENGTH_LONG);
            toast.setGravity(Gravity.BOTTOM, 0, 0);
            toast.show();
        }
    };

    /**
     * Inflates geolocation_layout with no parent view and wires one GeolocationClickListener to
     * both buttons. It stores the dialog, the listener and the check label in the static fields
     * that showDialog and refreshGeolocationDialog read, with the Controller's current activity as
     * the dialog's context.
     */
    private static void creatGeolocationDialog(String origin, GeolocationPermissions.Callback callback) {
        Activity activity = Controller.getInstance().getActivity();
        AmigoAlertDialog.Builder builder = new AmigoAlertDialog.Builder(activity);
        LayoutInflater factory = LayoutInflater.from(activity);
        View view = factory.inflate(R.layout.geolocation_layout, null);
        CheckBox checkBox = (CheckBox) view.findViewById(R.id.remember);
        GeolocationClickListener geolocationClickListener = 
                new GeolocationClickListener(origin, callback, checkBox);
        mClickListener = geolocationClickListener;
        builder.setView(view);
        builder.setPositiveButton(R.string.geolocation_permissions_prompt_share, 
                geolocationClickListener);
        builder.setNegativeButton(R.string.geolocation_permissions_prompt_dont_share, 
                geolocationClickListener);
        mGeolocationDialog = builder.create();
        mCheckText = (TextView) view.findViewById(R.id.geolocation_tvcheck);
    }
    
    /**
     * Reapplies the label, button and title strings from resources to the existing dialog; the
     * buttons and title are skipped when no dialog exists or no origin has been shown.
     */
    public static void refreshGeolocationDialog() {
        if (mCheckText != null) {
            mCheckText.setText(R.string.geolocation_permissions_prompt_remember);
        }
        if (mGeolocationDialog != null && mOrigin != null) {
            mGeolocationDialog.getButton(AlertDialog.BUTTON_POSITIVE).setText(
                    R.string.geolocation_permissions_prompt_share);
            mGeolocationDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setText(
                    R.string.geolocation_permissions_prompt_dont_share);
            mGeolocationDialog.setTitle(getGeolocationTitle(mOrigin));
        }
    }
    
    private static String getGeolocationTitle(String origin) {
        String tempTitle = origin;
        try {
            Uri uri = Uri.parse(origin);
            String scheme = uri.getScheme();
            if (scheme.startsWith(WEBSITE_SIGN)) {
                // strip the scheme and the leading "//"
                tempTitle = origin.split(WEBSITE_DIVIDE, 2)[1].substring(2);
            }
        } catch (Exception e) {
            tempTitle = origin;
        }
        String title = String.format(BrowserApplication.getInstance()
                .getResources().getString(R.string.geolocation_permissions_prompt_message),
                tempTitle);
        return title;
    }

}
