/*
 * Drives the browser's main menu through the running activity and checks what each item does. Each
 * test gets a freshly started BrowserActivity from the BrowserTestSupport rule. Menu items are
 * tapped with tapMenuItem, where the first number is the menu page and the second the item on it.
 * Results are read back through Robolectric shadows: started intents, the latest dialog and the
 * latest toast. They are also read through the stored preferences, the window flags and the
 * history database.
 */
package com.evlador.browser.view;

import static com.evlador.browser.BrowserTestSupport.idle;
import static com.evlador.browser.BrowserTestSupport.openPage;
import static com.evlador.browser.BrowserTestSupport.tapMenuItem;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.GridView;

import com.evlador.browser.BrowserActivity;
import com.evlador.browser.BrowserTestSupport;
import com.evlador.browser.R;
import com.evlador.browser.activity.AddBookmarkActivity;
import com.evlador.browser.activity.AdvancedSettingPreference;
import com.evlador.browser.activity.DownloadActivity;
import com.evlador.browser.activity.FavoritesActivity;
import com.evlador.browser.data.DBFacade;
import com.evlador.browser.data.model.HistoryBean;
import com.evlador.browser.utils.PreferanceUtil;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Main menu opened from the bottom bar's menu button or the menu key. */
@RunWith(RobolectricTestRunner.class)
public class MainMenuViewTest {

    /**
     * Starts and closes the activity around each test; setUp keeps the instance it returns.
     */
    @Rule
    public final BrowserTestSupport mBrowser = new BrowserTestSupport();
    private BrowserActivity mActivity;

    @Before
    public void setUp() {
        mActivity = mBrowser.start();
    }

    @Test
    public void menuItemsOpenPagesAndShareIsOffOnTheHomeTab() {
        ShadowActivity activity = shadowOf(mActivity);
        // Pressing the hardware menu key is the second way to open the menu, besides the bottom
        // bar's button.
        mActivity.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        // The dialog is shown through the main looper, so it must be idled before ShadowDialog can
        // report it.
        idle();
        Dialog menu = ShadowDialog.getLatestDialog();
        assertTrue(menu.isShowing());
        ViewPager pager = (ViewPager) menu.findViewById(R.id.menu_view_pager);
        // The first page of the pager is a GridView, and its fifth cell (index 4) is the share
        // item.
        View share = ((GridView) pager.getChildAt(0)).getChildAt(4);
        assertTrue("share is off on the home tab", share.findViewById(R.id.menu_item_icon).isFocusable());
        // The menu is dismissed so the following taps each open it afresh through tapMenuItem.
        menu.dismiss();

        tapMenuItem(mActivity, 0, 0);
        assertEquals(FavoritesActivity.class.getName(), activity.getNextStartedActivity().getComponent().getClassName());
        tapMenuItem(mActivity, 0, 1);
        Intent addBookmark = activity.getNextStartedActivity();
        assertEquals(AddBookmarkActivity.class.getName(), addBookmark.getComponent().getClassName());
        // The add-bookmark screen is opened in ADD mode, carried as a serializable extra under
        // ENTRY_TYPE.
        assertEquals(AddBookmarkActivity.ENTRYTYPE.ADD, addBookmark.getSerializableExtra(AddBookmarkActivity.ENTRY_TYPE));
        tapMenuItem(mActivity, 0, 2);
        assertEquals(DownloadActivity.class.getName(), activity.getNextStartedActivity().getComponent().getClassName());
        tapMenuItem(mActivity, 0, 3);
        // Settings is the only item here that is started for a result, so it is read from the
        // for-result queue, not getNextStartedActivity.
        ShadowActivity.IntentForResult settings = activity.getNextStartedActivityForResult();
        assertEquals(AdvancedSettingPreference.class.getName(), settings.intent.getComponent().getClassName());
        assertEquals(204, settings.requestCode);

    }

    @Test
    public void fullScreenAndKeepScreenOnToggleAndAreRemembered() {
        // A web page is loaded first, so full-screen mode is tried on a page instead of the home
        // tab.
        openPage("http://a.example/");
        View top = mActivity.findViewById(R.id.layout_top);
        View touch = mActivity.findViewById(R.id.full_screen_touch);

        tapMenuItem(mActivity, 0, 5);
        assertTrue(PreferanceUtil.isFullScreenMode());
        assertEquals(View.GONE, top.getVisibility());
        // In full-screen mode the bottom menu is taken out of the view tree, so findViewById
        // returns null rather than a hidden view.
        assertNull(mActivity.findViewById(R.id.bottom_menu));
        assertEquals(View.VISIBLE, touch.getVisibility());
        // The touch overlay brings the bars back and hides itself, while the stored mode stays on.
        touch.performClick();
        idle();
        assertEquals(View.VISIBLE, top.getVisibility());
        assertNotNull(mActivity.findViewById(R.id.bottom_menu));
        assertEquals(View.GONE, touch.getVisibility());
        // Pausing and resuming the activity shows that resume reads the preference again and hides
        // the bars once more.
        mBrowser.controller().pause().resume();
        assertEquals("the preference is applied again on resume", View.GONE, top.getVisibility());
        assertEquals(View.VISIBLE, touch.getVisibility());
        // Leaves full-screen display by the overlay again before the menu item turns the mode off.
        touch.performClick();
        tapMenuItem(mActivity, 0, 5);
        assertFalse(PreferanceUtil.isFullScreenMode());
        assertEquals(mActivity.getString(R.string.close_full_screen_mode), ShadowToast.getTextOfLatestToast());

        tapMenuItem(mActivity, 0, 6);
        assertTrue(PreferanceUtil.isKeepScreenOn());
        // The window flags are a bit mask, so only the FLAG_KEEP_SCREEN_ON bit is tested; the
        // second toggle must clear just that bit.
        assertTrue((mActivity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        tapMenuItem(mActivity, 0, 6);
        assertFalse(PreferanceUtil.isKeepScreenOn());
        assertEquals(0, mActivity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Test
    public void quitAsksFirstOnlyWhenThePromptIsOn() {
        // A history row is stored so that the clear-history choice in the quit prompt has
        // something to delete.
        HistoryBean history = new HistoryBean();
        history.setUrl("http://a.example/");
        history.setTitle("a");
        history.setLastModityTime(System.currentTimeMillis());
        DBFacade.getInstance(mActivity).getHistoryDBHelper().insert(history);
        assertFalse(DBFacade.getInstance(mActivity).getHistoryDBHelper().selectByFilter(null).isEmpty());

        tapMenuItem(mActivity, 0, 7);
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        // While the prompt is showing, the activity has not started to finish.
        assertFalse(mActivity.isFinishing());
        CheckBox clear = (CheckBox) prompt.findViewById(R.id.delete_file_check_box);
        // The clear box starts unchecked, so clearing history needs an explicit choice.
        assertFalse(clear.isChecked());
        clear.setChecked(true);
        ((android.app.AlertDialog) prompt).getButton(Dialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(mActivity.isFinishing());
        assertTrue(DBFacade.getInstance(mActivity).getHistoryDBHelper().selectByFilter(null).isEmpty());

        // The activity is closed before the preference is written, and commit saves it at once, so
        // the restarted activity reads false.
        mBrowser.close();
        PreferenceManager.getDefaultSharedPreferences(mActivity).edit().putBoolean("quit_show_prompt_dialog", false).commit();
        mActivity = mBrowser.start();
        tapMenuItem(mActivity, 0, 7);
        // With the prompt turned off, quitting finishes the activity at once with no dialog.
        assertTrue(mActivity.isFinishing());
    }
}
