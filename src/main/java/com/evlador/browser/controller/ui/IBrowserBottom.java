/*
 * Contract for a bottom toolbar: back and forward enablement, a choose layout, a menu opened by
 * the menu key and dismissed on demand, and a tab count.
 */
package com.evlador.browser.controller.ui;

public interface IBrowserBottom {

	public void setGobackable(boolean isGobackable);
	
	public void setForwardable(boolean isForwardable);
	
	public void setChooseLayoutVisible(boolean visiable);
	
	public void dismissMenu();

	public void notifyMenuKey();
	
	public boolean isShowMenu();
	
	public void setTabsCount(int count);

}
