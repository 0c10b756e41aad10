/*
 * A LinearLayout that records the Y of each touch-down, both relative to itself and on screen,
 * before normal dispatch, so it can be read once later.
 */
package com.evlador.browser.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

public class PageContentView extends LinearLayout {

    public PageContentView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mLastY = (int) ev.getY();
                mLastRawY = (int) ev.getRawY();
                break;
            default:
                break;
        }
        // Recording does not consume the event or change how it is dispatched.
        return super.dispatchTouchEvent(ev);
    }
    
    
    public int mLastY;
    public int mLastRawY;
    
    /**
     * Reading resets the value to -1: after a touch-down at y=120 this returns 120, then -1 until
     * the next touch-down.
     */
    public int getLastY(){
        int latstY = mLastY;
        mLastY = -1;
        return latstY;
    }
    
    public int getLastRawY(){
        int latstRawY = mLastRawY;
        mLastRawY = -1;
        return latstRawY;
    }
}
