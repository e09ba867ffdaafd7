/*
 * Fetches an image through the shared Universal Image Loader instance and blocks until the Bitmap
 * is returned, so calls belong off the UI thread.
 */
package com.renrelin.discount.utils;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.ImageLoader;

public class ImageloaderUtils {

    /**
     * 同步加载, 在子线程调用
     */
    public static Bitmap loadImage(String url) {
        return ImageLoader.getInstance().loadImageSync(url);
    }
}
