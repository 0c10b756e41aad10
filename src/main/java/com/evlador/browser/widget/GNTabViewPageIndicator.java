/*
 * Declares the underline page indicator used for tab pages, adding only the three standard view
 * constructors and no behavior of its own.
 */
package com.evlador.browser.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.viewpagerindicator.UnderlinePageIndicator;

public class GNTabViewPageIndicator extends UnderlinePageIndicator{

	public GNTabViewPageIndicator(Context context) {
		super(context);
	}

    public GNTabViewPageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GNTabViewPageIndicator(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
    }
}
