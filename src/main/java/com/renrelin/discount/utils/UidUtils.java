/*
 * Treats an empty or missing "my_uid" preference as logged out.
 */
package com.renrelin.discount.utils;

import android.content.Context;
import android.text.TextUtils;

public class UidUtils {

    /**
     * 未登录时为true
     */
    public static boolean isEmptyUid(Context context) {
        return TextUtils.isEmpty(SharedPreferencesUtil.getStringData(context, "my_uid", ""));
    }
}
