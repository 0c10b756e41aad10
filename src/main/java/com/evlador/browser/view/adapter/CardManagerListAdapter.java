/*
 * Backs a list of cards, each row showing a card's title, description, icon and an on/off switch.
 * loadCardsDataFromDB reads the cards on a background task, reports hasData or hasNoData to the
 * callback given to setCallBack, and setDate then replaces the list and redraws it. Flipping a
 * row's switch saves the card's show flag to the database, adds or removes the card on the
 * navigation page and logs a statistics event. A card with no bitmap has its icon fetched by URL,
 * and each finished download is stored on the matching card, saved, and followed by a redraw.
 */
package com.evlador.browser.view.adapter;

import amigoui.widget.AmigoSwitch;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.evlador.browser.R;
import com.evlador.browser.activity.CardManagerActivity;
import com.evlador.browser.data.CardListDBProxy;
import com.evlador.browser.data.DBFacade;
import com.evlador.browser.data.model.CardBean;
import com.evlador.browser.utils.GNBrowserStatistics;
import com.evlador.browser.utils.GNImageLoader;
import com.evlador.browser.view.NavigationPageManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CardManagerListAdapter extends BaseAdapter {

    private Context mContext;
    private final LayoutInflater mFactory;
    /**
     * The adapter's own list: setDate clears and refills it, so later changes to the caller's list
     * do not reach the adapter.
     */
    private List<CardBean> mCardListDate;

    private CardListDBProxy mCardListDBProxy;
    private CardManagerActivity.CallBack mCallBack;
    /**
     * Icon URLs whose bitmap setSiteIconByUrl has already stored, each mapped to the card that
     * received it.
     */
    private HashMap<String, CardBean> mMap = new HashMap<String, CardBean>();

    public CardManagerListAdapter(Context context) {
        mContext = context;
        mFactory = LayoutInflater.from(context);
        mCardListDBProxy = DBFacade.getInstance(mContext).getCardListDBHelper();
        mCardListDate = new ArrayList<CardBean>();

    }

    @Override
    public int getCount() {
        return mCardListDate.size();
    }

    @Override
    public Object getItem(int position) {
        return mCardListDate.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id can point at a different card after setDate.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CardManagerItemViewHolder itemView = null;
        // A recycled row already carries its holder in its tag, so the view lookups run once per
        // inflated row.
        if (convertView == null) {
            itemView = new CardManagerItemViewHolder();
            convertView = mFactory.inflate(R.layout.card_manager_list_item, null);
            itemView.initView(mContext, convertView);

            convertView.setTag(itemView);

        } else {
            itemView = (CardManagerItemViewHolder) convertView.getTag();
        }

        CardBean cardBean = (CardBean) getItem(position);
        itemView.bind(cardBean, position);
        return convertView;

    }

    public void setDate(List<CardBean> listDate) {
        mCardListDate.clear();
        mCardListDate.addAll(listDate);
        notifyDataSetChanged();
    }

    public void loadCardsDataFromDB() {
        new LoadCardsDataTask().execute();
    }

    private class CardManagerItemViewHolder {
        private ImageView mCardImageView;
        private TextView mCardTitle;
        private TextView mCardDescription;
        private AmigoSwitch mSwitchButton;
        private CardBean mCardBean;

        private void initView(Context context, View convertView) {
            mCardImageView = (ImageView) convertView.findViewById(R.id.card_image);
            mSwitchButton = (AmigoSwitch) convertView.findViewById(R.id.switch_button);
            mCardTitle = (TextView) convertView.findViewById(R.id.card_title);
            mCardDescription = (TextView) convertView.findViewById(R.id.card_description);

        }

        /**
         * Every field is set again here because a recycled row still shows the previous card's
         * data.
         */
        private void bind(CardBean cardBean, int postion) { 
            mCardBean = cardBean;
            mCardTitle.setText(cardBean.getName());
            mCardDescription.setText(cardBean.getInfo());
            // mCardBean is already the new card here. The old listener is detached first, so this
            // setChecked fires no listener.
            mSwitchButton.setOnCheckedChangeListener(null);
            mSwitchButton.setChecked(cardBean.isShow());
            mSwitchButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Comparing with the stored flag skips the database write and the navigation
                    // change when the new state matches the saved one; the statistic is still
                    // logged on every callback.
                    if (mCardBean.isShow() != isChecked) {
                        updateCardInfo(mCardBean, isChecked);
                    }
                    commitStatistic("card_set", isChecked);
                }
            });
            Bitmap siteIcon = cardBean.getIcon();
            // A bitmap stored earlier by setSiteIconByUrl is used directly; otherwise the icon is
            // requested by URL, and an empty URL starts no load.
            if (siteIcon != null) {
                mCardImageView.setImageBitmap(siteIcon);
            } else {// 说明网络图片还未显示
                String iconUrl = cardBean.getIconUrl();
                if (!TextUtils.isEmpty(iconUrl)) {
                    GNImageLoader.getInstance(mContext).loadBitmap(iconUrl, mCardImageView,
                            mLoadSiteImgListener);
                }
            }

        }

        /**
         * The flag is set on the bean first so that the database row and the navigation page both
         * receive the new state.
         */
        private void updateCardInfo(CardBean cardBean, boolean isChecked) {
            cardBean.setShow(isChecked);
            mCardListDBProxy.update(cardBean);
            NavigationPageManager navigationPageMgr = NavigationPageManager.getInstance(mContext.getApplicationContext());
            if (isChecked) {
                navigationPageMgr.addCard(cardBean);
            } else {
                navigationPageMgr.removeCard(cardBean);
            }
        }

        private void commitStatistic(String eventId, boolean isChecked) {
            String eventLabel = null;
            // A checked switch logs label "0" and an unchecked one logs "1".
            if (isChecked) {
                eventLabel = "0";
            } else {
                eventLabel = "1";
            }
            GNBrowserStatistics.onEvent(mContext.getApplicationContext(), eventId, eventLabel);
        }

    }

    public void setCallBack(CardManagerActivity.CallBack callBack) {
        mCallBack = callBack;
    }

    /**
     * Only completion is handled. After a failed or cancelled load the card still has no bitmap,
     * so the next bind requests the same URL again.
     */
    private ImageLoadingListener mLoadSiteImgListener = new ImageLoadingListener() {

        @Override
        public void onLoadingStarted(String imageUri, View view) {
        }

        @Override
        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
        }

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

            setSiteIconByUrl(imageUri, loadedImage);
        }

        @Override
        public void onLoadingCancelled(String imageUri, View view) {
        }
    };

    /**
     * Stores a downloaded bitmap on the first card whose icon URL matches, saves it, and records
     * the URL in mMap. Scanning stops at the first match and skips cards whose URL is already in
     * mMap.
     */
    private void setSiteIconByUrl(String siteUrl, Bitmap siteIcon) {
        int size = getCount();
        for (int i = 0; i < size; ++i) {
            CardBean item = (CardBean) getItem(i);
            // Example: cards A and B share URL u. The first completion for u sets A's icon and
            // records u, and any later completion for u then skips both A and B.
            if (mMap.containsKey(item.getIconUrl())){
                continue;
            }
            
            if (siteUrl.equals(item.getIconUrl())) {
                item.setIcon(siteIcon);// 保存icon到数据源
                DBFacade.getInstance(mContext).getCardListDBHelper().update(item);// 保存icon到数据库             
                mMap.put(item.getIconUrl(), item);
                // 找到所对应的项，设置icon
                notifyDataSetChanged();
                break;
            }
        }
    }

    /**
     * Flips the switch in a row's view. Because bind attached a listener, this takes the same path
     * as a tap: database update, navigation change and statistic.
     */
    public void setSwitchButtonChecked(View view) {
        AmigoSwitch switchButton = (AmigoSwitch) view.findViewById(R.id.switch_button);
        boolean isChecked = switchButton.isChecked();
        switchButton.setChecked(!isChecked);
    }

    class LoadCardsDataTask extends AsyncTask<Void, Void, List<CardBean>> {

        @Override
        protected List<CardBean> doInBackground(Void... params) {
            // The database read runs off the main thread, and the result is applied in
            // onPostExecute on the main thread.
            return DBFacade.getInstance(mContext).getCardListDBHelper()
                    .selectByCardTypeFilter(3);
        }

        @Override
        protected void onPostExecute(List<CardBean> result) {
            super.onPostExecute(result);
            // A non-empty result is applied only when a callback is set, and hasData is reported
            // before the list is replaced; an empty result reports hasNoData.
            if (result.size() > 0 && mCallBack != null) {
                mCallBack.hasData();
                setDate(result);
            } else if (mCallBack != null) {
                mCallBack.hasNoData();
            }
        }

    }
}
