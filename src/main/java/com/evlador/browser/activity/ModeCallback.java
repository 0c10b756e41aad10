/*
 * Base action-mode callback for selecting several downloads: it inflates menu_multi_sel, enables
 * redownload only for exactly one checked item and delete for one or more, and passes clicks to a
 * ModeCallbackListener. The host supplies the listener with setListener and the count with
 * setCheckedCount; that count sets the enabled states whenever onPrepareActionMode runs.
 * Subclasses swap the menu and reuse mCallbackListener and mCheckedCount.
 */
package com.evlador.browser.activity;

import android.app.Activity;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;

import com.evlador.browser.R;

public class ModeCallback implements ActionMode.Callback {
    /**
     * Used without a null check in item clicks and on destroy, so it must be set before the mode
     * starts.
     */
    protected ModeCallbackListener mCallbackListener;
    protected int mCheckedCount;
    private Activity mActivity;

    public interface ModeCallbackListener {
        void itemClick(final MenuOperationType type);

        void onDestroyActionMode();
    }

    public enum MenuOperationType {
        MENU_DELETE, MENU_EDIT, MENU_OPEN_URL, MENU_OPEN_URL_BACKGROUND, MENU_SEND_NAVIGATION, MENU_REDOWNLOAD
    };

    /**
     * Empty hook; subclasses override it to relabel and refresh their mode.
     */
    public void invalidate() {

    }

    public ModeCallback(Activity activity) {
        mActivity = activity;
    }

    protected void setListener(ModeCallbackListener listener) {
        mCallbackListener = listener;
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        mActivity.getMenuInflater().inflate(R.menu.menu_multi_sel, menu);
        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        setReloadState(menu);
        setDeleteState(menu);
        ((DownloadActivity) mActivity).getAmigoActionBar().updateActionMode();
        return true;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case R.id.download_redownload:
                mCallbackListener.itemClick(MenuOperationType.MENU_REDOWNLOAD);
                break;
            case R.id.download_delete:
                mCallbackListener.itemClick(MenuOperationType.MENU_DELETE);
                break;
            default:
                break;
        }
        return true;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        mCallbackListener.onDestroyActionMode();
    }

    private void setReloadState(Menu menu) {
        // Example: 2 checked leaves redownload disabled and delete enabled; 0 disables both.
        if (mCheckedCount == 1) {
            menu.findItem(R.id.download_redownload).setEnabled(true);
        } else {
            menu.findItem(R.id.download_redownload).setEnabled(false);
        }
    }

    private void setDeleteState(Menu menu) {
        if (mCheckedCount <= 0) {
            menu.findItem(R.id.download_delete).setEnabled(false);
        } else {
            menu.findItem(R.id.download_delete).setEnabled(true);
        }
    }

    protected void setCheckedCount(int count) {
        mCheckedCount = count;
    }
}
