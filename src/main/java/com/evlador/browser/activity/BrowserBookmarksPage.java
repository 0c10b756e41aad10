/*
 * Builds a bookmark list page that the host activity drives through the BasePage contract, with
 * the activity itself, cast to ICombinedCallBacks, as the channel back to the host. The
 * constructor finds the views, wires the click and long-click listeners, attaches a popup-menu
 * helper to the touch layout, and then creates the adapter; every later step relies on the views
 * that initViews finds. A tap either hands a bookmark to the host, opens its URL, or toggles its
 * check box, depending on how the favorites screen was entered and on whether selection mode is
 * on. Batch deletion waits for a confirm dialog and then deletes on a background thread.
 */
package com.evlador.browser.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.evlador.browser.R;
import com.evlador.browser.controller.Controller;
import com.evlador.browser.controller.ICombinedCallBacks;
import com.evlador.browser.data.model.BookMarkBean;
import com.evlador.browser.utils.DialogUtils;
import com.evlador.browser.view.adapter.BookmarkListAdapter;
import com.evlador.browser.view.adapter.MultiCheckedRecord;
import com.evlador.browser.view.adapter.OverSeaBookmarkListAdapter;
import com.evlador.browser.widget.PopupMenuHepler;
import com.evlador.browser.widget.ScreenTouchLayout;

import java.util.ArrayList;
import java.util.List;

public class BrowserBookmarksPage extends BasePage {
    private static final String TAG = "BrowserBookmarksPage";

    private Activity mActivity;
    /**
     * The host activity seen through ICombinedCallBacks; all listeners report to the host through
     * this reference.
     */
    protected ICombinedCallBacks mComboViewCallBack;

    private View mView;
    private ListView mListView;
    private TextView mEmptyView;

    private BookmarkListAdapter mAdapter;

    private PopupMenuHepler mPopupMenuHepler;

    /**
     * True while check boxes are shown; it decides whether a tap opens a URL or toggles a check,
     * and it changes only through setCheckBoxVisibility.
     */
    private boolean mIsSelecting;

    public BrowserBookmarksPage(Activity activity) {
        super(activity);
        mActivity = activity;
        // The cast throws ClassCastException unless the activity implements ICombinedCallBacks.
        mComboViewCallBack = (ICombinedCallBacks) activity;

        initViews();
        registerListenerForViews();
        initScreenTouchLayout();
        initData();
    }

    @Override
    public ModeCallback createActionMode() {
        return new BookMarkModeCallback(mActivity);
    }

    private void initViews() {
        // Inflated with a null parent, so the view is not attached here; the host gets it through
        // getView.
        mView = mInflater.inflate(R.layout.page_bookmarks, null);

        mListView = (ListView) mView.findViewById(R.id.bookmark_list);
        mEmptyView = (TextView) mView.findViewById(R.id.empty);
    }

    private void registerListenerForViews() {
        mListView.setOnItemClickListener(mOnItemClickListener);
        mListView.setOnItemLongClickListener(mItemLongClickListener);
    }

    private void initScreenTouchLayout() {
        ScreenTouchLayout screenTouchLayout = (ScreenTouchLayout) mView
                .findViewById(R.id.popup_anchor_layout);

        mPopupMenuHepler = new PopupMenuHepler(screenTouchLayout);
        // Installing the helper as the touch handler routes touches on the anchor layout to it.
        screenTouchLayout.setScreenTouchHandler(mPopupMenuHepler);
    }

    private void initData() {
        // On the constructor's call mAdapter is still null, so the adapter is built, hooked to the
        // checked-state observer and set on the list.
        if (mAdapter != null) {
            mAdapter.refreshData();
        } else {
            mAdapter = createBookmarkAdapter();
            mAdapter.setMultiCheckedStateObserver(mCheckedStateObserver);
            mListView.setAdapter(mAdapter);
        }
    }

    private BookmarkListAdapter createBookmarkAdapter() {
        // Entry from the online app gets OverSeaBookmarkListAdapter, which also receives the host
        // callback; every other entry type gets a plain BookmarkListAdapter.
        return isFromOnlineApp() ? new OverSeaBookmarkListAdapter(mActivity,
                mComboViewCallBack) : new BookmarkListAdapter(mActivity);
    }

    private boolean isFromOnlineApp() {
        // The host is asked on each call rather than once, so the answer follows its current entry
        // type.
        return mComboViewCallBack.EnterFavortiesType() == FavoritesActivity.EnterType.FROM_ONLINEAPP;
    }

    private boolean isFromWebJs() {
        return mComboViewCallBack.EnterFavortiesType() == FavoritesActivity.EnterType.FROM_WEBJS;
    }

    @Override
    public void refreshText(Configuration newConfig) {
    }

    @Override
    public void deleteItems() {
        deleteBatchBookmark();
    }

    private BookMarkBean transform(Select select) {
        // Any Select that is not a BookMarkBean yields null, and edit passes that null on.
        BookMarkBean bookMarkBean = null;
        if (select instanceof BookMarkBean) {
            bookMarkBean = (BookMarkBean) select;
        }

        return bookMarkBean;
    }

    /**
     * Confirms deletion of one bookmark: the dialog is dismissed for any button, and the adapter
     * deletes the bean only for the positive button.
     */
    private class EnsureDeleteListener implements DialogInterface.OnClickListener {
        private BookMarkBean mBookMarkBean;

        public EnsureDeleteListener(BookMarkBean bookMarkBean) {
            mBookMarkBean = bookMarkBean;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();

            if (which == DialogInterface.BUTTON_POSITIVE) {
                mAdapter.deleteItem(mBookMarkBean);
            }
        }
    }

    private void deleteBatchBookmark() {
        // Only shows the confirm dialog; the deletion itself waits for the positive button in
        // mBatchDeleteListener.
        DialogUtils.showBatchDeleteBookmarkDialog(mActivity,
                mBatchDeleteListener);
    }

    @Override
    public void edit(Select select) {
        BookMarkBean bean = transform(select);
        Controller.getInstance().showAddBookmrkPage(mActivity, bean,
                AddBookmarkActivity.ENTRYTYPE.EDIT);
    }

    @Override
    public View getView() {
        return mView;
    }

    @Override
    public void checkNoItem() {
        // Zero rows shows the empty-state text; otherwise it is set to GONE so it takes no space.
        if (mAdapter.getCount() == 0) {
            mEmptyView.setVisibility(View.VISIBLE);
        } else {
            mEmptyView.setVisibility(View.GONE);
        }
    }

    private void deleteSelectedItem() {
        // The adapter's deletion runs on a new thread so the dialog callback returns at once; any
        // list update after deleting is left to the adapter.
        new Thread() {
            @Override
            public void run() {
                mAdapter.deleteSelectedItems();
            }
        }.start();
    }

    @Override
    public void setCheckBoxVisibility(boolean isVisibility) {
        // mIsSelecting changes only when an adapter exists, so with no adapter the page stays out
        // of selection mode.
        if (mAdapter != null) {
            mIsSelecting = isVisibility;
            mAdapter.setCheckBoxVisibility(isVisibility);
        }
    }

    @Override
    public void setSelectAll(boolean isChecked) {
        if (mAdapter != null) {
            mAdapter.setSelectAllItem(isChecked);
        }
    }

    @Override
    public boolean hasItem() {
        // False both when there is no adapter and when it has zero rows.
        return mAdapter != null && mAdapter.getCount() > 0;
    }

    @Override
    public void refreshData() {
        mAdapter.refreshData();
    }

    @Override
    public void setHandler(Handler handler) {
        super.setHandler(handler);
        // Needs a non-null adapter; the constructor's initData has created it.
        mAdapter.setHandler(handler);
    }

    @Override
    public boolean isSelection() {
        return mIsSelecting;
    }

    @Override
    public int getSelectedCount() {
        int size = 0;
        // With no adapter the count is 0.
        if (mAdapter != null) {
            size = mAdapter.getSelectedItems().size();
        }

        return size;
    }

    @Override
    public List<Select> getSelectedItems() {
        // A fresh list on each call: every BookMarkBean is itself a Select, so the beans are
        // copied over without conversion.
        List<Select> list = new ArrayList<Select>();
        if (mAdapter != null) {
            List<BookMarkBean> tempList = mAdapter.getSelectedItems();
            for (BookMarkBean bean : tempList) {
                Select item = bean;
                list.add(item);
            }
        }

        return list;
    }

    private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                long id) {

            // From web JS, a tap sends the URL, title and icon to the host whatever the selection
            // mode; otherwise it opens the URL outside selection mode, or toggles the row's check
            // and refreshes the host's title inside it.
            if (isFromWebJs()) {
                BookMarkBean bean = (BookMarkBean) mAdapter.getItem(position);
                String url = bean.getUrl();
                String title = bean.getTitle();
                Bitmap icon = bean.getIcon();
                mComboViewCallBack.sendNavigation(url, title, icon);
            } else {
                if (!mIsSelecting) {
                    BookMarkBean bookmarkBean = (BookMarkBean) mAdapter
                            .getItem(position);
                    final String url = bookmarkBean.getUrl();
                    mComboViewCallBack.openUrl(url);
                } else {
                    mAdapter.changeOneItemChecked(view);
                    mComboViewCallBack.updateSelectedTitle();
                }
            }
        }
    };

    private AdapterView.OnItemLongClickListener mItemLongClickListener = new AdapterView.OnItemLongClickListener() {

        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view,
                int position, long id) {

            // A long press starts selection only for normal entry (neither online app nor web JS)
            // and outside selection mode: the host shows its action mode, the pressed row is
            // checked and the title is updated. Returning true consumes the event in every case.
            if (!isFromOnlineApp() && !isFromWebJs() && !mIsSelecting) {
                mComboViewCallBack.showActionMode();
                mAdapter.changeOneItemChecked(view);
                mComboViewCallBack.updateSelectedTitle();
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
