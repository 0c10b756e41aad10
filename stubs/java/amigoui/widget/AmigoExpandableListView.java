// Stand-in for the Amigo UI framework's amigoui.widget.AmigoExpandableListView: the platform
// ExpandableListView, with listener types of its own that pass an AmigoExpandableListView.
package amigoui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ExpandableListView;

public class AmigoExpandableListView extends ExpandableListView {

    public AmigoExpandableListView(Context context) {
        super(context);
    }

    public AmigoExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AmigoExpandableListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setOnChildClickListener(final OnChildClickListener listener) {
        super.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition,
                    long id) {
                return listener.onChildClick(AmigoExpandableListView.this, v, groupPosition, childPosition, id);
            }
        });
    }

    public void setOnGroupExpandListener(final OnGroupExpandListener listener) {
        super.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int groupPosition) {
                listener.onGroupExpand(groupPosition);
            }
        });
    }

    public void setOnGroupCollapseListener(final OnGroupCollapseListener listener) {
        super.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {
            @Override
            public void onGroupCollapse(int groupPosition) {
                listener.onGroupCollapse(groupPosition);
            }
        });
    }

    public interface OnChildClickListener {
        boolean onChildClick(AmigoExpandableListView parent, View v, int groupPosition, int childPosition, long id);
    }

    public interface OnGroupExpandListener {
        void onGroupExpand(int groupPosition);
    }

    public interface OnGroupCollapseListener {
        void onGroupCollapse(int groupPosition);
    }
}
