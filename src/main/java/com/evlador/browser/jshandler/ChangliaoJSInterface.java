/*
 * Exposes chat features to page JavaScript: starting the call service, reporting network state and
 * SDK support, handing over contacts and opening a call screen. initService, getContacts and dial
 * first check that the view is on the chat site held in the cache. Contact access runs on two
 * stored preference flags: the first call shows a consent dialog and answers wait, the dialog
 * buttons set the flags, and later calls return the contacts or report one refusal.
 */
package com.evlador.browser.jshandler;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import com.evlador.browser.activity.CallActivity;
import com.evlador.browser.changliao.GNChatUtils;
import com.evlador.browser.controller.web.WebViewFactory;
import com.evlador.browser.data.model.ContactBean;
import com.evlador.browser.utils.DialogUtils;
import com.evlador.browser.utils.GNCache;
import com.evlador.browser.utils.GNDecodeUtils;
import com.evlador.browser.utils.NetWorkUtils;
import com.evlador.browser.utils.PreferanceUtil;
import com.evlador.browser.view.GNWebView;
import com.yzx.api.UCSService;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangliaoJSInterface {

	private Context mContext;
	private GNWebView mWebView;
	private static final String TAG = "ChangliaoJSInterface";

	/**
	 * The service, the contacts and calls are only for pages on the chat site of the tab's view.
	 */
	public ChangliaoJSInterface(Context context, GNWebView webView) {
		this.mContext = context;
		this.mWebView = webView;
	}

	/**
	 * True only when the view's current page is on the chat address from the cache; it guards
	 * every path that touches the service, contacts or dialing.
	 */
	private boolean isChatPage() {
		return WebViewFactory.isPageOn(mWebView, GNCache.getInstance().getChangliaoUrl());
	}

	public String resultOperation(int result, String msg) {
		return JSHandlerUtils.resultOperation(result, msg);
	}

	public String resultEmptyOperation(int result) {
		return resultOperation(result, "");
	}

	@JavascriptInterface
	public void initService() {
		if (!isChatPage()) {
			return;
		}
		com.evlador.browser.utils.Log.d(TAG, "ChangliaoJSInterface--initService!");
		com.evlador.browser.utils.Log.d(TAG, "ChangliaoJSInterface--UCSService.isConnected() = " + UCSService.isConnected());
		try {
			// init is called only when not yet connected, so repeated page calls do not initialise
			// again; a failure is only logged and the page gets no signal.
			if (!UCSService.isConnected()) {
				UCSService.init(mContext, true);
			}

		} catch (Exception ex) {
			com.evlador.browser.utils.Log.d(TAG, "ChangliaoJSInterface--initService failed: " + ex);
			ex.printStackTrace();
			return;
		}
	}

	/** 获取当前网络状态 */
	@JavascriptInterface
	public String getNetworkState() {

		// The network state code itself becomes the result field, with empty data.
		int networkState = NetWorkUtils.getInstance().getNetWorkState(mContext);
		return resultEmptyOperation(networkState);
	}

	@JavascriptInterface
	public String hasSdk() {
		// Always reports support as result 1 with the hassdk key as data; nothing is checked.
		return resultOperation(JSHandlerConstants.SOPPORT_CHANGLIAO_SDK, JSHandlerConstants.KEY_HASSDK);
	}

	@JavascriptInterface
	public String getContacts() {
		if (!isChatPage()) {
			return resultOperation(JSHandlerConstants.OPERATION_REFUSE, JSHandlerConstants.KEY_GETCONTACTS);
		}
		// Once consent is stored, the contact JSON from the chat utility is returned directly
		// rather than through resultOperation.
		if (PreferanceUtil.getContactState()) {
			return handleGetContacts();
		} else if (PreferanceUtil.getContactOperation()) {
			// A refusal is reported only once: the flag is cleared, so the next call shows the
			// dialog again.
			PreferanceUtil.setContactOperation(false);
			return resultOperation(JSHandlerConstants.OPERATION_REFUSE, JSHandlerConstants.KEY_GETCONTACTS);
		} else if (!PreferanceUtil.getContactState() && !PreferanceUtil.getContactOperation()) {
			// With neither flag set, the dialog is shown and the page gets wait; it must call
			// again after the user chooses.
			DialogUtils.showGetContactsDialog(mContext, mDialogListener);
			return resultOperation(JSHandlerConstants.OPERATION_WAIT, JSHandlerConstants.KEY_GETCONTACTS);
		}
		return resultEmptyOperation(JSHandlerConstants.OPERATION_FAILURE);
	}

	public String handleGetContacts() {
		return GNChatUtils.getInsance().getContactJsonString();
	}

	private DialogInterface.OnClickListener mDialogListener = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
			// Agree requests the contact list and stores consent; refuse sets the flag that
			// getContacts reports once.
			if (which == DialogInterface.BUTTON_POSITIVE) {
				GNChatUtils.getInsance().requestContactList();
				// 保存可以获取联系人
				PreferanceUtil.saveGetContactState(true);
			} else if (which == DialogInterface.BUTTON_NEGATIVE) {
				// 拒绝获取联系人
				PreferanceUtil.setContactOperation(true);
			}
		}
	};

	@JavascriptInterface
	public String dial(String data) {
		if (!isChatPage()) {
			return resultEmptyOperation(JSHandlerConstants.OPERATION_FAILURE);
		}
		String input = data;

		try {
			// The argument is decrypted and parsed; getString throws JSONException if any of the
			// seven keys is missing, which gives failure.
			String result = GNDecodeUtils.decrypt(input);
			JSONObject obj = new JSONObject(result);
			String name = obj.getString(JSHandlerConstants.NAME);
			String number = obj.getString(JSHandlerConstants.NUMBER);
			String city = obj.getString(JSHandlerConstants.CITY);
			String devAccount = obj.getString(JSHandlerConstants.ACCOUNTS_ID);
			String devPassword = obj.getString(JSHandlerConstants.ACCOUNT_PWD);
			String clientAsscount = obj.getString(JSHandlerConstants.CLIENTS_ID);
			String clientPassword = obj.getString(JSHandlerConstants.CLIENT_PWD);

			// Only the number must be non-empty; the other fields may be empty.
			if (TextUtils.isEmpty(number)) {
				// 电话号码不存在
				return resultEmptyOperation(JSHandlerConstants.OPERATION_FAILURE);
			}
			Intent intent = new Intent();
			ContactBean contactsBean = new ContactBean();
			contactsBean.setDisplayName(name);
			contactsBean.setPhoneNum(number);
			contactsBean.setCity(city);
			// Credentials and the contact reach the call screen as intent extras under fixed keys.
			intent.setClass(mContext, CallActivity.class);
			intent.putExtra("develop_name", devAccount);
			intent.putExtra("develop_password", devPassword);
			intent.putExtra("client_name", clientAsscount);
			intent.putExtra("client_password", clientPassword);
			intent.putExtra("contact_info", contactsBean);
			mContext.startActivity(intent);
		} catch (JSONException e) {
			e.printStackTrace();
			return resultEmptyOperation(JSHandlerConstants.OPERATION_FAILURE);
		}
		// Success means only that the call screen was started.
		return resultOperation(JSHandlerConstants.OPERATION_SUCCESS, JSHandlerConstants.RESULT_DIAL);
	}
}
