/*
 * Stand-in for the Umeng social SDK's sign-in and share (not served by any registry; sign-in
 * services are not rebuilt). A sign-in answers with a stand-in account of this device for the
 * platform, a share reports done; both answer on the main looper.
 */
package com.umeng.socialize;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;
import java.util.Map;

public class SocialService {
    public interface AuthListener {
        void onComplete(SHARE_MEDIA platform, Map<String, String> account);
    }

    public interface ShareListener {
        void onResult(SHARE_MEDIA platform, boolean done);
    }

    private static final Handler HANDLER = new Handler(Looper.getMainLooper());

    public static boolean isInstall(Activity activity, SHARE_MEDIA platform) {
        return true;
    }

    public static void authorize(Activity activity, final SHARE_MEDIA platform, final AuthListener listener) {
        String device = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
        final Map<String, String> account = new HashMap<String, String>();
        account.put("openid", platform.name().toLowerCase() + "-" + device);
        account.put("nickname", platform.name().toLowerCase() + "用户");
        account.put("avatar", "");
        HANDLER.post(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(platform, account);
            }
        });
    }

    public static void share(Activity activity, final SHARE_MEDIA platform, String title, String content,
                             String image, String link, final ShareListener listener) {
        HANDLER.post(new Runnable() {
            @Override
            public void run() {
                listener.onResult(platform, true);
            }
        });
    }
}
