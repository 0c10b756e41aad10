/*
 * Lets the user browse storage folders and pick one as a download path, which is returned as the
 * activity result's data URI. onCreate builds the storage state, views and interaction hub in a
 * fixed order, then picks the starting folder from the intent's data or the mounted storage,
 * registers for media and package broadcasts, and shows either the list or a no-storage page. The
 * activity passes itself to FileViewInteractionHub as its IFileInteractionListener.
 * onRefreshFileList starts a FileListUpdateAsyncTask that lists only subfolders in the background
 * and then replaces the list shared with the adapter. At the storage root the list shows mount
 * points unsorted, and the save, cancel and new-folder controls are disabled.
 */
package com.evlador.browser.downloadtrace;

import amigoui.widget.AmigoButton;
import amigoui.widget.AmigoListView;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.evlador.browser.R;
import com.evlador.browser.activity.BrowserAmigoActivity;
import com.evlador.browser.support.ConfigController;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

public class DownloadPathSelectActivity extends BrowserAmigoActivity implements View.OnClickListener,
        IFileInteractionListener {
    private static final String TAG = "DownloadPathSelectActivity";

    private static final String sdDir = Util.getSdDirectory();

    /**
     * Backing list shared with the adapter, so changes made in place show up after
     * notifyDataSetChanged. Every change made in this class is followed by onDataChanged.
     */
    private ArrayList<FileInfo> mFileNameList = new ArrayList<FileInfo>();

    private ArrayAdapter<FileInfo> mAdapter;

    /**
     * Text color last applied to the title buttons by optionalState: mGray at the root, mBlack
     * elsewhere.
     */
    private int mTitlBareColor;

    private AmigoButton mCreateFolder;

    /**
     * Created lazily by updateStorageStage, which onCreate calls before initView because the hub
     * is built with this object.
     */
    private StorageState mStorageState;

    private AmigoListView mFileListView;

    private FileViewInteractionHub mFileViewInteractionHub;

    private View mLoadingProgressBar;

    /**
     * Created in initView on the UI thread, so handleMessage runs there; each list task sends it
     * message 0 when it finishes.
     */
    private Handler mHandler;

    private String mFileType;

    /**
     * Static lock, so updateStorageStage is serialized across all instances of this activity.
     */
    private static final Object mClock = new Object();

    private int mBlack;

    private int mGray;

    private TextView mCancelSelectPath;

    private TextView mSaveSelectPath;

    @Override
    public void onConfigurationChanged(Configuration pNewConfig) {
        super.onConfigurationChanged(pNewConfig);
        refreshContent(pNewConfig);
    }

    /**
     * Reloads the localized texts when the language has changed.
     * 
     * @param newConfig The new device configuration.
     */
    private void refreshContent(Configuration newConfig) {
        Resources res = getResources();
        // Compares the current resources configuration with the incoming one; only a language
        // change touches the UI. The hub is asked to dismiss its create-folder dialog rather than
        // relabel it, and the three buttons reload their strings.
        if (ConfigController.getInstance().isChangedLanguage(res.getConfiguration(), newConfig)) {
            if (mFileViewInteractionHub != null) {
                mFileViewInteractionHub.dismissCreateForldDialog();
            }
            if (mCreateFolder != null) {
                mCreateFolder.setText(R.string.operation_create_folder);
            }
            if (mCancelSelectPath != null) {
                mCancelSelectPath.setText(R.string.chose_path_cancel);
            }
            if (mSaveSelectPath != null) {
                mSaveSelectPath.setText(R.string.chose_path_confirm);
            }

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Order matters: storage state must exist before initView builds the hub with it, the hub
        // must exist before the root and current path are set, and updateUI runs last so the
        // visible views match the mount state.
        updateStorageStage();
        initView();
        initRootDirPre();
        setCurrentPath();
        regiesterReciver();
        updateUI();
    }

    @Override
    protected void onDestroy() {
        // One call removes the receiver from both filters registered in regiesterReciver.
        unregisterReceiver(mReceiver);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // When no storage is mounted, Back closes the activity.
        if (isGnSDCardReady() && mFileViewInteractionHub != null) {
            // True from the hub means it handled Back itself, so the activity stays open; false
            // lets the activity close.
            if (mFileViewInteractionHub.onBackPressed()) {
                return;
            } else {
                super.onBackPressed();
            }
        } else {
            super.onBackPressed();
        }
    }

    private void initView() {
        setContentView(R.layout.file_browser_layout);
        initTitleBar();
        mCreateFolder = (AmigoButton)findViewById(R.id.operation_create);
        mCreateFolder.setOnClickListener(this);

        mLoadingProgressBar = findViewById(R.id.loading_view);
        // Stays hidden until a list task's onPreExecute shows it.
        setLoadingProgressBarVisible(false);
        mHandler = new Handler() {
            public void handleMessage(Message msg) {
                Log.d(TAG, "handle message, set loading progress bar visible false.");
                setLoadingProgressBarVisible(false);
            };
        };

        // The hub shares this activity's StorageState instance, so updateStorageStage changes are
        // seen by both.
        mFileViewInteractionHub = new FileViewInteractionHub(this, mStorageState);

        mFileListView = (AmigoListView)findViewById(R.id.file_path_list);

        // The adapter gets the same list object that the async task and sortCurrentList change.
        mAdapter = new FileListAdapter(this, R.layout.file_browser_item, mFileNameList,
                mFileViewInteractionHub);
        mFileListView.setAdapter(mAdapter);
    }

    private void initTitleBar() {
        mCancelSelectPath = (TextView)findViewById(R.id.drop);
        mCancelSelectPath.setOnClickListener(this);
        mCancelSelectPath.setText(R.string.chose_path_cancel);

        mSaveSelectPath = (TextView)findViewById(R.id.save);
        mSaveSelectPath.setOnClickListener(this);
        mSaveSelectPath.setText(R.string.chose_path_confirm);
        // Colors used by optionalState to show enabled (black) or disabled (gray) title buttons.
        mBlack = getResources().getColor(R.color.title_bar_text_color);
        mGray = getResources().getColor(R.color.gray);
    }

    private void initRootDirPre() {
    	String rootDir = GlobalConsts.ROOT_PATH;
        mFileViewInteractionHub.setRootPath(rootDir);
    }

    private void setCurrentPath() {
        Intent myIntent = getIntent();
        String currentDir = null;
        // Start folder: the data URI's path if the intent has one; otherwise the first mount point
        // when exactly one storage is mounted; otherwise the storage root. Example: no URI and two
        // mounted storages gives rootPath, whose listing shows both mount points.
        Uri uri = myIntent.getData();
        String rootPath = mStorageState.getRootPath();
        if (null != uri) {
            currentDir = uri.getPath();
        } else {
            int iMountedNum = Util.getMountedStorgeCount();
            File[] mountPointPathList = mStorageState.getSDCardMountPointPathList();
            if (iMountedNum == 1 && mountPointPathList.length >= 1) {
                currentDir = mountPointPathList[0].getAbsolutePath();
                if (currentDir == null) {
                    currentDir = rootPath;
                }
            } else {
                currentDir = rootPath;
            }
        }
        mFileViewInteractionHub.setCurrentPath(currentDir);
        Log.i(TAG, "CurrentDir = " + currentDir);
        // A URI without a path yields null, and then no listing or navigation tab is built.
        if (null != currentDir) {
            mFileViewInteractionHub.refreshFileList();
            mFileViewInteractionHub.showNavigationPathTab(currentDir);
        }

    }

    private void regiesterReciver() {
        IntentFilter intentFilter = new IntentFilter();
        // mount sdcard
        intentFilter.addAction(Intent.ACTION_MEDIA_MOUNTED);
        // unmount sdcard or otg
        intentFilter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
        // eject sdcard
        intentFilter.addAction(Intent.ACTION_MEDIA_EJECT);
        // language change
        intentFilter.addAction(Intent.ACTION_LOCALE_CHANGED);
        // package added / removed / replaced
        intentFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
        intentFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        intentFilter.addAction(Intent.ACTION_PACKAGE_REPLACED);
        // With data schemes set, this filter matches only intents whose data uses the package or
        // file scheme, which is how media and package broadcasts are sent.
        intentFilter.addDataScheme("package");
        intentFilter.addDataScheme("file");
        registerReceiver(mReceiver, intentFilter);
        // The language change broadcast carries no data, so it needs a filter without schemes.
        registerReceiver(mReceiver, new IntentFilter(Intent.ACTION_LOCALE_CHANGED));
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.operation_create:
                mFileViewInteractionHub.onCreateFolderResponse(this);
                break;
            case R.id.drop:
                finish();
                break;
            case R.id.save:
                String currentPath = mFileViewInteractionHub.getCurrentPath();
                Intent intent = new Intent();
                // The chosen folder goes back as a URI; for a plain path such as /storage/x,
                // getPath on the parsed URI returns that path to the caller.
                Uri uri = Uri.parse(currentPath);
                intent.setData(uri);
                this.setResult(RESULT_OK, intent);
                finish();
                break;
            default:
                break;
        }

    }

    public void updateStorageStage() {
        synchronized (mClock) {
            Log.i(TAG, "notifiedStateChanged.");
            // Created once and reused; later calls only refresh the root path and the list of
            // mount points.
            if (mStorageState == null) {
                mStorageState = new StorageState(getApplicationContext());
            }
            mStorageState.setRootPath();
            mStorageState.updateMountedPointList();
        }
    }

    private void updateUI() {
        // Storage is treated as ready when at least one storage is mounted, so the list and path
        // bar are shown only then.
        boolean sdCardReady = isGnSDCardReady();

        Log.d(TAG, "updateUI, sdCardReady: " + sdCardReady);
        View mNoSdcardView = findViewById(R.id.sd_not_available_page);
        mNoSdcardView.setVisibility(sdCardReady ? View.GONE : View.VISIBLE);
        mFileListView.setVisibility(sdCardReady ? View.VISIBLE : View.GONE);
        View mPathBar = findViewById(R.id.my_navigationbar);
        mPathBar.setVisibility(sdCardReady ? View.VISIBLE : View.GONE);

        if (sdCardReady) {
            mFileViewInteractionHub.refreshFileList();
        } else {
            // Without storage, the no-storage page is shown and the empty-folder view is hidden.
            showEmptyView(false);
        }
    }

    private boolean isGnSDCardReady() {
        boolean ret = false;
        if (Util.getMountedStorgeCount() > 0) {
            ret = true;
        }
        return ret;
    }

    private void showEmptyView(boolean show) {
        View emptyView = (View)findViewById(R.id.empty_view);
        if (emptyView != null) {
            emptyView.setVisibility(show ? View.VISIBLE : View.GONE);

        }
    }

    private void setLoadingProgressBarVisible(boolean isVisible) {
        if (mLoadingProgressBar != null) {
            if (isVisible) {
                mLoadingProgressBar.setVisibility(View.VISIBLE);
            } else {
                mLoadingProgressBar.setVisibility(View.GONE);
            }
        }
    }

    public View getViewById(int id) {
        return findViewById(id);
    }

    public Context getContext() {
        // Returns the application context, not this activity.
        return this.getApplicationContext();
    }

    public void onDataChanged() {
            // Posted to the UI thread because notifyDataSetChanged must run there, which lets
            // callers on any thread use this method.
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    mAdapter.notifyDataSetChanged();
                }
            });
    }

    public FileInfo getItem(int pos) {
        // Positions outside the list, including negatives and any position on an empty list,
        // return null instead of throwing.
        if (pos >= 0 && pos <= mFileNameList.size() - 1) {
            return mFileNameList.get(pos);
        }
        return null;
    }

    public void sortCurrentList(FileSortHelper sort) {
        // Sorts the shared list in place with the helper's comparator, then redraws.
        Collections.sort(mFileNameList, sort.getComparator());
        onDataChanged();
    }

    public void addSingleFile(FileInfo file) {
        mFileNameList.add(file);
        onDataChanged();
    }

    /**
     * Set by each task's onPostExecute: true when a listing was applied, false when the path was
     * missing or the listing failed.
     */
    boolean isFileViewFreshSuccess = false;

    /**
     * Lists the subfolders of one path in the background and applies them to the shared list on
     * the UI thread. A new instance is needed for each refresh, because an AsyncTask runs only
     * once.
     */
    class FileListUpdateAsyncTask extends AsyncTask<Integer, Integer, ArrayList<FileInfo>> {

        /**
         * Set when the path is not an existing directory or cannot be listed; doInBackground then
         * skips its work and onPostExecute leaves the list unchanged.
         */
        private boolean mInterrupt = false;

        private String path;

        private FileSortHelper sort;

        public FileListUpdateAsyncTask(String mPath, FileSortHelper mSort) {
            path = mPath;
            sort = mSort;
        }

        @Override
        protected void onPreExecute() {
            Log.d(TAG, "onPreExecute.");
            File file = new File(path);
            // Checked on the UI thread before any background work, so a missing path never reaches
            // listFiles.
            if (!(file.exists() && file.isDirectory())) {
                mInterrupt = true;
                Log.d(TAG, "onPreExecute, mInterrupt == true.");
            }
            setLoadingProgressBarVisible(true);
        }

        @Override
        protected void onPostExecute(ArrayList<FileInfo> result) {
            Log.d(TAG, "onPostExecute.");
            Log.d(TAG, "result == null: " + (result == null) + ", mInterrupt: " + mInterrupt);
            if (result != null) {
                Log.d(TAG, "result size: " + result.size());
            }

            // Hides the loading bar after every run, whether or not it succeeded.
            mHandler.obtainMessage(0)
                    .sendToTarget();

            if (!mInterrupt && result != null) {
                mFileNameList.clear();
                mFileNameList.addAll(result);

                // The storage root lists mount points and keeps their order; every other folder is
                // sorted with the helper passed to onRefreshFileList.
                if (path.equals(mStorageState.getRootPath())||mStorageState.isRootPath(path)) {
                    // the root path lists the mount points, which are not sorted
                    onDataChanged();
                } else {
                    sortCurrentList(sort);
                }

                // The empty-folder view shows only when a listing returned nothing while storage
                // is mounted.
                showEmptyView(result.size() == 0 && isGnSDCardReady());

                isFileViewFreshSuccess = true;
            } else {
                isFileViewFreshSuccess = false;
            }

            if (mFileViewInteractionHub != null) {
                // The hub's item-click flag is cleared on every outcome.
                mFileViewInteractionHub.setDoingItemClick(false);
            }

        }

        @Override
        protected ArrayList<FileInfo> doInBackground(Integer... params) {
            Log.d(TAG, "doInBackground.");
            ArrayList<FileInfo> fileList = null;

            if (!mInterrupt) {
                File file = new File(path);
                String sInSDMountPt = Util.getInternalSDCardMountPoint();
                String sExSDMountPt = Util.getExternalSDCardMountPoint();
                if (sInSDMountPt != null && file.getAbsolutePath().equals(sInSDMountPt)) {
                } else if (sExSDMountPt != null && file.getAbsolutePath().equals(sExSDMountPt)) {
                }

                fileList = new ArrayList<FileInfo>();
                File[] listFiles = file.listFiles();

                // At the storage root the directory's own children are replaced by the mount
                // points, so only storages are offered there.
                if (path.equals(mStorageState.getRootPath())||mStorageState.isRootPath(path)) {
                    listFiles = mStorageState.getSDCardMountPointPathList();
                }

                // A null listing, which File.listFiles gives for I/O errors or non-directories, or
                // a missing hub, ends as a failed refresh.
                if (null != listFiles && mFileViewInteractionHub != null) {
                    for (File child : listFiles) {
                        // Entries are skipped if null, rejected by either Util filter, or without
                        // a FileInfo; files are dropped too, so only folders can be picked.
                        if (null == child) {
                            continue;
                        }
                        String fullName = child.getAbsolutePath();

                        if (!Util.isNormalFile(fullName)) {
                            continue;
                        }
                        if (!Util.shouldShowFile(fullName)) {
                            continue;
                        }
                        FileInfo lFileInfo = Util.GetFileInfo(child, null, false);
                        if (lFileInfo == null) {
                            continue;
                        }
                        if (child.isDirectory()) {
                            fileList.add(lFileInfo);
                        }
                    }
                } else {
                    mInterrupt = true;
                    Log.d(TAG, "doInBackground, mInterrupt == true, listFiles == null: "
                            + (listFiles == null) + ", mFileViewInteractionHub == null: "
                            + (mFileViewInteractionHub == null));
                    fileList = null;
                }
            }

            return fileList;
        }
    }

    public boolean onRefreshFileList(String path, FileSortHelper sort) {
        Log.d(TAG, "onRefreshFileList.");
  
        // Title buttons are set for the new path before the listing starts.
        optionalState(path);
        FileListUpdateAsyncTask task = new FileListUpdateAsyncTask(path, sort);
        task.execute();

        return isFileViewFreshSuccess;
    }

    private void optionalState(String path) {
        boolean isEabled;
        // At the storage root there is no folder to save into, so save, cancel and new-folder are
        // disabled and grayed. Example: a path equal to getRootPath gives disabled and gray; any
        // subfolder gives enabled and black.
        if (mStorageState.isRootPath(path) || mStorageState.getRootPath().equals(path)) {
            isEabled = false;
            mTitlBareColor = mGray;
        } else {
            isEabled = true;
            mTitlBareColor = mBlack;
        }
        mCreateFolder.setEnabled(isEabled);
        mCancelSelectPath.setEnabled(isEabled);
        mCancelSelectPath.setTextColor(mTitlBareColor);
        mSaveSelectPath.setEnabled(isEabled);
        mSaveSelectPath.setTextColor(mTitlBareColor);
    }

    public void runOnActivityUiThread(Runnable r) {
        // Gives the hub access to runOnUiThread through the listener interface.
        runOnUiThread(r);
    }

    /**
     * Mount, unmount and eject broadcasts close any create or rename dialog, then reload storage,
     * navigation and list; package and locale broadcasts only redraw the list.
     */
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log.v(TAG, "received broadcast:" + intent.toString());

            if (action.equals(Intent.ACTION_MEDIA_MOUNTED)
                    || (action.equals(Intent.ACTION_MEDIA_UNMOUNTED)||action.equals(Intent.ACTION_MEDIA_EJECT))) {
                if (mFileViewInteractionHub != null) {
                    Dialog createOrRenameDialog = mFileViewInteractionHub
                            .getmCreateOrRenameDialog();
                    if (createOrRenameDialog != null) {
                        createOrRenameDialog.dismiss();

                    }
                }

                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        // Storage state is reloaded first, so notifyPathChanged, the path tab and
                        // updateUI all see the new mount list.
                        updateStorageStage();
                        mFileViewInteractionHub.notifyPathChanged();
                        mFileViewInteractionHub.showNavigationPathTab(mFileViewInteractionHub
                                .getCurrentPath());

                        updateUI();
                    }
                });
            } else if (action.equals(Intent.ACTION_PACKAGE_ADDED)
                    || action.equals(Intent.ACTION_PACKAGE_REMOVED)
                    || action.equals(Intent.ACTION_PACKAGE_REPLACED)
                    || action.equals(Intent.ACTION_LOCALE_CHANGED)) {
                // Only redraws the rows from the current list; no new listing is started.
                onDataChanged();
            }
        }
    };
}
