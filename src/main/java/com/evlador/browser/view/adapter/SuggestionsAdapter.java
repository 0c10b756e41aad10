/*
 * Feeds a search-suggestion dropdown: filtering builds an optional "search for" row from the typed
 * text and puts it first, then appends suggestions from the shared GNCache. The filter builds the
 * new list in performFiltering. publishResults then copies it into mFiltedResults, redraws, and
 * reports through Notify whether the list is empty. getView picks which parts of a row to show
 * from each bean's SuggestType. History and keyword rows show an operation icon whose drawable
 * level is shared by every row, and a click on it is forwarded to Notify together with that level.
 * Deleting a history entry happens on a new thread and then re-runs the filter with an empty
 * constraint.
 */
package com.evlador.browser.view.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evlador.browser.R;
import com.evlador.browser.data.DBFacade;
import com.evlador.browser.data.model.SearchHistoryBean;
import com.evlador.browser.data.model.SuggestBean;
import com.evlador.browser.utils.GNCache;

import java.util.ArrayList;
import java.util.List;

public class SuggestionsAdapter extends BaseAdapter implements Filterable {

    /**
     * Public levels for the operation icon; the current level is passed to setImageLevel and also
     * reported to Notify on click.
     */
    public static final int OPERATOR_DELETE_IMG_LEVEL = 0x03;
    public static final int OPERATOR_UP_IMG_LEVEL = 0x04;

    private static final String TAG = "SuggestionsAdapter";

    /**
     * Drawable levels for the guide icon at the start of each row, chosen by the row's type.
     */
    private static final int GUIDE_RECOMMEND_IMG = 0x00;
    private static final int GUIDE_HISTORY_IMG = 0x01;
    private static final int GUIDE_SEARCH_IMG = 0x02;

    private Context mContext;

    private Filter mFilter;

    private LayoutInflater mInflater;

    /**
     * publishResults replaces this list with a fresh copy, while hideSearchHistory clears it in
     * place.
     */
    private List<SuggestBean> mFiltedResults;

    /**
     * One instance is reused by every filter pass; each non-empty constraint overwrites its type
     * and keyword.
     */
    private SuggestBean mSearchItem;

    /**
     * Recreated on every buildSearchItem call, holding either nothing or the single reused search
     * item.
     */
    private List<SuggestBean> mSearchItemData;

    private Notify mNotify;

    private int mOperationImgLevel = OPERATOR_UP_IMG_LEVEL;

    public SuggestionsAdapter(Context context) {
        init(context);
    }

    public void setNotify(Notify notify) {
        mNotify = notify;
    }

    private void init(Context context) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        mFilter = new SuggestFilter();
        mSearchItem = new SuggestBean();
        mFiltedResults = new ArrayList<SuggestBean>();
    }

    @Override
    public int getCount() {
        // The null check guards the count, although init and publishResults always assign a list.
        return mFiltedResults == null ? 0 : mFiltedResults.size();
    }

    @Override
    public Object getItem(int position) {
        return mFiltedResults.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;

        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.suggestions_item, null);
            holder = initViews(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Rows are bound only for positions inside the current list; any other position is
        // returned unbound.
        if (position < mFiltedResults.size()) {
            setOperationImgOnClickListener(position, holder);
            bindDataForItemView(position, holder);
        }

        return convertView;
    }

    /**
     * History and keyword rows read the level while binding, so all rows are redrawn to show the
     * new level.
     */
    public void setOperationImgLevel(int level) {
        mOperationImgLevel = level;
        notifyDataSetChanged();
    }

    /**
     * Empties the whole result list, including the search row and the cached suggestions, until
     * the next filter pass.
     */
    public void hideSearchHistory() {
        mFiltedResults.clear();
        notifyDataSetChanged();
    }

    public void clearData() {
        // Passes null keywords to the shared cache; the rows shown here stay as they are until the
        // filter runs again.
        GNCache.getInstance().updateKeyWords(null);
    }

    public void deleteSearchHistory(final SuggestBean bean) {
        // The database delete runs off the calling thread. Running filter("") afterwards rebuilds
        // the list for an empty constraint: in this class that gives no search row, only the
        // cache's suggestions for "".
        new Thread(new Runnable() {

            @Override
            public void run() {
                deleteOne(bean);
                getFilter().filter("");
            }
        }).start();
    }

    private void deleteOne(SuggestBean bean) {
        // Only the title is copied into the bean handed to delete.
        SearchHistoryBean historyBean = new SearchHistoryBean();
        historyBean.setTitle(bean.getTitle());
        DBFacade.getInstance(mContext).getSearchHistoryDBHelper().delete(historyBean);
    }

    private ViewHolder initViews(View convertView) {

        ViewHolder holder = new ViewHolder();
        holder.mGuideImg = (ImageView) convertView.findViewById(R.id.guide_icon);
        holder.mOperationImg = (ImageView) convertView.findViewById(R.id.operation_icon);
        holder.mUrlLayout = (LinearLayout) convertView.findViewById(R.id.two_line_layout);
        holder.mUrlTitle = (TextView) convertView.findViewById(R.id.title_text);
        holder.mUrl = (TextView) convertView.findViewById(R.id.url_text);
        holder.mHistory = (TextView) convertView.findViewById(R.id.history);
        holder.mSearchKeyword = (TextView) convertView.findViewById(R.id.search);

        return holder;
    }

    private void setOperationImgOnClickListener(final int position,
            ViewHolder holder) {
        // The position is captured at bind time, and getItem reads the bean from the current list
        // when the icon is clicked.
        holder.mOperationImg.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                onClickItemFillBtn(position);
            }
        });
    }

    private void onClickItemFillBtn(int index) {
        SuggestBean bean = (SuggestBean) getItem(index);

        // Without a Notify the click does nothing.
        if (null != mNotify) {
            mNotify.onNotifyClick(bean, mOperationImgLevel);
        }
    }

    private void bindDataForItemView(int position, ViewHolder holder) {
        SuggestBean bean = mFiltedResults.get(position);
        SuggestBean.SuggestType type = bean.getType();
        // TYPE_URL_SET and TYPE_RECOMMEND_URL share one layout. Any other type is only logged, so
        // its row keeps whatever the recycled view showed before.
        switch (type) {
            case TYPE_URL_SET:
            case TYPE_RECOMMEND_URL:
                showRecommendItem(bean, holder);
                break;
            case TYPE_SEARCH_HISTORY:
                showHistoryItem(bean, holder);
                break;
            case TYPE_SEARCH:
                setSearchItem(bean, holder);
                break;
            case TYPE_KEY_WORD:
                setKeyWordItem(bean, holder);
                break;
            default:
                Log.d(TAG, "bindDataForItemView default case ");
                break;
        }
    }

    private void showRecommendItem(SuggestBean dataBean, ViewHolder holder) {
        setRecommendItemIcon(holder);
        setRecommendItemUrlInfo(dataBean, holder);
    }

    private void setRecommendItemIcon(ViewHolder holder) {
        holder.mGuideImg.setImageLevel(GUIDE_RECOMMEND_IMG);
        // Recommended URLs have no operation icon; hiding it matters because a recycled row may
        // have shown one.
        holder.mOperationImg.setVisibility(View.GONE);
    }

    private void setRecommendItemUrlInfo(SuggestBean dataBean, ViewHolder holder) {
        // Each binder sets all three content areas, so a recycled row never shows two areas at
        // once.
        holder.mHistory.setVisibility(View.GONE);
        holder.mUrlLayout.setVisibility(View.VISIBLE);
        holder.mSearchKeyword.setVisibility(View.GONE);

        holder.mUrlTitle.setText(dataBean.getTitle());
        holder.mUrl.setText(dataBean.getShowUrl());
    }

    private void showHistoryItem(SuggestBean dataBean, ViewHolder holder) {
        setHistoryItemIcon(holder);
        setHistoryItemUrlInfo(dataBean, holder);
    }

    private void setHistoryItemIcon(ViewHolder holder) {
        holder.mGuideImg.setImageLevel(GUIDE_HISTORY_IMG);
        // The shared level decides which drawable the icon shows, for example
        // OPERATOR_UP_IMG_LEVEL (4) by default.
        holder.mOperationImg.setImageLevel(mOperationImgLevel);
        holder.mOperationImg.setVisibility(View.VISIBLE);
    }

    private void setHistoryItemUrlInfo(SuggestBean dataBean, ViewHolder holder) {
        holder.mHistory.setVisibility(View.VISIBLE);
        holder.mUrlLayout.setVisibility(View.GONE);
        holder.mSearchKeyword.setVisibility(View.GONE);

        holder.mHistory.setText(dataBean.getTitle());
    }

    private void setSearchItem(SuggestBean dataBean, ViewHolder holder) {
        // The typed-search row has no operation icon, while keyword rows, below, show one with the
        // same guide image.
        holder.mGuideImg.setImageLevel(GUIDE_SEARCH_IMG);
        holder.mOperationImg.setVisibility(View.GONE);
        setSearchItemUrlInfo(dataBean, holder);
    }

    private void setKeyWordItem(SuggestBean dataBean, ViewHolder holder) {
        holder.mGuideImg.setImageLevel(GUIDE_SEARCH_IMG);
        holder.mOperationImg.setImageLevel(mOperationImgLevel);
        holder.mOperationImg.setVisibility(View.VISIBLE);
        setSearchItemUrlInfo(dataBean, holder);
    }

    private void setSearchItemUrlInfo(SuggestBean dataBean, ViewHolder holder) {
        holder.mHistory.setVisibility(View.GONE);
        holder.mUrlLayout.setVisibility(View.GONE);
        holder.mSearchKeyword.setVisibility(View.VISIBLE);

        // For the search row this text is the already formatted search_keyword string.
        holder.mSearchKeyword.setText(dataBean.getKeyWord());
    }

    @Override
    public Filter getFilter() {
        return mFilter;
    }

    private class SuggestFilter extends Filter {

        /**
         * Builds a fresh list on each pass, so publishResults never receives a list that later
         * passes change.
         */
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();
            List<SuggestBean> data = new ArrayList<SuggestBean>();

            performFilteringProxy(constraint, data);

            results.values = data;
            results.count = data.size();
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint,
                FilterResults results) {
            // The cast holds because performFiltering always stores a List here; a null value
            // leaves the current rows untouched.
            List<SuggestBean> resultList = (List<SuggestBean>) results.values;
            if (null != resultList) {
                // Copies the list so that clearing mFiltedResults later never changes the filter's
                // result object.
                mFiltedResults = new ArrayList<SuggestBean>(resultList);
                notifyDataSetChanged();
                if (mNotify != null) {
                    boolean isEmpty = false;
                    if (mFiltedResults.size() == 0) {
                        isEmpty = true;
                    }
                    // Reports empty only when the filtered list has zero items, the search row
                    // included.
                    mNotify.onNotifyEmpty(isEmpty);
                }
            }
        }

    }

    /**
     * Overridable hook that fills data in order: the search row first, then the cached
     * suggestions. constraint must be non-null because toString is called on it. For " abc " the
     * first row is TYPE_SEARCH with keyword search_keyword formatted with "abc", followed by the
     * cache's results for " abc ".
     */
    protected void performFilteringProxy(CharSequence constraint,
            List<SuggestBean> data) {
        List<SuggestBean> cacheData = null;

        cacheData = GNCache.getInstance().getSuggestResults(constraint.toString(), true);
        List<SuggestBean> searchItemData = buildSearchItem(constraint.toString());

        data.addAll(searchItemData);
        data.addAll(cacheData);

    }

    private List<SuggestBean> buildSearchItem(String constraint) {
        mSearchItemData = new ArrayList<SuggestBean>();
        // Trimming means a constraint of only spaces produces no search row.
        constraint = constraint.trim();
        if (TextUtils.isEmpty(constraint)) {
            return mSearchItemData;
        }

        String keyword = bindSearchKeyword(constraint);
        mSearchItem.setType(SuggestBean.SuggestType.TYPE_SEARCH);
        mSearchItem.setKeyWord(keyword);
        mSearchItemData.add(mSearchItem);

        return mSearchItemData;
    }

    private String bindSearchKeyword(String constraint) {
        // The trimmed text is passed as the format argument of the search_keyword string resource.
        String keyword = mContext.getResources().getString(R.string.search_keyword, constraint);
        return keyword;
    }

    private static class ViewHolder {
        private ImageView mGuideImg;
        private ImageView mOperationImg;
        private LinearLayout mUrlLayout;
        private TextView mUrlTitle;
        private TextView mUrl;
        private TextView mHistory;
        private TextView mSearchKeyword;
    }

    /**
     * Implemented by the owner of the dropdown: onNotifyEmpty follows every published result, and
     * onNotifyClick receives the clicked bean and the current operation level.
     */
    public interface Notify {
        void onNotifyEmpty(boolean empty);

        void onNotifyClick(SuggestBean bean, int operationImgLevel);
    }

}
