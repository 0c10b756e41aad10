/*
 * Builds and drives a breadcrumb-style folder browser over a ListView and a horizontal row of path
 * tabs, all obtained from the IFileInteractionListener. A list item click rebuilds the tab row
 * from the clicked path and refreshes the list. A tab click jumps back to that tab's path and
 * trims the later tabs. Going up a level or pressing back moves mCurrentPath to its parent and
 * drops one tab. mCurrentPath, mTabsCounter and the children of mTabsHolder are the shared state
 * every navigation method reads and updates. A text dialog creates new folders in the current
 * path, with a write-permission check and a free-space check.
 */
package com.evlador.browser.downloadtrace;

import amigoui.widget.AmigoButton;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.StatFs;
import android.os.storage.StorageVolume;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.evlador.browser.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * FileViewInteractionHub deal with the interaction of the file list
 *
 */
public class FileViewInteractionHub {

    private static final int HDPI = 0;
    private static final int MDPI = 1;
    private static final int LDPI = 2;
    private HorizontalScrollView mMyNavigationBar = null;
    private LinearLayout mTabsHolder = null;

    private static final int NUM_FIRST_VALID_FOLDER = 1;
    /**
     * Delay in milliseconds before the bar scrolls to its right end, so the scroll runs after a
     * tab added in the same pass has been laid out.
     */
    private static final long NAV_BAR_AUTO_SCROLL_DELAY = 100;
    /**
     * Tab labels longer than this are cut, so "MyDocumentsFolder" (17 chars) shows as
     * "MyDocument".
     */
    private static final int TAB_TEXT_LENGTH = 10;
    private static final String SEPARATOR = "/";
    /**
     * preProc removes this suffix, so a path such as "/storage/emulated" is shown as if it were
     * "/storage".
     */
    private static final String STR_PATH_EMULATED = "/emulated";

    private String mRoot;
    private String mCurrentPath;
    private int mListItemMinHeight = 0;
    /**
     * Slash-joined tab labels, built up by addTab and rebuilt from mTabNameList when
     * updateNavigationBar trims tabs.
     */
    private String currentDirPath = "";
    private View mBarLayout = null;
    /**
     * A single filler button kept as the last child of mTabsHolder; addTab removes it and re-adds
     * it after each new tab.
     */
    private Button mBlankTab = null;

    /**
     * Labels of the current tabs, in the same order as the tab buttons, so trimming removes names
     * from the end.
     */
    private List<String> mTabNameList = null;
    private String mNewName = null;
    private Dialog mDialog = null;
    private FileInfo mFileInfo = null;
    private SharedPreferences mSharedPreferences = null;
    private Dialog mCreateOrRenameDialog;
    /**
     * lastModified of the directory shown at the last refresh; File.lastModified gives 0 if the
     * directory does not exist.
     */
    private long mDirModifiedTime = 0;

    private FileOperationHelper mFileOperationHelper;
    private FileSortHelper mFileSortHelper;
    private IFileInteractionListener mFileViewListener;
    private StorageState mStorageState;
    private ListView mFileListView;

    /**
     * Id of the last tab added, which is also its index in mTabsHolder; -1 means no tab has been
     * added yet.
     */
    private int mTabsCounter = -1;
    private boolean mIsActionMode;
    /**
     * Default margins and paddings in pixels; setupDisplayMetrics overrides them per screen
     * density before any tab is built.
     */
    private int mTabMarginLeft = 8;
    private int mTabMarginRight = 0;
    private int mBtnPaddingLeft = 48;
    private int mBtnPaddingRight = 48;
    private int mTabItemColor;
    private Context mContext;
    private static final String TAG = "FileManager_FileViewInteractionHub";

    /**
     * Each tab carries its id (position) and its path as a tag, so a click can tell whether the
     * tab is the current last one.
     */
    private View.OnClickListener mNavigationBtnClick = new View.OnClickListener() {

        public void onClick(View v) {
            android.util.Log.d(TAG, "onClick, navigationBtnClick.");
            int id = v.getId();
            String loc;
            loc = (String) v.getTag();
            assert (loc != null);
            android.util.Log.d(TAG, "id = " + id + " ,mTabScounter = " + mTabsCounter);
            // Only tabs before the last one change the folder; clicking the last tab leaves the
            // list as it is.
            if (id < mTabsCounter) {
                mCurrentPath = loc;
                refreshFileList();
            }
            // Called even for the last tab, where id equals mTabsCounter and the trim is a no-op.
            updateNavigationBar(id);
        }
    };

    /**
     * Guards against a second item click while one is being handled; see onListItemClick.
     */
    private boolean isDoingItemClick = false;

    /**
     * setup must run first because it fetches the views through the listener. notifyPathChanged
     * then fills mCurrentPath with the root path, because mCurrentPath is still null at this
     * point.
     */
    public FileViewInteractionHub(IFileInteractionListener fileViewListener, StorageState storageState) {
        assert (fileViewListener != null);
        this.mStorageState = storageState;
        mFileViewListener = fileViewListener;
        mContext = mFileViewListener.getContext();
        setup();
        mFileSortHelper = new FileSortHelper();
        mFileOperationHelper = new FileOperationHelper();
        mTabItemColor = mContext.getResources().getColor(R.color.shadowcolor);
        notifyPathChanged();
    }

    /**
     * Makes sure mCurrentPath points somewhere usable. On the first call it takes the storage
     * root. Later calls fall back to the root when the path lies on an unmounted volume. When
     * exactly one storage is mounted, they move to that storage's mount point.
     */
    public void notifyPathChanged() {

        android.util.Log.d(TAG, "notifyPathChanged.");
        String rootPath = mStorageState.getRootPath();
        // Get certainly current path
        if (mCurrentPath == null) {
            mCurrentPath = rootPath;
        } else {
            String sInSDMountPt = Util.getInternalSDCardMountPoint();
            String sExSDMountPt = Util.getExternalSDCardMountPoint();
            String sOTGMountPt = Util.getOTGStorageMountPoint();
            // Checks the three known mount points separately; a null mount point means that kind
            // of storage is absent and is skipped.
            if ((sInSDMountPt != null && mCurrentPath.startsWith(sInSDMountPt) && !Util.isInternalSDCardMounted())
                    || (sExSDMountPt != null && mCurrentPath.startsWith(sExSDMountPt) && !Util.isExternalSDCardMounted())
                    || (sOTGMountPt != null && mCurrentPath.startsWith(sOTGMountPt) && !Util.isOTGStorageMounted())) {
                // Current path is unavailable
                mCurrentPath = rootPath;
            }
            // Also checks every volume the StorageManager reports, which covers volumes outside
            // the three named mount points.
            StorageVolume[] storageVolume = Util.getStorageManager().getVolumeList();
            for (int i = 0 ; i < storageVolume.length; i++) {
                if (mCurrentPath.startsWith(storageVolume[i].getPath())) {
                    if (!Util.isStorageMounted(storageVolume[i].getPath())) {
                        // Current path is unavailable
                        mCurrentPath = rootPath;
                    }
                }
            }

            // with a single mounted storage, go to its mount point
            if (Util.getMountedStorgeCount() == 1) {
                File[] mSDCardMountPointPathList = mStorageState.getSDCardMountPointPathList();
                // The mount point list may be null, empty or hold a null first entry; in those
                // cases the current path is kept.
                if (mSDCardMountPointPathList != null && mSDCardMountPointPathList.length > 0
                        && mSDCardMountPointPathList[0] != null) {
                    mCurrentPath = mSDCardMountPointPathList[0].getAbsolutePath();
                    if (mCurrentPath == null) {
                        mCurrentPath = rootPath;
                    }
                }
            }
        }
    }

    public StorageState getStorageState() {
        return mStorageState;
    }

    public FileInfo getItem(int pos) {
        return mFileViewListener.getItem(pos);
    }

    /**
     * The navigation bar and the list view must exist before anything calls addTab or
     * refreshFileList.
     */
    private void setup() {
        android.util.Log.d(TAG, "setup.");
        setupNaivgationBar();
        setupFileListView();
        setupDisplayMetrics();
    }

    private void setupNaivgationBar() {
        // here init my view
        mBarLayout = mFileViewListener.getViewById(R.id.bar_background);
        mMyNavigationBar = (HorizontalScrollView) mFileViewListener.getViewById(R.id.navigation_scroll_pane);
        mTabsHolder = (LinearLayout) mFileViewListener.getViewById(R.id.tabs_holder);
        // Over-scroll effects are turned off on both the tab row and its scroll pane, so the bar
        // stays still at its ends.
        mTabsHolder.setOverScrollMode(View.OVER_SCROLL_NEVER);

        mMyNavigationBar.setVerticalScrollBarEnabled(false);
        mMyNavigationBar.setHorizontalScrollBarEnabled(false);
        mMyNavigationBar.setOverScrollMode(View.OVER_SCROLL_NEVER);

        mTabNameList = new ArrayList<String>();
    }

    /**
     * Appends one tab for path, labelled text, just before the trailing blank tab, then scrolls
     * the bar to its right end. mTabsCounter is raised first, so the new button's id equals its
     * index among the tabs.
     */
    protected void addTab(String text, String path) {
        Log.d(TAG, "addTab, text: " + text + ", path: " + path);
        mTabsCounter ++;
        // The blank tab is created lazily on the first call; on later calls it is detached so that
        // it can be re-added after the new tab.
        if (mBlankTab == null) {
            mBlankTab = new Button(mContext);
            mBlankTab.setBackgroundResource(R.drawable.fm_blank_tab_light);
        } else {
            mTabsHolder.removeView(mBlankTab);
        }

        // add Tab to Holder
        AmigoButton btn = new AmigoButton(mContext);
        btn.setId(mTabsCounter);
        btn.setTextSize(16);
        btn.setTextColor(mTabItemColor);
        btn.setBackgroundResource(R.drawable.custom_tab_light);
        // Labels longer than TAB_TEXT_LENGTH are shown cut; the full text is still stored in
        // mTabNameList and currentDirPath.
        if (text.length() <= TAB_TEXT_LENGTH) {
            btn.setText(text);
        } else {
            btn.setText(text.substring(0, TAB_TEXT_LENGTH));
        }
        LinearLayout.LayoutParams mlp = new LinearLayout.LayoutParams(new ViewGroup.MarginLayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, 
                ViewGroup.LayoutParams.MATCH_PARENT));
        // The left margin is negative on every density branch of setupDisplayMetrics, so each tab
        // overlaps the one before it.
        mlp.setMargins(mTabMarginLeft, 0, 0, 0);
        btn.setLayoutParams(mlp);
        setBtnPadding(text, btn);
        btn.setOnClickListener(mNavigationBtnClick);
        // set tag, add button on file path bar
        btn.setTag(path);
        android.util.Log.d(TAG, "----------SetTag = " + path);

        // add path to list
        mTabsHolder.addView(btn);
        mTabNameList.add(text);
        // Only the label is appended, so with labels "A" and "B" currentDirPath becomes "/A/B",
        // not a real filesystem path.
        currentDirPath = currentDirPath + "/" + text;

        LinearLayout.LayoutParams mlp1 = new LinearLayout.LayoutParams(new ViewGroup.MarginLayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, 
                ViewGroup.LayoutParams.MATCH_PARENT));
        mlp1.setMargins(mTabMarginLeft, 0, mTabMarginRight, 0);
        mBlankTab.setLayoutParams(mlp1);
        mTabsHolder.addView(mBlankTab);

        // Posted with a delay rather than run directly, because fullScroll needs the new tab's
        // width, which is known only after layout.
        mMyNavigationBar.postDelayed(new Runnable() {
            public void run() {
                mMyNavigationBar.fullScroll(View.FOCUS_RIGHT);
            }
        }, NAV_BAR_AUTO_SCROLL_DELAY);
    }

    /**
     * The first tab (mTabsCounter 0) gets mBtnPaddingLeft on its left side; the other tabs use
     * mBtnPaddingRight on both sides.
     */
    private void setBtnPadding(String text, AmigoButton btn) {
        Log.d(TAG, "text: " + text + ", mTabsCounter: " + mTabsCounter);
        if (mTabsCounter == 0) {
            btn.setPadding(mBtnPaddingLeft, 0, mBtnPaddingRight, 0);
        } else {
            btn.setPadding(mBtnPaddingRight, 0, mBtnPaddingRight, 0);
        }
    }

    /**
     * Rebuilds the whole tab row for path. It clears every child, resets mTabsCounter to -1, then
     * adds one tab per pair of display text and path from getDisplayComponent. A null path leaves
     * the bar as it is.
     */
    public void showNavigationPathTab(String path) {
        Log.d(TAG, "showNavigationPathTab, path: " + path);
        if (path != null) {
            String s = preProc(path);
            int count = mTabsHolder.getChildCount();
            // Removing all children also drops the blank tab; addTab re-adds it because mBlankTab
            // itself is kept.
            mTabsHolder.removeViews(0, count);
            mTabsCounter = -1;

            DisplayComponent compt = getDisplayComponent(s);
            if (compt != null && compt.mCorrdPaths != null && compt.mDisplayTexts != null) {
                int iNum = compt.mDisplayTexts.length;
                // Uses the shorter of the two arrays, so each added tab has both a label and a
                // path.
                if (iNum >compt.mCorrdPaths.length) {
                    iNum = compt.mCorrdPaths.length;
                }
                for (int i = 0; i< iNum; i++) {
                    addTab(compt.mDisplayTexts[i], compt.mCorrdPaths[i]);
                }
            }
        }

    }

    /**
     * Strips a trailing "/emulated" only when the path ends with it; "/storage/emulated/0" is
     * returned unchanged.
     */
    private String preProc(String path) {
        Log.d(TAG, "path: " + path);
        String tmpPath = path;
        if (path.endsWith(STR_PATH_EMULATED)) {
            int index = path.lastIndexOf(STR_PATH_EMULATED);
            tmpPath = path.substring(0, index);
            Log.d(TAG, "tmpPath: " + tmpPath);
        }
        return tmpPath;
    }

    /**
     * Drops the last real tab. The blank tab is the last child, so the last real tab sits at count
     * - 2. With a single child, which is only the blank tab, nothing is removed.
     */
    public void showPrevNavigationView(String path) {
        Log.d(TAG, "Show previous navigation view: " + path);
        int count = mTabsHolder.getChildCount();
        // if root directory or in root directory,not remove navigation view
        if (count > 1) {
            mTabsHolder.removeViews(count - 2, 1);
            mTabsCounter --;
        }
    }

    /**
     * Trims the bar back to the tab with the given id. Example: tabs 0 to 3 plus the blank tab, id
     * 1, gives count 2. removeViews(2, 2) removes tabs 2 and 3, and the blank tab slides back to
     * index 2.
     */
    protected void updateNavigationBar( int id) {
        Log.d(TAG, "updateNavigationBar, id: " + id);
        if (id < mTabsCounter) {
            int count = mTabsCounter - id;
            Log.d(TAG, "----id = " + id + "\n + mTabsCounter = " + mTabsCounter);
            Log.d(TAG, "----count = " + count);
            // Tabs occupy indices 0 to mTabsCounter, so this removes exactly the tabs after id and
            // keeps the blank tab.
            mTabsHolder.removeViews(id + 1, count);
            mTabsCounter = id;
            for(int i = 0; i < count; i++) {
                mTabNameList.remove(mTabNameList.size() - 1);
            }
            // Rebuilt from the remaining labels because the removed labels can't be cut off the
            // string directly.
            currentDirPath = "";
            for(String str : mTabNameList) {
                currentDirPath += "/" + str;
            }
        }
    }

    /**
     * Picks tab margins, paddings and the list item height from the screen's densityDpi. Only
     * exact matches of the four named densities hit their branches; any other value uses the last
     * branch.
     */
    private void setupDisplayMetrics() {
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(dm);
        // Example: on an xxhdpi screen, tabs overlap by 45 pixels, the first tab's left padding
        // becomes 69, and mListItemMinHeight keeps its value of 0.
        if (dm.densityDpi == DisplayMetrics.DENSITY_XXHIGH ) {
            mTabMarginLeft  = -45;
            mTabMarginRight = 0;
            mBtnPaddingLeft = 69;
            mBtnPaddingRight = 48;
        } else if (dm.densityDpi == DisplayMetrics.DENSITY_XHIGH) {
            Log.i(TAG, "xhdpi");
            mTabMarginLeft  = -30;
            mTabMarginRight = 0;
        } else if (dm.densityDpi == DisplayMetrics.DENSITY_HIGH) {
            Log.i(TAG, "hdpi");
            mListItemMinHeight = 96;
            mTabMarginLeft  = -40;
            mBtnPaddingLeft = 52;
            mBtnPaddingRight = 48;
            mTabMarginRight = 0;
        } else if (dm.densityDpi == DisplayMetrics.DENSITY_MEDIUM) {
            Log.i(TAG, "mdpi");
            mListItemMinHeight = 64;
            mTabMarginLeft  = -20;
            mTabMarginRight = 0;
        } else {
            // Fallback for every density not matched above, not only ldpi.
            Log.i(TAG, "ldpi");
            mListItemMinHeight = 48;
            mTabMarginLeft  = -11;
            mTabMarginRight = 0;
        }

    }

    private void onOperationReferesh() {
        Log.d(TAG, "onOperationReferesh.");
        refreshFileList();
    }

    /**
     * Returns true when it moved up, and false when mCurrentPath is already a storage root.
     * onBackPressed passes this result on, so a false result leaves back handling to the caller.
     */
    public boolean onOperationUpLevel() {
        boolean ret = false;

        mRoot = mStorageState.getRootPath();
        Log.d(TAG, "mRoot = " + mRoot);
        Log.d(TAG, "mCurrentPath = " + mCurrentPath);
        // Both checks are needed, because isRootPath may recognise several roots while getRootPath
        // returns the main one.
        if (!mStorageState.isRootPath(mCurrentPath) && !mRoot.equals(mCurrentPath)) {
            mCurrentPath = new File(mCurrentPath).getParent();
            // Example: going up from "/storage/sdcard0/Download" gives "/storage/sdcard0". If that
            // counts as a root path, it is replaced by the canonical root so the root view is
            // shown.
            if (mStorageState.isRootPath(mCurrentPath)) {
                mCurrentPath = mStorageState.getRootPath();
            }
            refreshFileList();
            // prevPath holds the new current path; when it is not null, showPrevNavigationView
            // removes the last tab from the bar.
            String prevPath = mCurrentPath;
            Log.d(TAG, "currentPath = " + mCurrentPath);
            Log.d(TAG, "prevPath = " + prevPath);
            if (prevPath != null) {
                showPrevNavigationView(prevPath);
            }
            ret = true;
        }

        return ret;
    }

    public Dialog getmCreateOrRenameDialog() {
        return mCreateOrRenameDialog;
    }

    /**
     * Suggests a folder name that does not yet exist in the current path and opens a text input
     * dialog to confirm it. The dialog's finish listener passes the trimmed text to doCreateFolder
     * and returns its result.
     */
    public void onCreateFolderResponse(Activity activity) {

        String name = mContext.getString(R.string.new_folder_name);
        StringBuffer sb = new StringBuffer(mCurrentPath);
        if (mCurrentPath.endsWith(File.separator)) {
            sb.append(name);
        } else {
            sb.append(File.separator).append(name);
        }

        File newFile = new File(sb.toString());
        int i = 1;

        // Adds a number to the base name until a free name is found. With base name N, if N and N1
        // exist, the loop stops at N2.
        while (newFile.exists()) {
            newFile = new File(sb.toString() + i);
            i++;
        }
        // Only the suggested name goes to the dialog; doCreateFolder creates whatever the user
        // enters, which may still exist by then.
        TextInputDialogCreater dialogCreater = new TextInputDialogCreater(activity,
                mContext.getString(R.string.download_path_dialog_title),
                mContext.getString(R.string.operation_create_folder_message), newFile.getName(),
                new TextInputDialogCreater.OnFinishListener() {
                    public boolean onFinish(String text) {
                        return doCreateFolder(text.trim());
                    }
                });
        Dialog dialog = dialogCreater.getDialog();
        mCreateOrRenameDialog = dialog;
        dialog.show();
        // The text-change callback is installed after show(), once the dialog is on screen.
        dialogCreater.setTextChangedCallbackForInputDlg();
    }

    public void dismissCreateForldDialog() {
        if (mCreateOrRenameDialog != null && mCreateOrRenameDialog.isShowing()) {
            mCreateOrRenameDialog.dismiss();
        }
    }

    /**
     * Creates folder text inside mCurrentPath. It returns false for empty text, an unwritable
     * directory, no free space, or a failed create; each of the last three shows its own toast.
     */
    private boolean doCreateFolder (String text) {
        boolean ret = false;
        Log.d(TAG, "doCreateFolder, text: " + text);
        // Empty text returns false straight away, with no toast.
        if (TextUtils.isEmpty(text)) {
            return ret;
        }

        String msg;

        File tmpFile = new File(mCurrentPath);
        // The write check comes before the free-space check, so a read-only folder reports a
        // permission error and not a space error.
        if (!tmpFile.canWrite()) {
            Toast.makeText(mContext, R.string.mkdir_no_permission, Toast.LENGTH_SHORT).show();
        } else if (getFreeSpace(mCurrentPath) > 0) {
            if (mFileOperationHelper.CreateFolder(mCurrentPath, text)) {
                String newFolder = Util.makePath(mCurrentPath, text);
                mFileViewListener.addSingleFile(Util.GetFileInfo(newFolder));
                Log.d(TAG, "create folder, newFolder: " + newFolder);
                // Selects the last row, where addSingleFile has just added the new folder, before
                // refreshing.
                mFileListView.setSelection(mFileListView.getCount() - 1);
                onOperationReferesh();
                ret = true;
            } else {
                // The helper reports the string "exists" when the create failed because the name
                // is taken; any other failure gets a generic message.
                if (mFileOperationHelper.getFileExists() != null &&
                        mFileOperationHelper.getFileExists().equals("exists")) {
                    Toast.makeText(mContext, R.string.fail_to_create_folder, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(mContext, R.string.gn_fail_to_create_folder, Toast.LENGTH_SHORT).show();
                }
            }
        } else {
            msg = mContext.getResources().getString(R.string.str_insufficient_memory);
            Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
        }

        return ret;
    }

    /**
     * Reloads the list for mCurrentPath sorted by getSortType, then records the directory's
     * lastModified so that later checks can spot changes.
     */
    public void refreshFileList() {
        Log.d(TAG, "refreshFileList.");
        // A null path triggers resetChaos, which sets the root path and calls back here. This ends
        // after one round as long as getRootPath is not null.
        if (getCurrentPath() == null) {
            resetChaos();
        } else {
            mFileSortHelper.setSortMethog(getSortType());
            mFileViewListener.onRefreshFileList(mCurrentPath, mFileSortHelper);
            File dir = new File(getCurrentPath());
            long modifiedTime = dir.lastModified();
            setDirModifiedTime(modifiedTime);
        }
    }

    /**
     * intial the file list view.
     */
    private void setupFileListView() {
        // Long clicks are enabled on the list, but only the short item click is handled here.
        mFileListView = ((ListView) mFileViewListener.getViewById(R.id.file_path_list));
        mFileListView.setLongClickable(true);
        mFileListView.setOnItemClickListener(new AdapterView.OnItemClickListener () {
            public void onItemClick(AdapterView<?> parent, View view, int position,
                    long id) {
                onListItemClick(parent, view, position, id);
            }
        });
    }

    public boolean isDoingItemClick() {
        return isDoingItemClick;
    }

    public void setDoingItemClick(boolean isDoingItemClick) {
        this.isDoingItemClick = isDoingItemClick;
    }

    /**
     * Opens the tapped entry. The flag is set before any work. Here only the null-item case clears
     * it again, so once an item opens, later clicks are ignored until setDoingItemClick(false) is
     * called.
     */
    public void onListItemClick(AdapterView<?> parent, View view, int position, long id) {
        Log.d(TAG, "onListItemClick, position: " + position + ", id: " + id);
        if (isDoingItemClick()) {
            android.util.Log.e(TAG, "is doing item click now.");
            return;
        }
        setDoingItemClick(true);
        FileInfo lFileInfo = mFileViewListener.getItem(position);
        if (lFileInfo == null) {
            android.util.Log.e(TAG, "file does not exist on position:" + position);
            setDoingItemClick(false);
        } else {
            // Must run before mCurrentPath is replaced, because getAbsoluteName needs the parent
            // path to build the clicked path.
            showNavigationPathTab(getAbsoluteName(mCurrentPath, lFileInfo));
            mCurrentPath = lFileInfo.filePath;
            refreshFileList();
        }
    }

    /**
     * Sets both the root and the current path, so the next refresh shows the new root.
     */
    public void setRootPath(String path) {
        mRoot = path;
        mCurrentPath = path;
    }

    public String getRootPath() {
        return mRoot;
    }

    public String getCurrentPath() {
        return mCurrentPath;
    }

    public void setCurrentPath(String path) {
        mCurrentPath = path;
    }

    /**
     * Joins path and name with a separator, except when path is "/", so "/" and "a" give "/a"
     * rather than "//a".
     */
    private String getAbsoluteName(String path, String name) {
        return path.equals("/") ? path + name : path + File.separator + name;
    }

    /**
     * Builds the full path of a list entry. At a storage root it returns the entry's own filePath,
     * so entries listed at the root keep their real location. Elsewhere it joins path and fileName
     * the same way as the String overload.
     */
    private String getAbsoluteName(String path, FileInfo file) {
        Log.d(TAG, "getAbsoluteName, path: " + path + ", file: " + file.toString());
        String s;
        if (mStorageState.getRootPath().equals(path) || mStorageState.isRootPath(path)) {
            Log.d(TAG, "is root path.");
            s = file.filePath;
        } else {
            s = path.equals("/") ? path + file.fileName : path + File.separator + file.fileName;
        }
        return s;
    }

    public boolean onBackPressed() {
        return onOperationUpLevel();
    }

    public void nodifyDataChanged() {
        mFileViewListener.onDataChanged();
    }

    /**
     * Always returns sort by name, so refreshFileList sorts every listing by name.
     */
    public FileSortHelper.SortMethod getSortType() {
        return FileSortHelper.SortMethod.NAME;
    }

    public void setDirModifiedTime(long time) {
        mDirModifiedTime = time;
    }

    public long getDirModifiedTime() {
        return mDirModifiedTime;
    }

    /**
     * Two parallel arrays describing the tab row: mDisplayTexts[i] is the label for the tab that
     * opens mCorrdPaths[i].
     */
    public class DisplayComponent {
        public String[] mDisplayTexts;
        public String[] mCorrdPaths;
    }

    /**
     * Splits path into tab labels and the matching cumulative paths. Example: internal mount
     * "/storage/sdcard0" and path "/storage/sdcard0/Download/a" give paths "/storage",
     * "/storage/sdcard0", "/storage/sdcard0/Download", "/storage/sdcard0/Download/a". They also
     * give labels root_view, storage_internall, "Download", "a" (assuming the resource texts
     * contain no slash).
     */
    private DisplayComponent getDisplayComponent(String path) {
        android.util.Log.d(TAG, "getDisplayComponent, path: " + path);
        String tmp;
        DisplayComponent displayComponent;
        if (path == null) {
            android.util.Log.d(TAG, "getDisplayComponent: invalid param");
            return null;
        }
        // Returns null when the path or its absolute form is null; showNavigationPathTab then
        // leaves the bar empty.
        String sAbsPath = Util.getAbsolutePath(path);
        if (sAbsPath == null){
            android.util.Log.d(TAG, "getDisplayComponent: get abs path fail!");
            return null;
        }

        String sInSDMountPt = Util.getInternalSDCardMountPoint();
        String sExSDMountPt = Util.getExternalSDCardMountPoint();
        String sOTGMountPt = Util.getOTGStorageMountPoint();
        displayComponent = new DisplayComponent();


        String[] sPrePath;
        String sPostPath = null;

        String rootPath = mStorageState.getRootPath();

        if(sInSDMountPt != null && sAbsPath.startsWith(sInSDMountPt)) {
            // internal sd card
            tmp = mContext.getString(R.string.root_view)
            + "/" + mContext.getString(R.string.storage_internall) +
            sAbsPath.substring(sInSDMountPt.length());
            // The first path is the mount point's parent and the second is the mount point itself,
            // matching the two leading labels root_view and the storage name.
            sPrePath = new String[2];

            String[] ss = sInSDMountPt.split("/");
            if (ss != null && ss.length > 2) {
                // Finds where the last part of the mount point begins and cuts just before its
                // slash: "/storage/sdcard0" splits into "", "storage", "sdcard0", the last part
                // starts at 9, and the parent is "/storage". A one-level mount point such as
                // "/mnt" gives "/".
                int i = sInSDMountPt.indexOf(ss[ss.length - 1]);
                if ( i > 1) {
                    sPrePath[0] = sInSDMountPt.substring(0, i - 1);
                } else {
                    sPrePath[0] = "/";
                }
            } else {
                sPrePath[0] = "/";
            }

            sPrePath[1] = sInSDMountPt;
            sPostPath = sAbsPath.substring( sInSDMountPt.length());
        } else if (sExSDMountPt != null && sAbsPath.startsWith(sExSDMountPt)) {
            // external sd card
            tmp = mContext.getString(R.string.root_view)
            + "/" + mContext.getString(R.string.storage_external) +
            sAbsPath.substring(sExSDMountPt.length());
            sPrePath = new String[2];

            String[] ss = sExSDMountPt.split("/");
            if (ss != null && ss.length > 2) {
                int i = sExSDMountPt.indexOf(ss[ss.length - 1]);
                if ( i > 1) {
                    sPrePath[0] = sExSDMountPt.substring(0, i - 1);
                } else {
                    sPrePath[0] = "/";
                }
            } else {
                sPrePath[0] = "/";
            }

            sPrePath[1] = sExSDMountPt;
            sPostPath = sAbsPath.substring( sExSDMountPt.length());
        } else if (sOTGMountPt != null && sAbsPath.startsWith(sOTGMountPt)) {
            // otg storage
            tmp = mContext.getString(R.string.root_view)
            + "/" + mContext.getString(R.string.storage_otg) +
            sAbsPath.substring(sOTGMountPt.length());
            sPrePath = new String[2];

            String[] ss = sOTGMountPt.split("/");
            if (ss != null && ss.length > 2) {
                int i = sOTGMountPt.indexOf(ss[ss.length - 1]);
                if ( i > 1) {
                    sPrePath[0] = sOTGMountPt.substring(0, i - 1);
                } else {
                    sPrePath[0] = "/";
                }
            } else {
                sPrePath[0] = "/";
            }

            sPrePath[1] = sOTGMountPt;
            sPostPath = sAbsPath.substring( sOTGMountPt.length());
        } else if ((rootPath != null) && sAbsPath.startsWith(rootPath)) {
            // under the root path
            tmp = mContext.getString(R.string.root_view)
            + sAbsPath.substring(rootPath.length());
            // Under the root path, only one leading tab (root_view) is shown, and it maps to
            // rootPath itself.
            sPrePath = new String[1];

            sPrePath[0] = rootPath;
            sPostPath = sAbsPath.substring( rootPath.length());
        } else {
            // others, fall back to the known root paths
            tmp = mContext.getString(R.string.root_view)
            + sAbsPath.substring(mStorageState.getRootLength(sAbsPath));

            // Uses the first entry of the root path list that prefixes the path; sPrePath[0] stays
            // "/" when none does.
            List<String> lTmp = mStorageState.getRootPathList();
            sPrePath = new String[1];
            sPrePath[0] = "/";
            for (int i = 0; i < lTmp.size(); i ++) {
                String s = lTmp.get(i);
                if (sAbsPath.startsWith(s)) {
                    sPrePath[0] = s;
                    sPostPath = sAbsPath.substring( s.length());
                    break;
                }
            }
        }
        // Splitting on "/" gives one label per part, so any slash inside a resource string would
        // add extra labels.
        if (tmp != null) {
            displayComponent.mDisplayTexts = tmp.split("/");
        }

        // sPostPath starts with a slash, so its split begins with an empty element; String.split
        // also drops trailing empty elements, so a trailing slash adds nothing.
        String[] sSubPost = sPostPath.split("/");
        int iSubNum = 0;
        if (sSubPost != null) {
            iSubNum = sSubPost.length;
            // The leading empty element is not counted. A post path "/Download/a" gives 3 parts
            // and 2 sub-folders, while an empty post path gives 0.
            if (iSubNum > 0 && ("".equals(sSubPost[0]) || "/".equals(sSubPost[0]))) {
                iSubNum --;
            }
        }

        // One path per leading tab plus one per sub-folder, which matches the number of labels
        // built from tmp.
        int num = sPrePath.length;
        if (iSubNum > 0) {
            num += iSubNum;
        }
        displayComponent.mCorrdPaths = new String[num];

        for (int i = 0; i < sPrePath.length; i ++) {
            displayComponent.mCorrdPaths[i] = sPrePath[i];
        }

        if (iSubNum > 0) {
            int j = sPrePath.length;
            for ( int i = 0; i < sSubPost.length; i ++) {
                if (!("".equals(sSubPost[i]) || "/".equals(sSubPost[i]))) {
                    // Each path is the previous one plus a slash and the next folder, so every tab
                    // opens its own ancestor folder.
                    displayComponent.mCorrdPaths[j] = displayComponent.mCorrdPaths[j - 1] + "/" +sSubPost[i];
                    j ++;
                }
            }
        }

        return displayComponent;
    }

    /**
     * Recovers from a null current path by going back to the storage root, rebuilding the tab row
     * for it, and reloading the list.
     */
    private void resetChaos() {
        Log.d(TAG, "resetChaos.");
        setCurrentPath(mStorageState.getRootPath());
        showNavigationPathTab(mStorageState.getRootPath());
        refreshFileList();
    }

    // Get The Free Space Size in current path
    public static long getFreeSpace(String path) {
        android.util.Log.d(TAG, "getFreeSpace, path: " + path);
        StatFs stat = new StatFs(path);
        // Casting to long before multiplying avoids int overflow: for example 1,000,000 free
        // blocks times 4096 bytes is about 4.1e9, which is beyond the int range.
        long freeSpace = (long) stat.getAvailableBlocks() * stat.getBlockSize();
        return freeSpace;
    }
}
