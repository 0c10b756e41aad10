/*
 * Lazily created singleton holding at most one registered FavoritesActivity; it forwards favorites
 * database changes to that activity and drops them after unregistering.
 */
package com.evlador.browser.activity;

public class FavoritesDBObServer implements IFavoritesDBCallBack {

	private FavoritesActivity mActivity;

	private static FavoritesDBObServer sInstance;

	public static FavoritesDBObServer getInstance() {
		if (sInstance == null) {
			sInstance = new FavoritesDBObServer();
		}
		return sInstance;
	}

	public void registerFavoritesDBObServer(FavoritesActivity activity) {
		mActivity = activity;
	}

	public void unregisterFavoritesDBObServer() {
		mActivity = null;
	}

	@Override
	public void notifyFavoritesDBChange() {
		if (mActivity != null) {
			mActivity.notifyFavoritesDBChange();
		}
	}

}
