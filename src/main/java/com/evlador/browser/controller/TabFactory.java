/*
 * Builds tabs for a TabController from a CreateTabParameter: TYPE_WEBVIEW gives a WebTab, and any
 * other type gives a NavigationTab. Navigation tabs all share one NavigationTabHolder, which is
 * created on first use and kept in this eagerly created singleton. The holder's view pager is
 * reset each time a navigation tab is built, and configuration changes reach the holder only once
 * it exists.
 */
package com.evlador.browser.controller;

import android.content.res.Configuration;

import com.evlador.browser.model.CreateTabParameter;
import com.evlador.browser.model.ETabCellType;
import com.evlador.browser.model.ETabType;
import com.evlador.browser.view.NavigationTab;
import com.evlador.browser.view.NavigationTabHolder;
import com.evlador.browser.view.Tab;
import com.evlador.browser.view.WebTab;

import java.util.ArrayList;
import java.util.List;

public class TabFactory {
	private NavigationTabHolder holder;
	private static TabFactory sInstance = new TabFactory();

	private TabFactory() {
		
	}
	
	public static TabFactory getInstance() {
		return sInstance;
	}

	public Tab createTab(TabController controller, CreateTabParameter param) {
		if(param.getTabType() == ETabType.TYPE_WEBVIEW) {
			// web type
			return createWebTab(controller, param);
		} else {
			// navigation type
			return createNavigationTab(controller, param);
		}
	}

	public NavigationTab createNavigationTab (TabController controller, CreateTabParameter param) {
		List<ETabCellType> types = this.getTabTypes();
		// param is changed in place, so the caller's object carries the page types after the call.
		param.setTabPageTypes(types);
		if (holder == null)
			holder = NavigationTabHolder.getInstance(controller);
		holder.resetViewpager();
		NavigationTab navigationTab = new NavigationTab(controller, param);
		navigationTab.setHolder(holder);
		return navigationTab;
	}

	private Tab createWebTab(TabController controller, CreateTabParameter param) {
		return new WebTab(controller, param);
	}
	
	public List<ETabCellType> getTabTypes() {
		// A new list on each call, ordered navigation first, then online apps.
		List<ETabCellType> list = new ArrayList<ETabCellType>();
		// add tab page type
		list.add(ETabCellType.TABPAGE_TYPE_NAV);
		list.add(ETabCellType.TABPAGE_TYPE_ONLINEAPPS);
		
		return list;
    }
	
	public void onConfgurationChanged(Configuration newConfiguration) {
		if(holder!=null){
	    	holder.onConfgurationChanged(newConfiguration);
	    }
    }
}
