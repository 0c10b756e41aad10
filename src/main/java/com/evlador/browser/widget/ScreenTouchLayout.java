/*
 * Lets two ScreenTouchHandlers watch every touch event reaching this layout before its children
 * receive it. One handler is set directly; the other is created on demand to carry a listener.
 */
package com.evlador.browser.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

public class ScreenTouchLayout extends RelativeLayout {

    public ScreenTouchLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScreenTouchLayout(Context context) {
        super(context);
    }
    private ScreenTouchHandler mInlineTouchHandler;
    private ScreenTouchHandler mTouchHandler;

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Handlers only observe here. The return value comes solely from the normal dispatch
        // below, so they never consume an event.
        if (mTouchHandler != null) {
            mTouchHandler.onTouchEvent(this, event);
        }

        if (mInlineTouchHandler != null) {
            mInlineTouchHandler.onTouchEvent(this, event);
        }
        return super.dispatchTouchEvent(event);
    }

    public void setScreenTouchHandler(ScreenTouchHandler touchHandler) {
        mTouchHandler = touchHandler;
    }

    public void setScreenTouchListener(ScreenTouchHandler.IScreenTouchListener listener) {
        // Created once and then reused, so later calls only swap the listener. Passing null keeps
        // the handler but stops notifications.
        if (mInlineTouchHandler == null) {
            mInlineTouchHandler = new ScreenTouchHandler();
        }
        mInlineTouchHandler.setScreenTouchLinstener(listener);
    }
}
