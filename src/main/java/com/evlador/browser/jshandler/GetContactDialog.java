/*
 * Shows the contact-consent dialog at most once at a time, using a static flag set on show and
 * cleared when the dialog is dismissed.
 */
package com.evlador.browser.jshandler;

import amigoui.app.AmigoAlertDialog;

import android.content.Context;
import android.content.DialogInterface;

import com.evlador.browser.R;

public class GetContactDialog {

	private static Boolean mExist = false;

	public static void show(Context context, DialogInterface.OnClickListener onClickListener) {

		if (!mExist) {
			AmigoAlertDialog.Builder builder = new AmigoAlertDialog.Builder(context);
			builder.setTitle(R.string.dialog_flow_title);

			// 如果获取通讯地址会弹出这个提示框
			builder.setMessage(R.string.dialog_allow_getcontacts_message);
			// Both buttons share the caller's listener, which tells them apart by its which
			// argument; touching outside does not cancel.
			builder.setNegativeButton(R.string.dialog_allow_getcontacts_refuse, onClickListener);
			builder.setPositiveButton(R.string.dialog_allow_getcontacts_agree, onClickListener);
			AmigoAlertDialog dialog = builder.create();
			dialog.setCanceledOnTouchOutside(false);
			dialog.show();
			mExist = true;
			// Dismissal clears the flag so a later call can show the dialog again.
			dialog.setOnDismissListener(mDismissListener);
		}
	}

	static DialogInterface.OnDismissListener mDismissListener = new DialogInterface.OnDismissListener() {

		@Override
		public void onDismiss(DialogInterface dialog) {
			disMiss();
		}
	};

	public static void disMiss() {
		mExist = false;
	}

}
