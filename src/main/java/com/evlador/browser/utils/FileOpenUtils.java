/*
 * Builds ACTION_VIEW intents for downloaded files. The file type comes from the suffix after the
 * last dot: isImageSuffix checks it against a fixed list, and openFile asks MimeTypeMap for it.
 * Both intent builders go through viewIntent, which returns null when no file exists at the path.
 */
package com.evlador.browser.utils;

import java.io.File;
import java.util.Locale;

import android.content.Intent;
import android.net.Uri;
import android.webkit.MimeTypeMap;

/**
 * Intents that open a downloaded file in another app.
 */
public class FileOpenUtils {

    private static final String[] IMAGE_SUFFIXES = { "jpg", "jpeg", "png", "gif", "bmp", "webp" };

    private static String getSuffix(String path) {
        // The last dot in the whole path counts: "a/b.JPG" gives "jpg", "a/b" gives "", and
        // "a.d/file" gives "d/file".
        int dot = path == null ? -1 : path.lastIndexOf('.');
        return dot < 0 ? "" : path.substring(dot + 1).toLowerCase(Locale.US);
    }

    public static boolean isImageSuffix(String path) {
        String suffix = getSuffix(path);
        for (String image : IMAGE_SUFFIXES) {
            if (image.equals(suffix)) {
                return true;
            }
        }
        return false;
    }

    public static Intent getImageFileIntent(String path) {
        return viewIntent(path, "image/*");
    }

    /**
     * Views the file with the type its suffix names, null when the file is missing.
     */
    public static Intent openFile(String path) {
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(getSuffix(path));
        return viewIntent(path, type == null ? "*/*" : type);
    }

    private static Intent viewIntent(String path, String type) {
        File file = new File(path);
        if (!file.exists()) {
            return null;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // NEW_TASK lets the intent be started from a non-activity context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setDataAndType(Uri.fromFile(file), type);
        return intent;
    }
}
