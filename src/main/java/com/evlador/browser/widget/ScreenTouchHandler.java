/*
 * Records the screen position of the latest ACTION_DOWN passed to onTouchEvent and notifies an
 * optional listener; every other action is ignored.
 */
package com.evlador.browser.widget;

import android.view.MotionEvent;
import android.view.View;

public class ScreenTouchHandler {

    /**
     * One instance is reused for every touch. The listener and getTouchPoint callers hold the same
     * object, so they see its values change on the next down event.
     */
    private ScreenPoint mTouchPoint = new ScreenPoint();

    public final void onTouchEvent(View view, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            int[] location = new int[2];
            view.getLocationOnScreen(location);
            // Adds the view's screen offset to the view-relative event coordinates. With the view
            // at (0,200) and a touch at (50.7,30.2), the point becomes (50,230), because the cast
            // truncates.
            mTouchPoint.x = location[0] + (int)event.getX();
            mTouchPoint.y = location[1] + (int)event.getY();
            if (screenTouchLinstener != null) {
                screenTouchLinstener.onScreenTouchDown(mTouchPoint);
            }
        }
    }

    public static class ScreenPoint {
        private int x;
        
        private int y;
        public int getX() {
            return x;
        }
        public int getY() {
            return y;
        }
    }

    public final ScreenPoint getTouchPoint() {
        return mTouchPoint;
    }

    private IScreenTouchListener screenTouchLinstener;
    public void setScreenTouchLinstener(IScreenTouchListener screenTouchLinstener) {
        this.screenTouchLinstener = screenTouchLinstener;
    }

    public interface IScreenTouchListener {
        public void onScreenTouchDown(ScreenPoint point);
    }
}
