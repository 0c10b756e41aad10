/*
 * Groups the host's duties into three areas: selection and action-mode state (title, check-all,
 * show and exit), opening or sharing pages in the current, a new or a background tab, and adding
 * navigation or online-app entries.
 */
package com.evlador.browser.controller;

import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.ImageButton;

import com.evlador.browser.activity.FavoritesActivity;
import com.evlador.browser.activity.Select;
import com.evlador.browser.view.adapter.MultiCheckedRecord;

/**
 * What the bookmark and history pages ask of the screen that hosts them (FavoritesActivity).
 */
public interface ICombinedCallBacks {

	public void updateSelectedTitle();

	public void onCheckedAllChange(MultiCheckedRecord.MultiCheckedState checkedType);

	public void openUrl(String url);

	public void openTabInNewWindow(Select select);

	public void openTabInBackground(Select select);

	public void shareUrl(String... url);

	public FavoritesActivity.EnterType EnterFavortiesType();

	public Uri sendNavigation(String url, String title, Bitmap icon);

	public void initAddOnlineAppBtn(String url, ImageButton btn);

	public void showActionMode();

	public void exitActionMode();

}
