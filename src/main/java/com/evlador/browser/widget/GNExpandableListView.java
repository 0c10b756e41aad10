/*
 * Adds a child-level long-click listener to an expandable list by wrapping the plain item
 * long-click listener. A long press at a flat list position is turned into a group index and a
 * child index by walking the adapter's groups, counting one row per group header plus the children
 * of expanded groups. A press on a group header leaves a negative child index and is consumed
 * without calling the listener.
 */
package com.evlador.browser.widget;

import amigoui.widget.AmigoExpandableListView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ExpandableListAdapter;

public class GNExpandableListView extends AmigoExpandableListView {

    private OnChildLongClickListener mOnChildLongClickListener;

    public GNExpandableListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public GNExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GNExpandableListView(Context context) {
        super(context);
    }

    /**
     * Setting a listener installs a fresh wrapper; passing null removes the item listener only if
     * a child listener was set before, so an item listener set directly is left alone otherwise.
     */
    public void setOnChildLongClickListener(OnChildLongClickListener onChildLongClickListener) {
        OnChildLongClickListener previousListener = mOnChildLongClickListener;
        mOnChildLongClickListener = onChildLongClickListener;
        if (mOnChildLongClickListener != null) {
            final LongClickListener listener = new LongClickListener();
            setOnItemLongClickListener(listener);
        } else if (previousListener != null) {
            setOnItemLongClickListener(null);
        }
    }

    public interface OnChildLongClickListener {
        
        boolean onChildLongClick(AdapterView<?> adapter, View view, int groupPosition,
                int childPosition, long id);
    }
    
    private class LongClickListener implements OnItemLongClickListener {
        
        private int groupPosition;
        private int childPosition;

        @Override
        public boolean onItemLongClick(AdapterView<?> adapter, View view, int position, long id) {
            if (mOnChildLongClickListener != null) {
                initPositon(position);
                transformPostion();
                return callBack(adapter, view, id);
            }
            return false;
        }

        private void initPositon(int position) {
            groupPosition = 0;
            childPosition = position;
        }
        
        // Converts the flat list position into a group position and a child position
        private void transformPostion() {
            int count;
            ExpandableListAdapter elAdapter = getExpandableListAdapter();
            int groups = elAdapter.getGroupCount();
            // Example: group A expanded with 2 children, then group B; position 2 gives 2-1=1,
            // which is below 2, so group 0, child 1; position 3 gives 3-1=2, not below 2, leaving
            // 0, then B gives -1, so B's header.
            for (int i = 0; i < groups; i++) {
                groupPosition = i;
                childPosition -= 1;
                if (childPosition < 0) {
                    break;
                }
                count = 0;
                if (isGroupExpanded(i)) { 
                    count = elAdapter.getChildrenCount(i);
                }
                if (count > childPosition) {
                    break;
                }
                childPosition -= count;
            }
        }
        
        private boolean callBack(AdapterView<?> adapter, View view, long id) {
            if (childPosition >= 0) {
                return mOnChildLongClickListener.onChildLongClick(adapter, view, groupPosition,
                        childPosition, id);
            }
            // Header presses return true, so the long click counts as handled even though no
            // callback runs.
            return true;
        }
    }
}
