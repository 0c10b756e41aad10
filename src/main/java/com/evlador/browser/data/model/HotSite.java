/*
 * Holds one site entry: its sort key, name, URL, icon address and bitmap, and a name color kept in
 * two forms.
 */
package com.evlador.browser.data.model;

import android.graphics.Bitmap;

import com.evlador.browser.utils.Tools;

public class HotSite {
	private int mId;
	private int mSort;
	private String mName; // 网址名字
	private String mUrl; // 网址
	private String mIconUrl;
	private String mNameColor; // 名字颜色

	/**
	 * Starts at this constant and changes only through setNameColorValue, which stores the int
	 * that Tools.parseColor returns. setNameColor keeps the raw string separately and does not
	 * update this value, so the two can disagree.
	 */
	private int mNameColorValue = 0xffffffff;

	private Bitmap mIcon;

	public int getId() {
		return mId;
	}

	public void setId(int id) {
		mId = id;
	}

	public int getSort() {
		return mSort;
	}

	public void setSort(int sort) {
		mSort = sort;
	}

	public String getName() {
		return mName;
	}

	public void setName(String name) {
		mName = name;
	}

	public String getUrl() {
		return mUrl;
	}

	public void setUrl(String url) {
		mUrl = url;
	}

	public String getIconUrl() {
		return mIconUrl;
	}

	public void setIconUrl(String iconUrl) {
		mIconUrl = iconUrl;
	}

	public String getNameColor() {
		return mNameColor;
	}

	public void setNameColor(String textColor) {
		this.mNameColor = textColor;
	}

	public int getNameColorValue() {
		return mNameColorValue;
	}

	public void setNameColorValue(String color) {
		this.mNameColorValue = Tools.parseColor(color);
	}

	public Bitmap getIcon() {
		return mIcon;
	}

	public void setIcon(Bitmap icon) {
		mIcon = icon;
	}

}
