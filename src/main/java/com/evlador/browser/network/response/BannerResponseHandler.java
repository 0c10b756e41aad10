/*
 * Connects banner parsing to storage and the navigation page. parse delegates to the shared
 * BannerJsonParserUtils. updateDB clears or replaces the stored banners and saves the timestamp.
 * notifyRefresh hands the list to NavigationPageManager.
 */
package com.evlador.browser.network.response;

import android.content.Context;

import com.evlador.browser.BrowserApplication;
import com.evlador.browser.data.DBFacade;
import com.evlador.browser.data.model.BannerItem;
import com.evlador.browser.model.network.ListResponse;
import com.evlador.browser.view.NavigationPageManager;

import java.util.List;

import org.json.JSONException;

public class BannerResponseHandler extends ResponseHandler<BannerItem> {

    public BannerResponseHandler(Context context) {
        super(context);
    }

    @Override
    public ListResponse<BannerItem> parse(String jsonStr) throws JSONException {
        return BannerJsonParserUtils.getInstance().parseJson(jsonStr);
    }

    @Override
    public void updateDB(List<BannerItem> list) {
        // A null list (the parser saw updated 0 or -1) leaves the database untouched. An empty
        // list clears it. A non-empty list replaces the rows, and only then is the timestamp
        // saved.
        if (list != null) {
            if (list.isEmpty()) {
                DBFacade.getInstance(BrowserApplication.getInstance()).getBannerDBHelper().clean();
            } else {
                DBFacade.getInstance(BrowserApplication.getInstance()).getBannerDBHelper().refreshList(list);
                // Saves the timestamp held by the parser singleton from its last parse. That
                // timestamp matches this list only if no other banner parse ran in between.
                BannerJsonParserUtils.getInstance().saveVersion();
            }
        }
    }

    @Override
    public void updateCache(List<BannerItem> list) {
    }

    @Override
    public void notifyRefresh(List<BannerItem> list) {
        // Uses the application context, so the manager does not hold on to an activity context.
        NavigationPageManager.getInstance(mContext.getApplicationContext()).updateBannerCard(list);
    }

}
