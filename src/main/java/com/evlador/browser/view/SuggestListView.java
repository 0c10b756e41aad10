/*
 * List that shows URL suggestions and acts as the prompt view of the autocomplete input. A click
 * on a row looks up the SuggestBean at that position in the adapter and passes it to the
 * registered callback. show and hide change the visibility only when the mIsShow flag differs.
 */
package com.evlador.browser.view;

import amigoui.widget.AmigoListView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;

import com.evlador.browser.data.model.SuggestBean;
import com.evlador.browser.view.adapter.SuggestionsAdapter;
import com.evlador.browser.widget.GNAutoCompleteInterface;
import com.evlador.browser.widget.UrlInputView;

public class SuggestListView extends AmigoListView implements GNAutoCompleteInterface.PromptView {
    private SuggestionsAdapter mAdapter;

    private GNAutoCompleteInterface.PromptView.Callback mCallback;

    /**
     * Starts false whatever the view's real visibility is; isShow reports this flag, not
     * getVisibility.
     */
    private boolean mIsShow = false;

    private OnItemClickListener mClickSuggestItemListener = new OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            SuggestBean suggest = (SuggestBean) mAdapter.getItem(position);
            // Clicks are dropped until a callback has been set.
            if (mCallback != null) {
                mCallback.onItemClick(suggest);
            }
        }
    };

    public SuggestListView(Context context) {
        super(context);
        init(context);
    }

    public SuggestListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SuggestListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context ctx) {

    }

    public void setAdapter(SuggestionsAdapter adapter) {
        super.setAdapter(adapter);
        // A null adapter still reaches super, but the old mAdapter and the click listener are
        // kept.
        if (adapter != null) {
            mAdapter = adapter;
            setOnItemClickListener(mClickSuggestItemListener);
        }
    }

    @Override
    public void setCallback(GNAutoCompleteInterface.PromptView.Callback callback) {
        this.mCallback = callback;
    }

    @Override
    public void onInputTextChange(String text, boolean isMatchMode) {
    }

    @Override
    public void hide() {
        if (mIsShow) {
            setVisibility(View.GONE);
            mIsShow = false;
        }
    }

    @Override
    public void show() {
        if (!mIsShow) {
            setVisibility(View.VISIBLE);
            mIsShow = true;
        }
    }

    @Override
    public void setUrlInputView(UrlInputView gnInputUrlView) {
    }

    @Override
    public boolean isShow() {
        return mIsShow;
    }
}
