/*
 * Stand-in for the AMap location SDK (a device; not served by any registry). The fix comes from
 * the setting "stub.location" (a system property: "latitude,longitude,country,province,city,address");
 * without it every request answers with an error fix (code 12, no location). Fixes are delivered on
 * the main looper, at once and then every minTime ms until the listener is removed.
 */
package com.amap.api.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

public class LocationManagerProxy {
    public static final String SETTING = "stub.location";
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<AMapLocationListener, Runnable> requests = new HashMap<AMapLocationListener, Runnable>();

    public static LocationManagerProxy getInstance(Context context) {
        return new LocationManagerProxy();
    }

    public void setGpsEnable(boolean enable) {
    }

    public void requestLocationData(String provider, final long minTime, float minDistance,
                                    final AMapLocationListener listener) {
        removeUpdates(listener);
        Runnable deliver = new Runnable() {
            @Override
            public void run() {
                listener.onLocationChanged(currentFix());
                if (requests.get(listener) == this) {
                    handler.postDelayed(this, minTime);
                }
            }
        };
        requests.put(listener, deliver);
        handler.post(deliver);
    }

    public void removeUpdates(AMapLocationListener listener) {
        Runnable deliver = requests.remove(listener);
        if (deliver != null) {
            handler.removeCallbacks(deliver);
        }
    }

    public void destroy() {
        for (Runnable deliver : requests.values()) {
            handler.removeCallbacks(deliver);
        }
        requests.clear();
    }

    static AMapLocation currentFix() {
        String[] fields = System.getProperty(SETTING, "").split(",", 6);
        if (fields.length < 6) {
            return new AMapLocation(12);
        }
        return new AMapLocation(Double.parseDouble(fields[0]), Double.parseDouble(fields[1]),
                fields[2], fields[3], fields[4], fields[5]);
    }
}
