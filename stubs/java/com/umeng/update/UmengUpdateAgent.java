/*
 * Stand-in for the Umeng update service (not served by any registry): there is never a newer
 * version, so the check answers "no update" and shows nothing.
 */
package com.umeng.update;

import android.content.Context;

public class UmengUpdateAgent {
    static boolean autoPopup;

    public static void setUpdateAutoPopup(boolean popup) {
        autoPopup = popup;
    }

    public static void update(Context context) {
    }
}
