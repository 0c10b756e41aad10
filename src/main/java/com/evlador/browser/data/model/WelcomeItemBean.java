package com.evlador.browser.data.model;

/**
 * A first-run welcome page: its picture.
 */
public class WelcomeItemBean {
	private int mDrawable;

	public int getDrawable() {
		return mDrawable;
	}

	public void setDrawable(int mDrawable) {
		this.mDrawable = mDrawable;
	}
}
