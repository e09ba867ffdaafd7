/*
 * Holds one long-duration toast, so the same instance that was shown can later be cancelled, for
 * example when a request ends.
 */
package com.renrelin.discount.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * 请求期间的长提示, 请求结束时cancel
 */
public class LoginToastUtils {
    private final Toast toast;

    public LoginToastUtils(Context context, String msg) {
        toast = Toast.makeText(context, msg, Toast.LENGTH_LONG);
    }

    public void showToastAlong() {
        toast.show();
    }

    public void cancel() {
        toast.cancel();
    }
}
