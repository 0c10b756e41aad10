/*
 * Runs one bookmark row through the app's content provider with the plain ContentResolver calls.
 * An insert returns a row URI under the bookmark URI, a query on "url=?" finds the stored title,
 * and a delete on the same selection reports one row. The final query over the whole table then
 * expects no rows left.
 */
package com.evlador.browser.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BrowserProviderTest {

    @Test
    public void bookmarkRowIsInsertedQueriedAndDeletedThroughTheResolver() {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        Uri bookmarks = Uri.parse("content://com.evlador.browser.provider/bookmark");
        ContentValues values = new ContentValues();
        values.put("title", "Example");
        values.put("url", "http://example.com/");

        Uri row = resolver.insert(bookmarks, values);
        // The returned URI is the table URI followed by "/" and the new row's id.
        assertTrue(row.toString().startsWith(bookmarks.toString() + "/"));

        Cursor cursor = resolver.query(bookmarks, null, "url=?", new String[] { "http://example.com/" }, null);
        assertTrue(cursor.moveToFirst());
        assertEquals("Example", cursor.getString(cursor.getColumnIndexOrThrow("title")));
        cursor.close();

        // The delete count is 1 because exactly one row with that url was inserted above.
        assertEquals(1, resolver.delete(bookmarks, "url=?", new String[] { "http://example.com/" }));
        cursor = resolver.query(bookmarks, null, null, null, null);
        assertEquals(0, cursor.getCount());
        cursor.close();
    }
}
