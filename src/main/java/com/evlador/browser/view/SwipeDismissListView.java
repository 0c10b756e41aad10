/*
 * onTouchEvent records the row under ACTION_DOWN and turns a move into a swipe once it is both
 * past the touch slop and more horizontal than vertical. While swiping, it slides the row and
 * consumes the events. On release it snaps the row back and may report the position saved at
 * ACTION_DOWN. Other gestures go to ListView unchanged.
 */
package com.evlador.browser.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;

/**
 * ListView whose rows are swiped away sideways. A row dragged past a third of its width is
 * reported through OnDismissCallback; a shorter drag puts it back.
 */
public class SwipeDismissListView extends ListView {

    public interface OnDismissCallback {
        void onDismiss(int position);
    }

    private OnDismissCallback mCallback;

    private int mTouchSlop;

    private float mDownX;

    private float mDownY;

    private int mDownPosition = INVALID_POSITION;

    private View mDownView;

    private boolean mSwiping;

    public SwipeDismissListView(Context context) {
        this(context, null);
    }

    public SwipeDismissListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOnDismissCallback(OnDismissCallback callback) {
        mCallback = callback;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            mDownX = ev.getX();
            mDownY = ev.getY();
            mSwiping = false;
            // Positions count the whole adapter while children are only the visible rows. If the
            // first visible position is 10 and the touch lands on 12, the row is child 2.
            mDownPosition = pointToPosition((int) mDownX, (int) mDownY);
            mDownView = mDownPosition == INVALID_POSITION ? null
                    : getChildAt(mDownPosition - getFirstVisiblePosition());
            break;
        case MotionEvent.ACTION_MOVE:
            if (mDownView == null) {
                break;
            }
            float dx = ev.getX() - mDownX;
            // Both tests are required, so a mostly vertical drag stays a normal list scroll.
            if (!mSwiping && Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(ev.getY() - mDownY)) {
                mSwiping = true;
                // Cancels the press and scroll the list had started for this touch.
                MotionEvent cancel = MotionEvent.obtain(ev);
                cancel.setAction(MotionEvent.ACTION_CANCEL);
                super.onTouchEvent(cancel);
                cancel.recycle();
            }
            if (mSwiping) {
                mDownView.setTranslationX(dx);
                // Consuming the move keeps ListView from scrolling while the row slides.
                return true;
            }
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            if (mSwiping) {
                // Only ACTION_UP can dismiss; ACTION_CANCEL always snaps back. A row 900px wide
                // needs a drag of more than 300px.
                boolean dismiss = ev.getActionMasked() == MotionEvent.ACTION_UP
                        && Math.abs(ev.getX() - mDownX) > mDownView.getWidth() / 3;
                // The row is put back in place and the state is reset before the callback runs, so
                // the callback sees an idle list.
                mDownView.setTranslationX(0);
                mSwiping = false;
                mDownView = null;
                if (dismiss && mCallback != null) {
                    mCallback.onDismiss(mDownPosition);
                }
                return true;
            }
            // For a touch that never became a swipe, the row reference is dropped here and the
            // event goes on to ListView.
            mDownView = null;
            break;
        }
        return super.onTouchEvent(ev);
    }
}
