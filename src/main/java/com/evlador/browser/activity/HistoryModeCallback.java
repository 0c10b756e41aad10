/*
 * Action-mode callback for selecting several history entries: it inflates the history menu,
 * enables items from the checked count held in ModeCallback, and passes clicks to
 * mCallbackListener as MenuOperationType values. The first mode and menu it receives are kept so
 * invalidate can retitle items and refresh the mode later.
 */
package com.evlador.browser.activity;

import android.app.Activity;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;

import com.evlador.browser.R;

public class HistoryModeCallback extends ModeCallback {
    private Activity mActivity;
    private ActionMode mMode;
    private Menu mMenu;

    public HistoryModeCallback(Activity activity) {
        super(activity);
        mActivity = activity;
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        mActivity.getMenuInflater().inflate(R.menu.menu_history_multi_sel, menu);
        // Keeps only the first non-null mode and menu; later calls do not replace them.
        if (null == mMode && mode != null) {
            mMode = mode;
        }
        
        if (null == mMenu && menu != null) {
            mMenu = menu;
        }
        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        // Enabled states are set before the action bar is asked to update; the cast requires the
        // host to be a FavoritesActivity.
        setOtherState(menu);
        setDeleteState(menu);
        ((FavoritesActivity) mActivity).getAmigoActionBar().updateActionMode();
        if (null == mMode && mode != null) {
            mMode = mode;
        }
        return true;
    }

    @Override
    public void invalidate() {
        // Acts only once a mode is stored and the stored menu holds exactly four items; three
        // titles are set again from resources, then the mode is invalidated so it prepares again.
        if (mMode!= null && mMenu != null && mMenu.size() == 4) {
            mMenu.findItem(R.id.history_delete_history).setTitle(R.string.popoup_menu_delete_history);
            mMenu.findItem(R.id.history_open_url_background).setTitle(R.string.popoup_menu_openurl_background);
            mMenu.findItem(R.id.history_send_navigation).setTitle(R.string.popoup_menu_send_navigation);
            mMode.invalidate();
        }
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        int id = item.getItemId();
        switch (id) {
        case R.id.history_delete_history:
            mCallbackListener.itemClick(MenuOperationType.MENU_DELETE);
            break;
        case R.id.history_open_url_background:
            mCallbackListener.itemClick(MenuOperationType.MENU_OPEN_URL_BACKGROUND);
            break;
        case R.id.history_send_navigation:
            mCallbackListener.itemClick(MenuOperationType.MENU_SEND_NAVIGATION);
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

    private void setOtherState(Menu menu) {
        // Opening in the background and sending need exactly one checked entry; delete needs one
        // or more, so 0 disables all three.
        if (mCheckedCount == 1) {
            menu.findItem(R.id.history_open_url_background).setEnabled(true);
            menu.findItem(R.id.history_send_navigation).setEnabled(true);
        } else {
            menu.findItem(R.id.history_open_url_background).setEnabled(false);
            menu.findItem(R.id.history_send_navigation).setEnabled(false);
        }
    }

    private void setDeleteState(Menu menu) {
        if (mCheckedCount <= 0) {
            menu.findItem(R.id.history_delete_history).setEnabled(false);
        } else {
            menu.findItem(R.id.history_delete_history).setEnabled(true);
        }
    }
}
