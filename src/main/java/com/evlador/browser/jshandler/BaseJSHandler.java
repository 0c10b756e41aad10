/*
 * Base for dispatched handlers: keeps the context and builds result JSON through the shared
 * helper, so subclasses only implement execute.
 */
package com.evlador.browser.jshandler;

import android.content.Context;

public abstract class BaseJSHandler implements JSHandler {

	protected Context mContext;

	public BaseJSHandler(Context context) {
		this.mContext = context;
	}

	@Override
	public String resultOperation(int result, String msg) {
		return JSHandlerUtils.resultOperation(result, msg);
	}

	@Override
	public String resultEmptyOperation(int result) {
		return resultOperation(result, "");
	}

}
