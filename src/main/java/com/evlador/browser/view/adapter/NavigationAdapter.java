package com.evlador.browser.view.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.evlador.browser.view.TabCell;

import java.util.List;

/**
 * Pager adapter of the home tab: one page per TabCell, showing the cell's view.
 */
public class NavigationAdapter extends PagerAdapter {

	private List<TabCell> mTabCells;

	public NavigationAdapter(Context context, List<TabCell> tabCells) {
		mTabCells = tabCells;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = mTabCells.get(position).getView();
		// The navigation page is shared by every home tab, so it may still sit in an older pager.
		if (view.getParent() != null) {
			((ViewGroup) view.getParent()).removeView(view);
		}
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public int getCount() {
		return mTabCells.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
}
