/*
 * Action-mode callback for bookmark multi-selection. It inflates the bookmark menu, keeps the
 * first mode and menu it sees, and on each prepare enables items from the inherited checked count.
 * Item clicks are forwarded to mCallbackListener as MenuOperationType values, and the end of the
 * mode is reported to the same listener.
 */
package com.evlador.browser.activity;

import android.app.Activity;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;

import com.evlador.browser.R;

public class BookMarkModeCallback extends ModeCallback {
    private Menu mMenu;
    private Activity mActivity;
    private ActionMode mMode;

    public BookMarkModeCallback(Activity activity) {
        super(activity);
        this.mActivity = activity;
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        mActivity.getMenuInflater().inflate(R.menu.menu_bookmark_multi_sel, menu);
        // Only the first non-null mode and menu are kept, so invalidate acts on those originals.
        if (mMode == null && mode != null) {
            mMode = mode;
        }
        if (mMenu == null && menu != null) {
            mMenu = menu;
        }
        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        // The activity must be a FavoritesActivity; the cast that follows the two state updates
        // throws otherwise.
        setOtherState(menu);
        setDeleteState(menu);
        ((FavoritesActivity) this.mActivity).getAmigoActionBar().updateActionMode();
        if (mMode == null && mode != null) {
            mMode = mode;
        }
        return true;
    }

    @Override
    public void invalidate() {
        // Titles are re-applied only when both are cached and the menu holds exactly five items;
        // the mode is then invalidated so prepare runs again.
        if (mMode != null && mMenu != null && mMenu.size() == 5) {
            mMenu.findItem(R.id.bookmark_delete_bookmark).setTitle(
                    R.string.popoup_menu_delete_bookmark);
            mMenu.findItem(R.id.bookmark_edit_bookmark).setTitle(R.string.popoup_menu_edit_bookmark);
            mMenu.findItem(R.id.bookmark_open_url_background).setTitle(
                    R.string.popoup_menu_openurl_background);
            mMenu.findItem(R.id.bookmark_send_navigation).setTitle(
                    R.string.popoup_menu_send_navigation);
            mMode.invalidate();
        }
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        int id = item.getItemId();
        // Unknown ids fall through, yet the click still counts as handled.
        switch (id) {
            case R.id.bookmark_delete_bookmark:
                mCallbackListener.itemClick(ModeCallback.MenuOperationType.MENU_DELETE);
                break;
            case R.id.bookmark_edit_bookmark:
                mCallbackListener.itemClick(ModeCallback.MenuOperationType.MENU_EDIT);
                break;
            case R.id.bookmark_open_url_background:
                mCallbackListener.itemClick(ModeCallback.MenuOperationType.MENU_OPEN_URL_BACKGROUND);
                break;
            case R.id.bookmark_send_navigation:
                mCallbackListener.itemClick(ModeCallback.MenuOperationType.MENU_SEND_NAVIGATION);
                break;
        }
        return true;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        mCallbackListener.onDestroyActionMode();
    }

    /**
     * Edit, background open and send-to-navigation need exactly one checked item: with 1 checked
     * they are enabled, and with 0 or 2 they are disabled.
     */
    private void setOtherState(Menu menu) {
        if (mCheckedCount == 1) {
            menu.findItem(R.id.bookmark_edit_bookmark).setEnabled(true);
            menu.findItem(R.id.bookmark_open_url_background).setEnabled(true);
            menu.findItem(R.id.bookmark_send_navigation).setEnabled(true);
        } else {
            menu.findItem(R.id.bookmark_edit_bookmark).setEnabled(false);
            menu.findItem(R.id.bookmark_open_url_background).setEnabled(false);
            menu.findItem(R.id.bookmark_send_navigation).setEnabled(false);
        }
    }

    /**
     * Delete is enabled for any count above zero.
     */
    private void setDeleteState(Menu menu) {
        if (mCheckedCount <= 0) {
            menu.findItem(R.id.bookmark_delete_bookmark).setEnabled(false);
        } else {
            menu.findItem(R.id.bookmark_delete_bookmark).setEnabled(true);
        }
    }

}
