/*
 * Card that shows hot sites from the local database in a grid. The constructor inflates the grid
 * and attaches its adapter, then reads all rows on a new background thread and posts the list to a
 * Handler for the adapter update. updataData repeats that load. Overseas builds take the column
 * count from a resource, and other builds keep the layout's value.
 */
package com.evlador.browser.view;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.GridView;

import com.evlador.browser.R;
import com.evlador.browser.data.DBFacade;
import com.evlador.browser.data.model.HotSite;
import com.evlador.browser.support.VersionManager;
import com.evlador.browser.view.adapter.HotSiteCardGridAdapter;

import java.util.List;

public class HotSiteCard extends Card {

    private Context                mContext;
    private GridView               mHotSiteGridView;
    private HotSiteCardGridAdapter mAdapter;
    /**
     * Created with the Looper of the constructing thread, so the card must be built on a thread
     * that has one, normally the main thread, where the adapter updates then run.
     */
    private android.os.Handler     mHandler = new Handler();

    public HotSiteCard(Context context) {
        super(context);
        mContext = context;
        initView();
        initData();
    }

    private void initView() {
        mHotSiteGridView = (GridView)LayoutInflater.from(mContext).inflate(R.layout.hotsite_card_layout, null);
        if (VersionManager.isOverseasVersion()) {
            int num = mContext.getResources().getInteger(R.integer.oversea_hotsite_card_num_columns);
            mHotSiteGridView.setNumColumns(num);
        } 
        mAdapter = new HotSiteCardGridAdapter(mContext);
        mHotSiteGridView.setAdapter(mAdapter);
        addView(mHotSiteGridView, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    private void initData() {
        Runnable runnable = new Runnable() {

            @Override
            public void run() {
                // The database read runs on the worker thread; only the finished list is passed to
                // the handler's thread.
                final List<HotSite> hotSiteData = getHotSiteFromDB();
                Runnable run = new Runnable() {

                    @Override
                    public void run() {
                        mAdapter.updataData(hotSiteData);

                    }
                };
                mHandler.post(run);

            }
        };
        new Thread(runnable).start();

    }

    private List<HotSite> getHotSiteFromDB() {
        return DBFacade.getInstance(mContext).getHotSiteDBHelper().selectAll();
    }

    public void updataData() {
        // Each call starts a separate background read and post.
        initData();
    }

    public void needRefreshHotSiteCard() {
        mAdapter.needRefreshHotSiteCard();
    }

    @Override
    public int getCardId() {
        return -1;
    }

    @Override
    public int getCardType() {
        return 5;
    }

    @Override
    public int compareTo(Card arg0) {
        return super.compareTo(arg0);
    }

}
