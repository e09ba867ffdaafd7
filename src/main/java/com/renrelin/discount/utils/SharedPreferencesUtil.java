/*
 * Reads, writes and removes string values in the private "config" preferences file. Every change
 * is saved with commit, which writes synchronously.
 */
package com.renrelin.discount.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 与TApplication.sp同一个文件"config"
 */
public class SharedPreferencesUtil {

    private static SharedPreferences getSp(Context context) {
        return context.getSharedPreferences("config", Context.MODE_PRIVATE);
    }

    public static void saveStringData(Context context, String key, String value) {
        getSp(context).edit().putString(key, value).commit();
    }

    public static String getStringData(Context context, String key, String defValue) {
        return getSp(context).getString(key, defValue);
    }

    public static void deleteStringData(Context context, String key) {
        getSp(context).edit().remove(key).commit();
    }
}
