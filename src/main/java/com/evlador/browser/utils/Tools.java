/*
 * Small static helpers: a reused short toast, resource string lookup through the application
 * instance, an external storage mount check, and color parsing with a -1 fallback.
 */
package com.evlador.browser.utils;

import android.content.Context;
import android.graphics.Color;
import android.os.Environment;
import android.text.TextUtils;
import android.widget.Toast;

import com.evlador.browser.BrowserApplication;

public class Tools {
    public static final int INVALID_COLOR = -1;
    private static Toast sToastShort;
    
    public static void showShortToast(Context context, String text) {
        // A single Toast is reused, so a new message replaces the current text; the context from
        // the first call is the one the Toast keeps.
        if (sToastShort == null) {
            sToastShort = Toast.makeText(context, text, Toast.LENGTH_SHORT);
        } else {
            sToastShort.setText(text);
        }
        sToastShort.show();
    }
    
    public static String getResourceString(int ResourceId) {
        return BrowserApplication.getInstance().getResources().getString(ResourceId);
    }

    public static boolean isExistSDCard() {
        // Only MEDIA_MOUNTED counts; a read-only mount reports MEDIA_MOUNTED_READ_ONLY and gives
        // false.
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    public static int parseColor(String color) {
        int i = INVALID_COLOR;
        if (TextUtils.isEmpty(color)) {
            i = INVALID_COLOR;
        } else {
            try {
                // Input that cannot be parsed, such as "blue2", leaves INVALID_COLOR; opaque white
                // "#FFFFFF" also parses to -1.
                i = Color.parseColor(color);
            } catch (Exception e) {
            }
        }
        return i;
    }
}
