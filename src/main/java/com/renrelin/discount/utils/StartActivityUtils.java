/*
 * Opens UserCenterActivity for a user, passing the uid in the "user_uid" extra.
 */
package com.renrelin.discount.utils;

import android.content.Context;
import android.content.Intent;

import com.renrelin.discount.activity.UserCenterActivity;

public class StartActivityUtils {

    /**
     * 打开用户中心
     */
    public static void startUserCenter(Context context, String uid) {
        Intent intent = new Intent(context, UserCenterActivity.class);
        intent.putExtra("user_uid", uid);
        context.startActivity(intent);
    }
}
