/*
 * Shows the soft keyboard for a given view, or for the activity's focused view, and posts the work
 * to that activity's UI thread.
 */
package com.renrelin.discount.utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * 弹出键盘, 可在非UI线程调用
 */
public class SoftKeyboardManager {
    private final Activity activity;

    private SoftKeyboardManager(Activity activity) {
        this.activity = activity;
    }

    public static SoftKeyboardManager newInstance(Activity activity) {
        return new SoftKeyboardManager(activity);
    }

    public void openKeyboard() {
        openKeyboard(null);
    }

    public void openKeyboard(final View view) {
        // runOnUiThread runs the task at once when called on the UI thread and posts it otherwise,
        // so callers on any thread get the same effect.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // With no view passed and nothing focused there is no target, so nothing happens.
                View target = view != null ? view : activity.getCurrentFocus();
                if (target != null) {
                    // Focus is requested first so that the target is the view receiving input.
                    target.requestFocus();
                    InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(target, InputMethodManager.SHOW_IMPLICIT);
                }
            }
        });
    }
}
