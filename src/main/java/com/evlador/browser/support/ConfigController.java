package com.evlador.browser.support;

import android.content.res.Configuration;

public class ConfigController {

    private static final String CHINESELANGUAGECODE = "zh";
    private static final boolean DEFAULTCHINESE = true;
    /**
     * Created once when the class loads; the private constructor keeps this the only instance.
     */
    private static ConfigController sInstance = new ConfigController();

    private ConfigController() {
    }

    public static ConfigController getInstance() {
        return sInstance;
    }

    /**
     * compare the locales of oldConfig and newConfig .
     * 
     * @return true:both locales are present and equal; false:they differ or
     *         could not be acquired from configuration.
     */
    public boolean isChangedLanguage(Configuration oldConfig, Configuration newConfig) {
        // A null configuration or locale on either side gives false, the same as differing
        // locales.
        if (oldConfig != null && newConfig != null && oldConfig.locale != null && newConfig.locale != null) {
            return oldConfig.locale.equals(newConfig.locale);
        }
        return false;
    }

    /**
     * @return true:the default local language is chinese; false:the local language is not chinese.
     */
    public boolean isChineseLanguage(Configuration configuration) {
        if (configuration != null && configuration.locale != null) {
            return CHINESELANGUAGECODE.equals(configuration.locale.getLanguage());
        }
        // Falls back to Chinese when no configuration or locale is available.
        return DEFAULTCHINESE;
    }

}
