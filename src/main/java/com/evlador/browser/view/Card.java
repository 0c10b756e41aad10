package com.evlador.browser.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.evlador.browser.data.model.CardBean;

/**
 * Base of the navigation-page cards. Cards sort by ascending sort index. The operations below do
 * nothing unless a card kind has them, since the page calls them on cards of every kind.
 */
public abstract class Card extends FrameLayout implements Comparable<Card> {

    private int mSortIndex;

    public Card(Context context) {
        super(context);
    }

    public Card(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public abstract int getCardId();

    public abstract int getCardType();

    public void update() {
    }

    public void closeOperatorBar() {
    }

    public void loadUrl() {
    }

    public void top() {
    }

    public void remove() {
    }

    public CardBean getCardData() {
        return null;
    }

    public void setSortIndex(int sortIndex) {
        mSortIndex = sortIndex;
    }

    public int getSortIndex() {
        return mSortIndex;
    }

    @Override
    public int compareTo(Card another) {
        return Integer.compare(getSortIndex(), another.getSortIndex());
    }
}
