/*
 * Handles the GNNavSiteData functions: listing stored online apps, opening favourites, showing a
 * toast, and adding an app fetched from a server. Adding checks the address and network, replies
 * success at once, then on a worker thread downloads JSON, builds an item with title, icon and
 * priority, and stores it. Stored addresses carry an appid parameter appended on insert, which the
 * select path reads back. Every reply is a result envelope from the base class.
 */
package com.evlador.browser.jshandler;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.widget.Toast;

import com.evlador.browser.activity.FavoritesActivity;
import com.evlador.browser.controller.Controller;
import com.evlador.browser.data.DBFacade;
import com.evlador.browser.model.network.OnlineAppItem;
import com.evlador.browser.network.HttpUtils;
import com.evlador.browser.support.PlatformUtils;
import com.evlador.browser.utils.GNBitmapHelper;
import com.evlador.browser.utils.PreferanceUtil;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OnlineappJSHandler extends BaseJSHandler {

	private static final String LOGTAG = "OnlineappJSHandler";

	public OnlineappJSHandler(Context context) {
		super(context);
	}

	@Override
	public String execute(String moduleFunction, String moduleValue) {
		// Unknown function names give failure with empty data; moduleValue is used only by insert
		// and tips.
		if (JSHandlerConstants.KEY_SELECT.equals(moduleFunction)) {
			return handleSelect();
		} else if (JSHandlerConstants.KEY_GOTO_BOOKMARK.equals(moduleFunction)) {
			return handleFromBookmark();
		} else if (JSHandlerConstants.KEY_INSERT.equals(moduleFunction)) {
			return handleInsert(moduleValue);
		} else if (JSHandlerConstants.KEY_TIPS.equals(moduleFunction)) {
			return handleTip(moduleValue);
		} else {
			return resultEmptyOperation(JSHandlerConstants.OPERATION_FAILURE);
		}
	}

	/**
	 * 显示提示
	 */
	private String handleTip(String moduleValue) {
		// Empty text fails; otherwise the value is shown as a short toast.
		if (TextUtils.isEmpty(moduleValue)) {
			return resultEmptyOperation(JSHandlerConstants.OPERATION_FAILURE);
		} else {
			Toast.makeText(mContext, moduleValue, Toast.LENGTH_SHORT).show();
			return resultEmptyOperation(JSHandlerConstants.OPERATION_SUCCESS);
		}

	}

	private String handleFromBookmark() {
		Bundle bundle = new Bundle();
		bundle.putSerializable("enter_favorites_type", FavoritesActivity.EnterType.FROM_WEBJS);
		// Success is reported right after asking the controller, without waiting for the page to
		// open.
		Controller.getInstance().goFavoritesPage(bundle);
		return resultOperation(JSHandlerConstants.OPERATION_SUCCESS, JSHandlerConstants.RESULT_BOOKMARK);
	}

	private String handleSelect() {
		String jsonResult;
		List<OnlineAppItem> list = DBFacade.getInstance(mContext).getOnlineAppDBHelper().selectAll();
		// No stored apps gives success with empty data rather than an empty array.
		if (list.size() <= 0) {
			return resultEmptyOperation(JSHandlerConstants.OPERATION_SUCCESS);
		}
		jsonResult = getSelectJson(list);
		return resultOperation(JSHandlerConstants.OPERATION_SUCCESS, jsonResult);
	}

	private String getSelectJson(List<OnlineAppItem> onlineappList) {
		JSONArray jsonArray = new JSONArray();
		for (OnlineAppItem item : onlineappList) {
			String url = item.getUrl();
			String appid = getValue(url, JSHandlerConstants.APPID);
			if (appid != null) {
				jsonArray.put(url);
				jsonArray.put(appid);
			}
		}

		return jsonArray.toString();
	}

	public String getValue(String url, String value) {
		if (url == null || url.length() < value.length() || !url.contains(value)) {
			return null;
		}

		String reuslt;
		int start = url.indexOf(value) + value.length() + 1;
		reuslt = url.substring(start);
		if (reuslt.contains(JSHandlerConstants.CONNECTOR)) {
			reuslt = reuslt.substring(0, reuslt.indexOf(JSHandlerConstants.CONNECTOR));
		}
		return reuslt;
	}

	private String handleInsert(final String url) {
		// Checks run in order: empty url, no network, then capacity, where canAdd always returns
		// true.
		if (TextUtils.isEmpty(url)) {
			return resultOperation(JSHandlerConstants.OPERATION_FAILURE, JSHandlerConstants.JSERR_MSG_URL_EMPTY);
		} else if (!HttpUtils.getInstance().isNetworkAvailable(mContext)) {
			return resultOperation(JSHandlerConstants.OPERATION_FAILURE, JSHandlerConstants.JSERR_MSG_OFF_NET);
		} else if (!canAdd()) {
			return resultOperation(JSHandlerConstants.OPERATION_FAILURE, JSHandlerConstants.JSERR_MSG_ONLINEAPP_IS_FULL);
		} else {
			// Download and insert run on a plain thread, so the page's success reply says nothing
			// about whether the app was stored; parse errors are only logged.
			new Thread() {
				@Override
				public void run() {
					String json = getInsertJson(url);
					try {
						OnlineAppItem item = parserOnlineAppItem(json);
						DBFacade.getInstance(mContext).getOnlineAppDBHelper().insert(item);
					} catch (JSONException e) {
						e.printStackTrace();
					}

				}
			}.start();
		}

		return resultEmptyOperation(JSHandlerConstants.OPERATION_SUCCESS);
	}

	private boolean canAdd() {
		return true;
	}

	public String getInsertJson(String url) {

		String json = "";
		// Returns an empty string for an empty url or a non-200 reply; after an error it returns
		// whatever lines were read, joined without line breaks.
		if (TextUtils.isEmpty(url)) {
			return json;
		}
		String requestUrl = getInsertRequestUrl(url);
		Log.d(LOGTAG, "requestUrl = " + requestUrl);
		StringBuilder jsonBuilder = new StringBuilder();
		InputStream is = null;
		BufferedReader reader = null;
		try {
			HttpResponse response = HttpUtils.getInstance().getDefaultHttpGetResponse(mContext, requestUrl);
			if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
				return json;
			}

			is = response.getEntity().getContent();
			reader = new BufferedReader(new InputStreamReader(is, JSHandlerConstants.CHARSET));
			String line = reader.readLine();
			while (line != null) {
				jsonBuilder.append(line);
				line = reader.readLine();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Reader and stream are closed separately so a failure closing one still lets the
			// other be closed.
			if (reader != null) {
				try {
					reader.close();
				} catch (Exception e2) {
					e2.printStackTrace();
				}
			}
			if (is != null) {
				try {
					is.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		}

		json = jsonBuilder.toString();
		return json;
	}

	private String getInsertRequestUrl(String url) {
		String version = PlatformUtils.getBrowserVersion();

		url = url + (url.contains("?") ? "&" : "?") + "app_ver=" + version;
		return url;
	}

	private OnlineAppItem parserOnlineAppItem(String json) throws JSONException {
		OnlineAppItem result = null;
		// The reply must hold a data object with url; an empty json or empty url gives null, and
		// missing keys throw JSONException.
		if (!TextUtils.isEmpty(json)) {
			JSONObject rootObject = new JSONObject(json);
			JSONObject mJSONArray = rootObject.getJSONObject(JSHandlerConstants.DATA);
			String serverUrl = mJSONArray.getString(JSHandlerConstants.URL);
			if (!TextUtils.isEmpty(serverUrl)) {
				result = createOnlineAppByJson(mJSONArray, serverUrl);
			}
		}
		return result;
	}

	private OnlineAppItem createOnlineAppByJson(JSONObject mJSONArray, String serverUrl) throws JSONException {

		String appid = mJSONArray.getString(JSHandlerConstants.APPID);
		String title = mJSONArray.getString(JSHandlerConstants.TITLE);
		String iconStr = mJSONArray.getString(JSHandlerConstants.ICON);

		String url = getInsertUrl(serverUrl, appid);

		OnlineAppItem item = new OnlineAppItem();
		item.setUrl(url);
		item.setTitle(title);
		// The stored manual priority is given to the item and written back unchanged.
		int priority = PreferanceUtil.getManualDisplayPriority();
		item.setDisplayPriority(priority);
		PreferanceUtil.saveManualDisplayPriority(priority);
		// 解码Base64图标
		try {
			// A bad or undecodable icon is only logged; the item is still returned without an
			// icon.
			byte[] icon = Base64.decode(iconStr, Base64.DEFAULT);
			Bitmap bitmap = GNBitmapHelper.getInstance().decodeOnlineAppBitmap(icon);
			if (bitmap != null) {
				item.setIcon(bitmap);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return item;
	}

	private String getInsertUrl(String url, String appid) {
		StringBuilder urlBuilder = new StringBuilder();
		urlBuilder.append(url.trim());
		if (url.contains(JSHandlerConstants.QUESTION_MARK)) {
			urlBuilder.append(JSHandlerConstants.CONNECTOR);
		} else {
			urlBuilder.append(JSHandlerConstants.QUESTION_MARK);
		}
		// 应用id
		urlBuilder.append(JSHandlerConstants.APPID);
		urlBuilder.append(JSHandlerConstants.EQUAL_SIGN);
		urlBuilder.append(appid);
		return urlBuilder.toString();
	}

}
