/*
 * Wraps Universal Image Loader's ImageLoader singleton with one configuration: a disc cache in the
 * app cache directory limited by file count. It also sets default display options that cache in
 * memory and on disc and decode to RGB_565. The loadBitmap overloads display a URL into an
 * ImageView, catching and printing any exception from the call, while loadImage delivers the
 * result only to a listener.
 */
package com.evlador.browser.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.nostra13.universalimageloader.cache.disc.impl.FileCountLimitedDiscCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

public class GNImageLoader
{
    private static GNImageLoader mInstance;

    private ImageLoader imageLoader;

    private DisplayImageOptions options;

    private GNImageLoader(Context context)
    {
        imageLoader = ImageLoader.getInstance();
        // RGB_565 uses 2 bytes per pixel instead of 4 for ARGB_8888, halving bitmap memory but
        // dropping alpha.
        options =
                new DisplayImageOptions.Builder().cacheInMemory(true)
                        .cacheOnDisc(true).bitmapConfig(Bitmap.Config.RGB_565)
                        .build();
        // Runs after imageLoader is assigned, because init calls imageLoader.init.
        init(context);
    }

    /**
     * 
     * @param stubImgId
     *            加载时显示的占位图资源id
     */
    public DisplayImageOptions getShowStubOptions(int stubImgId)
    {
        // Built fresh on each call, with the same caching and bitmap config as the defaults plus
        // the stub image.
        return new DisplayImageOptions.Builder().cacheInMemory(true)
                .cacheOnDisc(true).bitmapConfig(Bitmap.Config.RGB_565)
                .showStubImage(stubImgId).build();
    }

    public static GNImageLoader getInstance(Context context)
    {
        // The context matters only on the first call; later calls ignore it.
        if (mInstance == null)
        {
            mInstance = new GNImageLoader(context);
        }
        return mInstance;
    }

    public void init(Context context)
    {
        // FileCountLimitedDiscCache caps the disc cache at 2000 files, counted by files rather
        // than bytes.
        ImageLoaderConfiguration mConfiguration =
                new ImageLoaderConfiguration.Builder(context).discCache(
                        new FileCountLimitedDiscCache(context.getCacheDir(),
                                2000)).build();
        imageLoader.init(mConfiguration);

    }

    public void loadBitmap(String url, ImageView imageView)
    {
        try
        {
            imageLoader.displayImage(url, imageView, getDefaultOptions());
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public void loadBitmap(String url, ImageView imageView, int stubImgId)
    {
        try
        {
            imageLoader.displayImage(url, imageView,
                    getShowStubOptions(stubImgId));
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public void loadBitmap(String url, ImageView imageView,
            ImageLoadingListener listener)
    {
        try
        {
            imageLoader.displayImage(url, imageView, getDefaultOptions(),
                    listener);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public void loadImage(String uri, ImageLoadingListener listener)
    {
        // Null size and options are passed straight to the loader; unlike loadBitmap, exceptions
        // here reach the caller.
        imageLoader.loadImage(uri, null, null, listener);
    }

    public ImageLoader getImageLoader()
    {
        return imageLoader;
    }

    public DisplayImageOptions getDefaultOptions()
    {
        return options;
    }

}
