/*
 * Builds a list of mounted storage mount points and, for each one, its parent directory, then
 * checks other paths against those parents. updateMountedPointList fills both collections and must
 * run before getRootLength, isRootPath or the list getters return anything useful. Slots are
 * filled in a fixed order: internal card, external card, OTG storage, then any further
 * StorageManager volumes. The count from Util caps the number of slots. setRootPath works on its
 * own and stores only the first path segment of the first volume that has a path.
 */
package com.evlador.browser.downloadtrace;

import android.content.Context;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

// Reads a list of paths of mounted storage devices.
public class StorageState {
    private static final String TAG = "StorageState";

    /**
     * Stays null until setRootPath finds a volume path.
     */
    public String mRootPath = null;
    private File[] mSDCardMountPointPathList = null;
    /**
     * Holds one parent directory per filled slot, in the same order as mSDCardMountPointPathList.
     */
    private ArrayList<String> mRootPathList = new ArrayList<String>();
    private StorageManager mStorageManager;

    public StorageState(Context context) {
        mStorageManager = (StorageManager)context.getSystemService(Context.STORAGE_SERVICE);
    }

    public void updateMountedPointList() {

        Log.i(TAG, "updateMountedPointList.");

        // Clearing first keeps repeated calls from stacking duplicate parents.
        mRootPathList.clear();

        int mStorageMountedCount = Util.getMountedStorgeCount();
        Log.i(TAG, "mStorageMountedCount: " + mStorageMountedCount);

        // Sized to the reported count; any slot that no check fills stays null.
        mSDCardMountPointPathList = new File[mStorageMountedCount];

        if (mStorageMountedCount == 0) {
            return;
        }

        int index = 0;
        if (Util.isInternalSDCardMounted() && (index < mStorageMountedCount)) {
            mSDCardMountPointPathList[index] = new File(Util.getInternalSDCardMountPoint());
            String path = mSDCardMountPointPathList[index].getAbsolutePath();
            // Example: "/storage/sdcard0" splits into ["", "storage", "sdcard0"], so root is
            // "sdcard0" at index 9 and the parent kept is substring(0, 8), "/storage".
            String[] names = path.split("/");
            String root = names[names.length - 1];
            mRootPathList.add(path.substring(0, path.indexOf(root) - 1));
            index++;
        }
        if (Util.isExternalSDCardMounted() && index < mStorageMountedCount) {
            mSDCardMountPointPathList[index] = new File(Util.getExternalSDCardMountPoint());
            String path = mSDCardMountPointPathList[index].getAbsolutePath();
            String[] names = path.split("/");
            String root = names[names.length - 1];
            mRootPathList.add(path.substring(0, path.indexOf(root) - 1));
            index++;
        }
        if (Util.isOTGStorageMounted() && index < mStorageMountedCount) {
            mSDCardMountPointPathList[index] = new File(Util.getOTGStorageMountPoint());
            String path = mSDCardMountPointPathList[index].getAbsolutePath();
            String[] names = path.split("/");
            String root = names[names.length - 1];
            mRootPathList.add(path.substring(0, path.indexOf(root) - 1));
            index++;
        }
        StorageVolume[] volumes = mStorageManager.getVolumeList();

        // Extra volumes fill the remaining slots until the count is reached or the volumes run
        // out.
        for (int i = 0; i < volumes.length && index < mStorageMountedCount; i++) {
            if (null == mSDCardMountPointPathList[index]) {

                String path = volumes[i].getPath();

                // A volume counts only when Util.getAdditionalMountPoint returns true for its
                // path.
                boolean isMounted = Util.getAdditionalMountPoint(path);
                if (isMounted && index < mStorageMountedCount) {
                    mSDCardMountPointPathList[index] = new File(path);
                    String string = mSDCardMountPointPathList[index].getAbsolutePath();
                    String[] names = string.split("/");
                    String root = names[names.length - 1];
                    mRootPathList.add(string.substring(0, string.indexOf(root) - 1));
                    index++;
                }
            }
        }
    }

    public File[] getSDCardMountPointPathList() {
        return mSDCardMountPointPathList;
    }

    public int getRootLength(String path) {
        Log.d(TAG, "getRootLength, path: " + path);
        // Returns 1 when no parent is a prefix; otherwise the length of the first matching parent,
        // e.g. "/storage/sdcard0/a" against "/storage" gives 8.
        int length = 1;
        for (int i = 0; i < mRootPathList.size(); i++) {
            if (path.startsWith(mRootPathList.get(i))) {
                length = mRootPathList.get(i).length();
                break;
            }

        }
        return length;
    }

    public String getRootPath() {
        return mRootPath;
    }

    public void setRootPath() {
        StorageVolume[] volumes = mStorageManager.getVolumeList();
        int mStorageCount = volumes.length;
        for (int i = 0; i < mStorageCount; i++) {
            String path = volumes[i].getPath();
            if (null == path) {
                continue;
            }
            File file = new File(path);
            if (null == file) {
                continue;
            }
            // For "/storage/emulated/0", split[1] is "storage", so mRootPath becomes "/storage"
            // and the loop ends at this first usable volume.
            String[] split = file.getAbsolutePath().split("/");
            if (split != null && split.length > 0) {
                mRootPath = "/" + split[1];
                Log.d(TAG, "ROOT_PATH: " + mRootPath);
                break;
            }
        }
    }

    public List<String> getRootPathList() {
        return mRootPathList;
    }

    public boolean isRootPath(String path) {
        Log.d(TAG, "isRootPath, path: " + path);
        boolean isRoot = false;
        for (int i = 0; i < mRootPathList.size(); i++) {
            // A match needs exact string equality with a stored parent; a null path never matches.
            if (path != null && path.equals(mRootPathList.get(i))) {
                isRoot = true;
            }

        }
        return isRoot;
    }
}
