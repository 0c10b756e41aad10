/*
 * Lets page JavaScript record click events of second-level pages in the browser statistics.
 */
package com.evlador.browser.jshandler;

import android.content.Context;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import com.evlador.browser.utils.GNBrowserStatistics;

public class HtmlStatisticJSInterface {

	private final String Tag = "HtmlStatisticJSInterface";
	private Context mContext;

	public HtmlStatisticJSInterface(Context context) {
		this.mContext = context;
	}

	/**
	 * 二级页面点击事件统计
	 * 
	 * @param eventId
	 *            二级类型唯一识别符
	 * @param eventLabel
	 *            当前是二级页面的链接或名称
	 * @param jsonUrl
	 *            ，预留
	 * */
	@JavascriptInterface
	public void onH5Event(String eventId, String eventLabel, String jsonUrl) {
		try {
			// Only events with an empty third argument are recorded; a non-empty one drops the
			// event silently, and any exception is only logged.
			if (TextUtils.isEmpty(jsonUrl)) {

				GNBrowserStatistics.onEvent(mContext, eventId, eventLabel);
			}

		} catch (Exception e) {
			com.evlador.browser.utils.Log.d(Tag, "HtmlStatisticJSInterface----onH5Event e : " + e);
		}
	}

}
