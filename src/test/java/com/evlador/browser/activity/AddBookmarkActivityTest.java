/*
 * Robolectric tests that drive the add and edit bookmark screen inside a running browser, then
 * check the bookmark table, the online-app table and the launcher broadcast. A BrowserTestSupport
 * rule starts the browser before each test. The add screen is reached from the main menu, and the
 * edit screen through the favorites list's long-press action mode, using helpers shared with
 * FavoritesActivityTest. Bookmarks are seeded directly through BookmarkDBProxy, so the ids and
 * titles read back after saving show whether a row was updated or added.
 */
package com.evlador.browser.activity;

import static com.evlador.browser.BrowserTestSupport.idle;
import static com.evlador.browser.BrowserTestSupport.waitFor;
import static com.evlador.browser.activity.FavoritesActivityTest.openFromMenu;
import static com.evlador.browser.activity.FavoritesActivityTest.start;
import static com.evlador.browser.activity.FavoritesActivityTest.visit;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.evlador.browser.BrowserActivity;
import com.evlador.browser.BrowserTestSupport;
import com.evlador.browser.R;
import com.evlador.browser.controller.Controller;
import com.evlador.browser.controller.web.WebOperation;
import com.evlador.browser.data.BookmarkDBProxy;
import com.evlador.browser.data.DBFacade;
import com.evlador.browser.data.model.BookMarkBean;

import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class AddBookmarkActivityTest {

    /**
     * Menu position handed to openFromMenu to reach the add-bookmark screen.
     */
    private static final int ADD_BOOKMARK_ITEM = 1;

    /**
     * Owns the browser under test; startBrowser keeps the activity it returns for the menu
     * helpers.
     */
    @Rule
    public final BrowserTestSupport mBrowserSupport = new BrowserTestSupport();
    private BrowserActivity mBrowser;

    @Before
    public void startBrowser() {
        mBrowser = mBrowserSupport.start();
    }

    /** Job 4: prefilled from the page; empty fields refused; saved to bookmarks, navigation grid and home screen. */
    @Test
    public void addFromCurrentPageSavesToAllThreeTargets() {
        // Upper-case letters in host, path and query make the equality checks below show that the
        // address is prefilled and stored without case changes.
        String url = "http://Page.example/Path?Q=1";
        visit(url);
        // The expected title is taken from the current tab after the visit, so the check holds
        // whatever title the page gets.
        String title = ((WebOperation) Controller.getInstance().getCurrentTab()).getTitle();
        AddBookmarkActivity add = openFromMenu(mBrowser, ADD_BOOKMARK_ITEM, AddBookmarkActivity.class);
        EditText titleField = (EditText) add.findViewById(R.id.bookmark_title);
        EditText addressField = (EditText) add.findViewById(R.id.bookmark_address);
        assertEquals(title, titleField.getText().toString());
        assertEquals(url, addressField.getText().toString());

        // Refusals are checked in order: a title of one space counts as missing, then an empty
        // address, then no save target chosen, and each must keep the screen open with its own
        // toast.
        titleField.setText(" ");
        saveAndExpectRefusal(add, R.string.bookmark_needs_title);
        titleField.setText("My page");
        addressField.setText("");
        saveAndExpectRefusal(add, R.string.bookmark_needs_url);
        addressField.setText(url);
        saveAndExpectRefusal(add, R.string.bookmark_needs_select);

        // Each target toggle is clicked once to select it; saving then finishes the screen with
        // the completion toast.
        add.findViewById(R.id.add_bookmark).performClick();
        add.findViewById(R.id.add_online_app).performClick();
        add.findViewById(R.id.add_home).performClick();
        add.findViewById(R.id.save).performClick();
        assertTrue(add.isFinishing());
        assertEquals(add.getString(R.string.bookmark_add_complete), ShadowToast.getTextOfLatestToast());
        List<BookMarkBean> stored = DBFacade.getInstance(add).getBookmarkDBHelper().selectAll();
        // Exactly one row, carrying the edited title "My page" rather than the prefilled page
        // title.
        assertEquals(1, stored.size());
        assertEquals("My page", stored.get(0).getTitle());
        assertEquals(url, stored.get(0).getUrl());
        assertTrue(DBFacade.getInstance(add).getOnlineAppDBHelper().isExit(url));

        // The last broadcast the application sent is taken as the shortcut request: it must be
        // named after the title, refuse duplicates and open BrowserActivity on the url.
        List<Intent> broadcasts = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        Intent install = broadcasts.get(broadcasts.size() - 1);
        assertEquals("com.android.launcher.action.INSTALL_SHORTCUT", install.getAction());
        assertEquals("My page", install.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
        assertFalse(install.getBooleanExtra("duplicate", true));
        Intent shortcut = install.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
        assertEquals(BrowserActivity.class.getName(), shortcut.getComponent().getClassName());
        assertEquals(url, shortcut.getDataString());
        // The id extra is a decimal string of a long whose upper 32 bits must equal
        // url.hashCode(); shifting right by 32 drops the low half, and the int cast keeps the
        // rest.
        long id = Long.parseLong(shortcut.getStringExtra("com.android.browser.application_id"));
        assertEquals(url.hashCode(), (int) (id >> 32));
    }

    /** Job 5: editing a bookmark's title and address updates that bookmark rather than adding one. */
    @Test
    public void editChangesTheBookmarkInPlace() {
        BookmarkDBProxy bookmarks = DBFacade.getInstance(mBrowser).getBookmarkDBHelper();
        bookmarks.insert(bookmark("Old", "http://old.example/"));
        // The stored id is kept so that, after saving, the same row can be shown to be updated
        // rather than replaced.
        int id = bookmarks.selectAll().get(0).getId();
        AddBookmarkActivity edit = openEditor();
        assertEquals("http://old.example/", ((EditText) edit.findViewById(R.id.bookmark_address)).getText().toString());

        ((EditText) edit.findViewById(R.id.bookmark_title)).setText("New");
        ((EditText) edit.findViewById(R.id.bookmark_address)).setText("http://new.example/");
        edit.findViewById(R.id.save).performClick();
        assertTrue(edit.isFinishing());
        List<BookMarkBean> stored = bookmarks.selectAll();
        assertEquals(1, stored.size());
        assertEquals(id, stored.get(0).getId());
        assertEquals("New", stored.get(0).getTitle());
        assertEquals("http://new.example/", stored.get(0).getUrl());
    }

    /** Rule: one row per address; adding a stored address updates it, and so does editing to another's address. */
    @Test
    public void bookmarksStayOneRowPerAddress() {
        BookmarkDBProxy bookmarks = DBFacade.getInstance(mBrowser).getBookmarkDBHelper();
        bookmarks.insert(bookmark("Kept", "http://kept.example/"));
        // A second insert with the same url leaves one row that carries the later title, "Kept
        // again".
        bookmarks.insert(bookmark("Kept again", "http://kept.example/"));
        assertEquals(1, bookmarks.selectAll().size());
        assertEquals("Kept again", bookmarks.selectAll().get(0).getTitle());
        int keptId = bookmarks.selectAll().get(0).getId();
        // isExitInOther is false for the row's own id and true for any other id, which is what the
        // editor needs in order to spot an address owned by another bookmark.
        assertFalse(bookmarks.isExitInOther(keptId, "http://kept.example/"));
        assertTrue(bookmarks.isExitInOther(keptId + 1, "http://kept.example/"));

        // "Other" becomes the newest bookmark, so openEditor edits it; giving it the kept address
        // must fold it into the kept row, keeping keptId and the new title.
        bookmarks.insert(bookmark("Other", "http://other.example/"));
        AddBookmarkActivity edit = openEditor();
        ((EditText) edit.findViewById(R.id.bookmark_title)).setText("Merged");
        ((EditText) edit.findViewById(R.id.bookmark_address)).setText("http://kept.example/");
        edit.findViewById(R.id.save).performClick();
        // Counting rows with the kept address shows that the merge left exactly one.
        int rows = 0;
        for (BookMarkBean bean : bookmarks.selectAll()) {
            if (bean.getUrl().equals("http://kept.example/")) {
                rows++;
                assertEquals(keptId, bean.getId());
                assertEquals("Merged", bean.getTitle());
            }
        }
        assertEquals(1, rows);
    }

    // ---- helpers

    /** Favorites from the menu, long press on the newest bookmark, then the edit action. */
    private AddBookmarkActivity openEditor() {
        // Menu position 0 opens the favorites screen.
        FavoritesActivity favorites = openFromMenu(mBrowser, 0, FavoritesActivity.class);
        ListView list = (ListView) favorites.findViewById(R.id.bookmark_list);
        // The list fills asynchronously, so the test waits for a first row before pressing it.
        waitFor(() -> list.getChildCount() > 0);
        // The long-click listener is called directly on row 0, which opens the favorites action
        // mode.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
        idle();
        // The action mode is read from the private field mActionMode because its menu holds the
        // edit action.
        android.view.ActionMode mode = ReflectionHelpers.getField(favorites, "mActionMode");
        assertTrue(mode.getMenu().performIdentifierAction(R.id.bookmark_edit_bookmark, 0));
        // The intent that favorites started is launched as a real AddBookmarkActivity through the
        // shared start helper.
        return start(AddBookmarkActivity.class, shadowOf(favorites).getNextStartedActivity());
    }

    /**
     * With invalid input, save must leave the screen open and show the given string resource as
     * the latest toast.
     */
    private static void saveAndExpectRefusal(AddBookmarkActivity add, int message) {
        add.findViewById(R.id.save).performClick();
        assertFalse(add.isFinishing());
        assertEquals(add.getString(message), ShadowToast.getTextOfLatestToast());
    }

    /**
     * Only title and url are set; the tests read ids back through selectAll.
     */
    private static BookMarkBean bookmark(String title, String url) {
        BookMarkBean bean = new BookMarkBean();
        bean.setTitle(title);
        bean.setUrl(url);
        return bean;
    }
}
