/*
 * Shows bottom menu entries in a grid, each cell with an icon and a text from a BottomMenuItem. A
 * selected item uses its selected text and icon, otherwise its default ones. When isFocusUnabled
 * is true, the icon is replaced by the unabled icon. getItem returns the position itself rather
 * than the menu item. The bound item is kept in the icon's tag.
 */
package com.evlador.browser.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evlador.browser.R;
import com.evlador.browser.model.BottomMenuItem;

import java.util.List;

public class TabMenuGridAdapter extends BaseAdapter {

    private LayoutInflater mInflater = null;
    /**
     * Backs getCount and getView; the list given to the constructor must be non-null.
     */
    List<BottomMenuItem> menuItems;

    public TabMenuGridAdapter(Context ctx, List<BottomMenuItem> menuItems) {
        mInflater = LayoutInflater.from(ctx);
        this.menuItems = menuItems;
    }

    @Override
    public int getCount() {
        return menuItems.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the Integer position rather than the BottomMenuItem; the item itself is
        // reachable through the icon's tag.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewsHolder holder = null;

        if (convertView == null) {
            holder = new ViewsHolder();
            convertView = mInflater.inflate(R.layout.menu_gridview_item, null);

            holder.mMenuText = (TextView) convertView.findViewById(R.id.menu_item_text);

            holder.mMenuIcon = (ImageView) convertView.findViewById(R.id.menu_item_icon);

            convertView.setTag(holder);
        } else {
            holder = (ViewsHolder) convertView.getTag();
        }

        BottomMenuItem item = menuItems.get(position);

        // Tagging the icon with its item lets whatever reads the tag get the menu entry without
        // the list.
        holder.mMenuIcon.setTag(item);

        boolean isSelected = item.isSelected();
        // The local named isFocused holds isFocusUnabled; it drives the icon's focusability, the
        // text's selected state and the icon override below.
        boolean isFocused  = item.isFocusUnabled();
        if (isSelected) {
            holder.mMenuText.setText(item.getSelectedText());
            holder.mMenuIcon.setImageResource(item.getSelectedIconId());
        } else {
            holder.mMenuText.setText(item.getDefaultText());
            holder.mMenuIcon.setImageResource(item.getDefaultIconId());
        }
        holder.mMenuIcon.setFocusable(isFocused);
        // The text is enabled only for selected items, whatever the isFocusUnabled flag says.
        holder.mMenuText.setEnabled(isSelected);
        holder.mMenuText.setSelected(isFocused);
        // Runs after the selected/default choice, so when the flag is true the unabled icon wins,
        // for a selected item too.
        if (isFocused) {
            holder.mMenuIcon.setImageResource(item.getUnabledIconId());
        }

        return convertView;
    }

    public static class ViewsHolder {
        public ImageView mMenuIcon;
        public TextView mMenuText;
    }
}
