/*
 * instantiateItem adds the page's view to the container and returns that view as the item key.
 * That is why isViewFromObject is an identity check and destroyItem removes the same view. The
 * list is held by reference, so changes to it reach the pager only after notifyDataSetChanged.
 */
package com.evlador.browser.view.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.evlador.browser.activity.BasePage;

import java.util.List;

/**
 * Pager adapter of the favorites screen: one page per BasePage, showing the page's view.
 */
public class FavoritesPageAdapter extends PagerAdapter {

	private List<BasePage> mPages;

	public FavoritesPageAdapter(Context context, List<BasePage> pages) {
		mPages = pages;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = mPages.get(position).getView();
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public int getCount() {
		return mPages.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
}
