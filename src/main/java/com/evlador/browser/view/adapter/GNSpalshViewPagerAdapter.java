/*
 * Each given view is added when its page is created and removed when it is destroyed, and the view
 * itself serves as the key. The same view objects are reused whenever their pages come back.
 */
package com.evlador.browser.view.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * Pager adapter of the welcome pages: one page per given view.
 */
public class GNSpalshViewPagerAdapter extends PagerAdapter {

	private List<View> mViews;

	public GNSpalshViewPagerAdapter(List<View> views) {
		mViews = views;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// The view must have no parent at this point, since addView throws IllegalStateException
		// for a view that already has one.
		container.addView(mViews.get(position));
		return mViews.get(position);
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public int getCount() {
		return mViews.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
}
