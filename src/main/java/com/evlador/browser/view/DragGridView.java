package com.evlador.browser.view;

import android.content.Context;
import android.util.AttributeSet;

import org.askerov.dynamicgrid.DynamicGridView;

/**
 * The online-app grid: a DynamicGridView whose items are dragged to new places in edit mode.
 */
public class DragGridView extends DynamicGridView {

    public DragGridView(Context context) {
        super(context);
    }

    public DragGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The home view is detached while a web tab is in front; attaching marks the data changed and
     * touches are ignored until the next layout, so lay the grid out again.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        requestLayout();
    }
}
