/*
 * Decodes bitmaps from byte arrays and files using RGB_565 where options are set. History,
 * bookmark and online-app images are downsampled toward a target size adjusted to the real screen.
 * Each of those three decoders builds options with getScaleOptions and passes them to
 * decodeByteArray, which uses getDefaultOptions instead when building the options threw.
 * getInstance lazily creates one shared instance; the object holds no per-instance state, so its
 * methods behave the same on any instance.
 */
package com.evlador.browser.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;

import com.evlador.browser.support.PlatformUtils;

/**
 * That class is responsible for the image decoding
 */
public class GNBitmapHelper {

    private static GNBitmapHelper sInstance;
    private static final String TAG = "GNBitmapHelper";
    
    /**
     * Reference screen size for which the target sizes below are defined; getScaleOptions scales
     * each target by the real screen's ratio to it.
     */
    private static final int WIDTH_SCREEN_DEFAULT = 1280;
    private static final int HEIGHT_SCREEN_DEFAULT = 1920;
    
    /**
     * Size limit in decodeFile at or under which a file is decoded with the platform's default
     * options.
     */
    private static final int SIZE_BANNER_DEFAULT_WIDTH = 720;
    private static final int SIZE_BANNER_DEFAULT_HEIGHT = 60;
    private static final int SIZE_HISTORY_DEFAULT = 78;
    private static final int SIZE_BOOKMAR_DEFAULT = 78;
    private static final int SIZE_ONLINEAPP_DEFAULT = 168;
    
    
    public GNBitmapHelper() {
    
    }

    /**
     * Created on the first call, without locking.
     */
    public static GNBitmapHelper getInstance() {
        if (sInstance == null) {
            sInstance = new GNBitmapHelper();
        }
        return sInstance;
    }
    
    public Bitmap decodeHistoryBitmap(byte[] data){
        BitmapFactory.Options opts = null;
        try {
            opts = getScaleOptions(data, SIZE_HISTORY_DEFAULT, SIZE_HISTORY_DEFAULT);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return decodeByteArray(data, opts);
    }
    
    public Bitmap decodeBookmarkBitmap(byte[] data){
        BitmapFactory.Options opts = null;
        try {
            opts = getScaleOptions(data, SIZE_BOOKMAR_DEFAULT, SIZE_BOOKMAR_DEFAULT);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return decodeByteArray(data, opts);
    }
    
    /**
     * 联网app中的大图的解析
     */
    public Bitmap decodeOnlineAppBitmap(byte[] data){
        BitmapFactory.Options opts = null;
        try {
            opts = getScaleOptions(data, SIZE_ONLINEAPP_DEFAULT, SIZE_ONLINEAPP_DEFAULT);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return decodeByteArray(data, opts);
    }

    /**
     * The first decode only reads dimensions. Example: on a 1080x1920 screen with the history
     * target of 78, maxWidth is 78*1080/1280 = 65 by integer division and maxHeight is 78. A
     * 260x260 image then gives ratios 0.25 and 0.3; the smaller wins, and inSampleSize is
     * round(1/0.25) = 4. Images already inside both bounds keep scale 1 and a sample size of 1.
     * Null data throws here; the callers catch that and fall back.
     */
    private BitmapFactory.Options getScaleOptions(byte[] data, int desSizeW, int desSizeH)
            throws Exception {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inPreferredConfig = Bitmap.Config.RGB_565;
        opts.inJustDecodeBounds = true;
        DisplayMetrics dm = PlatformUtils.getDisplayMetrics();
        int screenWidth = dm.widthPixels;
        int screenHeidth = dm.heightPixels;
        BitmapFactory.decodeByteArray(data, 0, data.length, opts);
        int outWidth = opts.outWidth;
        int outHeight = opts.outHeight;
        // 根据实际屏幕的像素的宽高比占设计像素之比对分辨率做区分
        int maxWidth = desSizeW * screenWidth / WIDTH_SCREEN_DEFAULT;
        int maxHeight = desSizeH * screenHeidth / HEIGHT_SCREEN_DEFAULT;
        float scale = 1;
        if (outWidth > maxWidth || outHeight > maxHeight) {
            
            float Scale_w = (float) maxWidth / outWidth;
            float Scale_h = (float) maxHeight / outHeight;
            scale = Scale_w < Scale_h ? Scale_w : Scale_h;
        }
        opts.inSampleSize = Math.round(1 / scale);
        // 解码完整图片，而不只是边界
        opts.inJustDecodeBounds = false;
        Log.d(TAG, "getScaleOptions outWidth = " + outWidth
                + " , outHeight = " + outHeight + " , maxWidth = "
                + maxWidth + " , maxHeight = " + maxHeight + " , scale = "
                + scale + " , screenWidth = " + screenWidth
                + " , screenHeidth = " + screenHeidth
                + " ,opts.inSampleSize = " + opts.inSampleSize);
        return opts;
    }
    
    public Bitmap decodeByteArray(byte[] data) {
        BitmapFactory.Options opts = getDefaultOptions();
        return decodeByteArray(data, opts);
    }

    /**
     * Null options fall back to the defaults. An empty array returns null without decoding, and
     * any exception, including one from null data, also yields null.
     */
    public Bitmap decodeByteArray(byte[] data, BitmapFactory.Options opts) {
        if (opts == null)
            opts = getDefaultOptions();

        Bitmap bitmap = null;
        try {
            if (data.length != 0) {
                bitmap = BitmapFactory.decodeByteArray(data, 0, data.length,
                        opts);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * Reads the dimensions first. Images no larger than 720x60 decode with the platform defaults
     * and keep their alpha channel. Larger ones decode as RGB_565, which halves memory per pixel
     * but drops transparency. Neither path downsamples. A missing file reports dimensions of -1,
     * so it takes the first path, which returns null.
     */
    public Bitmap decodeFile(String imagePath) {
        BitmapFactory.Options options1 = new BitmapFactory.Options();
        options1.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imagePath, options1);
        int width = options1.outWidth;
        int height = options1.outHeight;
        if (width <= SIZE_BANNER_DEFAULT_WIDTH
                && height <= SIZE_BANNER_DEFAULT_HEIGHT)
            return BitmapFactory.decodeFile(imagePath);
        BitmapFactory.Options opts = getDefaultOptions();
        return BitmapFactory.decodeFile(imagePath, opts);
    }

    private BitmapFactory.Options getDefaultOptions() {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inPreferredConfig = Bitmap.Config.RGB_565;
        return opts;
    }

    /**
     * Skips null and already-recycled bitmaps, so repeated calls are harmless.
     */
    public static void recycleBitmap(Bitmap bmp) {

        if (bmp != null && !bmp.isRecycled()) {
            bmp.recycle();
        }
    }
}
