/*
 * updateDate replaces the children with one TextView chip per hot word and stores the bean as each
 * chip's tag, which onClick later reads. onMeasure and onLayout make the same walk: chips go left
 * to right with mSpacing gaps. A chip starts a new row when it would cross the right padding,
 * unless it is the first chip in its row.
 */
package com.evlador.browser.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evlador.browser.R;
import com.evlador.browser.activity.BrowserSearchActivity;
import com.evlador.browser.controller.OperationFacade;
import com.evlador.browser.controller.OperationManager;
import com.evlador.browser.model.network.SearchHotWordsBean;

import java.util.List;

/**
 * Hot words as chips that wrap into rows. Tapping one searches it: in the search widget through
 * its activity, in the browser in the current tab.
 */
public class FlowView extends ViewGroup implements View.OnClickListener {

    private int mSpacing;

    public FlowView(Context context) {
        this(context, null);
    }

    public FlowView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 8dp in pixels. It is the gap between chips and between rows, and it is also each chip's
        // side padding, with half of it at the top and bottom.
        mSpacing = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8,
                getResources().getDisplayMetrics());
    }

    public void updateDate(List<SearchHotWordsBean> words) {
        // Old chips are removed first, so repeated calls replace the chips rather than adding to
        // them; an empty list leaves the view empty.
        removeAllViews();
        for (SearchHotWordsBean word : words) {
            TextView chip = new TextView(getContext());
            chip.setText(word.getKeyWords());
            // The bean rides on the chip, so onClick gets the word without needing an index.
            chip.setTag(word);
            chip.setBackgroundResource(R.drawable.flow_view_chip);
            chip.setPadding(mSpacing, mSpacing / 2, mSpacing, mSpacing / 2);
            chip.setOnClickListener(this);
            addView(chip);
        }
    }

    public int getDisplayHotDataCount() {
        return getChildCount();
    }

    @Override
    public void onClick(View v) {
        String word = ((SearchHotWordsBean) v.getTag()).getKeyWords();
        // The search activity runs the search itself; any other context hides the suggestion list
        // and then searches in the current tab.
        if (getContext() instanceof BrowserSearchActivity) {
            ((BrowserSearchActivity) getContext()).gotoSearch(word, false);
        } else {
            OperationFacade.getInstance().hideSuggestListView();
            OperationManager.getInstance().startSearch(word);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int maxWidth = MeasureSpec.getSize(widthMeasureSpec);
        if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            // With no width limit nothing wraps, and every chip sits in one row.
            maxWidth = Integer.MAX_VALUE;
        }
        int x = getPaddingLeft();
        int y = getPaddingTop();
        int rowHeight = 0;
        int usedWidth = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            int w = child.getMeasuredWidth();
            // Example, with no padding and spacing 8 at width 300 and chips 100 wide: the chips
            // start at x=0 and x=108. The third would end at 316, which is more than 300, so it
            // wraps. The x > paddingLeft test keeps a chip wider than the row on a row of its own
            // instead of leaving an empty row.
            if (x > getPaddingLeft() && x + w + getPaddingRight() > maxWidth) {
                x = getPaddingLeft();
                y += rowHeight + mSpacing;
                rowHeight = 0;
            }
            x += w + mSpacing;
            // Subtracting mSpacing drops the gap after the last chip, so the reported width is
            // only what the chips use.
            usedWidth = Math.max(usedWidth, x - mSpacing + getPaddingRight());
            rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
        }
        // The bottom of the last row plus the bottom padding.
        int height = y + rowHeight + getPaddingBottom();
        setMeasuredDimension(resolveSize(usedWidth, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // The same wrap test as in onMeasure is run against the final width.
        int maxWidth = r - l;
        int x = getPaddingLeft();
        int y = getPaddingTop();
        int rowHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int w = child.getMeasuredWidth();
            int h = child.getMeasuredHeight();
            if (x > getPaddingLeft() && x + w + getPaddingRight() > maxWidth) {
                x = getPaddingLeft();
                y += rowHeight + mSpacing;
                rowHeight = 0;
            }
            child.layout(x, y, x + w, y + h);
            x += w + mSpacing;
            rowHeight = Math.max(rowHeight, h);
        }
    }
}
