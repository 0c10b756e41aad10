/*
 * Loads the preset online app entries from a bundled properties file, picking the overseas or
 * regular file and icon folder from VersionManager.isOverseasVersion(). getLocalOnlineapps reads a
 * count, then reads the id, url, title, icon and deleteable keys for each index. It decodes each
 * icon from the selected folder and assigns a display priority taken from PreferanceUtil. It
 * collects the items into a new list.
 */
package com.evlador.browser.data;

import android.graphics.Bitmap;

import com.evlador.browser.model.network.OnlineAppItem;
import com.evlador.browser.support.VersionManager;
import com.evlador.browser.utils.Log;
import com.evlador.browser.utils.PreferanceUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

public class LocalOnlineAppProvider extends LocalBaseProvider {

    private static final String PATH_OVERSEA_ONLINEAPP_PROPERTIES = "overseaonlineapp.properties";
    private static final String PATH_ONLINEAPP_PROPERTIES = "onlineapp.properties";
    private static final String TAG = "LocalOnlineAppProvider";

    private static final String KEY_COUNT = "count";
    private static final String KEY_ID = "id";
    private static final String KEY_URL = "url";
    private static final String KEY_TITLE = "title";
    private static final String KEY_ICON = "icon";
    private static final String KEY_DELETEABLE = "deleteable";

    private static final String PATH_OVERSEA_ONLINEAPP_IMAGES = "overseaonlineappIcon/";
    private static final String PATH_ONLINEAPP_IMAGES = "onlineappIcon/";
    private List<OnlineAppItem> mOnlineAppItems;
    private static LocalOnlineAppProvider sInstance;

    /**
     * Creates the shared instance on the first call and returns that same instance on every later
     * call.
     */
    public static LocalOnlineAppProvider getInstance() {
        if (sInstance == null) {
            sInstance = new LocalOnlineAppProvider();
        }
        return sInstance;
    }

    /**
     * Each call rebuilds mOnlineAppItems from scratch. Keys carry the entry index as a suffix, so
     * count=3 reads id0 through deleteable0, up to id2 through deleteable2. A missing or
     * non-numeric count throws NumberFormatException out of this method.
     */
    public List<OnlineAppItem> getLocalOnlineapps() throws IOException {

        mOnlineAppItems = new ArrayList<OnlineAppItem>();
        Properties properties = getLocalProperties();

        int count = Integer.parseInt(properties.getProperty(KEY_COUNT));
        for (int i = 0; i < count; i++) {
            OnlineAppItem onlineAppItem = new OnlineAppItem();
            String ids = properties.getProperty(KEY_ID + i);
            String url = properties.getProperty(KEY_URL + i);
            String title = properties.getProperty(KEY_TITLE + i);
            String icon = properties.getProperty(KEY_ICON + i);
            String deleteble = properties.getProperty(KEY_DELETEABLE + i);

            // A failed parse or icon load is logged and only skips that one field. The entry is
            // still added, keeping the default itemId, icon or deleteable value.
            try {
                onlineAppItem.setItemId(Integer.parseInt(ids));
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            try {
                Bitmap bitmap = getPropertiesIcon(getPropertiesIconPath()
                        + icon);
                onlineAppItem.setIcon(bitmap);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The priority is read from PreferanceUtil for every entry and stored on the item.
            // That same value is then passed to saveAutoDisplayPriority.
            // OnlineAppDBProxy.selectAll later orders rows by display_priority ascending.
            int displayPriority = PreferanceUtil.getAutoDisplayPriority();
            onlineAppItem.setDisplayPriority(displayPriority);
            PreferanceUtil.saveAutoDisplayPriority(displayPriority);

            onlineAppItem.setTitle(title);
            onlineAppItem.setUrl(url);
            try {
                onlineAppItem.setDeleteble(Integer.parseInt(deleteble));
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            mOnlineAppItems.add(onlineAppItem);
            Log.d(TAG, "getLocalOnlineapps url = " + url + ", title = " + title
                    + ", displayPriority = " + displayPriority + ", itemId = "
                    + ids);
        }
        return mOnlineAppItems;
    }

    private Properties getLocalProperties() throws IOException {
        Properties properties;
        if (VersionManager.isOverseasVersion()) {
            properties = getProperties(PATH_OVERSEA_ONLINEAPP_PROPERTIES);
        } else {
            properties = getProperties(PATH_ONLINEAPP_PROPERTIES);
        }
        return properties;
    }

    /**
     * Chooses the icon folder with the same overseas check as getLocalProperties, so properties
     * and icons always come from the same variant.
     */
    private String getPropertiesIconPath() {
        return VersionManager.isOverseasVersion() ? PATH_OVERSEA_ONLINEAPP_IMAGES
                : PATH_ONLINEAPP_IMAGES;
    }

}
