/*
 * Builds the list of preset hot sites from a bundled properties file, picking the overseas or
 * regular file and icon folder from VersionManager.isOverseasVersion(). getLocalHotSite loads the
 * properties through getLocalProperties and reads a count. For each index it reads the id, url,
 * name and icon keys. It then loads each icon from the matching folder through the inherited
 * getPropertiesIcon.
 */
package com.evlador.browser.data;

import android.graphics.Bitmap;

import com.evlador.browser.data.model.HotSite;
import com.evlador.browser.support.VersionManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

public class LocalHotSiteProvider extends LocalBaseProvider {

    private static final String KEY_COUNT = "count";
    private static final String KEY_ID = "id";
    private static final String KEY_URL = "url";
    private static final String KEY_NAME = "name";
    private static final String KEY_ICON = "icon";

    private static final String PATH_OVERSEA_HOTSITE_PROPERTIES = "overseahotsite.properties";
    private static final String PATH_HOTSITE_PROPERTIES = "hotsite.properties";

    private static final String PATH_OVERSEA_HOTSITE_ICON = "overseahotsiteicon/";
    private static final String PATH_HOTSITE_ICON = "hotsiteIcon/";

    private List<HotSite> mHotSiteList;
    private static LocalHotSiteProvider sInstance;

    /**
     * Creates the shared instance on the first call and returns that same instance on every later
     * call.
     */
    public static LocalHotSiteProvider getInstance() {
        if (sInstance == null) {
            sInstance = new LocalHotSiteProvider();
        }
        return sInstance;
    }

    /**
     * Each call replaces mHotSiteList with a fresh list. Keys are the base name plus the index, so
     * count=2 reads id0, url0, name0 and icon0, then id1 through icon1. A missing or non-numeric
     * count makes Integer.parseInt throw NumberFormatException, which is not caught here.
     */
    public List<HotSite> getLocalHotSite() throws IOException {

        mHotSiteList = new ArrayList<HotSite>();
        Properties hotsiteProperties = getLocalProperties();
        int count = Integer.parseInt(hotsiteProperties.getProperty(KEY_COUNT));
        for (int i = 0; i < count; i++) {
            HotSite hotsite = new HotSite();
            String ids = hotsiteProperties.getProperty(KEY_ID + i);
            String url = hotsiteProperties.getProperty(KEY_URL + i);
            String name = hotsiteProperties.getProperty(KEY_NAME + i);
            String icon = hotsiteProperties.getProperty(KEY_ICON + i);

            // A bad id is logged and the site keeps its default id. An icon that fails to load
            // leaves the icon unset. Name and url are still set, and are null when their keys are
            // absent.
            try {
                hotsite.setId(Integer.parseInt(ids));
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            try {
                // The folder constant ends in a slash, so the icon value is appended as a file
                // name; for example "hotsiteIcon/" plus "a.png" gives "hotsiteIcon/a.png".
                Bitmap bitmap = getPropertiesIcon(getLocalHotsiteIconProperties() + icon);
                hotsite.setIcon(bitmap);
            } catch (Exception e) {
                e.printStackTrace();
            }
            hotsite.setName(name);
            hotsite.setUrl(url);
            mHotSiteList.add(hotsite);
        }
        return mHotSiteList;
    }

    private Properties getLocalProperties() throws IOException {
        Properties hotsiteProperties;
        if (VersionManager.isOverseasVersion()) {
            hotsiteProperties = getProperties(PATH_OVERSEA_HOTSITE_PROPERTIES);
        } else {
            hotsiteProperties = getProperties(PATH_HOTSITE_PROPERTIES);
        }

        return hotsiteProperties;
    }

    private String getLocalHotsiteIconProperties() {
        return VersionManager.isOverseasVersion() ? PATH_OVERSEA_HOTSITE_ICON
                : PATH_HOTSITE_ICON;
    }

}
