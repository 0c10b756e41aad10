/*
 * Holds one process-wide list of online app items loaded from the database. initOnlineApp reads
 * rows only on its first call and then returns the same list; reInitOnlineApp always rereads and
 * swaps in a new list. add and remove change the held list and do nothing until one of the two
 * loaders has run.
 */
package com.evlador.browser.view;

import android.content.Context;

import com.evlador.browser.data.DBFacade;
import com.evlador.browser.model.network.OnlineAppItem;

import java.util.ArrayList;
import java.util.List;

public class OnlineAppFactory {

    private List<OnlineAppItem> mList;

    private static OnlineAppFactory sInstance;

    public static OnlineAppFactory getInstance() {
        if (sInstance == null) {
            sInstance = new OnlineAppFactory();
        }
        return sInstance;
    }

    public List<OnlineAppItem> initOnlineApp(Context context) {
        if (mList == null) {
            mList = new ArrayList<OnlineAppItem>();
            mList.addAll(DBFacade.getInstance(context).getOnlineAppDBHelper().selectAll());
        }
        return mList;
    }

    /**
     * Callers still holding the old list keep it unchanged, since the reread rows go into a new
     * list that replaces the field.
     */
    public List<OnlineAppItem> reInitOnlineApp(Context context) {
        List<OnlineAppItem> tempList = new ArrayList<OnlineAppItem>();
        tempList.addAll(DBFacade.getInstance(context).getOnlineAppDBHelper().selectAll());
        mList = tempList;
        return mList;
    }

    public void add(OnlineAppItem item) {
        // Skips an item the list already contains, judged by the item's equals.
        if (mList != null && !mList.contains(item)) {
            mList.add(item);
        }
    }

    public void remove(OnlineAppItem item) {
        if (mList != null && mList.contains(item)) {
            mList.remove(item);
        }
    }
}
