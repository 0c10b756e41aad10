/*
 * Home-screen card with a search box and, unless the overseas version is running, a row of two
 * clickable hot search words plus a refresh button. Hot words are copied from the GNCache list
 * into mSearchHotWordDatas and shown two at a time, with mCurrentPostion stepping through the list
 * on each refresh. When the cache is empty, a network request is made. Its callbacks post to
 * mHandler, which clears the in-flight flag and reads the cache again. Tapping a word starts a
 * search with it, and tapping the search box focuses the URL input and opens the suggestion list.
 */
package com.evlador.browser.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evlador.browser.R;
import com.evlador.browser.controller.OperationFacade;
import com.evlador.browser.controller.OperationManager;
import com.evlador.browser.data.model.CardBean;
import com.evlador.browser.data.model.SuggestBean;
import com.evlador.browser.model.EOperationStatus;
import com.evlador.browser.model.network.ResponseBean;
import com.evlador.browser.model.network.SearchHotWordsBean;
import com.evlador.browser.network.NetworkCallback;
import com.evlador.browser.network.NetworkFacade;
import com.evlador.browser.network.request.ServerApi;
import com.evlador.browser.support.VersionManager;
import com.evlador.browser.utils.GNBrowserStatistics;
import com.evlador.browser.utils.GNCache;

import java.util.ArrayList;
import java.util.List;

public class SearchCard extends Card implements View.OnClickListener, NetworkCallback {
    private ImageButton mSearchBtn;
    private TextView mSearchEditText;
    private TextView mLefHotWords;
    private TextView mRightHotWords;
    private TextView mHotWordsRefresh;
    private Context mContext;
    private LinearLayout mSearchHotWordsLayout;
    /**
     * Stops a second request while one is pending; both network callbacks clear it.
     */
    private boolean mIsRequestHotWords = false;
    /**
     * Index of the next left word; updateHotWords always moves it forward by two.
     */
    private int mCurrentPostion = 0;
    /**
     * Replaced as a whole by getHotWrodsFromCache, and only when the cache is non-empty.
     */
    private ArrayList<SearchHotWordsBean> mSearchHotWordDatas = new ArrayList<SearchHotWordsBean>();
    private CardBean mCardBean;
    private Handler mHandler;

    public SearchCard(Context context, AttributeSet atts) {
        super(context, atts);
        initView(context);
    }

    public SearchCard(Context context, CardBean data) {
        super(context);
        mCardBean = data;
        // The handler is created only in this constructor, before any request can be made, and the
        // callbacks rely on it.
        mHandler = new Handler();
        initView(context);
        if (!VersionManager.isOverseasVersion()) {
            initHotWords();
        }
    }

    private void initView(Context cxt) {
        mContext = cxt;
        // Inflated with no parent, then added with FrameLayout params of full width and wrapped
        // height.
        RelativeLayout banner = (RelativeLayout) LayoutInflater.from(cxt).inflate(R.layout.search_banner_layout, null);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        addView(banner, params);
        // In the overseas version the hot-word row is hidden and its three views are never looked
        // up, so they stay null.
        if (VersionManager.isOverseasVersion()) {
            mSearchHotWordsLayout = (LinearLayout) banner.findViewById(R.id.hot_word_layout);
            mSearchHotWordsLayout.setVisibility(View.GONE);
        } else {
            mLefHotWords = (TextView) banner.findViewById(R.id.hot_word_left);
            mLefHotWords.setOnClickListener(this);
            mRightHotWords = (TextView) banner.findViewById(R.id.hot_word_right);
            mRightHotWords.setOnClickListener(this);

            mHotWordsRefresh = (TextView) banner.findViewById(R.id.hot_word_refresh);
            mHotWordsRefresh.setOnClickListener(this);
        }
        mSearchEditText = (TextView) banner.findViewById(R.id.search_edit);
        mSearchBtn = (ImageButton) banner.findViewById(R.id.search_btn);

        mSearchEditText.setOnClickListener(this);
        mSearchBtn.setOnClickListener(this);
    }

    /**
     * Reads the cache and shows a pair even when the read finds nothing; in that case the previous
     * list is shown from the current position.
     */
    private void initHotWords() {
        getHotWrodsFromCache();
        updateHotWords();
    }

    /**
     * Shows the next pair from the cache. If the cache is empty it asks the server, and the
     * success callback reads the cache once more.
     */
    private void getHotWords() {
        if (getHotWrodsFromCache()) {
            updateHotWords();
        } else {
            requestHotWordsDataFromNet();
        }
    }

    /**
     * Copies each cached SuggestBean as a keyword (its title) and a URL (its real URL). If the
     * cache is empty, the old list is kept and false is returned. mCurrentPostion is not reset
     * when the list changes; updateHotWords wraps it instead. For example, position 6 with a new
     * list of 4 starts again at 0.
     */
    private boolean getHotWrodsFromCache() {
        boolean success = false;
        ArrayList<SearchHotWordsBean> tempList = new ArrayList<SearchHotWordsBean>();
        List<SuggestBean> list = GNCache.getInstance().getHotSearchWords();
        int len = list.size();
        for (int i = 0; i < len; i++) {
            SearchHotWordsBean hotWordsBean = new SearchHotWordsBean();
            hotWordsBean.setKeyWors(list.get(i).getTitle());
            hotWordsBean.setUrl(list.get(i).getRealUrl());
            tempList.add(hotWordsBean);
        }
        if (tempList.size() > 0) {
            success = true;
            mSearchHotWordDatas = tempList;
        }
        return success;
    }

    private void requestHotWordsDataFromNet() {
        if (!mIsRequestHotWords) {
            mIsRequestHotWords = true;
            // Passes the application context and this card as the callback that receives the
            // result.
            NetworkFacade.getInstance().requestSearchHotWords(mContext.getApplicationContext(), this);
        }
    }

    /**
     * Shows two words per call and advances the left index by two. It wraps to 0 when fewer than
     * two words remain from it on; with 6 words the left index goes 0, 2, 4, 0.
     */
    private void updateHotWords() {
        int size = mSearchHotWordDatas.size();
        // With a single word, nothing changes, since a pair is needed.
        if (size == 0 || size < 2) {
            return;
        }

        if (mCurrentPostion + 2 > size) {
            mCurrentPostion = 0;
        }

        SearchHotWordsBean hotWordsBeanLeft = mSearchHotWordDatas.get(mCurrentPostion);
        // Searched before the index moves, so the scan starts just after the left word.
        SearchHotWordsBean hotWordsBeanRight = getNextRightKeyWord(hotWordsBeanLeft, size);
        mCurrentPostion += 2;
        mLefHotWords.setText(hotWordsBeanLeft.getKeyWords());
        mLefHotWords.setTag(hotWordsBeanLeft);

        // If no different keyword follows the left one, the right view keeps its earlier text and
        // tag. With [a, b, c, c] at position 2, the left shows c and the right still shows b.
        if (hotWordsBeanRight != null) {
            mRightHotWords.setText(hotWordsBeanRight.getKeyWords());
            mRightHotWords.setTag(hotWordsBeanRight);
        }
    }

    /**
     * Returns the first word after the left one whose keyword differs by equals, or null. The scan
     * may go past left+1, but the caller still advances by exactly two.
     */
    private SearchHotWordsBean getNextRightKeyWord(SearchHotWordsBean hotWordsBeanLeft,
            int totalSize) {
        SearchHotWordsBean hotWordsBeanRight = null;
        String leftKeyWord = hotWordsBeanLeft.getKeyWords();
        int nextPosition = mCurrentPostion + 1;
        for (int i = nextPosition; i < totalSize; i++) {
            SearchHotWordsBean bean = mSearchHotWordDatas.get(i);
            String rightKeyWord = bean.getKeyWords();
            if (!leftKeyWord.equals(rightKeyWord)) {
                hotWordsBeanRight = bean;
                break;
            }
        }
        return hotWordsBeanRight;
    }

    @Override
    public int getCardId() {
        return mCardBean.getId();
    }

    @Override
    public int getCardType() {
        return mCardBean.getType();
    }

    /**
     * Reads the cache again and shows the next pair; in the overseas version it does nothing.
     */
    public void update() {
        if (!VersionManager.isOverseasVersion()) {
            initHotWords();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The search box and the search button fall through to the same action.
            case R.id.search_edit:
            case R.id.search_btn:
                showSuggestListView();
                commitStatistic("search_click");
                break;

            case R.id.hot_word_left:
                gotoSearch(mLefHotWords);
                break;
            case R.id.hot_word_right:
                gotoSearch(mRightHotWords);
                break;
            case R.id.hot_word_refresh:
                getHotWords();
                commitStatistic("search_refresh");
                break;
            default:
                break;
        }
    }

    private void gotoSearch(View v) {
        // The tag is set in updateHotWords; before any word has been shown it is null, and the
        // click does nothing.
        Object data = v.getTag();
        SearchHotWordsBean bean = (SearchHotWordsBean) data;
        if (bean != null) {
            String searchText = bean.getKeyWords();
            OperationManager.getInstance().startSearch(searchText);
            commitStatistic("search_hot");
        }
    }

    private void showSuggestListView() {
        OperationFacade operator = OperationFacade.getInstance();
        // The suggestion list is shown and the status set to EDIT_EMPTY only when the URL input
        // view accepts focus.
        if (operator.requestUrlInputViewFocus()) {
            OperationFacade.getInstance().showSuggestListView();
            OperationManager.getInstance().setOperationStatus(EOperationStatus.EDIT_EMPTY);
        }
    }

    private void commitStatistic(String eventId) {
        GNBrowserStatistics.onEvent(mContext.getApplicationContext(), eventId);
    }

    @Override
    public int compareTo(Card another) {
        // Keeps Card's ordering unchanged.
        return super.compareTo(another);
    }

    @Override
    public void onSuccees(ServerApi serverApi, ResponseBean response) {
        // Posted to mHandler so the flag and the views are changed on the handler's thread.
        mHandler.post(new Runnable() {
            public void run() {
                mIsRequestHotWords = false;
                // If the cache is still empty after success, nothing is shown; since the flag is
                // cleared, the next refresh can request again.
                if (getHotWrodsFromCache()) {
                    updateHotWords();
                }
            }

        });
    }

    @Override
    public void onFailed(ServerApi serverApi, int responseCode, String message) {
        mHandler.post(new Runnable() {
            public void run() {
                // A failure only clears the flag, so a later refresh can retry; no message is
                // shown.
                mIsRequestHotWords = false;
            }

        });
    }

    public void refreshText () {
        mSearchEditText.setText(R.string.search_card_tx);
        // the refresh view is only inflated when hot words are shown
        if (mHotWordsRefresh != null) {
            mHotWordsRefresh.setText(R.string.change_search_hot_words);
        }
    }
}
