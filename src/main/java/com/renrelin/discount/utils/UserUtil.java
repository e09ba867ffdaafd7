/*
 * Stores the logged-in user's id, nickname, sign and sex as strings in the shared "config"
 * preferences; getters return an empty string for unset keys. The avatar is kept as a JPEG at one
 * fixed external path, and that path is recorded under "facepath" so the getter can find it.
 */
package com.renrelin.discount.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import java.io.File;

/**
 * 登录用户信息, 存在SharedPreferencesUtil的"config"里; 退出登录时MySetupActivity删除这些key
 */
public class UserUtil {

    public static void saveUserID(Context context, String uid) {
        SharedPreferencesUtil.saveStringData(context, "my_uid", uid);
    }

    /**
     * Returns the same "my_uid" value that UidUtils checks for login state.
     */
    public static String getUUid(Context context) {
        return SharedPreferencesUtil.getStringData(context, "my_uid", "");
    }

    public static void saveUserNickname(Context context, String nickname) {
        SharedPreferencesUtil.saveStringData(context, "nickname", nickname);
    }

    public static String getUserNickname(Context context) {
        return SharedPreferencesUtil.getStringData(context, "nickname", "");
    }

    public static void saveUserSign(Context context, String sign) {
        SharedPreferencesUtil.saveStringData(context, "sign", sign);
    }

    public static String getUserSign(Context context) {
        return SharedPreferencesUtil.getStringData(context, "sign", "");
    }

    public static void saveUserSex(Context context, String sex) {
        SharedPreferencesUtil.saveStringData(context, "sex", sex);
    }

    public static String getUserSex(Context context) {
        return SharedPreferencesUtil.getStringData(context, "sex", "");
    }

    /**
     * 头像写到TConstants.FACE_LOGO_IMAGE, 路径存在"facepath"
     */
    public static void saveUserHeadshow(Context context, Bitmap bitmap) {
        // Each save overwrites the single avatar file, so only the latest avatar is kept.
        ImageUtil.save(new File(TConstants.FACE_LOGO_IMAGE), bitmap);
        SharedPreferencesUtil.saveStringData(context, "facepath", TConstants.FACE_LOGO_IMAGE);
    }

    /**
     * 没有头像时返回null
     */
    public static Bitmap getUserHeadshow(Context context) {
        // An unset path and a missing file both give null, for example after external storage was
        // cleared.
        String path = SharedPreferencesUtil.getStringData(context, "facepath", "");
        if (TextUtils.isEmpty(path) || !new File(path).exists()) {
            return null;
        }
        // decodeFile returns null when the file cannot be decoded as an image.
        return BitmapFactory.decodeFile(path);
    }
}
