/*
 * Shows download tasks in an expandable list of two groups, backed by DownloadMgrAdapter, and
 * keeps only one group open at a time. A DownloadMgr observer is registered in onCreate and
 * unregistered in onDestroy, and it refreshes the adapter when tasks progress, change status or
 * are deleted. A tap on a child toggles its check box in select mode and otherwise opens the
 * downloaded file. A long press starts an action mode whose ModeCallback menu drives batch delete
 * (behind a confirmation dialog) and re-download. A custom title view in that mode shows the
 * checked count and a select-all toggle for the expanded group; finishing the mode returns the
 * adapter to normal mode.
 */
package com.evlador.browser.activity;

import amigoui.widget.AmigoExpandableListView;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.ActionMode;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.gionee.download.core.DownloadInfo;
import com.gionee.download.manager.DownloadMgr;
import com.gionee.download.manager.IDownloadObserver;
import com.evlador.browser.R;
import com.evlador.browser.controller.DownloadNotification;
import com.evlador.browser.support.ConfigController;
import com.evlador.browser.support.PlatformUtils;
import com.evlador.browser.utils.DialogUtils;
import com.evlador.browser.utils.FileOpenUtils;
import com.evlador.browser.utils.NetWorkUtils;
import com.evlador.browser.view.DownloadDeleteDialogView;
import com.evlador.browser.view.adapter.DownloadMgrAdapter;
import com.evlador.browser.view.adapter.MultiCheckedRecord;
import com.evlador.browser.widget.GNExpandableListView;

import java.io.File;
import java.util.List;

public class DownloadActivity extends BrowserAmigoActivity implements MultiCheckedRecord.MultiCheckedStateObserver,
        ModeCallback.ModeCallbackListener, View.OnClickListener {
    /**
     * Sentinel for "no group expanded yet"; while mCurExpandedGroupPosition holds it,
     * updataActionMode does nothing.
     */
    private static final int INVALID_POSITION = -1;
    private static final int SELECT_GROUP_TYPE_NONE = -1;
    private static final int SELECT_GROUP_TYPE_DOWNLOADING = 1;
    private static final int SELECT_GROUP_TYPE_DOWNLOADED = 2;
    
    private static final String TAG = "DownloadActivity";
    /**
     * Network state value from NetWorkUtils that makes reDownload ask through a tips dialog before
     * restarting.
     */
    private static int MOBILENET = 2;
    
    private GNExpandableListView mListView;
    private DownloadMgrAdapter mAdapter;
    private ActionMode mActionMode;
    private ModeCallback mModeCallback;
    
    private TextView mSelAllBtn;
    private TextView mTxtSelView;
    
    private boolean mIsGroupCheckedAll;
    
    private int curSelectGroupType = SELECT_GROUP_TYPE_NONE;
    /**
     * Updated only by onlyExpandThisGroup, so it tracks the one group the list shows open.
     */
    private int mCurExpandedGroupPosition = INVALID_POSITION;
    
    private int mGroupPosition;
    private int mChildPosition;
    
    private AmigoExpandableListView.OnGroupCollapseListener mCollapseListener = new AmigoExpandableListView.OnGroupCollapseListener() {
        @Override
        public void onGroupCollapse(int groupPosition) {
            if (groupPosition == mCurExpandedGroupPosition) {
            }
        }
    };
    
    /**
     * Routes every expansion, including the initial expandGroup(0), through onlyExpandThisGroup to
     * get accordion behaviour.
     */
    private AmigoExpandableListView.OnGroupExpandListener mExpandListener = new AmigoExpandableListView.OnGroupExpandListener() {
        @Override
        public void onGroupExpand(int groupPosition) {
            onlyExpandThisGroup(groupPosition);
        }
    };
    
    private boolean mIsInActionMode = false;
    
    private AmigoExpandableListView.OnChildClickListener mChildClickListener = new AmigoExpandableListView.OnChildClickListener() {
        @Override
        public boolean onChildClick(AmigoExpandableListView parent, View v,
                int groupPosition, int childPosition, long id) {
            // In select mode a tap only toggles the item's check state and never opens a file.
            if (mAdapter.isCheckeding()) {
                mAdapter.changeItemChecked(v);
            } else {
                // Group 0, which initList opens by default, returns false so the list handles the
                // tap itself; children of other groups open their file.
                if (groupPosition == 0) {
                    return false;
                } else {
                    OpenFile(groupPosition, childPosition);
                }
            }
            return true;
        }
    };
    
    private GNExpandableListView.OnChildLongClickListener mChildLongClickListener = new GNExpandableListView.OnChildLongClickListener() {
        @Override
        public boolean onChildLongClick(AdapterView<?> parent, View view,
                int groupPosition, int childPosition, long id) {
            // Select mode is entered first so that the adapter is already checking and the title
            // views exist when changeItemChecked fires onStateChange, which calls updateTitleView.
            // The event is consumed even when already selecting.
            if (!mAdapter.isCheckeding()) {
                mGroupPosition = groupPosition;
                mChildPosition = childPosition;
                
                showAtionMode();
                mAdapter.changeItemChecked(view);
            }
            return true;
        }
    };
    
    private IDownloadObserver mObserver = new IDownloadObserver() {
        @Override
        public void onProgressChange(List<DownloadInfo> changedInfos) {
            // Progress only repaints rows and leaves the selection state alone.
            mAdapter.notifyDataSetChanged();
        }

        @Override
        public void onStatusChange(List<DownloadInfo> changedInfos) {
            // A status change can alter the group contents, so the select-all flag and the title
            // are reset before the data is reloaded.
            mIsGroupCheckedAll = false;
            updateTitleView(mIsGroupCheckedAll);
            refreshData();
            
        }
        
        @Override
        public void onDelete(List<DownloadInfo> deletedInfos) {
            // 标题栏下方提示语的刷新，暂时不做
            refreshData();
        }
    };
    
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        refreshContent(newConfig);
    }

    private void refreshContent(Configuration newConfig) {
        Resources res = getResources();
        // Compares the configuration the resources still hold with the new one, and drops the
        // mobile-data tips dialog on a language change.
        if(ConfigController.getInstance().isChangedLanguage(res.getConfiguration(), newConfig)) {
            DialogUtils.dismissStartDownloadFlowTipsDialog();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_downlaod);
        getAmigoActionBar().setDisplayHomeAsUpEnabled(true);
        
        findViews();
        // Paired with unregisterObserver in onDestroy, so updates reach the adapter for the whole
        // life of the activity.
        DownloadMgr.getInstance().registerObserver(mObserver);
        initList();
    }
    
    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, so the notification is marked as seen each time the screen becomes
        // visible.
        DownloadNotification.markNotificationHasSeen(this);
    }

    private void findViews() {
        mListView = (GNExpandableListView) findViewById(R.id.download_list);
    }

    private void initList() {
        mAdapter = new DownloadMgrAdapter(this);
        // Check-box changes in the adapter come back through onStateChange.
        mAdapter.setMultiCheckedStateObserver(this);
        mListView.setAdapter(mAdapter);
        mListView.setOnGroupCollapseListener(mCollapseListener);
        mListView.setOnGroupExpandListener(mExpandListener);
        mListView.setOnChildClickListener(mChildClickListener);
        mListView.setOnChildLongClickListener(mChildLongClickListener);
        
        // 设置默认打开正在下载项
        mListView.expandGroup(0);
    }
    
    /**
     * 点击分组的时候，只展开当前点击分组，其它的先收起
     * @param groupPosition
     */
    private void onlyExpandThisGroup(int groupPosition) {
        // mCurExpandedGroupPosition is updated before the collapse and expand calls. The
        // expandGroup call re-enters this method through mExpandListener, finds old equal to new,
        // and stops. Example: with group 0 open, expanding 1 sets the field to 1, collapses 0,
        // clears group 0's checks, then re-expands 1 without looping.
        int oldExpandPosition  = mCurExpandedGroupPosition;
        if (oldExpandPosition != groupPosition) {
            mCurExpandedGroupPosition = groupPosition ;
            mListView.collapseGroup(oldExpandPosition);
            mAdapter.setGroupChecked(oldExpandPosition, false);
            mListView.expandGroup(mCurExpandedGroupPosition);
        }
    }
    
	/*
	 * 多选CheckBox导致CheckBox状态改变触发
	 */
    @Override
    public void onStateChange(MultiCheckedRecord.MultiCheckedState state) {
        boolean isCheckedAll;
        // Only CHECKED_ALL counts as all checked; every other state turns the select-all button
        // back to "select all".
        if (MultiCheckedRecord.MultiCheckedState.CHECKED_ALL == state) {
            isCheckedAll = true;
        } else {
            isCheckedAll = false;
        }
        mIsGroupCheckedAll = isCheckedAll;
        
        // 标题栏的刷新
        updateTitleView(isCheckedAll);
        
        // 操作菜单的刷新
        updataActionMode();
        
    }

    /**
     * 如果处于actionMode状态，则去刷新actionMode的标题和Menu
     */
    public void updataActionMode() {
        // Does nothing outside action mode or before any group has been expanded.
        if (mIsInActionMode && -1 != mCurExpandedGroupPosition) {
            List<DownloadInfo> selectInfos = mAdapter.getCheckedItems();
            if (mModeCallback != null) {
                mModeCallback.setCheckedCount(selectInfos.size());
            }
            if (mActionMode != null) {
                mActionMode.invalidate();
            }
        }
    }
    
    /**
     * Runs only for children outside group 0. A missing path or file stops here after notExist has
     * shown its toast.
     */
    private void OpenFile(int groupPosition, int childPosition) {
        DownloadInfo info = mAdapter.getChildData(groupPosition, childPosition);
        String filePath = info.getLocalPath();
        if (!notExist(filePath)) {
            String isImageStr = info.getStringExtra("isImage");
            // Boolean.valueOf yields true only for the text "true" in any case; a missing extra
            // gives false and uses the generic open intent.
            boolean isImage = Boolean.valueOf(isImageStr).booleanValue();
            Intent intent ;
			if(isImage) {
				intent = FileOpenUtils.getImageFileIntent(filePath);
			}  else  {
				intent = FileOpenUtils.openFile(filePath);
			}
            // A null intent from FileOpenUtils gets the same not-exists toast as a missing file.
            if (intent == null) {
                Toast.makeText(this, R.string.toast_file_not_exists, Toast.LENGTH_SHORT).show();
            } else {
                startActivity(intent);
            }
        }
    }
    
    /**
     * Returns false only when the path is non-empty and the file exists. In both failing cases it
     * shows the toast itself, so callers just return.
     */
    private boolean notExist(String path) {
        boolean result = true;
        if(TextUtils.isEmpty(path)) {
            Toast.makeText(this, R.string.toast_file_not_exists, Toast.LENGTH_SHORT).show();
        } else {
            File file = new File(path);
            if(file.exists()) {
                result = false;
            } else {
                Toast.makeText(DownloadActivity.this, R.string.toast_file_not_exists, Toast.LENGTH_SHORT).show();
            }
        }
        return result;
    }
    
	/*
	 * 进入多选标题栏，及操作菜单
	 */
    private void showAtionMode() {
        // A fresh callback and custom title view are built each time select mode starts. The count
        // text starts at "0" and the select-all click comes back to onClick.
        mModeCallback = new ModeCallback(this);
        mModeCallback.setListener(this);
        mActionMode = startActionMode(mModeCallback);
        View view = LayoutInflater.from(this).inflate(R.layout.common_multiple_select_action_mode_layout, null);
        mActionMode.setCustomView(view);
        mTxtSelView = (TextView) view.findViewById(R.id.textSelectedCount);
        mTxtSelView.setText(getString(R.string.multiple_select_text, "0"));
        mSelAllBtn = (TextView) view.findViewById(R.id.selectall);
        mSelAllBtn.setOnClickListener(this);
        // The flag is set before change2Select so that updataActionMode runs for the first checked
        // item.
        mIsInActionMode = true;
        change2Select();
    }
    
    private void updateTitleView(boolean isCheckAll) {
        // mTxtSelView and mSelAllBtn exist only after showAtionMode, so the title is touched only
        // while the adapter is in checking mode.
        if(mAdapter.isCheckeding()) {
            List<DownloadInfo> selectInfos = mAdapter.getCheckedItems();
            int selCnt = selectInfos.size();
            mTxtSelView.setText(getString(R.string.multiple_select_text, selCnt+""));
            if (isCheckAll) {
                mSelAllBtn.setText(R.string.unselectAll);
            } else {
                mSelAllBtn.setText(R.string.selectAll);
            }
        }
    }
    
	/*
	 * 弹出删除确认框
	 */
    private void showDeleteDialog(final DownloadInfo info) {
        boolean isCompleted = info.getStatus() == 8;
        final DownloadDeleteDialogView view = new DownloadDeleteDialogView(this);
        view.setDownloadTextMsg(isCompleted);
        
        DialogUtils.showDeleteDownloadConfirm(this, view, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                deleteTask(info.getLocalPath(), info.getDownId(), view.isChecked());
            }
        });
    }
    
	/*
	 * 弹出多文件删除确认框
	 */
    private void showBatchDeleteDialog(final List<DownloadInfo> infoList) {
        // Relies on only one group being open: an open group 0 selects the wording for downloading
        // items, otherwise the wording for completed ones.
        boolean isCompleted = getCurrentSelectGroupType() == SELECT_GROUP_TYPE_DOWNLOADED;
        final DownloadDeleteDialogView view = new DownloadDeleteDialogView(this);
        view.setDownloadTextMsg(isCompleted);
        
        DialogUtils.showDeleteDownloadConfirm(this, view, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                for (int i = 0;i < infoList.size();i++) {
                	// The dialog's check box, read when confirm is pressed, decides for every
                	// selected task whether its local file is deleted too.
                	deleteTask(infoList.get(i).getLocalPath(), infoList.get(i).getDownId(), view.isChecked());
                	change2Normal();
                    mAdapter.refreshData();
				}
                // Finishing the mode triggers onDestroyActionMode, which resets the select state.
                mActionMode.finish();
            }
        });
    }
    
    private void deleteTask(String path, int downId, boolean needDeleteFile) {
        DownloadMgr.getInstance().deleteTask(downId, needDeleteFile);
        if(needDeleteFile) {
            // Only when the file itself is removed is its path passed to
            // PlatformUtils.fileToGalleryScan.
            PlatformUtils.fileToGalleryScan(path);
        }
    }
    
    @Override
    protected void onPause() {
        // The delete confirmation is dismissed before the activity pauses.
        DialogUtils.dimissDeleteDownloadDialog();
        super.onPause();
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        DownloadMgr.getInstance().unregisterObserver(mObserver);
    }
    
    private void refreshData() {
        mAdapter.refreshData();
    }
    
    private void goback() {
        // Back in select mode only leaves the action mode; otherwise it closes the activity.
        if (mAdapter.isCheckeding()) {
            mActionMode.finish();
        } else {
            finish();
        }
    }
    
	/**
     * 进入正常状态
     */
    private void change2Normal() {
        mAdapter.setCheckeding(false);
        curSelectGroupType = SELECT_GROUP_TYPE_NONE;
    }
    
	/**
     * 进入多选状态
     */
    private void change2Select() {
        mAdapter.setCheckeding(true);
        curSelectGroupType = getCurrentSelectGroupType();
    }
    
    /**
     * 根据第一个分组是否展开，判断当前选择的是正在下载还是已下载分组
     */
    private int getCurrentSelectGroupType() {
        int type;
        // Valid because onlyExpandThisGroup keeps a single group expanded: group 0 open means the
        // downloading group is the one being selected from.
        if (mListView.isGroupExpanded(0)) {
            type = SELECT_GROUP_TYPE_DOWNLOADING;
        } else {
            type = SELECT_GROUP_TYPE_DOWNLOADED;
        }
        return type;
    }
    
	/*
	 * 多选删除
	 */
    private void deleteSelects() {
        List<DownloadInfo> selectInfos = mAdapter.getCheckedItems();
        // With nothing checked, no dialog is shown and the action mode stays open.
        if (selectInfos.size() == 0) {
            return ;
        }
        showBatchDeleteDialog(selectInfos);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled;
        // Back is always consumed here so that goback can decide between ending select mode and
        // finishing.
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            goback();
            handled = true;
        } else {
            handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }

    @Override
    public void itemClick(ModeCallback.MenuOperationType type) {
        switch (type) {
            // Re-download ends select mode at once, while delete leaves it open until the
            // confirmation is accepted.
            case MENU_REDOWNLOAD:
                reDownload();
                mActionMode.finish();
                break;
            case MENU_DELETE:
                deleteSelects();
                break;
            default:
                Log.d(TAG, "onContextItemSelected default case ");
                break;
        }
    }
    
    private void reDownload() {
        List<DownloadInfo> selectInfos = mAdapter.getCheckedItems();
        for(final DownloadInfo info : selectInfos) {
        	int mNetWorkState = NetWorkUtils.getInstance().getNetWorkState(this);
        	// Each tips dialog gets its own listener, which restarts the item the dialog was shown for.
 			// On mobile data the restart waits for the tips dialog. On any other network state it
 			// starts at once.
 			if(mNetWorkState == MOBILENET) {
 				DialogUtils.showStartDownloadFlowTipsDialog(this,  new DialogInterface.OnClickListener() {
 					@Override
 					public void onClick(DialogInterface dialog, int which) {
 						dialog.dismiss();
 						DownloadMgr.getInstance().reDownload(info.getDownId());
 					}
 				});
 			} else {
 				DownloadMgr.getInstance().reDownload(info.getDownId());
 			}
        }
    }
    
    @Override
    public void onDestroyActionMode() {
		// Runs however the mode ends, so the adapter always leaves checking mode and later taps
		// open files again.
		change2Normal();
		mIsInActionMode = false;
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()) {
            case R.id.selectall:
                // mIsGroupCheckedAll is kept in sync by onStateChange, so the button flips the
                // expanded group between all checked and none checked.
                if (mIsGroupCheckedAll) {
                    mAdapter.setGroupChecked(mCurExpandedGroupPosition, false);
                } else {
                    mAdapter.setGroupChecked(mCurExpandedGroupPosition, true);
                }
                mAdapter.notifyDataSetChanged();
                break;
            default:
                break;
        }
    }
}
