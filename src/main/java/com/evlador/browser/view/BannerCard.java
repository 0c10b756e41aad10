/*
 * Puts a ViewPager driven by a BannerImgPagerAdapter into the card, and updateData hands new items
 * to that same adapter. The close button calls remove(), which saves the current time in
 * preferences. It then reports CARD_OPERATION_CLOSE to the NavigationPage callback with a CardBean
 * built by getCardData from this card's fixed id and banner type.
 */
package com.evlador.browser.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evlador.browser.R;
import com.evlador.browser.data.model.BannerItem;
import com.evlador.browser.data.model.CardBean;
import com.evlador.browser.utils.PreferanceUtil;
import com.evlador.browser.view.adapter.BannerImgPagerAdapter;

import java.util.List;

/**
 * Top card of the navigation page: a pager of banners with a close button. Closing saves the time
 * in "banner_card_delete_time", which keeps the banner off the page for a day.
 */
public class BannerCard extends Card {

    /**
     * Returned by getCardId and copied into the CardBean sent on close, so every banner card
     * reports the same id.
     */
    private static final int BANNER_CARD_ID = -2;

    /**
     * Held from the constructor and used only in remove(), so it must be non-null before the close
     * button is pressed.
     */
    private NavigationPage.CardOpreationCallBack mCallBack;

    private BannerImgPagerAdapter mAdapter;

    public BannerCard(Context context, NavigationPage.CardOpreationCallBack callBack, List<BannerItem> items) {
        super(context);
        mCallBack = callBack;
        View view = LayoutInflater.from(context).inflate(R.layout.banner_card_layout, null);
        ViewPager pager = (ViewPager) view.findViewById(R.id.banner_pager);
        // Kept in a field so updateData can reuse this adapter instead of building a new pager.
        mAdapter = new BannerImgPagerAdapter(context, items);
        pager.setAdapter(mAdapter);
        view.findViewById(R.id.banner_close).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                remove();
            }
        });
        addView(view, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public void updateData(List<BannerItem> items) {
        mAdapter.updateDatas(items);
    }

    @Override
    public void remove() {
        // The time is saved before the callback runs, so any code reached through the callback
        // already reads the new value.
        PreferanceUtil.saveLong("banner_card_delete_time", System.currentTimeMillis());
        mCallBack.onOperationResponse(NavigationPage.CARD_OPERATION_CLOSE, getCardData());
    }

    @Override
    public CardBean getCardData() {
        // A fresh bean with only id and type set; every other field keeps its default.
        CardBean data = new CardBean();
        data.setId(getCardId());
        data.setType(getCardType());
        return data;
    }

    @Override
    public int getCardId() {
        return BANNER_CARD_ID;
    }

    @Override
    public int getCardType() {
        return NavigationPage.TYPE_BANNER_CARD;
    }
}
