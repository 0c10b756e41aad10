/*
 * Exercises the tab switcher dialog: opening new tabs, switching by tapping a row and closing tabs
 * by swiping or by the delete button. The shared Controller singleton holds the tabs, and the
 * bottom bar's count text, read through tabCount, shows how many there are. openSwitcher reopens
 * the dialog each time, because adding or switching a tab dismisses it. Each test starts from one
 * tab in a freshly started activity.
 */
package com.evlador.browser.view;

import static com.evlador.browser.BrowserTestSupport.idle;
import static com.evlador.browser.BrowserTestSupport.tabCount;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.evlador.browser.BrowserActivity;
import com.evlador.browser.BrowserTestSupport;
import com.evlador.browser.R;
import com.evlador.browser.controller.Controller;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Tab switcher opened from the bottom bar's tab-count button. */
@RunWith(RobolectricTestRunner.class)
public class MultiTabViewTest {

    @Rule
    public final BrowserTestSupport mBrowser = new BrowserTestSupport();
    private BrowserActivity mActivity;

    @Before
    public void setUp() {
        mActivity = mBrowser.start();
    }

    /**
     * Clicks the tab-count button, idles the looper so the dialog is shown, and returns it.
     */
    private Dialog openSwitcher() {
        mActivity.findViewById(R.id.bottom_tabs).performClick();
        idle();
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Fakes a left-to-right swipe across one row; row is an adapter position, so the first visible
     * position is subtracted to find the child view.
     */
    private static void swipe(ListView list, int row) {
        View rowView = list.getChildAt(row - list.getFirstVisiblePosition());
        float y = rowView.getTop() + rowView.getHeight() / 2f;
        // The swipe starts at a tenth of the width and moves 15% of the width per step; for a 1000
        // px list the moves go to 250, 400, 550, 700 and 850, with UP also at 850.
        float x = list.getWidth() / 10f;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Events are spaced 10 ms apart, so the gesture lasts 60 ms from DOWN to UP.
        for (int i = 1; i <= 5; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE,
                    x + list.getWidth() * 0.15f * i, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP,
                x + list.getWidth() * 0.75f, y, 0));
        // Idles so that removing the swiped tab reaches the adapter and the count text.
        idle();
    }

    @Test
    public void switcherListsAddsSwitchesAndClosesTabs() {
        Controller controller = Controller.getInstance();
        controller.loadUrl("http://a.example/");
        idle();
        Tab webTab = controller.getCurrentTab();
        // Loading the URL stays in the single starting tab, so the count is still 1.
        assertEquals("1", tabCount(mActivity));

        Dialog switcher = openSwitcher();
        assertTrue(switcher.isShowing());
        switcher.findViewById(R.id.new_tab_layout).performClick();
        idle();
        assertFalse(switcher.isShowing());
        assertEquals("2", tabCount(mActivity));
        // A tab added from the switcher opens on the navigation page, not a blank web page.
        assertTrue(controller.isNavigationTab());

        switcher = openSwitcher();
        ListView list = (ListView) switcher.findViewById(R.id.swipe_listview);
        assertEquals(2, list.getCount());
        // The new navigation tab is the second row and shows the app name as its title.
        assertEquals(mActivity.getString(R.string.app_name),
                ((TextView) list.getChildAt(1).findViewById(R.id.tab_title)).getText().toString());
        list.performItemClick(list.getChildAt(0), 0, 0);
        idle();
        assertSame(webTab, controller.getCurrentTab());
        assertFalse(switcher.isShowing());

        switcher = openSwitcher();
        list = (ListView) switcher.findViewById(R.id.swipe_listview);
        // Swiping the second row closes the navigation tab, and the web tab that was current stays
        // current.
        swipe(list, 1);
        assertEquals("1", tabCount(mActivity));
        assertEquals(1, list.getCount());
        assertSame(webTab, controller.getCurrentTab());
    }

    @Test
    public void newTabStopsAtMaxTabCount() {
        // The limit comes from resources, so the test follows any change to maxTabCount.
        int max = mActivity.getResources().getInteger(R.integer.maxTabCount);
        // One tab exists from the start, so max - 1 clicks reach the limit; with a limit of 5 that
        // is 4 clicks.
        for (int i = 1; i < max; i++) {
            openSwitcher().findViewById(R.id.new_tab_layout).performClick();
            idle();
        }
        assertEquals(String.valueOf(max), tabCount(mActivity));
        assertFalse(Controller.getInstance().canAddTab());

        // Clears earlier toasts so the warning read below must come from this last click.
        ShadowToast.reset();
        openSwitcher().findViewById(R.id.new_tab_layout).performClick();
        idle();
        assertEquals(String.valueOf(max), tabCount(mActivity));
        assertEquals(mActivity.getString(R.string.max_tabs_warning), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void closingTheCurrentTabActivatesTheLastOne() {
        Controller controller = Controller.getInstance();
        controller.loadUrl("http://a.example/");
        // The clicks here are not idled between steps, but the three loads and two new tabs still
        // end with three tabs, and the last one is current.
        openSwitcher().findViewById(R.id.new_tab_layout).performClick();
        controller.loadUrl("http://b.example/");
        openSwitcher().findViewById(R.id.new_tab_layout).performClick();
        idle();
        Tab last = controller.getCurrentTab();
        ListView list = (ListView) openSwitcher().findViewById(R.id.swipe_listview);
        // Switching to the first row makes a tab other than the last one current, so deleting it
        // tests which tab takes over.
        list.performItemClick(list.getChildAt(0), 0, 0);
        idle();
        assertEquals("3", tabCount(mActivity));

        list = (ListView) openSwitcher().findViewById(R.id.swipe_listview);
        list.getChildAt(0).findViewById(R.id.tab_delete).performClick();
        idle();
        assertEquals("2", tabCount(mActivity));
        // After the current first tab is closed, the last tab becomes current rather than its
        // neighbour.
        assertSame(last, controller.getCurrentTab());
        // The tab's web view is also put back into the UI's center layout, not only marked
        // current.
        assertSame(last.getView().getParent(), controller.getUi().getCenterLayout());
    }
}
