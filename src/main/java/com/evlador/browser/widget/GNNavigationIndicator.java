/*
 * A circle page indicator that ignores touches, so it only shows the current page and its own
 * touch handling never runs.
 */
package com.evlador.browser.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.viewpagerindicator.CirclePageIndicator;

public class GNNavigationIndicator extends CirclePageIndicator {

    public GNNavigationIndicator(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public GNNavigationIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GNNavigationIndicator(Context context) {
        super(context);
    }

    /**
     * Returning false reports the touch as not consumed, so it passes on to the parent view.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // 禁用触摸事件
        return false;
    }
}
