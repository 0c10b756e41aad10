// Stand-in for the DynamicGrid library's org.askerov.dynamicgrid.DynamicGridView: a GridView with an edit mode in
// which the item being dragged moves to the cell under the finger, reporting each move to its OnDragListener.
package org.askerov.dynamicgrid;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.GridView;

/**
 * Moves the dragged item straight to the cell under the finger and draws nothing more, unlike the
 * library's view, which drags a floating image of the cell, animates the neighbours as they shift
 * and scrolls when the finger nears an edge.
 */
public class DynamicGridView extends GridView {
    private boolean mEditMode;
    private int mDragPosition = INVALID_POSITION;
    private OnDragListener mDragListener;

    public DynamicGridView(Context context) {
        super(context);
    }

    public DynamicGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DynamicGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setOnDragListener(OnDragListener listener) {
        mDragListener = listener;
    }

    public boolean isEditMode() {
        return mEditMode;
    }

    /** Enters edit mode and starts dragging the item at position. */
    public void startEditMode(int position) {
        mEditMode = true;
        mDragPosition = position;
        if (mDragListener != null && position != INVALID_POSITION) {
            mDragListener.onDragStarted(position);
        }
    }

    public void stopEditMode() {
        mEditMode = false;
        mDragPosition = INVALID_POSITION;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!mEditMode) {
            return super.onTouchEvent(event);
        }
        int position = pointToPosition((int) event.getX(), (int) event.getY());
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDragPosition = position;
                if (mDragListener != null && position != INVALID_POSITION) {
                    mDragListener.onDragStarted(position);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (mDragPosition != INVALID_POSITION && position != INVALID_POSITION && position != mDragPosition
                        && getAdapter() instanceof BaseDynamicGridAdapter) {
                    int old = mDragPosition;
                    ((BaseDynamicGridAdapter) getAdapter()).reorderItems(old, position);
                    mDragPosition = position;
                    if (mDragListener != null) {
                        mDragListener.onDragPositionsChanged(old, position);
                    }
                }
                break;
            default:
                mDragPosition = INVALID_POSITION;
                break;
        }
        return true;
    }

    public interface OnDragListener {
        void onDragStarted(int position);

        void onDragPositionsChanged(int oldPosition, int newPosition);
    }
}
