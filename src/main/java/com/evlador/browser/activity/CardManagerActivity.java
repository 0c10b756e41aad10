/*
 * Shows the stored cards in a list, with a loading view until the data is ready. initListAdapter
 * sets the adapter's CallBack before asking it to load from the database, and the adapter then
 * reports through hasData or hasNoData, which hide the loading view and reveal either the list or
 * the empty background. Tapping a row lets the adapter flip that row's switch. A language change
 * reloads the title and subtitle texts.
 */
package com.evlador.browser.activity;

import amigoui.widget.AmigoListView;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evlador.browser.R;
import com.evlador.browser.support.ConfigController;
import com.evlador.browser.view.adapter.CardManagerListAdapter;

public class CardManagerActivity extends  BrowserAmigoActivity {

    private ImageView mBackBtn;
    private AmigoListView mCardList;
    private View mEmptyBackground;
    private LinearLayout mLoadingView;
    private CardManagerListAdapter mCardManagerListAdapter;
    private TextView titleTextView;
    private TextView subtitleTextView;

    /**
     * The clicked row view is passed to the adapter, which changes the switch state inside that
     * row.
     */
    private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            mCardManagerListAdapter.setSwitchButtonChecked(view);
        }
    };

    private View.OnClickListener mClickBackBtnListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            CardManagerActivity.this.finish();
        }
    };

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.card_manager);
        initView();
        initListAdapter();
    };

    private void initView() {
        titleTextView = (TextView) findViewById(R.id.tv_title);
        subtitleTextView = (TextView) findViewById(R.id.tv_subtitle);
        mCardList = (AmigoListView) findViewById(R.id.card_list);
        mBackBtn = (ImageView) findViewById(R.id.card_mgr_back);
        mEmptyBackground = findViewById(R.id.empty_view);
        mLoadingView = (LinearLayout) findViewById(R.id.loading);
        mCardList.setOnItemClickListener(mOnItemClickListener);
        mBackBtn.setOnClickListener(mClickBackBtnListener);
    }

    /**
     * The callback is set before loadCardsDataFromDB so the load result always has a receiver.
     */
    private void initListAdapter() {
        mCardManagerListAdapter = new CardManagerListAdapter(this);
        mCardList.setAdapter(mCardManagerListAdapter);
        mCardManagerListAdapter.setCallBack(mCallBack);
        mCardManagerListAdapter.loadCardsDataFromDB();
    }

    /**
     * Interface the adapter uses to tell this screen whether loading produced any cards.
     */
    public interface CallBack {
        public void hasData();

        public void hasNoData();
    }

    public CallBack mCallBack = new CallBack() {

        @Override
        public void hasData() {
            // With data, the loading view is hidden and the list is shown.
            mLoadingView.setVisibility(View.GONE);
            mCardList.setVisibility(View.VISIBLE);
        }

        @Override
        public void hasNoData() {
            // With no data, the list stays hidden and the empty background replaces the loading
            // view.
            mLoadingView.setVisibility(View.GONE);
            mEmptyBackground.setVisibility(View.VISIBLE);
        }
    };

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Resources resource = getResources();
        if (ConfigController.getInstance().isChangedLanguage(resource.getConfiguration(),
                newConfig)) {
            titleTextView.setText(R.string.cards_manager);
            subtitleTextView.setText(R.string.cards_manager_prompt);
        }
    }
}
