/*
 * Stand-in for the JPush push SDK (not served by any registry): a device push service cannot be had
 * here, so it only keeps what the app hands it (debug flag, notification builders, alias and tags).
 */
package cn.jpush.android.api;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class JPushInterface {
    static boolean debug;
    static boolean started;
    static String alias = "";
    static Set<String> tags;
    static final Map<Integer, BasicPushNotificationBuilder> BUILDERS = new HashMap<Integer, BasicPushNotificationBuilder>();

    public static void setDebugMode(boolean debugMode) {
        debug = debugMode;
    }

    public static void init(Context context) {
        started = true;
    }

    public static void setPushNotificationBuilder(Integer id, BasicPushNotificationBuilder builder) {
        BUILDERS.put(id, builder);
    }

    public static BasicPushNotificationBuilder getPushNotificationBuilder(Integer id) {
        return BUILDERS.get(id);
    }

    public static void setAliasAndTags(Context context, String newAlias, Set<String> newTags, TagAliasCallback callback) {
        alias = newAlias;
        tags = newTags;
        if (callback != null) {
            callback.gotResult(0, newAlias, newTags);
        }
    }

    public static String getAlias() {
        return alias;
    }
}
