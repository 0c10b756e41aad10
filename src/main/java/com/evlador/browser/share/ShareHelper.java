/*
 * Builds and shows a share dialog listing the activities that accept ACTION_SEND for the current
 * text or image, then launches the chosen one with an explicit intent. A lazily created single
 * instance keeps one inflated grid view and rebuilds the item list on each showShareDialog call:
 * query, map to items, sort, then trim to the first page. setShareInfo must be called beforehand,
 * because the query and the outgoing intent both read its type and content. Showing the dialog
 * registers a package-change receiver; dismissing it unregisters the receiver, clears the visible
 * list, detaches the view and drops the dialog.
 */
package com.evlador.browser.share;

import amigoui.app.AmigoAlertDialog;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import com.evlador.browser.BrowserApplication;
import com.evlador.browser.R;
import com.evlador.browser.controller.Controller;
import com.evlador.browser.utils.DialogObserverManage;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ShareHelper {
    private static ShareHelper sShareHelper;
    private AmigoAlertDialog mShareDialog;
    private Context mContext;
    private View mView;
    private GridView mGridViewShare;
    private List<ShareItem> mAllShareItems;
    private List<ShareItem> mShowItems;
    private ShareItemAdapter mShareItemAdapter;

    private ShareInfo mShareInfo;
    /**
     * Starts at -1, which matches neither type constant; setShareInfo copies the real type in from
     * the ShareInfo.
     */
    private int mShareType = -1;

    public static final int SHARE_TEXT_TYPE = 0;
    public static final int SHARE_IMAGE_TYPE = 1;

    private static final String SHARE_TYPE_TEXT = "text/plain";
    private static final String SHARE_TYPE_IMAGE = "image/*";
    private static final String ADD_DATA_SCHEME = "package";
    /**
     * Grid columns per row; setDialogHeight divides the item count by it as a double, so a partial
     * row still counts.
     */
    private static final double SINGLE_LINE_NUMBS = 4.0;
    private static final int SHARE_SHOW_LINES_PADDING = 6;
    private static final int SHARE_SHOW_LINES_MAX = 4;
    private static final int SHOW_PART_LIST_START = 0;
    /**
     * The subList end is exclusive, so the first page shows items 0 to 6 and the eighth cell holds
     * the More item.
     */
    private static final int SHOW_PART_LIST_END = 7;
    /**
     * The first page is trimmed only when there are more than this many items, so exactly 8 items
     * all fit.
     */
    private static final int SHOW_PART_LIST_MINI = 8;

    /**
     * Created once and then reused; it has no package name, which is how the click listener
     * recognises it.
     */
    private ShareItem mShareMoreItem;
    private InstallOrUnInstallBroadRec mBroadcastReceiver = null;

    private ShareHelper() {
        mAllShareItems = new ArrayList<ShareItem>();
        mShowItems = new ArrayList<ShareItem>();

        mBroadcastReceiver = null;
        mContext = BrowserApplication.getInstance();
        // Sort keys: an item's position in this array becomes its sort id.
        mShareItemsSort = mContext.getResources().getStringArray(R.array.share_item_sort);
        // Inflated once with no parent and reused as the view of every dialog built later.
        mView = LayoutInflater.from(mContext).inflate(R.layout.share_layout, null);
        mGridViewShare = (GridView) mView.findViewById(R.id.share_gridview);
    }

    /**
     * Created on the first call from the application context; only the dialog builder uses the
     * current activity.
     */
    public static ShareHelper getInstance() {
        if (null == sShareHelper) {
            sShareHelper = new ShareHelper();
        }
        return sShareHelper;
    }

    public void setShareInfo(ShareInfo shareInfo) {
        mShareInfo = shareInfo;
        mShareType = shareInfo.getShareType();
    }

    /**
     * Returns early when isBrowserActiviting is false, when a dialog is already showing, or when
     * no app accepts the share. The later steps must run in this order, because each one uses the
     * list or dialog that the step before it set up.
     */
    public void showShareDialog(String title) {
        if (!Controller.getInstance().isBrowserActiviting()) {
            return;
        }
        if (mShareDialog != null && mShareDialog.isShowing()) {
            return;
        }
        handleShareList();
        if (mAllShareItems.isEmpty()) {
            return;
        }
        handleFirstShowData();
        createDialog();
        showDialog(title);
        initDialogData();
    }

    /**
     * Example: 12 matching apps give items 0 to 6 plus More, which is 8 cells; 8 apps show all 8
     * with no More cell.
     */
    private void handleFirstShowData() {
        int size = mAllShareItems.size();
        mShowItems.clear();
        if (size > SHOW_PART_LIST_MINI) {
            mShowItems.addAll(mAllShareItems.subList(SHOW_PART_LIST_START, SHOW_PART_LIST_END));
            mShowItems.add(getMoreShareInfo());
        } else {
            mShowItems.addAll(mAllShareItems);
        }
    }

    /**
     * A dialog is kept only until it is dismissed, when clearCache nulls it, so each showing
     * normally builds a fresh dialog around the same view.
     */
    private void createDialog() {
        if (mShareDialog != null) {
            return;
        }
        AmigoAlertDialog.Builder builder = new AmigoAlertDialog.Builder(Controller.getInstance()
                .getActivity());
        builder.setView(mView);
        mShareDialog = builder.create();
        mShareDialog.setOnShowListener(mShowListener);
        mShareDialog.setOnDismissListener(mDismissListener);
    }

    private void showDialog(String title) {
        mShareDialog.setTitle(title);
        mShareDialog.show();
    }

    /**
     * Does nothing unless a dialog exists and is showing; the dismissal then triggers
     * mDismissListener.
     */
    public void dismissDialog() {
        if (mShareDialog != null && mShareDialog.isShowing()) {
            mShareDialog.dismiss();
        }
    }

    /**
     * An empty package name marks the More cell, which enlarges the dialog when needed and swaps
     * in the full list instead of sharing. Any other cell launches its target and closes the
     * dialog.
     */
    private AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The item is read from the tag on the holder's icon view, not looked up by position.
            ShareItemAdapter.ViewHolder holder = (ShareItemAdapter.ViewHolder) view.getTag();
            ShareItem shareItem = (ShareItem) holder.mIcon.getTag();
            String packageName = shareItem.getPackageName();
            if (TextUtils.isEmpty(packageName)) {
                // The height is set before the list grows, using the clicked cell's height as the
                // row height.
                setDialogHeight(view);
                loadMoreShares();
            } else {
                shareToApp(shareItem);
                dismissDialog();
            }
        }
    };

    private String[] mShareItemsSort;

    /**
     * Any package broadcast that has an action closes the dialog, so a list built before an
     * install or removal is not left on screen.
     */
    private class InstallOrUnInstallBroadRec extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (null != action) {
                dismissDialog();
            }
        }
    }

    /**
     * The adapter is bound to mShowItems once; that list is refilled in place rather than
     * replaced, so later shows only call notifyDataSetChanged.
     */
    private void initDialogData() {
        if (mShareItemAdapter == null) {
            mShareItemAdapter = new ShareItemAdapter(mContext, mShowItems);
            mGridViewShare.setAdapter(mShareItemAdapter);
            mGridViewShare.setOnItemClickListener(mItemClickListener);
        } else {
            mShareItemAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 处理分享列表
     */
    private void handleShareList() {
        // Cleared first so that repeated shows don't pile up items from earlier queries.
        mAllShareItems.clear();
        getShareItems(); // 获取分享列表
        sortShareItems();// 进行排序
    }

    /* 初始化分享列表信息 */
    private void getShareItems() {
        List<ResolveInfo> resolveInfos = getResolveInfo();
        getSysSupportShares(resolveInfos);
    }

    /**
     * Sorts by ascending sort id; Collections.sort is stable, so items with equal ids keep the
     * order PackageManager returned.
     */
    private Comparator<ShareItem> mSortComparator = new Comparator<ShareItem>() {
        @Override
        public int compare(ShareItem leftObject, ShareItem rightObject) {
            int sortIdLeft = leftObject.getSortId();
            int sortIdRight = rightObject.getSortId();
            return sortIdLeft - sortIdRight;
        }
    };

    private void sortShareItems() {
        Collections.sort(mAllShareItems, mSortComparator);
    }

    private List<ResolveInfo> getResolveInfo() {
        // The query intent uses the same action and MIME type as the intent sent later, so the
        // listed activities match the share type; for any other type value no MIME type is set.
        Intent intent = new Intent(Intent.ACTION_SEND, null);
        if (mShareType == SHARE_TEXT_TYPE) {
            intent.setType(SHARE_TYPE_TEXT);
        } else if (SHARE_IMAGE_TYPE == mShareType) {
            intent.setType(SHARE_TYPE_IMAGE);
        }
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        PackageManager pm = mContext.getPackageManager();
        List<ResolveInfo> resInfos = pm.queryIntentActivities(intent, 0);
        return resInfos;
    }

    private void getSysSupportShares(List<ResolveInfo> resolveInfos) {
        if (resolveInfos.isEmpty()) {
            return;
        }
        int size = resolveInfos.size();
        for (int i = 0; i < size; i++) {
            ResolveInfo resolveInfo = resolveInfos.get(i);
            ShareItem item = getShareItem(resolveInfo);
            mAllShareItems.add(item);
        }
    }

    /**
     * Maps one resolved activity to an item; the sort id is matched against the activity class
     * name, not the package name.
     */
    private ShareItem getShareItem(ResolveInfo resolveInfo) {
        ShareItem item = new ShareItem();
        ActivityInfo activityInfo = resolveInfo.activityInfo;
        Drawable appIcon = getShareAppIcon(activityInfo);
        String appName = getShareAppName(resolveInfo);
        String jumpActivityName = activityInfo.name;
        int sortId = getShareSortId(jumpActivityName);

        item.setPackageName(activityInfo.packageName);
        item.setJumpActivityName(jumpActivityName);
        item.setAppIcon(appIcon);
        item.setAppName(appName);
        item.setSortId(sortId);
        return item;
    }

    private Drawable getShareAppIcon(ActivityInfo activityInfo) {
        PackageManager packageManager = mContext.getPackageManager();
        Drawable appIcon = activityInfo.loadIcon(packageManager);
        // Falls back to the browser's launcher icon when none can be loaded.
        if (appIcon == null) {
            appIcon = mContext.getResources().getDrawable(R.mipmap.ic_launcher_browser);
        }
        return appIcon;
    }

    /**
     * Prefers the activity's own label resource, read from its package's resources. If the
     * resource id is zero, the lookup throws or the text is empty, it falls back to loadLabel.
     */
    private String getShareAppName(ResolveInfo resolveInfo) {
        String appName = null;
        PackageManager packageManager = mContext.getPackageManager();
        String packpageName = resolveInfo.activityInfo.packageName;
        int resId = resolveInfo.labelRes;
        if (packpageName != null && resId != 0) {
            try {
                Resources resources = packageManager.getResourcesForApplication(packpageName);
                /**
                 * 该方法如果第三方应用不主动设置，有可能得到null。故此处进行判断防止空指针
                 */
                appName = resources.getString(resId);
            } catch (Exception e) {
                appName = null;
            }
        }
        /**
         * 如果该名称为空，则从ActivityInfo的label中得到appName
         */
        if (TextUtils.isEmpty(appName)) {
            appName = resolveInfo.activityInfo.loadLabel(packageManager).toString();
        }
        return appName;
    }

    /**
     * Returns the index of the first sort key contained in the given name, otherwise the key
     * count, so unmatched items sort after all matched ones. Example: with keys A, B and C, a name
     * containing only C gets 2 and a name containing none of them gets 3.
     */
    private int getShareSortId(String packpageName) {
        int sortId = -1;
        int length = mShareItemsSort.length;
        for (int i = 0; i < length; i++) {
            if (packpageName.contains(mShareItemsSort[i])) {
                sortId = i;
                break;
            } else {
                sortId = length;
            }
        }
        return sortId;
    }

    /**
     * Replaces the page with every item, which drops the More cell, and refreshes the adapter
     * built on mShowItems.
     */
    private void loadMoreShares() {
        mShowItems.clear();
        mShowItems.addAll(mAllShareItems);
        mShareItemAdapter.notifyDataSetChanged();
    }

    // 动态设置对话框的大小
    private void setDialogHeight(View view) {
        // Rows needed at four items per row. Example: 20 items give 5.0, which exceeds 4, so the
        // dialog is capped at four item rows plus the title area and six paddings; 16 or fewer
        // items leave the size unchanged.
        double lines = mAllShareItems.size() / SINGLE_LINE_NUMBS;
        if (lines > SINGLE_LINE_NUMBS) {
            // The title area is taken as the whole decor view height minus the grid height.
            int titleHeight = mShareDialog.getWindow().getDecorView().getHeight() - mGridViewShare.getHeight();
            int itemViewHeight = view.getHeight();
            int itemPadding = mContext.getResources().getDimensionPixelSize(R.dimen.share_vertical_item_padding);
            int height = itemViewHeight * SHARE_SHOW_LINES_MAX + titleHeight + itemPadding * SHARE_SHOW_LINES_PADDING;
            // The width is set to the full screen width along with the capped height.
            mShareDialog.getWindow().setLayout(getScreenWidth(), height);
        }
    }

    private int getScreenWidth() {
        DisplayMetrics metric = new DisplayMetrics();
        ((WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(metric);
        return metric.widthPixels;
    }

    /**
     * A null intent means the share content is missing and shows a toast; failures while launching
     * are only logged.
     */
    private void shareToApp(ShareItem shareItem) {
        Intent intent = getTargetIntent(shareItem);
        if (intent == null) {
            Toast.makeText(mContext, R.string.share_info_exception, Toast.LENGTH_SHORT).show();
        } else {
            try {
                Controller.getInstance().getActivity().startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns null when there is no ShareInfo or item, when an image share's file does not exist,
     * or when a text share has no website text.
     */
    private Intent getTargetIntent(ShareItem shareItem) {
        Intent intent = null;
        if (mShareInfo == null || shareItem == null) {
            return intent;
        }
        if (SHARE_IMAGE_TYPE == mShareType) {
            File file = new File(mShareInfo.getImagePath());
            if (!file.exists()) {
                return intent;
            }
        }

        if (mShareType == SHARE_TEXT_TYPE) {
            String content = mShareInfo.getShareWebsite();
            if (TextUtils.isEmpty(content)) {
                return intent;
            }
        }
        intent = initTargetIntent(shareItem);
        return intent;
    }

    private Intent initTargetIntent(ShareItem shareItem) {
        Intent target = new Intent(Intent.ACTION_SEND);
        if (mShareType == SHARE_TEXT_TYPE) {
            target.setType(SHARE_TYPE_TEXT);
            String content = mShareInfo.getShareWebsite();
            target.putExtra(Intent.EXTRA_TEXT, content);
        } else if (SHARE_IMAGE_TYPE == mShareType) {
            target.setType(SHARE_TYPE_IMAGE);
            target.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(mShareInfo.getImagePath())));
        }
        target.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT | Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP);

        String packageName = shareItem.getPackageName();
        // Package and component are set explicitly, so the intent goes straight to the chosen
        // activity without a chooser.
        ComponentName componentName = new ComponentName(packageName, shareItem.getJumpActivityName());
        target.setPackage(packageName);
        target.setComponent(componentName);
        return target;
    }

    /**
     * Register and unregister are paired with show and dismiss, and DialogObserverManage tracks
     * the dialog only while it is on screen.
     */
    private DialogInterface.OnShowListener mShowListener = new DialogInterface.OnShowListener() {
        @Override
        public void onShow(DialogInterface dialog) {
            registerReceiverListen(mContext);
            DialogObserverManage.getInstance().addDialog((AmigoAlertDialog) dialog);
        }
    };

    private DialogInterface.OnDismissListener mDismissListener = new DialogInterface.OnDismissListener() {
        @Override
        public void onDismiss(DialogInterface dialog) {
            unregisterReceiverListen(mContext);
            DialogObserverManage.getInstance().removeDialog((AmigoAlertDialog) dialog);
            // clearCache runs after unregistering, so the next show starts with no dialog and a
            // detached view.
            clearCache();
        }
    };

    /**
     * Built lazily and kept; it sets only the icon and name, so its package name stays null.
     */
    private ShareItem getMoreShareInfo() {
        if (null == mShareMoreItem) {
            Drawable icon = mContext.getResources().getDrawable(R.drawable.share_more);
            String name = mContext.getString(R.string.share_more);
            mShareMoreItem = new ShareItem();
            mShareMoreItem.setAppIcon(icon);
            mShareMoreItem.setAppName(name);
        }
        return mShareMoreItem;
    }

    private void registerReceiverListen(Context context) {
        // The null check stops a second show from registering a second receiver; the package data
        // scheme is required for package broadcasts to match the filter.
        if (mBroadcastReceiver == null) {
            mBroadcastReceiver = new InstallOrUnInstallBroadRec();
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_PACKAGE_ADDED);
            filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
            filter.addAction(Intent.ACTION_PACKAGE_REPLACED);
            filter.addDataScheme(ADD_DATA_SCHEME);
            context.registerReceiver(mBroadcastReceiver, filter);
        }
    }

    private void unregisterReceiverListen(Context context) {
        // Nulled after unregistering so that the next show registers a fresh receiver.
        if (mBroadcastReceiver != null) {
            context.unregisterReceiver(mBroadcastReceiver);
            mBroadcastReceiver = null;
        }
    }

    private void clearCache() {
        if (mShowItems != null) {
            mShowItems.clear();
        }

        // The view is removed from its old parent so that the next builder.setView can attach it
        // again.
        if (mView != null) {
            ((ViewGroup) mView.getParent()).removeView(mView);
        }

        if (mShareDialog != null) {
            mShareDialog = null;
        }
    }
}
