/*
 * Parses the card list response into CardBean objects using the base unwrap-and-iterate flow, with
 * a log of the raw text. The timestamp is stored through PreferanceUtil. A missing field throws
 * JSONException out of parseJson. A non-numeric id or sort is caught, leaving that card partly
 * filled.
 */
package com.evlador.browser.network.response;

import com.evlador.browser.data.model.CardBean;
import com.evlador.browser.model.network.ListResponse;
import com.evlador.browser.utils.Log;
import com.evlador.browser.utils.PreferanceUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class CardListJsonParserUtils extends BaseJsonPraserUtils<CardBean> {

    private static final String TAG = "CardListJsonParserUtils";
    private static CardListJsonParserUtils sInstance = new CardListJsonParserUtils();

    public static CardListJsonParserUtils getInstance() {
        return sInstance;
    }

    @Override
    public ListResponse<CardBean> parseJson(String jsonStr) throws JSONException {
        Log.i(TAG, "CardList content=" + jsonStr);
        return super.parseJson(jsonStr);
    }

    @Override
    public CardBean creatBean(String jsonStr) throws JSONException {
        CardBean card = new CardBean();
        try {

            JSONObject jsonObj = new JSONObject(jsonStr);
            // id and sort arrive as strings and are parsed as integers. A bad id skips all
            // remaining setters for this card.
            card.setId(Integer.parseInt(jsonObj.getString("id")));
            card.setName(jsonObj.getString("name"));
            card.setUrl(jsonObj.getString("url"));
            // Any nonzero value counts as deletable. For example, 2 gives true.
            card.setDeletable((jsonObj.getInt("deletable") != 0));
            card.setType(jsonObj.getInt("type"));
            int operation = jsonObj.getInt("operation");
            int cardShow = jsonObj.getInt("show");
            // A card is visible only when operation is not 1 and show is not 0. For example,
            // operation=1 with show=1 is hidden, and operation=0 with show=1 is shown.
            card.setShow(((operation == 1 || cardShow == 0) ? false : true));
            card.setOperation(operation);
            card.setSort(Integer.parseInt(jsonObj.getString("sort")));
            card.setInfo(jsonObj.getString("info"));
            card.setIconUrl(jsonObj.getString("icon"));
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

        return card;
    }
    
    @Override
    public void saveVersion(long seq) {
        PreferanceUtil.saveCardListTimestamp(seq);
    }

}
