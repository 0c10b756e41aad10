/*
 * A process-wide registry that passes online-app inserts, deletes and full updates to every
 * registered OnlineAppTabCell, then to at most one FavoritesActivity. Cells add themselves when
 * built and remove themselves in destory. The activity is set and cleared through the register
 * calls.
 */
package com.evlador.browser.view;

import com.evlador.browser.BrowserApplication;
import com.evlador.browser.activity.FavoritesActivity;
import com.evlador.browser.model.network.OnlineAppItem;

import java.util.ArrayList;
import java.util.List;

public class OnlineAppTabCellObserver implements OnlineAppCallBack{

    private static OnlineAppTabCellObserver sInstance = null;
    
    private List<OnlineAppTabCell> mList = new ArrayList<OnlineAppTabCell>();

	private FavoritesActivity mActivity;
    
    /**
     * Created on the first call, then the same instance is returned.
     */
    public static OnlineAppTabCellObserver getInstance(){
        if(sInstance == null){
            sInstance = new OnlineAppTabCellObserver();
        }
        return sInstance;
    }
    
    public void addOnlineAppTabCell(OnlineAppTabCell cell){
        mList.add(cell);
    }
    
    public void removeOnlineAppTabCell(OnlineAppTabCell cell){
        mList.remove(cell);
    }

	/**
	 * Only one activity is held, so registering another replaces the previous one.
	 */
	public void registerOnlineAppDBObServer(FavoritesActivity activity) {
		mActivity = activity;
	}

	public void unregisterOnlineAppDBObserver() {
		mActivity = null;
	}

    public List<OnlineAppItem> reInitData(){
        return OnlineAppFactory.getInstance().reInitOnlineApp(BrowserApplication.getInstance());
    }
    
    @Override
    public void notifyInsert(OnlineAppItem item) {
        for (OnlineAppTabCell cell : mList) {
        	cell.notifyInsert(item);
        }
		// The activity is notified after all cells.
		notifyOnlineAppChange();
    }

    @Override
    public void notifyDelete(OnlineAppItem item) {
        for (OnlineAppTabCell cell : mList) {
        	cell.notifyDelete(item);
		}
		notifyOnlineAppChange();
    }

    @Override
    public void notifyUpdate() {
        // The list is reloaded once and the same list is passed to every cell; each cell copies it
        // in joinData before appending its own add tile.
        List<OnlineAppItem> list = reInitData();
        for (OnlineAppTabCell cell : mList) {
        	cell.notifyUpdate(list);
		}
		notifyOnlineAppChange();
    }

	private void notifyOnlineAppChange() {
		if(mActivity != null){
			mActivity.notifyOnlineAppChange();
		}
	}
}
