/*
 * Collects device and environment facts as strings for reporting: a device identifier with
 * fallbacks, CPU and system fields, app version, carrier, screen, locale and network type. It also
 * has a seconds timestamp and a cursor-closing helper. Every method is static, and only getImei
 * keeps state: it may write a generated id into the private "auditor" preferences so that later
 * calls return the same value. getCpuInfo and getSystemVersion need no Context; the rest read
 * system services or resources through the one passed in.
 */
package com.fenrarex.auditor.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.Display;
import android.view.WindowManager;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.Locale;
import java.util.UUID;

/**
 * 设备信息工具
 */
public class Utility {

    /**
     * 时间戳(秒)
     */
    public static String timeStamp(long time) {
        // Integer division truncates toward zero, so 12345 ms gives "12" and 999 ms gives "0".
        return String.valueOf(time / 1000);
    }

    /**
     * 设备号, 没有权限时用ANDROID_ID, 再没有时用保存的随机号
     */
    public static String getImei(Context context) {
        // Both catches swallow the failure so the method falls through to ANDROID_ID; getDeviceId
        // throws SecurityException when the phone-state permission is not granted.
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String imei = tm.getDeviceId();
            // An empty id is treated like null and falls through to the next source.
            if (imei != null && imei.length() > 0) {
                return imei;
            }
        } catch (SecurityException e) {
        } catch (UnsupportedOperationException e) {
        }
        // Only a null ANDROID_ID reaches the stored random id; an empty one is returned as it is.
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (id == null) {
            SharedPreferences sp = context.getSharedPreferences("auditor", Context.MODE_PRIVATE);
            id = sp.getString("udid", null);
            if (id == null) {
                id = UUID.randomUUID().toString();
                // commit writes synchronously, so the id is stored before returning, and every
                // later call that reaches this branch reads back the same UUID.
                sp.edit().putString("udid", id).commit();
            }
        }
        return id;
    }

    /**
     * [0] 型号, [1] 频率
     */
    public static String[] getCpuInfo() {
        // Slot 0 is always Build.MODEL; slot 1 stays empty when /proc/cpuinfo cannot be read or
        // has no BogoMIPS line.
        String[] cpuInfo = {Build.MODEL, ""};
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader("/proc/cpuinfo"));
            String line;
            while ((line = reader.readLine()) != null) {
                // The limit of 2 keeps any further colons inside the value; for "BogoMIPS :
                // 38.40", pair[0] trims to "BogoMIPS" and slot 1 gets "38.40". The match ignores
                // case, and only the first matching line is used.
                String[] pair = line.split(":", 2);
                if (pair.length == 2 && pair[0].trim().equalsIgnoreCase("BogoMIPS")) {
                    cpuInfo[1] = pair[1].trim();
                    break;
                }
            }
        } catch (IOException e) {
        } finally {
            // Closing in finally releases the file on both the success path and the read-failure
            // path; a failure while closing is ignored.
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                }
            }
        }
        return cpuInfo;
    }

    /**
     * [0] 内核, [1] 系统版本, [2] 型号, [3] 版本号, [4] 品牌
     */
    public static String[] getSystemVersion() {
        // The os.version system property holds the kernel version; it falls back to "" if the
        // property is absent.
        return new String[]{System.getProperty("os.version", ""), Build.VERSION.RELEASE, Build.MODEL,
                Build.DISPLAY, Build.BRAND};
    }

    public static String getVersionName(Context context) {
        try {
            // Flag 0 asks for no extra package data, since only versionName is read.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static String getCarrier(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Returns an empty string when there is no telephony service; otherwise it returns the
        // operator name as reported.
        return tm == null ? "" : tm.getNetworkOperatorName();
    }

    public static Display getScreen(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        return wm.getDefaultDisplay();
    }

    public static String getLanguage(Context context) {
        // Joins the language and country codes, so zh and CN give "zh_CN"; a locale without a
        // country gives a trailing "_", as in "en_".
        Locale locale = context.getResources().getConfiguration().locale;
        return locale.getLanguage() + "_" + locale.getCountry();
    }

    public static String getNetworkType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing service, no active network and a network that is not connected all map to
        // "none".
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return "none";
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return "wifi";
        }
        // For non-Wi-Fi networks the subtype name, such as "LTE", is preferred; when it is null or
        // empty, the type name, such as "MOBILE", is returned.
        String subtype = info.getSubtypeName();
        return subtype == null || subtype.length() == 0 ? info.getTypeName() : subtype;
    }

    public static void closeCursor(Cursor cursor) {
        // Null and already closed cursors are skipped, so cleanup code can call this without
        // checking first.
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
    }
}
