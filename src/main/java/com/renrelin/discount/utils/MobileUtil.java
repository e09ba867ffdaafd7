/*
 * Returns a random UUID created on the first call and stored under "device_uuid" in preferences,
 * so later calls return the same value until that preference is cleared.
 */
package com.renrelin.discount.utils;

import android.content.Context;
import android.text.TextUtils;

import java.util.UUID;

public class MobileUtil {

    /**
     * 设备标识, 第一次生成后保存
     */
    public static String getDeviceUUID() {
        Context context = ContextHolder.getContext();
        String uuid = SharedPreferencesUtil.getStringData(context, "device_uuid", "");
        if (TextUtils.isEmpty(uuid)) {
            uuid = UUID.randomUUID().toString();
            SharedPreferencesUtil.saveStringData(context, "device_uuid", uuid);
        }
        return uuid;
    }
}
