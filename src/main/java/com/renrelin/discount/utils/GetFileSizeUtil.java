/*
 * Lazily created singleton that sums the byte size of a file or directory tree, formats bytes as
 * megabytes and deletes a tree depth-first.
 */
package com.renrelin.discount.utils;

import java.io.File;
import java.text.DecimalFormat;

public class GetFileSizeUtil {
    private static GetFileSizeUtil instance;

    public static GetFileSizeUtil getInstance() {
        if (instance == null) {
            instance = new GetFileSizeUtil();
        }
        return instance;
    }

    /**
     * 文件或目录大小(字节)
     */
    public long getFileSize(File file) {
        // listFiles returns null for a plain file, which ends the recursion with that entry's own
        // length.
        File[] files = file.listFiles();
        if (files == null) {
            return file.length();
        }
        long size = 0;
        for (File f : files) {
            size += getFileSize(f);
        }
        return size;
    }

    public String FormetFileSize(long size) {
        // Divides by 1048576 (1024*1024), so 1572864 bytes gives "1.50M".
        return new DecimalFormat("0.00").format(size / 1048576.0) + "M";
    }

    /**
     * 删除文件或整个目录
     */
    public void DeleteFile(File file) {
        // Children are deleted first because File.delete fails on a non-empty directory.
        File[] files = file.listFiles();
        if (files != null) {
            for (File f : files) {
                DeleteFile(f);
            }
        }
        file.delete();
    }
}
