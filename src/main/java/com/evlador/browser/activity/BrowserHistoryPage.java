/*
 * Builds the browsing-history page as an expandable list of groups whose children are history
 * entries, driven by the host activity through the BasePage contract and reached back through the
 * activity cast to ICombinedCallBacks. The constructor finds the views, attaches the child click
 * and long-click listeners, installs a popup-menu helper, then creates the adapter and expands the
 * first group. A child tap sends the entry to the host, opens its URL, or toggles its check,
 * depending on entry type and on mIsSelecting; a long press on a normal entry starts selection and
 * records the pressed group. Batch deletion waits for dialog confirmation and then runs the
 * adapter's delete on a background thread.
 */
package com.evlador.browser.activity;

import amigoui.widget.AmigoExpandableListView;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;

import com.evlador.browser.R;
import com.evlador.browser.controller.ICombinedCallBacks;
import com.evlador.browser.data.model.HistoryBean;
import com.evlador.browser.utils.DialogUtils;
import com.evlador.browser.view.adapter.HistoryListAdapter;
import com.evlador.browser.view.adapter.MultiCheckedRecord;
import com.evlador.browser.view.adapter.OverSeaHistroyListAdapter;
import com.evlador.browser.widget.GNExpandableListView;
import com.evlador.browser.widget.PopupMenuHepler;
import com.evlador.browser.widget.ScreenTouchLayout;

import java.util.ArrayList;
import java.util.List;

public class BrowserHistoryPage extends BasePage {
    private static final String TAG = "BrowserHistoryPage";
    private Activity mActivity;

    private View mView;

    private GNExpandableListView mListView;

    /**
     * Public, so code outside this class can reach the adapter directly; the constructor creates
     * it.
     */
    public HistoryListAdapter mAdapter;

    private PopupMenuHepler mPopupMenuHepler;

    /**
     * Group of the child whose long press last started selection; EnsureDeleteListener passes it
     * to the adapter with the bean. As an int field it is 0 until such a press.
     */
    private int mGroupPosition;

    /**
     * True while check boxes are shown; set only through setCheckBoxVisibility when an adapter
     * exists.
     */
    private boolean mIsSelecting;

    private ICombinedCallBacks mComboViewCallBack;

    public BrowserHistoryPage(Activity activity) {
        super(activity);
        mActivity = activity;
        // The cast throws ClassCastException unless the activity implements ICombinedCallBacks.
        mComboViewCallBack = (ICombinedCallBacks) mActivity;

        initViews();
        registerListenerForViews();
        initScreenTouchLayout();
        initData();
    }

    @Override
    public ModeCallback createActionMode() {
        return new HistoryModeCallback(mActivity);
    }

    private void initViews() {
        // Inflated with a null parent; the host attaches it through getView.
        mView = mInflater.inflate(R.layout.page_history, null);
        mListView = (GNExpandableListView) mView.findViewById(R.id.history_list);
    }

    private void registerListenerForViews() {
        mListView.setOnChildClickListener(mOnChildClickListener);
        mListView.setOnChildLongClickListener(mOnChildLongClickListener);
    }

    private void initScreenTouchLayout() {
        ScreenTouchLayout screenTouchLayout = (ScreenTouchLayout) mView
                .findViewById(R.id.popup_anchor_layout);
        mPopupMenuHepler = new PopupMenuHepler(screenTouchLayout);
        screenTouchLayout.setScreenTouchHandler(mPopupMenuHepler);
    }

    private void initData() {
        // On the constructor's call mAdapter is still null, so the else branch builds and
        // configures the adapter.
        if (mAdapter != null) {
            mAdapter.refreshData();
        } else {
            mAdapter = createHistoryPageAdapter();
            mAdapter.setMultiCheckedStateObserver(mCheckedStateObserver);
            // The adapter gets the web-JS entry state once, at creation, not on each tap.
            mAdapter.isFromWebJs(isFromWebJs());
            mListView.setAdapter(mAdapter);
            // Expands the first group as soon as the adapter is set, so its children show without
            // a tap.
            mListView.expandGroup(0);
        }
    }

    private HistoryListAdapter createHistoryPageAdapter() {
        // Entry from the online app gets OverSeaHistroyListAdapter with the host callback; every
        // other entry gets a plain HistoryListAdapter.
        return isFromOnlineApp() ? new OverSeaHistroyListAdapter(mActivity,
                mComboViewCallBack) : new HistoryListAdapter(mActivity);
    }

    private boolean isFromOnlineApp() {
        return mComboViewCallBack.EnterFavortiesType() == FavoritesActivity.EnterType.FROM_ONLINEAPP;
    }

    private boolean isFromWebJs() {
        return mComboViewCallBack.EnterFavortiesType() == FavoritesActivity.EnterType.FROM_WEBJS;
    }

    @Override
    public void refreshText(Configuration newConfig) {
        // The adapter rebuilds its text and notifyDataSetChanged redraws the visible rows with it;
        // newConfig itself is not read.
        if (mAdapter != null) {
            mAdapter.refreshText();
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void deleteItems() {
        deleteBatchHistoryBookmark();
    }

    private HistoryBean transform(Select select) {
        // Any Select that is not a HistoryBean yields null.
        HistoryBean historyBean = null;
        if (select instanceof HistoryBean) {
            historyBean = (HistoryBean) select;
        }

        return historyBean;
    }

    /**
     * Deletes one entry after confirmation; mGroupPosition is read when the button is pressed, not
     * when the listener is built.
     */
    private class EnsureDeleteListener implements DialogInterface.OnClickListener {
        private HistoryBean mHistoryBean;

        public EnsureDeleteListener(HistoryBean historyBean) {
            mHistoryBean = historyBean;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();

            if (which == DialogInterface.BUTTON_POSITIVE) {
                mAdapter.deleteItem(mGroupPosition, mHistoryBean);
            }
        }
    }

    private void deleteBatchHistoryBookmark() {
        // Only shows the confirm dialog; deletion waits for the positive button in
        // mBatchDeleteListener.
        DialogUtils.showBatchDeleteBookmarkDialog(mActivity,
                mBatchDeleteListener);
    }

    @Override
    public View getView() {
        return mView;
    }

    public void notifyDataSetChanged() {
        // Needs the adapter, which the constructor creates.
        mAdapter.notifyDataSetChanged();
    }

    private void deleteSelectedItem() {
        // The adapter's deletion runs on a new thread so the dialog callback returns at once.
        new Thread() {
            @Override
            public void run() {
                mAdapter.deleteSelectedItems();
            }
        }.start();
    }

    @Override
    public void setCheckBoxVisibility(boolean isVisibility) {
        if (mAdapter != null) {
            // mIsSelecting changes only when an adapter exists.
            mIsSelecting = isVisibility;
            mAdapter.setCheckeding(isVisibility);
        }
    }

    @Override
    public void setSelectAll(boolean isChecked) {
        if (mAdapter != null) {
            mAdapter.setAllItemChecked(isChecked);
        }
    }

    @Override
    public boolean hasItem() {
        // Asks the adapter whether any child entry exists instead of counting rows; false with no
        // adapter.
        return mAdapter == null ? false : mAdapter.isHasChildItem();
    }

    @Override
    public void checkNoItem() {

    }

    @Override
    public void refreshData() {
        mAdapter.refreshData();
    }

    @Override
    public void setHandler(Handler handler) {
        super.setHandler(handler);
        mAdapter.setHandler(handler);
    }

    @Override
    public boolean isSelection() {
        return mIsSelecting;
    }

    @Override
    public int getSelectedCount() {
        int size = 0;
        if (mAdapter != null) {
            // Counts the adapter's checked children; 0 with no adapter.
            size = mAdapter.getCheckedItems().size();
        }

        return size;
    }

    @Override
    public List<Select> getSelectedItems() {
        // A fresh list on each call; each HistoryBean is already a Select, so it is added as it
        // stands.
        List<Select> list = new ArrayList<Select>();
        if (mAdapter != null) {
            List<HistoryBean> tempList = mAdapter.getCheckedItems();
            for (HistoryBean bean : tempList) {
                Select item = bean;
                list.add(item);
            }
        }

        return list;
    }

    private AmigoExpandableListView.OnChildClickListener mOnChildClickListener = new AmigoExpandableListView.OnChildClickListener() {

        @Override
        public boolean onChildClick(AmigoExpandableListView parent, View v,
                int groupPosition, int childPosition, long id) {
            // From web JS, a tap sends the URL, title and icon to the host whatever the selection
            // mode; otherwise it opens the URL outside selection mode or toggles the child's check
            // inside it. Returning true marks the click handled.
            if (isFromWebJs()) {
                HistoryBean bean = mAdapter.getChildData(groupPosition,
                        childPosition);
                final String url = bean.getUrl();
                String title = bean.getTitle();
                Bitmap icon = bean.getIcon();
                mComboViewCallBack.sendNavigation(url, title, icon);
            } else {
                if (!mIsSelecting) {
                    HistoryBean historyBean = mAdapter.getChildData(
                            groupPosition, childPosition);
                    final String url = historyBean.getUrl();
                    mComboViewCallBack.openUrl(url);
                } else {
                    mAdapter.changeItemChecked(v);
                }
            }
            return true;
        }
    };

    private GNExpandableListView.OnChildLongClickListener mOnChildLongClickListener = new GNExpandableListView.OnChildLongClickListener() {

        @Override
        public boolean onChildLongClick(AdapterView<?> parent, View v,
                int groupPosition, int childPosition, long id) {
            // A long press starts selection only for normal entry and outside selection mode; the
            // group is recorded before the action mode appears and the pressed child is checked.
            // Returning true consumes the event in every case.
            if (!isFromOnlineApp() && !isFromWebJs() && !mIsSelecting) {
                mGroupPosition = groupPosition;
                mComboViewCallBack.showActionMode();
                mAdapter.changeItemChecked(v);
            }
            return true;
        }

    };

    private DialogInterface.OnClickListener mBatchDeleteListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
            // Only the positive button deletes; any other button just closes the dialog.
            if (which == DialogInterface.BUTTON_POSITIVE) {
                deleteSelectedItem();
            }
        }
    };

    private MultiCheckedRecord.MultiCheckedStateObserver mCheckedStateObserver = new MultiCheckedRecord.MultiCheckedStateObserver() {
        @Override
        public void onStateChange(MultiCheckedRecord.MultiCheckedState state) {
            // Each checked-state change from the adapter goes to the host's onCheckedAllChange,
            // followed by a title refresh.
            mComboViewCallBack.onCheckedAllChange(state);
            mComboViewCallBack.updateSelectedTitle();
        };
    };
}
