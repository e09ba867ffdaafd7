/*
 * Holds the public Pictures subfolder path for saved images and extracts the last path segment of
 * a URL.
 */
package com.renrelin.discount.utils;

import android.os.Environment;

public class PathUtil {
    /** 下载图片目录(图库可见) */
    public static final String IMAGE_CACHE_PATH = Environment.getExternalStoragePublicDirectory(
            Environment.DIRECTORY_PICTURES).getAbsolutePath() + "/discount/";

    /**
     * url中的文件名
     */
    public static String getName(String url) {
        // With no slash, lastIndexOf gives -1 and the whole string is returned; a trailing slash
        // gives an empty name.
        return url.substring(url.lastIndexOf('/') + 1);
    }
}
