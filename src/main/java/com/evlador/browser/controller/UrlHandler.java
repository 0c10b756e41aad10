package com.evlador.browser.controller;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import com.evlador.browser.utils.Log;

import java.net.URISyntaxException;
import java.util.Locale;

/**
 * Hands the special schemes (tel:, mailto:, sms:, market:, intent:) to the system; every other URL
 * stays in the WebView.
 */
public class UrlHandler {

	private static final String TAG = "UrlHandler";

	private static final String[] SYSTEM_SCHEMES = { "tel:", "mailto:", "sms:", "market:" };

	private static final String INTENT_SCHEME = "intent:";

	private static UrlHandler sInstance;

	public static synchronized UrlHandler getInstance() {
		if (sInstance == null) {
			sInstance = new UrlHandler();
		}
		return sInstance;
	}

	/**
	 * @return true when the URL was handed to the system and the WebView must not load it.
	 */
	public boolean shouldOverrideUrlLoading(String url) {
		if (url == null) {
			return false;
		}
		String lower = url.toLowerCase(Locale.US);
		Intent intent = null;
		try {
			if (lower.startsWith(INTENT_SCHEME)) {
				intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
				intent.addCategory(Intent.CATEGORY_BROWSABLE);
				intent.setComponent(null);
				intent.setSelector(null);
			} else {
				for (String scheme : SYSTEM_SCHEMES) {
					if (lower.startsWith(scheme)) {
						intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
						break;
					}
				}
			}
		} catch (URISyntaxException e) {
			Log.d(TAG, "bad intent url " + url);
			return true;
		}
		if (intent == null) {
			return false;
		}
		startActivity(intent);
		return true;
	}

	private void startActivity(Intent intent) {
		try {
			Controller.getInstance().startActivity(intent);
		} catch (ActivityNotFoundException e) {
			Log.d(TAG, "no activity for " + intent);
		}
	}

}
