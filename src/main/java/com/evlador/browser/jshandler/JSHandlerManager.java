package com.evlador.browser.jshandler;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

public class JSHandlerManager {

	private Context mContext;
	private static final String LOGTAG = "JSHandlerManager";

	private JSHandlerManager(Context context) {
		this.mContext = context;
	}

	private static JSHandlerManager sInstance = null;

	/**
	 * Lazily created singleton that keeps its first caller's context; later contexts are ignored.
	 */
	public static JSHandlerManager getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new JSHandlerManager(context);
		}
		return sInstance;
	}

	/**
	 * execute javascript interface instructions
	 * 
	 * @param securityUrl
	 *            only logged
	 * @param functionUri
	 *            such as gn://GNNavSiteData/select,gn://GNNavSiteData/insert
	 * @param values
	 *            such as select ok ,insert json
	 */
	public String execute(String securityUrl, String functionUri, String values) {
		Log.d(LOGTAG, "securityUrl = " + securityUrl + " , functionName = " + functionUri + " , values = " + values);
		String jsonResult;
		
		String[] jsUri = getJSMapArray(functionUri);
		
		if (jsUri.length < 2) {
			jsonResult = JSHandlerUtils.resultOperation(JSHandlerConstants.OPERATION_FAILURE, JSHandlerConstants.JSERR_MSG_INVALID_PARAMETERS);
			return jsonResult;
		}
		String jsHandlerName = jsUri[0];
		String jsHandlerFunction = jsUri[1];
		
		JSHandler handler = getJSHandler(jsHandlerName);
		
		if (handler == null) {
			jsonResult = JSHandlerUtils.resultOperation(JSHandlerConstants.OPERATION_FAILURE, JSHandlerConstants.JSERR_MSG_GET_DATA_EXCEPTION);
			return jsonResult;
		} else {
			try {
				jsonResult = handler.execute(jsHandlerFunction, values);
				Log.d(LOGTAG, "execute result = " + jsonResult);
			} catch (Exception e) {
				e.printStackTrace();
				jsonResult = JSHandlerUtils.resultOperation(JSHandlerConstants.OPERATION_FAILURE, JSHandlerConstants.JSERR_MSG_GET_DATA_EXCEPTION);
			}

		}
		return jsonResult;
	}

	public boolean filterJSFunction(String func) {
		return TextUtils.isEmpty(func) || !func.startsWith(JSHandlerConstants.JSHEARDER);
	}

	private String[] getJSMapArray(String func) {
		String uri = func.substring(JSHandlerConstants.JSHEARDER.length());
		String[] jsArray = uri.split(JSHandlerConstants.DELIMITER);
		return jsArray;
	}

	private JSHandler getJSHandler(String name) {
		if (name.equals(JSHandlerConstants.JSHANDLE_ONLINEAPP)) {
			// A new handler per call; any other name gives null, which execute reports as a data
			// exception.
			return new OnlineappJSHandler(mContext);
		}
		return null;
	}

}
