/*
 * Search adapter for a widget: typed text is filtered exactly as in SuggestionsAdapter, while
 * empty text lists search history from GNCache instead.
 */
package com.evlador.browser.view.adapter;

import android.content.Context;
import android.text.TextUtils;

import com.evlador.browser.data.model.SuggestBean;
import com.evlador.browser.utils.GNCache;

import java.util.List;

public class WidgetSearchAdapter extends SuggestionsAdapter {

    public WidgetSearchAdapter(Context ctx) {
        super(ctx);
    }

    @Override
    public void performFilteringProxy(CharSequence constraint,
            List<SuggestBean> data) {
        List<SuggestBean> cacheData = null;
        if (!TextUtils.isEmpty(constraint)) {
            super.performFilteringProxy(constraint, data);
        } else {
            cacheData = GNCache.getInstance().getSearchHistoryResults(constraint.toString());
            // Keeps at most the first three history entries; with five cached, only indices 0 to 2
            // are added. The cache result must be non-null.
            if (cacheData.size() <= 3) {
                data.addAll(cacheData);
            } else {
                for (int i = 0; i < 3; i++) {
                    data.add(cacheData.get(i));
                }
            }
        }
    }
}
