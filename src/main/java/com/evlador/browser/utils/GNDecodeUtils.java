package com.evlador.browser.utils;

import java.nio.charset.StandardCharsets;

import android.text.TextUtils;
import android.util.Base64;

/**
 * The encoding of data passed with web pages and the server: Base64 of UTF-8 text.
 */
public class GNDecodeUtils {

    /**
     * Decodes a payload a page hands to a JS interface.
     */
    public static String decrypt(String data) {
        return new String(Base64.decode(data, Base64.DEFAULT), StandardCharsets.UTF_8);
    }

    /**
     * The IMEI as sent to the server, "" when there is none.
     */
    public static String get(String imei) {
        if (TextUtils.isEmpty(imei)) {
            return "";
        }
        return Base64.encodeToString(imei.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }
}
