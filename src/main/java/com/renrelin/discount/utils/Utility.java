/*
 * Time-formatting helpers and an installed-package check; startTime and endTime are mutable static
 * fields shared by callers.
 */
package com.renrelin.discount.utils;

import android.content.Context;
import android.content.pm.PackageManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Utility {
    /** 本次启动的开始/结束时间戳 */
    public static String startTime = "";
    public static String endTime = "";

    /**
     * 与auditor上报用同一格式
     */
    public static String timeStamp(long time) {
        return com.fenrarex.auditor.utils.Utility.timeStamp(time);
    }

    /**
     * 文件名前缀, 如20240101120000
     */
    public static String contectTime(long time) {
        // A new formatter is created on each call, so no SimpleDateFormat instance is shared
        // between threads; the default time zone is used.
        return new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA).format(new Date(time));
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        try {
            // The lookup throws NameNotFoundException for an absent package, and that is turned
            // into false.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
