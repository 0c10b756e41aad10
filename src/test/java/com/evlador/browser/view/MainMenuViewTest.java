package com.evlador.browser.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.GridView;

import com.evlador.browser.BrowserActivity;
import com.evlador.browser.R;
import com.evlador.browser.activity.AddBookmarkActivity;
import com.evlador.browser.activity.AdvancedSettingPreference;
import com.evlador.browser.activity.DownloadActivity;
import com.evlador.browser.activity.FavoritesActivity;
import com.evlador.browser.controller.Controller;
import com.evlador.browser.data.DBFacade;
import com.evlador.browser.data.model.HistoryBean;
import com.evlador.browser.utils.PreferanceUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Main menu opened from the bottom bar's menu button or the menu key. */
@RunWith(RobolectricTestRunner.class)
public class MainMenuViewTest {

    private ActivityController<BrowserActivity> mActivityController;
    private BrowserActivity mActivity;

    @Before
    public void setUp() {
        mActivityController = Robolectric.buildActivity(BrowserActivity.class).setup();
        mActivity = mActivityController.get();
        idle();
    }

    @After
    public void tearDown() {
        mActivityController.pause().stop().destroy();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the menu and taps the item at this position of the given page. */
    private Dialog tapMenuItem(int page, int position) {
        mActivity.findViewById(R.id.bottom_menu).performClick();
        idle();
        Dialog menu = ShadowDialog.getLatestDialog();
        ViewPager pager = (ViewPager) menu.findViewById(R.id.menu_view_pager);
        GridView grid = (GridView) pager.getChildAt(page);
        grid.performItemClick(grid.getChildAt(position), position, position);
        idle();
        assertFalse(menu.isShowing());
        return menu;
    }

    private void openWebPage(String url) {
        Controller.getInstance().loadUrl(url);
        GNWebView webView = (GNWebView) Controller.getInstance().getCurrentTab().getWebView();
        webView.getWebViewClient().onPageStarted(webView, url, null);
        idle();
    }

    @Test
    public void menuItemsOpenPagesAndShareTheUrl() {
        ShadowActivity activity = shadowOf(mActivity);
        mActivity.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        idle();
        Dialog menu = ShadowDialog.getLatestDialog();
        assertTrue(menu.isShowing());
        ViewPager pager = (ViewPager) menu.findViewById(R.id.menu_view_pager);
        View share = ((GridView) pager.getChildAt(0)).getChildAt(4);
        assertTrue("share is off on the home tab", share.findViewById(R.id.menu_item_icon).isFocusable());
        menu.dismiss();

        tapMenuItem(0, 0);
        assertEquals(FavoritesActivity.class.getName(), activity.getNextStartedActivity().getComponent().getClassName());
        tapMenuItem(0, 1);
        Intent addBookmark = activity.getNextStartedActivity();
        assertEquals(AddBookmarkActivity.class.getName(), addBookmark.getComponent().getClassName());
        assertEquals(AddBookmarkActivity.ENTRYTYPE.ADD, addBookmark.getSerializableExtra(AddBookmarkActivity.ENTRY_TYPE));
        tapMenuItem(0, 2);
        assertEquals(DownloadActivity.class.getName(), activity.getNextStartedActivity().getComponent().getClassName());
        tapMenuItem(0, 3);
        ShadowActivity.IntentForResult settings = activity.getNextStartedActivityForResult();
        assertEquals(AdvancedSettingPreference.class.getName(), settings.intent.getComponent().getClassName());
        assertEquals(204, settings.requestCode);

        ResolveInfo sender = new ResolveInfo();
        sender.activityInfo = new ActivityInfo();
        sender.activityInfo.packageName = "com.example.sender";
        sender.activityInfo.name = "com.example.sender.Send";
        shadowOf(mActivity.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_SEND).setType("text/plain").addCategory(Intent.CATEGORY_DEFAULT), sender);
        openWebPage("http://a.example/page");
        tapMenuItem(0, 4);
        Dialog shareDialog = ShadowDialog.getLatestDialog();
        GridView shareGrid = (GridView) shareDialog.findViewById(R.id.share_gridview);
        shareGrid.performItemClick(shareGrid.getChildAt(0), 0, 0);
        Intent sent = activity.getNextStartedActivity();
        assertEquals(new ComponentName("com.example.sender", "com.example.sender.Send"), sent.getComponent());
        assertEquals("http://a.example/page", sent.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void fullScreenAndKeepScreenOnToggleAndAreRemembered() {
        openWebPage("http://a.example/");
        View top = mActivity.findViewById(R.id.layout_top);
        View touch = mActivity.findViewById(R.id.full_screen_touch);

        tapMenuItem(0, 5);
        assertTrue(PreferanceUtil.isFullScreenMode());
        assertEquals(View.GONE, top.getVisibility());
        assertNull(mActivity.findViewById(R.id.bottom_menu));
        assertEquals(View.VISIBLE, touch.getVisibility());
        touch.performClick();
        idle();
        assertEquals(View.VISIBLE, top.getVisibility());
        assertNotNull(mActivity.findViewById(R.id.bottom_menu));
        assertEquals(View.GONE, touch.getVisibility());
        mActivityController.pause().resume();
        assertEquals("the preference is applied again on resume", View.GONE, top.getVisibility());
        assertEquals(View.VISIBLE, touch.getVisibility());
        touch.performClick();
        tapMenuItem(0, 5);
        assertFalse(PreferanceUtil.isFullScreenMode());
        assertEquals(mActivity.getString(R.string.close_full_screen_mode), ShadowToast.getTextOfLatestToast());

        tapMenuItem(0, 6);
        assertTrue(PreferanceUtil.isKeepScreenOn());
        assertTrue((mActivity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        tapMenuItem(0, 6);
        assertFalse(PreferanceUtil.isKeepScreenOn());
        assertEquals(0, mActivity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Test
    public void quitAsksFirstOnlyWhenThePromptIsOn() {
        HistoryBean history = new HistoryBean();
        history.setUrl("http://a.example/");
        history.setTitle("a");
        history.setLastModityTime(System.currentTimeMillis());
        DBFacade.getInstance(mActivity).getHistoryDBHelper().insert(history);
        assertFalse(DBFacade.getInstance(mActivity).getHistoryDBHelper().selectByFilter(null).isEmpty());

        tapMenuItem(0, 7);
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        assertFalse(mActivity.isFinishing());
        CheckBox clear = (CheckBox) prompt.findViewById(R.id.delete_file_check_box);
        assertFalse(clear.isChecked());
        clear.setChecked(true);
        ((android.app.AlertDialog) prompt).getButton(Dialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(mActivity.isFinishing());
        assertTrue(DBFacade.getInstance(mActivity).getHistoryDBHelper().selectByFilter(null).isEmpty());

        mActivityController.pause().stop().destroy();
        PreferenceManager.getDefaultSharedPreferences(mActivity).edit().putBoolean("quit_show_prompt_dialog", false).commit();
        mActivityController = Robolectric.buildActivity(BrowserActivity.class).setup();
        mActivity = mActivityController.get();
        idle();
        tapMenuItem(0, 7);
        assertTrue(mActivity.isFinishing());
    }
}
