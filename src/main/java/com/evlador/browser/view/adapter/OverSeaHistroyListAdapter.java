/*
 * Shows history entries as children of an expandable list, adding a button to each child row that
 * sends the entry to the navigation callback. getChildView inflates or reuses a child row and
 * looks up the bean by group index and then child index. It binds the title, URL and icon, lets
 * the callback set up the button for that URL, and then attaches a click listener. The button is
 * disabled after a click only when sendNavigation returns a Uri. Group rows and the child data
 * come from HistoryListAdapter.
 */
package com.evlador.browser.view.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.evlador.browser.R;
import com.evlador.browser.controller.ICombinedCallBacks;
import com.evlador.browser.data.model.HistoryBean;

public class OverSeaHistroyListAdapter extends HistoryListAdapter {

    /**
     * Required non-null; it is used for each child row bound and for each button click.
     */
    private ICombinedCallBacks mFavoritesCallBack;

    public OverSeaHistroyListAdapter(Context context, ICombinedCallBacks favoritesCallBack) {
        super(context);
        mFavoritesCallBack = favoritesCallBack;
    }

    @Override
    public void refreshData() {
        // Redraws from the existing child data without reloading it.
        notifyDataSetChanged();
    }

    @SuppressLint("InflateParams")
    @Override
    public View getChildView(int groupPosition, int childPosition,
            boolean isLastChild, View convertView, ViewGroup parent) {
        OverSeaViewHolder holder = null;
        if (convertView == null) {
            // Inflated with no parent, which is the case the InflateParams suppression above
            // covers.
            convertView = mLayoutInflater.inflate(R.layout.oversea_history_list_child_item, null);
            holder = new OverSeaViewHolder();
            holder.mIconImageView = (ImageView) convertView.findViewById(R.id.icon_img);
            holder.mAddOlineAppBtn = (ImageButton) convertView.findViewById(R.id.add_navi_btn);
            holder.mTitleText = (TextView) convertView.findViewById(R.id.title_text);
            holder.mUrlText = (TextView) convertView.findViewById(R.id.url_text);
            convertView.setTag(holder);
        } else {
            // Reused child views are assumed to hold an OverSeaViewHolder in their tag, as set in
            // the branch above.
            holder = (OverSeaViewHolder) convertView.getTag();
        }

        // The outer list is indexed by group and the inner list by child, so both indexes must be
        // in range for the current data.
        final HistoryBean itemData = mChildData.get(groupPosition).get(childPosition);
        setTitleText(holder, itemData);
        holder.mUrlText.setText(itemData.getUrl());
        // Without the default drawable, a recycled row would still show the previous entry's icon.
        if (itemData.getIcon() != null) {
            holder.mIconImageView.setImageBitmap(itemData.getIcon());
        } else {
            holder.mIconImageView.setImageResource(R.drawable.favorite_icon_default);
        }

        // The setup runs before the listener on every bind, so a button disabled for an earlier
        // entry is set up again for this URL.
        initAddOnlineBtn(itemData, holder.mAddOlineAppBtn);
        setAddOnlineBtnListener(itemData, holder.mAddOlineAppBtn);

        return convertView;
    }

    private void initAddOnlineBtn(final HistoryBean itemData,
            ImageButton addOlineAppBtn) {
        String url = itemData.getUrl();
        mFavoritesCallBack.initAddOnlineAppBtn(url, addOlineAppBtn);
    }

    private static class OverSeaViewHolder extends ChildViewsHolder {
        private ImageButton mAddOlineAppBtn;
    }

    private void setAddOnlineBtnListener(final HistoryBean itemData,
            final ImageButton addOnlinePageBtn) {
        // The captured bean pins the click to the entry bound at this moment, even after the view
        // is recycled.
        addOnlinePageBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = itemData.getUrl();
                String title = itemData.getTitle();
                Bitmap icon = itemData.getIcon();
                Uri uri = mFavoritesCallBack.sendNavigation(url, title, icon);
                // When the callback returns null the button stays enabled.
                if (uri != null) {
                    addOnlinePageBtn.setEnabled(false);
                }
            }
        });
    }
}
