/*
 * Layout that adds nothing to BaseUi, so every UI call on it is a no-op or returns false or null.
 */
package com.evlador.browser.controller.ui;

import android.app.Activity;

public class XLargeUi extends BaseUi {

	public XLargeUi(Activity browser) {
		super(browser);
	}

}
