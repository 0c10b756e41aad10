/*
 * Shows a row of banner images in a ViewPager, each page taking its bitmap from an in-memory map
 * keyed by URL hash, then the file cache, then a network load. Each page's lookup runs on a new
 * worker thread, which hands the result to mHandler. The handler either shows the bitmap, or shows
 * a placeholder and starts GNImageLoader. A finished network load is written to the file cache on
 * another worker, added to the map and reported back to mHandler. Once every current banner has a
 * bitmap in the map, the handler calls FileCacheOperatorUtil.deleteOldImgs. Clicking a page opens
 * that banner's link through Controller.
 */
package com.evlador.browser.view.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.evlador.browser.R;
import com.evlador.browser.controller.Controller;
import com.evlador.browser.data.model.BannerItem;
import com.evlador.browser.support.PlatformUtils;
import com.evlador.browser.utils.FileCacheOperatorUtil;
import com.evlador.browser.utils.GNBrowserStatistics;
import com.evlador.browser.utils.GNImageLoader;

import java.util.HashMap;
import java.util.List;

/***
 * 该Adapter设置导航栏数据
 *
 */
public class BannerImgPagerAdapter extends PagerAdapter {

	private static final String LOGTAG = "BannerImgPagerAdapter";

	/**
	 * Sent by WriteBannerImgThread after a bitmap was written to file and put in mImgsMap; msg.obj
	 * is that map.
	 */
	private static final int WRITE_IMG_CACHE_COMPLETE = 201;
	
	/**
	 * Sent by the worker in setBannerImg; msg.obj is a HandlerBean whose bitmap may be null.
	 */
	private static final int READ_IMG_CACHE_FROM_FILE = 202;
	
	private List<BannerItem> mBannerData;

	private Context mContext;

	private LayoutInflater mInflater;
	
	/**
	 * When true, getCount reports Integer.MAX_VALUE and positions wrap through getPosition; false
	 * by default.
	 */
	private boolean mIsInfiniteLoop;
	
	
	
	
	/**
	 * Bitmaps keyed by imageUrl.hashCode(). Worker threads read and write this map, so every
	 * access holds its monitor.
	 */
	private HashMap<Integer, Bitmap> mImgsMap = new HashMap<Integer, Bitmap>();

	/**
	 * Built with the no-argument Handler constructor, so it runs on the Looper of the thread that
	 * creates the adapter; worker threads post here so that views are touched on that thread.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case WRITE_IMG_CACHE_COMPLETE:
				@SuppressWarnings("unchecked")
				HashMap<Integer, Bitmap> imgsMap = (HashMap<Integer, Bitmap>) msg.obj;
				boolean allCached = true;
				// Checks every banner of the current list, not only the one just written; a banner
				// with a null URL counts as not cached.
				synchronized (imgsMap) {
					for (BannerItem bannerItem : mBannerData) {
						String bannerUrl = bannerItem.getImageUrl();
						if (bannerUrl == null || !imgsMap.containsKey(bannerUrl.hashCode())) {
							allCached = false;
							break;
						}
					}
				}
				
				// Old image files are deleted only once the map holds a bitmap for every current
				// banner, meaning every current banner is in the file cache.
				if(allCached) {
					FileCacheOperatorUtil.deleteOldImgs();
				}
				break;
				
			case READ_IMG_CACHE_FROM_FILE : //从文件读取Banner图
				HandlerBean handlerBean = (HandlerBean) msg.obj;
				ViewHolder holder = handlerBean.getView();
				Bitmap cacheImg = handlerBean.getIcon();
				// A null bitmap means neither the map nor the file cache had it: show the
				// placeholder now and, if there is a URL, fetch it; the listener then caches the
				// result.
				if(cacheImg != null) {
					holder.mBannerImg.setImageBitmap(cacheImg);
				}else {
					setDefaultImg(holder);  //设置默认图
					
					String imgUrl = handlerBean.getImageUrl();
					if(!TextUtils.isEmpty(imgUrl))
						GNImageLoader.getInstance(mContext).loadBitmap(imgUrl, holder.mBannerImg, mLoadBannerImgListener);
				}
				break;

			default:
				Log.d(LOGTAG, "mHandler default case ");
				break;
			}
		}
	};

	/**
	 *  加载Banner图 监听器
	 */
	private ImageLoadingListener mLoadBannerImgListener = new ImageLoadingListener() {
		@Override
		public void onLoadingStarted(String imageUri, View view) {

		}

		@Override
		public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

		}

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			// Only successful loads are cached; failures and cancellations leave the placeholder
			// in place.
			saveBannerImgCache(imageUri, loadedImage);
		}

		@Override
		public void onLoadingCancelled(String imageUri, View view) {

		}
	};
	
	
	/**
	 * 构造函数
	 * @param context
	 * @param dataList
	 */
	public BannerImgPagerAdapter(Context context, List<BannerItem> dataList) {
		this.mContext = context;
		this.mBannerData = dataList;
		mInflater = LayoutInflater.from(context);
		mIsInfiniteLoop = false;
	}

	
	
	
	@Override
	public int getCount() {
		// Integer.MAX_VALUE for pseudo infinite cycle paging.
		return mIsInfiniteLoop ? Integer.MAX_VALUE : mBannerData.size();
	}
	
	/**
	 * 获得当前正确的索引位
	 * @param position
	 * @return
	 */
	private int getPosition(int position) {
		// Maps a pager position onto the data list when looping, e.g. with 3 banners position 7
		// becomes 7 % 3 = 1; otherwise positions pass through unchanged.
		return mIsInfiniteLoop ? position % mBannerData.size() : position;
	}



	
	
	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the page view itself as its key, so an identity comparison is
		// enough.
		return view == object;
	}

	
	
	


	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = null;
		// Passing null makes getView inflate a fresh page every time; pages removed in destroyItem
		// are not reused.
		view = getView(position, view, container);
		container.addView(view);
		return view;
	}
	
	

	
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		View view = (View)object;
		container.removeView(view);
	}
	
	
	
	
	/**
	 * 最关键的代码，ViewHolder优化
	 * 
	 * @param position
	 * @param convertView
	 * @param parent
	 * @return
	 */
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if(convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.banner_card_item_layout,null);
			holder.mBannerImg = (ImageView) convertView.findViewById(R.id.banner_card_item);
			convertView.setTag(holder); 
		}else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// A failure while fetching the item or starting the image lookup is only printed; the page
		// is still returned, with no image set by this adapter.
		try {
			BannerItem item  = mBannerData.get(getPosition(position));
			setBannerImg(holder, item);
			setBannerImgListener(position, holder.mBannerImg);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return convertView;
	}
	

	
	
	/**
	 * 设置Banner图
	 * @param holder
	 * @param item
	 */
	private void setBannerImg(final ViewHolder holder, final BannerItem item) {
		// The file read happens off the calling thread. The holder travels with the result so the
		// handler can fill the same ImageView later.
		new Thread(new Runnable() {
			@Override
			public void run() {
				String url = item.getImageUrl();
				Bitmap cacheImg = getBannerImg(url);
				
				HandlerBean handlerBean = new HandlerBean();
				handlerBean.setIcon(cacheImg);
				handlerBean.setView(holder);
				handlerBean.setImageUrl(url);

				Message msg = new Message();
				msg.what = READ_IMG_CACHE_FROM_FILE;
				msg.obj = handlerBean;
				mHandler.sendMessage(msg);		
			}
		}).start();
	}
	
	

	
	/**
	 * 获得Banner图
	 * @param url
	 * @return
	 */
	private Bitmap getBannerImg(String url) {
		// Same key that WriteBannerImgThread uses when it stores a bitmap.
		int key = url.hashCode();

		Bitmap img;
		synchronized (mImgsMap) {
			img = mImgsMap.get(key);
		}
		// On a map miss the file cache is tried, and a hit is kept in the map so later lookups
		// skip the file.
		if(img == null) {
			img = FileCacheOperatorUtil.readImgFromCacheFile(url);
			if(img != null) {
				synchronized (mImgsMap) {
					mImgsMap.put(key, img);
				}
			}
		}
		return img;
	}
	



	
	
	/**
	 * 设置默认图片
	 * @param holder
	 */
	private void setDefaultImg(ViewHolder holder) {
		holder.mBannerImg.setImageResource(R.drawable.default_banner_bg);
	}
	
	
	
	
	
	/**
	 * 将一个url地址的图片缓存到SD卡中
	 * @param imageUri
	 * @param loadedImage
	 */
	private void saveBannerImgCache(String imageUri, Bitmap loadedImage) {
		boolean isStorageAvaliable = PlatformUtils.isStorageAvaliable();
		// Without usable storage the loaded bitmap is still shown, but it is neither written to
		// file nor added to the map.
		if(!isStorageAvaliable) {
			Log.d(LOGTAG, "writeBannerImgCache Storage has no avaliable ");
			return;
		}
			
		new Thread(new WriteBannerImgThread(imageUri, loadedImage)).start();
	}
	
	
	
	/**
	 * 更新所有数据
	 * @param datas
	 */
	public void updateDatas(List<BannerItem> datas) {
		// A null or empty list is ignored, so the adapter keeps its previous banners.
		if(datas == null || datas.size() == 0)
			return;
		
		this.mBannerData = datas;
		notifyDataSetChanged();
	}
	

	

	/**
	 * 设置Banner栏点击事件
	 * 
	 * @param position
	 * @param mBannerImg
	 */
	private void setBannerImgListener(final int position, ImageView mBannerImg) {
		mBannerImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The item is looked up at click time, so after updateDatas a click uses the
				// current list. An empty URL does nothing and records no statistic.
				BannerItem item = mBannerData.get(getPosition(position));
				String url = item.getUrl();
				if(!TextUtils.isEmpty(url)) {
					Controller.getInstance().loadUrl(url);
					GNBrowserStatistics.onEvent(mContext.getApplicationContext(), "banner_click");
				}
			}
		});
	}
	

	
	
	/**
	 * 设置无限循环
	 * @param isInfiniteLoop
	 * @return
	 */
	public BannerImgPagerAdapter setInfiniteLoop(boolean isInfiniteLoop) {
		// Returns the adapter so the call can be chained after the constructor.
		this.mIsInfiniteLoop = isInfiniteLoop;
		return this;
	}
	
	
	
	
	
	
	
	private static class ViewHolder {
		private ImageView mBannerImg;
	}

	
	
	
	
	
	

	/**
	 * 将banner图写入SD卡的线程
	 */
	private class WriteBannerImgThread implements Runnable {
		private String mImgUrl;
		private Bitmap mBitmap;
		public WriteBannerImgThread(String url, Bitmap bitmap) {
			mImgUrl = url;
			mBitmap = bitmap;
		}
		@Override
		public void run() {
			boolean result = FileCacheOperatorUtil.writeImgToCacheFileByUrl(mImgUrl, mBitmap);
			// Only a successful write adds the bitmap to the map and asks the handler to check
			// whether old files can be deleted.
			if (result) { //成功写入SD中
				synchronized (mImgsMap) {
					mImgsMap.put(mImgUrl.hashCode(), mBitmap);
				}
	
				Message msg = Message.obtain(mHandler, WRITE_IMG_CACHE_COMPLETE);
				// The whole shared map is sent, and the handler locks it while scanning.
				msg.obj = mImgsMap;
				msg.sendToTarget();
			}
		}
	}
	
	
	
	
	/**
	 * Carries a lookup result from the worker in setBannerImg to mHandler: the bitmap (possibly
	 * null), the page's holder, and the URL to fetch on a miss.
	 */
	class HandlerBean {
		private Bitmap mBitmap;
		private ViewHolder mView;
		private String mImageUrl;
		
		
		public void setIcon(Bitmap bitmap) {
			mBitmap = bitmap;
		}
		
		public Bitmap getIcon() {
			return mBitmap;
		}
		
		public void setView(ViewHolder view) {
			mView = view;
		}
		
		public ViewHolder getView() {
			return mView;
		}

		public String getImageUrl() {
			return mImageUrl;
		}

		public void setImageUrl(String imageUrl) {
			mImageUrl = imageUrl;
		}
	}
	
	


}
