package com.evlador.browser.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * ViewPager whose swiping can be turned off (notAllowScorll) and on again (allowScorll). Pages can
 * still be changed with setCurrentItem while swiping is off.
 */
public class GNViewPager extends ViewPager {

    private boolean mScrollable = true;

    public GNViewPager(Context context) {
        super(context);
    }

    public GNViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void allowScorll() {
        mScrollable = true;
    }

    public void notAllowScorll() {
        mScrollable = false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return mScrollable && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return mScrollable && super.onTouchEvent(ev);
    }
}
