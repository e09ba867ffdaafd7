/*
 * Holds a context, title and message; showDialog builds and shows an AlertDialog whose fixed 确定
 * and 取消 buttons call the matching DialogDeal methods.
 */
package com.renrelin.discount.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

/**
 * 确认对话框
 */
public class DialogUtil {
    private final Context context;
    private final String title;
    private final String message;

    public DialogUtil(Context context, String title, String message) {
        this.context = context;
        this.title = title;
        this.message = message;
    }

    public void showDialog(final DialogDeal deal) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deal.dealPositive();
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deal.dealNegative();
                    }
                });
        // An empty or null title leaves the dialog without a title, showing only the message.
        if (!TextUtils.isEmpty(title)) {
            builder.setTitle(title);
        }
        // Each call builds and shows a new dialog; a button tap closes it after the callback.
        builder.show();
    }

    /**
     * Both methods must be implemented, and deal must be non-null because the button handlers call
     * it directly.
     */
    public interface DialogDeal {
        void dealPositive();

        void dealNegative();
    }
}
