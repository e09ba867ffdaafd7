/*
 * Stand-in for Umeng analytics (not served by any registry): an ad/analytics service is not rebuilt;
 * it only counts the pages and sessions the app reports.
 */
package com.umeng.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class MobclickAgent {
    public static final List<String> PAGES = new ArrayList<String>();
    static int resumed;

    public static void setDebugMode(boolean debug) {
    }

    public static void openActivityDurationTrack(boolean track) {
    }

    public static void setAutoLocation(boolean auto) {
    }

    public static void updateOnlineConfig(Context context) {
    }

    public static void onPageStart(String page) {
        PAGES.add(page);
    }

    public static void onPageEnd(String page) {
    }

    public static void onResume(Context context) {
        resumed++;
    }

    public static void onPause(Context context) {
    }
}
