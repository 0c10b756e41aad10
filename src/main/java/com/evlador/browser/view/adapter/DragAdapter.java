/*
 * Grid adapter for draggable online-app shortcuts, built on the dynamic grid library's base
 * adapter. getView recycles rows through a tagged ViewHolder, fills the title and icon, hooks up
 * the delete button, and shows that button only in the grid's edit mode for deletable items. An
 * item without an icon starts with a default bitmap while its URL is fetched. When a load
 * finishes, every item with that URL gets the bitmap and is written back through the online-app
 * database helper, and the grid is redrawn.
 */
package com.evlador.browser.view.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.evlador.browser.R;
import com.evlador.browser.data.DBFacade;
import com.evlador.browser.model.network.OnlineAppItem;
import com.evlador.browser.utils.GNImageLoader;
import com.evlador.browser.view.DragGridView;
import com.evlador.browser.view.OnlineAppIconWithDeleteBtn;

import java.util.ArrayList;
import java.util.List;

import org.askerov.dynamicgrid.BaseDynamicGridAdapter;

public class DragAdapter extends BaseDynamicGridAdapter {
	private Context mContext;
	/**
	 * Stays null until setGridView is called; while it is null, the delete button keeps whatever
	 * visibility the recycled view had.
	 */
	private DragGridView mDragGridView;

	public DragAdapter(Context context, List<OnlineAppItem> items, int columnCount) {
		super(context, items, columnCount);
		mContext = context;
	}

	public void setGridView(DragGridView gridView) {
		mDragGridView = gridView;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		OnlineAppItem item = (OnlineAppItem) getItem(position);
		
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_grid, null);
			holder = new ViewHolder();
			initViewHolder(convertView, holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		setViewHolder(holder, item);
		setListener(holder);
		displayOrHideDeleteView(item, holder);
		
		return convertView;
	}

	private void initViewHolder(View convertView, ViewHolder holder) {
		holder.mTitleText = (TextView) convertView.findViewById(R.id.item_title);
		holder.mImage = (OnlineAppIconWithDeleteBtn) convertView.findViewById(R.id.item_img);
		convertView.setTag(holder);
	}
	
	private void setViewHolder(ViewHolder holder, OnlineAppItem item) {
		setIcon(holder, item);
		
		String title = getTitle(item);
		holder.mTitleText.setText(title);
		// Hands the item to the icon view; a delete click later reads it back from the clicked
		// view's tag.
		holder.mImage.setDelteIconTag(item);
	}

	/**
	 * An empty title gets the placeholder text unless the item is hidden in choose, so hidden
	 * items keep an empty label.
	 */
	private String getTitle(OnlineAppItem item) {
		String title = item.getTitle();

		boolean no = TextUtils.isEmpty(title) && !item.isHideInChoose();
		if (no) {
			title = mContext.getResources().getString(R.string.bookmark_title_empty);
		}

		return title;
	}

	/**
	 * A cached bitmap is used directly; otherwise the default icon shows and a load starts. Once
	 * setIconByUrl stores the bitmap on the item, later binds skip the load. A failed load stores
	 * nothing, so each later bind starts a new load.
	 */
	private void setIcon(ViewHolder holder, OnlineAppItem item) {
		Bitmap image = item.getIcon();
		
		if (image != null) {
			holder.mImage.setIconImageBitmap(image);
		} else {
			setDefaultIcon(holder);
			String iconUrl = item.getIconUrl();
			if (!TextUtils.isEmpty(iconUrl)) {
				GNImageLoader.getInstance(mContext).loadImage(iconUrl, mImageLoadingListener);
			}
		}
	}

	private void setDefaultIcon(ViewHolder holder) {
		Bitmap bitmap = getBitmapFromResources(mContext, R.drawable.onlineapp_default_icon);
		holder.mImage.setIconImageBitmap(bitmap);
	}
	
	/**
	 * Decodes a new bitmap on every call with nothing cached, so each bind that shows the default
	 * icon allocates one.
	 */
	public static Bitmap getBitmapFromResources(Context context, int resId) {
		Resources res = context.getResources();
		return BitmapFactory.decodeResource(res, resId);
	}
	
	private void setListener(ViewHolder holder) {
		holder.mImage.setDeleteBtnListener(mClickListener);
	}
	
	/**
	 * One listener serves every row. The item comes from the clicked view's tag, and a null tag is
	 * ignored by delete.
	 */
	private View.OnClickListener mClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			OnlineAppItem item = (OnlineAppItem) v.getTag();
			delete(item);
		}
	};
	
	private void displayOrHideDeleteView(OnlineAppItem item, ViewHolder holder) {
		if (mDragGridView != null) {
			if (mDragGridView.isEditMode() && item.isDeleteble()) {
				holder.mImage.showDeleteBtn();
			} else {
				holder.mImage.hideDeleteBtn();
			}
		}
	}
	
	public OnlineAppItem getItemInPosition(int position) {
		return (OnlineAppItem) getItem(position);
	}
	
	/**
	 * Copies the items in their current order into a new list, so callers can change it without
	 * touching the adapter.
	 */
	public List<OnlineAppItem> getAllItem() {
		List<OnlineAppItem> items = new ArrayList<OnlineAppItem>();
		for (int i = 0; i < getCount(); i++) {
			items.add(getItemInPosition(i));
		}
		return items;
	}

	private static class ViewHolder {
		private OnlineAppIconWithDeleteBtn mImage;
		private TextView mTitleText;
	}

	/**
	 * Only the database row is removed; the adapter's own item list is not changed here.
	 */
	private void delete(OnlineAppItem item) {
		if (item != null) {
			DBFacade.getInstance(mContext).getOnlineAppDBHelper().delete(item);
		}
	}
	
	private ImageLoadingListener mImageLoadingListener = new ImageLoadingListener() {
		@Override
		public void onLoadingStarted(String imageUri, View view) {}
		
		@Override
		public void onLoadingFailed(String imageUri, View view, FailReason failReason) {}
		
		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			setIconByUrl(imageUri, loadedImage);
		}
		
		@Override
		public void onLoadingCancelled(String imageUri, View view) {}
	};
	
	/**
	 * Several items may share a URL, so the whole list is scanned. Each match is saved to the
	 * database and triggers its own notifyDataSetChanged.
	 */
	private void setIconByUrl(String imageUri, Bitmap loadedImage) {
		int size = getCount();
		for (int i = 0; i < size; i++) {
			// 通过遍历整个列表，找到相应URL的应用并显示图标
			OnlineAppItem item = (OnlineAppItem) getItem(i);
			if (imageUri.equals(item.getIconUrl())) {
				item.setIcon(loadedImage);
				DBFacade.getInstance(mContext).getOnlineAppDBHelper().update(item);
				notifyDataSetChanged();
			}
		}
	}

}
