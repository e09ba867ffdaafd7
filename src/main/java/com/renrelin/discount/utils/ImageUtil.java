/*
 * Writes a Bitmap to disk as a full-quality JPEG, either to a given file or to a timestamp-named
 * file inside a directory.
 */
package com.renrelin.discount.utils;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageUtil {

    /**
     * 保存到dir目录下, 返回文件路径
     */
    public static String saveToSD2(String dir, Bitmap bitmap) {
        // The file name is the current millisecond count plus .jpg, so two saves within the same
        // millisecond target one file.
        File file = new File(dir, System.currentTimeMillis() + ".jpg");
        save(file, bitmap);
        return file.getAbsolutePath();
    }

    static boolean save(File file, Bitmap bitmap) {
        // Creates any missing parent directories before the stream is opened.
        file.getParentFile().mkdirs();
        try {
            FileOutputStream out = new FileOutputStream(file);
            try {
                return bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            } finally {
                // The stream is closed whether compress returns or throws; an IOException from
                // opening or closing yields false.
                out.close();
            }
        } catch (IOException e) {
            return false;
        }
    }
}
