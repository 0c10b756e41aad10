/*
 * Backs the share dialog's grid with a list of ShareItem. getView inflates a cell only when no
 * recycled one is given, caching its icon and name views in a ViewHolder stored as the cell's tag.
 * The icon's tag is set to the item on every bind, so a handler on the icon can recover which app
 * was chosen.
 */
package com.evlador.browser.share;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evlador.browser.R;

import java.util.List;

/**
 * Grid cells of the share dialog: the app's icon and name. The row's tag is its ViewHolder, and
 * the icon's tag is the ShareItem shown.
 */
public class ShareItemAdapter extends BaseAdapter {

    private Context mContext;

    private List<ShareItem> mItems;

    public ShareItemAdapter(Context context, List<ShareItem> items) {
        mContext = context;
        mItems = items;
    }

    @Override
    public int getCount() {
        // The list passed to the constructor is used directly, so it must not be null, and later
        // changes to it show after notifyDataSetChanged.
        return mItems.size();
    }

    @Override
    public Object getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids are not stable if the list is reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.share_grid_item, parent, false);
            holder = new ViewHolder();
            holder.mIcon = (ImageView) convertView.findViewById(R.id.share_item_icon);
            holder.mName = (TextView) convertView.findViewById(R.id.share_item_name);
            convertView.setTag(holder);
        } else {
            // Recycled cells come from this adapter's own inflation, so their tag is always the
            // ViewHolder set above.
            holder = (ViewHolder) convertView.getTag();
        }
        ShareItem item = mItems.get(position);
        holder.mIcon.setImageDrawable(item.getAppIcon());
        // Reset on each bind because a recycled icon still holds the tag of the item it showed
        // before.
        holder.mIcon.setTag(item);
        holder.mName.setText(item.getAppName());
        return convertView;
    }

    public static class ViewHolder {
        public ImageView mIcon;
        public TextView mName;
    }
}
