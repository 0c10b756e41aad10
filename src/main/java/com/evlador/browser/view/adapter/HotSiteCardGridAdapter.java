/*
 * Shows hot sites as a grid of cards, each with an icon and a name, and opens a site's URL when
 * its card is tapped. updataData replaces the list and sets a shared GNCache flag;
 * needRefreshHotSiteCard later clears that flag and redraws. Missing icons start as a bundled
 * default while GNImageLoader fetches the icon URL. When the load completes, setSiteIconByUrl
 * stores the bitmap on the matching HotSite, writes it to the database and redraws, so later binds
 * use the stored bitmap directly.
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
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.evlador.browser.R;
import com.evlador.browser.controller.Controller;
import com.evlador.browser.data.DBFacade;
import com.evlador.browser.data.model.HotSite;
import com.evlador.browser.utils.GNBrowserStatistics;
import com.evlador.browser.utils.GNCache;
import com.evlador.browser.utils.GNImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class HotSiteCardGridAdapter extends BaseAdapter {

	private Context mContext;

	private LayoutInflater mInflater;

	private List<HotSite> mHotSiteData = new ArrayList<HotSite>();

	/**
	 * Icon URLs whose downloaded bitmap has already been stored and saved; once a URL is here,
	 * later load completions for it change nothing.
	 */
	private HashMap<String, HotSite> mMap = new HashMap<String, HotSite>();

	public HotSiteCardGridAdapter(Context context) {
		mContext = context;
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return mHotSiteData.size();
	}

	@Override
	public Object getItem(int position) {
		return mHotSiteData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			// A new cell gets a ViewHolder stored as its tag; recycled cells reuse that tag, so
			// the holder must be set before any cell is recycled.
			convertView = mInflater.inflate(R.layout.hotsite_card_grid_item, null);
			initViewHolder(convertView, viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		HotSite item = (HotSite) getItem(position);
		setViewHoler(viewHolder, item);
		// The listener is re-attached on every bind because a recycled cell must open the site now
		// at this position, not the one it showed before.
		setOnClickListener(convertView, position);
		return convertView;

	}

	private void initViewHolder(View convertView, ViewHolder viewHolder) {
		viewHolder.mHotsiteImg = (ImageView) convertView.findViewById(R.id.hotsite_img);
		viewHolder.mHotsiteName = (TextView) convertView.findViewById(R.id.hotsite_name);
		convertView.setTag(viewHolder);
	}

	private void setViewHoler(ViewHolder viewHolder, HotSite item) {
		setSiteIcon(viewHolder, item);
		String siteName = getSiteName(item);
		viewHolder.mHotsiteName.setText(siteName);
		int color = getSiteNameColor(item);
		viewHolder.mHotsiteName.setTextColor(color);
	}

	private void setSiteIcon(ViewHolder viewHolder, HotSite item) {
		Bitmap siteIcon = item.getIcon();
		// 为空显示默认图标
		if (siteIcon != null) {
			viewHolder.mHotsiteImg.setImageBitmap(siteIcon);
		} else {
			// The default icon is set before the async load starts, so a recycled cell never keeps
			// showing the previous site's icon while it waits.
			setDefaultIcon(viewHolder);
			String iconUrl = item.getIconUrl();
			// 网络连接"IconUrl" 不为空显示网络下载的图片,
			// 为空显示默认图标.
			if (!TextUtils.isEmpty(iconUrl)) {
				GNImageLoader.getInstance(mContext).loadBitmap(iconUrl, viewHolder.mHotsiteImg, mLoadSiteImgListener);
			}
		}
	}

	private void setDefaultIcon(ViewHolder viewHolder) {
		Bitmap defaultIcon = getBitmapFromResources(R.drawable.default_hotsite_icon);
		viewHolder.mHotsiteImg.setImageBitmap(defaultIcon);
	}

	private Bitmap getBitmapFromResources(int resId) {
		Resources res = mContext.getResources();
		return BitmapFactory.decodeResource(res, resId);
	}

	private String getSiteName(HotSite item) {
		String name = item.getName();
		if (TextUtils.isEmpty(name)) {
			name = mContext.getResources().getString(R.string.bookmark_title_empty);
		}
		return name;
	}

	private int getSiteNameColor(HotSite item) {
		int color = item.getNameColorValue();
		// -1 means the site has no name color of its own and selects the theme's text color from
		// resources.
		if (color == -1) {
			color = mContext.getResources().getColor(R.color.hot_site_item_text);
		}
		return color;
	}

	private ImageLoadingListener mLoadSiteImgListener = new ImageLoadingListener() {

		@Override
		public void onLoadingStarted(String imageUri, View view) {
		}

		@Override
		public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
		}

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			setSiteIconByUrl(imageUri, loadedImage);
		}

		@Override
		public void onLoadingCancelled(String imageUri, View view) {
		}
	};

	private void setSiteIconByUrl(String imageUri, Bitmap loadedImage) {
		HotSite item;
		int length = getCount();
		// Only the first item whose icon URL matches gets the bitmap, and the loop stops at once
		// if the URL has already been handled.
		for (int i = 0; i < length; i++) {
			item = (HotSite) getItem(i);
			if (mMap.containsKey(imageUri)) {
				break;
			}
			if (imageUri.equals(item.getIconUrl())) {
				item.setIcon(loadedImage);
				// 更新网络下载下来的图片到本地数据库中
				DBFacade.getInstance(mContext).getHotSiteDBHelper().update(item);
				mMap.put(item.getIconUrl(), item);
				notifyDataSetChanged();
				break;
			}
		}
	}

	private static class ViewHolder {
		private ImageView mHotsiteImg;
		private TextView mHotsiteName;
	}

	/**
	 * 更新热门站点卡片数据
	 * 
	 * @param list 热门站点数据
	 */
	public void updataData(List<HotSite> list) {
		// A null or empty list is ignored, so the grid keeps showing the previous sites rather
		// than going blank.
		if (list == null || list.size() == 0) {
			return;
		}
		mHotSiteData.clear();
		mHotSiteData.addAll(list);
		notifyDataSetChanged();
		// The flag is set only when the navigation tab is not showing, so that
		// needRefreshHotSiteCard redraws the grid when it is next checked.
		boolean needRefreshDataAgain = Controller.getInstance().isNavigationTab() ? false : true;
		GNCache.getInstance().setHotsiteDataNeedRefresh(needRefreshDataAgain);
	}

	/**
	 * 判断是否需要刷新热门站点卡片数据
	 */
	public void needRefreshHotSiteCard() {
		// Consumes the flag: it redraws at most once per updataData call that set it.
		if (GNCache.getInstance().needRefreshHotsiteData()) {
			notifyDataSetChanged();
			GNCache.getInstance().setHotsiteDataNeedRefresh(false);
		}
	}

	private void setOnClickListener(View v, final int position) {
		v.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				skipTo(position);
			}
		});
	}

	private void skipTo(int position) {
		HotSite item = (HotSite) getItem(position);
		if (item == null) {
			return;
		}
		String url = item.getUrl();
		if (!TextUtils.isEmpty(url)) {
			// The statistics event is sent only when a URL is actually loaded; an item with an
			// empty URL does nothing.
			Controller.getInstance().loadUrl(url);
			GNBrowserStatistics.onEvent(mContext.getApplicationContext(), "topsites_click", String.valueOf(position));
		}
	}
}
