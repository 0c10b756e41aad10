/*
 * Shows a list of MenuItems in a focusable popup at a given screen position. Each show() builds a
 * fresh ListView, adapter and PopupWindow over the current item list and remembers the params. A
 * click on an enabled row closes the popup, then calls the listener with that item, its position
 * and those params. isShowing and dismiss act only on the most recently shown window.
 */
package com.evlador.browser.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evlador.browser.model.MenuItem;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of MenuItems shown in a popup window at a screen point. Items that are not clickable are
 * shown disabled. The params given to show() are handed to the listener with the chosen item.
 */
public class PopupMenu {

    public interface OnItemSelectedListener {
        void onItemSelected(MenuItem item, int position, Object[] data);
    }

    private Context mContext;

    /**
     * Starts empty, so calling show() before setmItems opens an empty list.
     */
    private List<MenuItem> mItems = new ArrayList<MenuItem>();

    private OnItemSelectedListener mListener;

    private PopupWindow mPopupWindow;

    private Object[] mParams;

    public PopupMenu(Context context) {
        mContext = context;
    }

    /**
     * The given list is held, not copied, and the adapter built by the next show() reads it
     * directly.
     */
    public void setmItems(List<MenuItem> items) {
        mItems = items;
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        mListener = listener;
    }

    public void show(View anchor, int[] screenXY, Object... params) {
        mParams = params;
        ListView list = new ListView(mContext);
        list.setAdapter(new ArrayAdapter<MenuItem>(mContext, android.R.layout.simple_list_item_1, mItems) {
            @Override
            public boolean areAllItemsEnabled() {
                // Returning false makes the ListView ask isEnabled for each row, so rows whose
                // item is not clickable take no clicks.
                return false;
            }

            @Override
            public boolean isEnabled(int position) {
                return getItem(position).isClickable();
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView view = (TextView) super.getView(position, convertView, parent);
                MenuItem item = getItem(position);
                view.setText(item.getResId());
                view.setTextColor(item.isClickable() ? 0xFF000000 : 0xFF9E9E9E);
                view.setEnabled(item.isClickable());
                return view;
            }
        });
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Dismissed before the listener runs, so the listener may open another popup.
                dismiss();
                if (mListener != null) {
                    // mItems is read at click time, so it must still hold the item at this
                    // position.
                    mListener.onItemSelected(mItems.get(position), position, mParams);
                }
            }
        });
        mPopupWindow = new PopupWindow(list, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        mPopupWindow.setBackgroundDrawable(new ColorDrawable(0xFFFFFFFF));
        // Because a background drawable is set, touches outside the window close it.
        mPopupWindow.setOutsideTouchable(true);
        // screenXY needs at least two entries, x then y, taken as screen coordinates since no
        // gravity is applied.
        mPopupWindow.showAtLocation(anchor, Gravity.NO_GRAVITY, screenXY[0], screenXY[1]);
    }

    public boolean isShowing() {
        return mPopupWindow != null && mPopupWindow.isShowing();
    }

    public void dismiss() {
        if (isShowing()) {
            mPopupWindow.dismiss();
        }
    }
}
