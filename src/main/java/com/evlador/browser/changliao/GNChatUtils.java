/*
 * Reads the device's phone contacts through a LoaderManager and turns them into a JSON string for
 * web pages. requestContactList restarts a CursorLoader on the controller's current activity, and
 * onCreateLoader marks the state LOAD. onLoadFinished copies the rows and hands them to a single
 * worker thread, which builds the contact list, serializes it into mJsonContacts and marks the
 * state COMPELETE. getContactJsonString reads this shared state, so callers get a placeholder
 * until a load has finished. A ContentObserver, once registered, repeats the request whenever
 * phone data changes.
 */
package com.evlador.browser.changliao;

import android.app.Activity;
import android.app.LoaderManager;
import android.content.CursorLoader;
import android.content.Loader;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.text.TextUtils;

import com.evlador.browser.BrowserApplication;
import com.evlador.browser.controller.Controller;
import com.evlador.browser.data.model.ContactBean;
import com.evlador.browser.jshandler.JSHandlerUtils;
import com.evlador.browser.utils.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GNChatUtils {
    private static final String TAG = "GNChatUtils";
    private LoaderManager mLoaderManager;
    private ContactLoaderListener mLoaderListener = null;
    private ContentObserver mContentObserver;
    private static final String WELL_SIGN = "#";
    private static final String LINE_SIGN = "-";
    /**
     * Appended to the sort key column so rows are ordered ascending with the localized collation.
     */
    private static final String ORDER_ASC = " COLLATE LOCALIZED ASC";

    /**
     * These indexes follow the projection order in startQueryContact: 0 is _ID, 1 the name, 2 the
     * number, 3 the sort key and 4 the contact id. Changing the projection means changing these
     * constants.
     */
    private static final int PHONE_DISPLAY_NAME_COLUMN_INDEX = 1;
    private static final int PHONE_NUMBER_COLUMN_INDEX = 2;
    private static final int PHONE_SORT_KEY_COLUMN_INDEX = 3;
    private static final int PHONE_CONTACT_ID_COLUMN_INDEX = 4;

    /**
     * Written by the worker thread and read by getContactJsonString on other threads; volatile
     * makes each newly assigned string visible without a lock.
     */
    private static volatile String mJsonContacts;
    private static GNChatUtils sInstance;
    private Object mLock;

    /**
     * 联系人读取状态
     *
     */
    private enum ContactsResult {
        INIT, //初始值：未开始读取联系人
        LOAD, //已经开始进行读取
        COMPELETE, //读取联系人完毕，或者无联系人可以
    }

    /**
     * Goes from INIT to LOAD in onCreateLoader, then to COMPELETE when parsing ends or a null
     * cursor arrives. It is shared across threads in the same way as mJsonContacts.
     */
    private static volatile ContactsResult mResult = ContactsResult.INIT;

    private static final ExecutorService sContactExecutor = Executors.newSingleThreadExecutor();

    private static Cursor copyCursor(Cursor cursor) {
        // Copies every row into a MatrixCursor with the same column names, reading every column as
        // a string. A numeric column such as the contact id is stored as text and later parsed
        // back by getInt. The row count only sets the initial capacity.
        MatrixCursor copy = new MatrixCursor(cursor.getColumnNames(), cursor.getCount());
        // Rewinds to just before the first row, so the copy starts at row 0 whatever position the
        // loader left the cursor in.
        cursor.moveToPosition(-1);
        while (cursor.moveToNext()) {
            Object[] row = new Object[cursor.getColumnCount()];
            for (int i = 0; i < row.length; i++) {
                row[i] = cursor.getString(i);
            }
            copy.addRow(row);
        }
        return copy;
    }
    
    private static final int CONTACT_QUERY_TOKEN = 1;

    private GNChatUtils() {
        // new Handler() binds to the looper of the thread that first calls getInsance, so onChange
        // runs on that thread. Creating the instance on a thread without a looper throws.
        mContentObserver = new ContentObserver(new Handler()) {
            
            @Override
            public void onChange(boolean selfChange) {
                super.onChange(selfChange);
                // Any change under the phone URI restarts the loader, which puts the state back to
                // LOAD until the new list has been parsed.
                requestContactList();
            }
            
            @Override
            public boolean deliverSelfNotifications() {
                return super.deliverSelfNotifications();
            }
        };
        mLock = new Object();
    }

    /**
     * Synchronized, so concurrent first calls still create only one instance.
     */
    public static synchronized GNChatUtils getInsance() {
        if (sInstance == null) {
            sInstance = new GNChatUtils();
        }
        return sInstance;
    }

    /**
     * 请求联系人列表，如果变化触发
     * */
    public void requestContactList() {
        // With no current activity nothing is requested and the state is left unchanged; if it is
        // still INIT, getContactJsonString keeps returning the placeholder.
        Activity activity = Controller.getInstance().getActivity();
        if (activity != null) {
            Log.d(TAG, "mLoaderListener = " + mLoaderListener);
            if (mLoaderListener == null) {
                // Created once. Its mActivity is set to the controller's current activity on
                // each request, and builds the CursorLoader.
                mLoaderListener = new ContactLoaderListener(activity);
            }
            mLoaderListener.mActivity = activity;
            mLoaderManager = activity.getLoaderManager();
            // Restarting with the same id drops any load already running for id 1 and calls
            // onCreateLoader again, so a burst of change notifications ends in the newest query.
            mLoaderManager.restartLoader(CONTACT_QUERY_TOKEN, null, mLoaderListener);
        }
    }

    /**
     * 开始加载联系人
     * 
     * @param activity
     * @return 联系人资源
     */
    private CursorLoader startQueryContact(Activity activity) throws Exception {
        Uri uri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
        String sortKey = ContactsContract.CommonDataKinds.Phone.SORT_KEY_PRIMARY;
        String[] projection = {
                ContactsContract.CommonDataKinds.Phone._ID,
                ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                ContactsContract.CommonDataKinds.Phone.NUMBER,
                sortKey,
                ContactsContract.CommonDataKinds.Phone.CONTACT_ID
        };

        // With no selection, every phone row of every contact is returned, one row per number.
        String select = null;
        String[] selectArgs = null;

        String order = sortKey + ORDER_ASC;

        CursorLoader cursorLoader = new CursorLoader(activity, uri, projection, select, selectArgs, order);
        return cursorLoader;
    }

    /**
     * 联系人加载监听
     * 
     */
    private class ContactLoaderListener implements
            LoaderManager.LoaderCallbacks<Cursor> {

        Activity mActivity;

        public ContactLoaderListener(Activity activity) {
            mActivity = activity;
        }

        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            // LOAD is set before the query is built, so from this point until parsing ends
            // getContactJsonString returns the placeholder.
            mResult = ContactsResult.LOAD;
            CursorLoader cursorLoader = null;
            try {
                cursorLoader = startQueryContact(mActivity);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // If building the query throws, null is handed to the LoaderManager in place of a
            // loader.
            return cursorLoader;
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
            synchronized (mLock) {
                // A null cursor sets COMPELETE without touching mJsonContacts, so the
                // previous list is served, or null if none was built.
                if (data != null) {
                    // Rows are copied here, since the loader may close its cursor. Deliveries
                    // parse in order on one worker thread, and mResult becomes COMPELETE when
                    // each finishes.
                    sContactExecutor.execute(new HandleContactRunnable(copyCursor(data)));
                } else {
                    mResult = ContactsResult.COMPELETE;
                }
            }
        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {
        }
    }

    /**
     * 获取注册后的联系人
     */
    public String getContactJsonString() {
        Log.d(TAG, "getContactJsonString : mJsonContacts = " + mJsonContacts);
        String getContactsString;
        // INIT means no load has been requested yet. This call starts one and returns the
        // placeholder from JSHandlerUtils.resultOperation(0, "getcontacts"), so the page has to
        // ask again later.
        if (mResult == ContactsResult.INIT) {
            requestContactList();
            Log.d(TAG, "getContactJsonString : mResult = INIT");
            getContactsString = JSHandlerUtils.resultOperation(0, "getcontacts");
        } else if (mResult == ContactsResult.LOAD) {
            // A query or parse is in progress, so the placeholder is returned rather than the list
            // held from an earlier load.
            Log.d(TAG, "getContactJsonString : mResult = LOAD");
            getContactsString = JSHandlerUtils.resultOperation(0, "getcontacts");
        } else if (mResult == ContactsResult.COMPELETE){
            Log.d(TAG, "getContactJsonString : mResult = COMPELETE");
            // Null when COMPELETE came from a null cursor and no list was built before.
            getContactsString = mJsonContacts;
        } else {
            getContactsString = JSHandlerUtils.resultOperation(0, "getcontacts");
        }
        return getContactsString;
    }
   
    public void registerContactObserver() {
        // notifyForDescendants is true, so changes to URIs below the phone content URI also
        // trigger onChange.
        BrowserApplication.getInstance().getContentResolver().registerContentObserver(
                ContactsContract.CommonDataKinds.Phone.CONTENT_URI, true, mContentObserver);
    }
    
    public void unregisterContactObserver() {
        BrowserApplication.getInstance().getContentResolver().unregisterContentObserver(mContentObserver);
    }

    private static class HandleContactRunnable implements Runnable {
        Cursor mCursor;

        public HandleContactRunnable(Cursor cursor) {
            mCursor = cursor;
        }

        @Override
        public void run() {
            // This runs on the executor thread, so parsing does not block the thread that
            // delivered the cursor.
            List<ContactBean> contactBeans = handleContactList(mCursor);
            // COMPELETE is set only after the new string is assigned.
            mJsonContacts = handleContactsToJson(contactBeans);
            mResult = ContactsResult.COMPELETE;
            Log.d(TAG, "handleContactsToJson : mResult = COMPELETE");
        }

        /***
         * 获取联系人列表
         */
        private List<ContactBean> handleContactList(Cursor cursor) {
            String displayName;//名字
            String number;//电话号码
            String sortKey;//全拼
            int contactId;//索引
            List<ContactBean> contacts = new ArrayList<ContactBean>();

            try {
                String lastNumber = null;
                String lastName = null;
                cursor.moveToPosition(-1);
                while (cursor.moveToNext()) {
                    displayName = cursor.getString(PHONE_DISPLAY_NAME_COLUMN_INDEX);
                    number = cursor.getString(PHONE_NUMBER_COLUMN_INDEX);
                    // Rows without a number are skipped entirely.
                    if (TextUtils.isEmpty(number)) {
                        continue;
                    }
                    //去电号码中的空格-
                    number = number.replaceAll(" ", "");
                    // Spaces and hyphens are removed, so "138 0013-8000" becomes "13800138000";
                    // any other character, such as + or parentheses, is kept.
                    number = number.replaceAll(LINE_SIGN, "");
                    sortKey = cursor.getString(PHONE_SORT_KEY_COLUMN_INDEX);
                    if (TextUtils.isEmpty(sortKey)) {
                        // An empty or null sort key becomes "#".
                        sortKey = WELL_SIGN;
                    }
                    contactId = cursor.getInt(PHONE_CONTACT_ID_COLUMN_INDEX);

                    ContactBean contactBean = new ContactBean();
                    contactBean.setContactId(contactId);
                    contactBean.setDisplayName(displayName);
                    contactBean.setPhoneNum(number);
                    contactBean.setSortKey(sortKey);

                    // A row is dropped only when it matches the row kept just before it in both
                    // name and cleaned number. With rows (Ann, "12-34"), (Ann, "1234"), (Bob,
                    // "1234"), the second row is dropped and the third kept; equal rows that are
                    // not adjacent are both kept.
                    if (TextUtils.equals(displayName, lastName) && number.equals(lastNumber)) {
                        continue;
                    }

                    lastName = displayName;
                    lastNumber = number;

                    contacts.add(contactBean);
                }
            } catch (Exception e) {
            }
            // An exception ends the scan quietly, and the rows gathered up to that point are
            // returned.
            return contacts;
        }

        /**
         * 将所有联系人通过Json传递给网页
         */
        private String handleContactsToJson(List<ContactBean> contactBeans) {
            String id;
            String name;
            String num;
            JSONArray jsonArray = new JSONArray();
            JSONObject jsonObject = new JSONObject();
            try {
                // Produces {"list":[{"id":"5","name":"Ann","number":"1234"}, ...]}, with the id
                // written as a string; an empty list gives {"list":[]}. The sort key is not
                // included.
                for (int i = 0; i < contactBeans.size(); i++) {
                    JSONObject object1 = new JSONObject();
                    ContactBean contactBean = contactBeans.get(i);
                    id = String.valueOf(contactBean.getContactId());
                    name = contactBean.getDisplayName();
                    num = contactBean.getPhoneNum();
                    putValue(object1, "id", id);
                    putValue(object1, "name", name);
                    putValue(object1, "number", num);
                    jsonArray.put(object1);
                }
               
                jsonObject.put("list", jsonArray);
            } catch (Exception e) {
                // If the loop throws, "list" is never added and "{}" is returned.
                Log.d(TAG, "handleContactsToJson-----e = " + e);
                e.printStackTrace();
            }
            Log.d(TAG, "handleContactsToJson : jsonObject = " + jsonObject.toString());
            return jsonObject.toString();
        }

        private void putValue(JSONObject object1, String key, String value) throws JSONException {
            // JSONObject.put with a null value removes the key, so a contact without a display
            // name has no "name" field.
            object1.put(key, value);
        }
    }

}
