/*
 * Inflates a single TextView as the card's content. A click starts CardManagerActivity, and
 * refreshText sets the label from its string resource again.
 */
package com.evlador.browser.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evlador.browser.R;
import com.evlador.browser.activity.CardManagerActivity;

/**
 * Last card of the navigation page: a button that opens the card manager.
 */
public class CardsMgrCard extends Card {

    /**
     * Fixed id returned by getCardId, shared by every instance.
     */
    private static final int CARDS_MGR_CARD_ID = -3;

    private static final int TYPE_CARDS_MGR_CARD = 9;

    private TextView mText;

    public CardsMgrCard(final Context context) {
        super(context);
        mText = (TextView) LayoutInflater.from(context).inflate(R.layout.cards_mgr_card_layout, null);
        mText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, CardManagerActivity.class);
                // The navigation page may be built on the application context.
                if (!(context instanceof Activity)) {
                    // Starting an activity from a context that is not an Activity requires
                    // FLAG_ACTIVITY_NEW_TASK; without it Android throws an
                    // AndroidRuntimeException.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                context.startActivity(intent);
            }
        });
        addView(mText, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /**
     * Sets the label from the string resource again, so it follows the current configuration.
     */
    public void refreshText() {
        mText.setText(R.string.cards_manager);
    }

    @Override
    public int getCardId() {
        return CARDS_MGR_CARD_ID;
    }

    @Override
    public int getCardType() {
        return TYPE_CARDS_MGR_CARD;
    }
}
