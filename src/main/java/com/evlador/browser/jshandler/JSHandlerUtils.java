/*
 * Builds the envelope returned to pages, e.g. resultOperation(1, "off net") gives
 * {"result":1,"data":"off net"}; a null message becomes the text null.
 */
package com.evlador.browser.jshandler;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class JSHandlerUtils {

	private static final String TAG = "JSHandlerUtils";

	public static String resultOperation(int result, String msg) {
		JSONObject jsObj = new JSONObject();

		try {
			jsObj.put(JSHandlerConstants.RESULT, result);
			jsObj.put(JSHandlerConstants.DATA, String.valueOf(msg));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Log.d(TAG, "jsObj = " + jsObj.toString());
		return jsObj.toString();
	}

}
