/*
 * Thin wrapper over Log.d; TAG is a shared default tag that callers can pass.
 */
package com.renrelin.discount.utils;

import android.util.Log;

public class LogUtils {
    public static String TAG = "discount";

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }
}
