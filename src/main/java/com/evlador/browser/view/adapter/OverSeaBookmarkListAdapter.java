/*
 * Shows bookmarks in a list whose rows also carry a button that hands the bookmark to the
 * navigation callback. getView reuses or inflates a row, binds the title, URL and icon, and then
 * prepares the button twice for each bind: first through the callback's setup for the row's URL,
 * then with a click listener. The inflater, the data list, setTitleText and ViewsHolder come from
 * BookmarkListAdapter. The button is disabled only when sendNavigation returns a Uri.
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
import com.evlador.browser.data.model.BookMarkBean;

/**
 * 海外书签列表，增加了添加到导航按钮
 */
public class OverSeaBookmarkListAdapter extends BookmarkListAdapter {

    /**
     * Must be non-null: getView calls it for every row it binds, and every click calls it too.
     */
    private ICombinedCallBacks mFavoritesCallBack;

    public OverSeaBookmarkListAdapter(Context context, ICombinedCallBacks favoritesCallBack) {
        super(context);
        mFavoritesCallBack = favoritesCallBack;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        OverSeaViewsHolder holder = null;

        // A recycled row always carries the OverSeaViewsHolder set below, so the cast in the else
        // branch depends on every row coming from this method.
        if (convertView == null) {
            holder = new OverSeaViewsHolder();
            convertView = mLayoutInflater.inflate(R.layout.oversea_bookmark_list_item, null);
            holder.mBookmarkIcon = (ImageView) convertView.findViewById(R.id.icon_img);
            holder.mAddOlineAppBtn = (ImageButton) convertView.findViewById(R.id.add_navi_btn);
            holder.mTitleText = (TextView) convertView.findViewById(R.id.title_text);
            holder.mUrlText = (TextView) convertView.findViewById(R.id.url_text);
            convertView.setTag(holder);
        } else {
            holder = (OverSeaViewsHolder) convertView.getTag();
        }

        final BookMarkBean itemData = mData.get(position);
        setTitleText(holder, itemData);
        holder.mUrlText.setText(itemData.getUrl());
        // The default drawable is set explicitly so a recycled row never keeps the previous
        // bookmark's bitmap.
        if (itemData.getIcon() != null) {
            holder.mBookmarkIcon.setImageBitmap(itemData.getIcon());
        } else {
            holder.mBookmarkIcon.setImageResource(R.drawable.favorite_icon_default);
        }
        // Both steps run on every bind, because a recycled button may still be disabled or hold a
        // listener from the row it showed before.
        initAddOnlineBtn(itemData, holder.mAddOlineAppBtn);
        setAddOnlineBtnListener(itemData, holder.mAddOlineAppBtn);

        return convertView;
    }

    private void initAddOnlineBtn(final BookMarkBean itemData,
                                  ImageButton addOlineAppBtn) {
        String url = itemData.getUrl();
        mFavoritesCallBack.initAddOnlineAppBtn(url, addOlineAppBtn);
    }

    private static class OverSeaViewsHolder extends ViewsHolder {
        private ImageButton mAddOlineAppBtn;
    }

    private void setAddOnlineBtnListener(final BookMarkBean itemData,
                                         final ImageButton addOlineAppBtn) {
        // A new listener replaces any earlier one and captures this row's bean, so a click always
        // sends the bookmark now shown.
        addOlineAppBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = itemData.getUrl();
                String title = itemData.getTitle();
                Bitmap icon = itemData.getIcon();
                Uri uri = mFavoritesCallBack.sendNavigation(url, title, icon);
                // A null Uri leaves the button enabled, so the user can press it again.
                if (uri != null) {
                    addOlineAppBtn.setEnabled(false);
                }
            }
        });
    }

    /**
     * Only redraws the rows from the current data; nothing is reloaded here.
     */
    @Override
    public void refreshData() {
        notifyDataSetChanged();
    }
}
