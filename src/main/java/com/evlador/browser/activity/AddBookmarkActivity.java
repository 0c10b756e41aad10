/*
 * Screen for adding a page as a bookmark or editing an existing bookmark, and for choosing where
 * the result goes: the bookmark store, the online-app list, or a home-screen shortcut. onCreate
 * builds the views and fills the title and address. In ADD mode they come from the current web
 * tab; in EDIT mode they come from a bookmark passed in the extras. It then preselects toggles for
 * destinations that already hold the address. mType and mBookmarkBean are set while the fields are
 * filled and are read again at save time. Saving validates the input, requires at least one
 * selected toggle, writes each selected destination, shows a toast and finishes.
 */
package com.evlador.browser.activity;

import amigoui.widget.AmigoEditText;

import android.content.ComponentName;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.evlador.browser.R;
import com.evlador.browser.controller.Controller;
import com.evlador.browser.data.BookmarkDBProxy;
import com.evlador.browser.data.DBFacade;
import com.evlador.browser.data.model.BookMarkBean;
import com.evlador.browser.model.ETabType;
import com.evlador.browser.model.network.OnlineAppItem;
import com.evlador.browser.support.ConfigController;
import com.evlador.browser.support.PlatformUtils;
import com.evlador.browser.utils.PreferanceUtil;
import com.evlador.browser.utils.UrlUtils;
import com.evlador.browser.view.Tab;
import com.evlador.browser.widget.GNValidatorEditText;

public class AddBookmarkActivity extends BrowserAmigoActivity {
    /**
     * Chooses where the initial field values come from and how a bookmark save is written: ADD
     * reads the current tab, EDIT reads the bean stored under KEY_BOOKMARK and updates it by id.
     */
    public static enum ENTRYTYPE {
        ADD, EDIT
    }

    /**
     * Extra holding a serialized ENTRYTYPE. With no extras, mType stays null, both fields start
     * empty, and a bookmark save takes the insert path.
     */
    public static final String ENTRY_TYPE = "entryType";
    public static final String KEY_BOOKMARK = "key_bookmark";
    private static final String TAG = "AddBookmarkActivity";
    private static final String INSTALL_SHORTCUT = "com.android.launcher.action.INSTALL_SHORTCUT";
    /**
     * Extra key sent as false in the shortcut install broadcast.
     */
    private static final String DUPLICATE = "duplicate";
    /**
     * Selectors passed to getData to pick which of the two fields to read.
     */
    private static final int GET_TITLE = 0;
    private static final int GET_URL = 1;
    private static final int DEFAULT_BOOKMARK_ICON = R.drawable.favorite_icon_default;
    private static final int SHORTCUT_TOUCH_ICON = R.drawable.ic_launcher_browser;
    private TextView mDropBtn; // Title Bar
    private TextView mSaveBtn; // Title Bar
    private GNValidatorEditText mBookmarkAddress;
    private AmigoEditText mBookmarkTitle;
    private TextView mAddBookmark;
    private TextView mAddOnlineApp;
    private TextView mAddHome;
    private Bundle mBundle;
    private ENTRYTYPE mType;
    private BookMarkBean mBookmarkBean;
    private TextView mTitleTx;
    private TextView mUrlTx;
    private Uri mSaveResultUri;
    private TextView mAddToTx;
    /**
     * One listener serves the two title-bar buttons and the three destination toggles.
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            switch (id) {
                case R.id.drop:
                    dropBookmark();
                    break;
                case R.id.save:
                    save();
                    break;
                // The toggles' selected state is the only record of which destinations save()
                // writes to.
                case R.id.add_bookmark:
                case R.id.add_online_app:
                case R.id.add_home:
                    handleClickItem(v);
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_bookmark_layout);
        // initData must run before updateItemUIState, because the toggle state is computed from
        // the address field that initData fills.
        initView();
        initData();
        updateItemUIState();
    }

    private void initView() {
        initTitleBar();
        mTitleTx = (TextView)findViewById(R.id.title_tx);
        mUrlTx = (TextView)findViewById(R.id.url_tx);
        mBookmarkTitle = (AmigoEditText)findViewById(R.id.bookmark_title);
        mBookmarkAddress = (GNValidatorEditText)findViewById(R.id.bookmark_address);
        mAddToTx = (TextView)findViewById(R.id.add_to_text);
        mAddBookmark = (TextView)findViewById(R.id.add_bookmark);
        mAddOnlineApp = (TextView)findViewById(R.id.add_online_app);
        mAddHome = (TextView)findViewById(R.id.add_home);
        mAddBookmark.setOnClickListener(mOnClickListener);
        mAddOnlineApp.setOnClickListener(mOnClickListener);
        mAddHome.setOnClickListener(mOnClickListener);
    }

    private void initTitleBar() {
        mSaveBtn = ((TextView)findViewById(R.id.save));
        mSaveBtn.setOnClickListener(mOnClickListener);
        mSaveBtn.setText(R.string.add_bookmark_titlebar_save);
        mDropBtn = ((TextView)findViewById(R.id.drop));
        mDropBtn.setOnClickListener(mOnClickListener);
        mDropBtn.setText(R.string.add_bookmark_titlebar_drop);
    }

    /**
     * The bookmark and online-app toggles start selected when their helper's isExit check matches
     * the current address. The home toggle always starts unselected.
     */
    private void updateItemUIState() {

        String url = getInputUrl();

        mAddBookmark.setSelected(hasBookmark(url));
        mAddOnlineApp.setSelected(hasOnlineAppItem(url));
        mAddHome.setSelected(false);

    }

    private String getInputUrl() {
        String url = mBookmarkAddress.getText().toString();
        return url;
    }

    private String getInputTitle() {
        String title = mBookmarkTitle.getText().toString();
        return title;
    }

    private boolean hasBookmark(String url) {
        return DBFacade.getInstance(this).getBookmarkDBHelper().isExit(url);
    }

    private boolean hasOnlineAppItem(String url) {
        return DBFacade.getInstance(this).getOnlineAppDBHelper().isExit(url);
    }

    private void initData() {
        String title = getData(GET_TITLE);
        String url = getData(GET_URL);
        mBookmarkTitle.setText(title);
        mBookmarkAddress.setText(url);
    }

    /**
     * Reads the extras again on every call and reassigns mBundle and mType. It is called once per
     * field. An unknown mType or selector yields an empty string.
     */
    private String getData(int type) {
        String data = "";
        mBundle = getIntent().getExtras();
        if (null != mBundle) {
            mType = (ENTRYTYPE)mBundle.getSerializable(ENTRY_TYPE);
            if (mType == ENTRYTYPE.ADD) {
                data = getDataFromTab(type);
            } else if (mType == ENTRYTYPE.EDIT) {
                data = getDataFromBookmarBean(type);
            }
        }
        return data;
    }

    /**
     * Only a web-view tab supplies values. With no current tab or another tab type, the field
     * starts empty.
     */
    private String getDataFromTab(int type) {
        String data = "";
        Tab tab = Controller.getInstance().getCurrentTab();
        if (tab != null && tab.getTabType() == ETabType.TYPE_WEBVIEW) {
            if (type == GET_TITLE) {
                data = tab.getTitle();
            } else if (type == GET_URL) {
                data = tab.getUrl();
            }
        }
        return data;
    }

    /**
     * Also stores the passed bean in mBookmarkBean, which saveBookmark and gedDefaultIcon use
     * later. A missing parcelable leaves the field empty and mBookmarkBean null.
     */
    private String getDataFromBookmarBean(int type) {
        String data = "";
        mBookmarkBean = mBundle.getParcelable(KEY_BOOKMARK);
        if (null != mBookmarkBean) {
            if (type == GET_TITLE) {
                data = mBookmarkBean.getTitle();
            } else if (type == GET_URL) {
                data = mBookmarkBean.getUrl();
            }
        }
        return data;
    }

    private void handleClickItem(View view) {
        boolean isSelcted = view.isSelected();
        view.setSelected(!isSelcted);
    }

    private void dropBookmark() {
        finish();
    }

    /**
     * Checks run in order: blank fields, then the address validator, then at least one
     * destination. For example, a title of two spaces trims to empty, shows the needs-title toast
     * and returns, so nothing is saved and the screen stays open.
     */
    private void save() {
        if (checkTitleOrAddressNull() || isUrlInvalid()) {
            return;
        }
        if (isUnSelectedItem()) {
            Toast.makeText(AddBookmarkActivity.this, R.string.bookmark_needs_select, Toast.LENGTH_SHORT).show();
        } else {
            doSave();
            showToastMessage();
            finish();
        }
    }

    /**
     * Returns true when either trimmed field is empty. The title is checked first, so at most one
     * toast appears per attempt.
     */
    private boolean checkTitleOrAddressNull() {
        boolean isNull = true;
        String title = getInputTitle().trim();
        String address = getInputUrl().trim();
        if (TextUtils.isEmpty(title)) {
            Toast.makeText(AddBookmarkActivity.this, R.string.bookmark_needs_title, Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(address)) {
            Toast.makeText(AddBookmarkActivity.this, R.string.bookmark_needs_url, Toast.LENGTH_SHORT).show();
        } else {
            isNull = false;
        }
        return isNull;
    }

    /**
     * Validity comes from the address field's own testValidity; no toast is shown here.
     */
    private boolean isUrlInvalid() {
        return !mBookmarkAddress.testValidity();
    }

    private boolean isUnSelectedItem() {
        return !mAddBookmark.isSelected() && !mAddHome.isSelected() && !mAddOnlineApp.isSelected();
    }

    /**
     * Each of the three writes checks its own toggle independently, so any combination of
     * destinations can be written in one save.
     */
    private void doSave() {
        saveBookmark();
        sendBookmarkToNavigation();
        addBookmarkToLauncher();
    }

    private void saveBookmark() {
        // Nothing is written to the bookmark store when its toggle is off, even in EDIT mode.
        if (mAddBookmark.isSelected()) {
            BookMarkBean bookmarkBean = createBookmarkBean();
            BookmarkDBProxy proxy = DBFacade.getInstance(this).getBookmarkDBHelper();
            // An edit updates its own row by id, unless the new address is another bookmark's: then
            // the upsert by URL updates that one instead of adding a second row for the address.
            if (mType == ENTRYTYPE.EDIT && mBookmarkBean != null
                    && !proxy.isExitInOther(mBookmarkBean.getId(), bookmarkBean.getUrl())) {
                bookmarkBean.setId(mBookmarkBean.getId());
                proxy.updateById(bookmarkBean);
            } else {
                mSaveResultUri = proxy.insert(bookmarkBean);
            }
        }
    }

    /**
     * Title and URL are stored as typed, untrimmed; only the emptiness check trims them.
     */
    private BookMarkBean createBookmarkBean() {
        BookMarkBean bookmarkBean = new BookMarkBean();
        String title = getInputTitle();
        String url = getInputUrl();
        bookmarkBean.setTitle(title);
        bookmarkBean.setUrl(url);
        Bitmap icon = getBookmarkIcon();
        // With a null icon, the bean's icon is left unset.
        if (icon != null) {
            bookmarkBean.setIcon(icon);
        }
        return bookmarkBean;
    }

    /**
     * In ADD mode the icon is the tab's favicon. In EDIT mode it comes from gedDefaultIcon. For a
     * null mType it returns null.
     */
    private Bitmap getBookmarkIcon() {
        Bitmap icon = null;
        if (mType == ENTRYTYPE.ADD) {
            icon = getFaviconFromTab();
        } else if (mType == ENTRYTYPE.EDIT) {
            icon = gedDefaultIcon();
        }
        return icon;
    }

    private Bitmap getFaviconFromTab() {
        Bitmap favicon = null;
        Tab tab = Controller.getInstance().getCurrentTab();
        if (tab != null && tab.getTabType() == ETabType.TYPE_WEBVIEW) {
            favicon = tab.getIcon();
        }
        return favicon;
    }

    /**
     * Returns the default drawable only when the address differs from the edited bean's. For
     * example, bean URL "a.com" with input "a.com" gives null, while input "b.com" gives the
     * decoded default icon. The comparison is exact, so a trailing space counts as a change.
     */
    private Bitmap gedDefaultIcon() {
        Bitmap icon = null;
        if (mBookmarkBean != null) {
            String url = mBookmarkBean.getUrl();
            boolean urlChanged = !getInputUrl().equals(url);
            if (urlChanged) {
                icon = BitmapFactory.decodeResource(getResources(), DEFAULT_BOOKMARK_ICON);
            }
        }
        return icon;
    }

    /**
     * Inserts a new online-app item on every save with this toggle selected. There is no existence
     * check here.
     */
    private void sendBookmarkToNavigation() {
        if (mAddOnlineApp.isSelected()) {
            OnlineAppItem onlineAppItem = createOnlineAppItem();
            DBFacade.getInstance(this).getOnlineAppDBHelper().insert(onlineAppItem);
        }
    }

    /**
     * Uses the same icon rule as the bookmark, so an EDIT with an unchanged address produces an
     * item without an icon.
     */
    private OnlineAppItem createOnlineAppItem() {
        OnlineAppItem onlineAppItem = new OnlineAppItem();
        String title = getInputTitle();
        String url = getInputUrl();
        onlineAppItem.setTitle(title);
        onlineAppItem.setUrl(url);
        setOnlineAppDisplayPriority(onlineAppItem);
        Bitmap icon = getBookmarkIcon();
        if (icon != null) {
            onlineAppItem.setIcon(icon);
        }
        return onlineAppItem;
    }

    /**
     * Reads the manual display priority, assigns it to the item, and writes the same value back to
     * preferences.
     */
    private void setOnlineAppDisplayPriority(OnlineAppItem onlineAppItem) {
        int displayPriority = PreferanceUtil.getManualDisplayPriority();
        onlineAppItem.setDisplayPriority(displayPriority);
        PreferanceUtil.saveManualDisplayPriority(displayPriority);
    }

    /**
     * appendHttpHead adjusts the typed address before it goes into the shortcut. The shortcut
     * always uses the fixed launcher icon rather than the page favicon.
     */
    private void addBookmarkToLauncher() {
        if (mAddHome.isSelected()) {
            String title = getInputTitle();
            String inputUrl = getInputUrl();
            String url = UrlUtils.appendHttpHead(inputUrl);
            Bitmap icon = BitmapFactory.decodeResource(getResources(), SHORTCUT_TOUCH_ICON);
            Intent intent = createAddToHomeIntent(url, title, icon);
            this.sendBroadcast(intent);
        }
    }

    /**
     * Builds the install-shortcut broadcast. The returned intent carries the launch intent, the
     * shortcut name, the icon bitmap and the duplicate flag.
     */
    static Intent createAddToHomeIntent(String url, String title, Bitmap icon) {
        Intent i = new Intent(INSTALL_SHORTCUT);
        Intent shortcutIntent = createShortcutIntent(url);
        i.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
        i.putExtra(Intent.EXTRA_SHORTCUT_NAME, title);
        i.putExtra(Intent.EXTRA_SHORTCUT_ICON, icon);
        i.putExtra(DUPLICATE, false);
        return i;
    }

    /**
     * The launch intent targets the main activity only when a package name is available; otherwise
     * it carries just the URL data and the id extra.
     */
    static Intent createShortcutIntent(String url) {
        Intent shortcutIntent = new Intent();
        String pkg = PlatformUtils.getPackageName();
        String className = PlatformUtils.getMainActivityName();
        if (!TextUtils.isEmpty(pkg)) {
            ComponentName componentName = new ComponentName(pkg, className);
            shortcutIntent.setComponent(componentName);
        }
        shortcutIntent.setData(Uri.parse(url));
        // Packs two 32-bit hashes into one long: the URL hash fills the upper half and the intent
        // hash fills the lower half. The mask is needed because a negative int sign-extends to a
        // long. For example, a hash of -1 would become all ones, and the OR would then overwrite
        // the URL hash in the upper half. Masking keeps it at 0xFFFFFFFF.
        long urlHash = (long)(url).hashCode();
        long uniqueId = (urlHash << 32) | (shortcutIntent.hashCode() & 0xFFFFFFFFL);
        shortcutIntent.putExtra("com.android.browser.application_id", Long.toString(uniqueId));
        return shortcutIntent;
    }

    /**
     * save() calls this only after the selection check has passed, so within that flow the
     * completion toast always shows.
     */
    private void showToastMessage() {
        if (!isUnSelectedItem()) {
            Toast.makeText(AddBookmarkActivity.this, R.string.bookmark_add_complete, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        refreshContent(newConfig);
    }

    /**
     * Compares the current resource configuration with the new one. Labels are re-set only when
     * the language changed. The null guards skip any view that has not been looked up.
     */
    private void refreshContent(Configuration newConfig) {
        Resources res = getResources();
        boolean changedLanguage = ConfigController.getInstance().isChangedLanguage(res.getConfiguration(), newConfig);
        if (changedLanguage) {
            if (mDropBtn != null)
                mDropBtn.setText(R.string.add_bookmark_titlebar_drop);
            if (mSaveBtn != null)
                mSaveBtn.setText(R.string.add_bookmark_titlebar_save);
            if (mAddToTx != null)
                mAddToTx.setText(R.string.addbookmark_to);
            if (mAddBookmark != null)
                mAddBookmark.setText(R.string.add_bookmark);
            if (mAddOnlineApp != null)
                mAddOnlineApp.setText(R.string.add_online_page);
            if (mAddHome != null)
                mAddHome.setText(R.string.add_home);
            if (mTitleTx != null)
                mTitleTx.setText(R.string.bookmark_name);
            if (mUrlTx != null)
                mUrlTx.setText(R.string.bookmark_address);
        }
    }
}
