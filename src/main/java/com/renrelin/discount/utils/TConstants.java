/*
 * Holds storage paths under a discount folder on external storage, plus helpers that hide or
 * toggle the soft keyboard.
 */
package com.renrelin.discount.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Environment;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class TConstants {
    private static final String ROOT = Environment.getExternalStorageDirectory().getAbsolutePath() + "/discount/";
    /** 图片缓存目录 */
    public static final String IMAGE_CACHE_PATH = ROOT + "imagecache/";
    /** 用户头像 */
    public static final String FACE_LOGO_IMAGE = ROOT + "facelogo.jpg";

    /**
     * 收起当前焦点的键盘
     */
    public static void keyboardcancel(Activity activity) {
        // With no focused view there is no window token to hide the keyboard from, so nothing is
        // done.
        View view = activity.getCurrentFocus();
        if (view != null) {
            hideInput(activity, view);
        }
    }

    public static void hideInput(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The view's window token identifies which window's keyboard to hide.
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static void toggleInput(Context context) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Shows the keyboard if it is hidden and hides it if it is shown; HIDE_NOT_ALWAYS skips
        // hiding when the keyboard was shown forcibly.
        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
    }
}
