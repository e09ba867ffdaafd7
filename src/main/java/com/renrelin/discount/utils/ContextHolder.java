/*
 * Static holder: getContext returns whatever setContext last stored, or null before any call.
 */
package com.renrelin.discount.utils;

import android.content.Context;

/**
 * 应用Context, 供没有Context参数的工具类使用
 */
public class ContextHolder {
    private static Context context;

    public static void setContext(Context ctx) {
        context = ctx;
    }

    public static Context getContext() {
        return context;
    }
}
