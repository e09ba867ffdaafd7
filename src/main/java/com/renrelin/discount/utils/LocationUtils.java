/*
 * Singleton that asks the AMap location service for network-based fixes and, on the first
 * callback, stops updates and reports longitude, latitude and address as strings to the registered
 * listener. setMapLocationListener both stores the listener and starts the request, so a listener
 * is always present once callbacks arrive. A later call replaces the listener.
 */
package com.renrelin.discount.utils;

import android.location.Location;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;

/**
 * 定位一次, 把经度、纬度和地址交给监听者
 */
public class LocationUtils implements AMapLocationListener {
    private static LocationUtils instance;
    private LocationManagerProxy mProxy;
    private MapLocationListener mListener;

    public interface MapLocationListener {
        void successLocation(String jWD, String weD, String loc);

        void errorLocation(String jWD, String weD, String loc);
    }

    public static synchronized LocationUtils getInstance() {
        if (instance == null) {
            instance = new LocationUtils();
        }
        return instance;
    }

    public void setMapLocationListener(MapLocationListener listener) {
        mListener = listener;
        mProxy = LocationManagerProxy.getInstance(ContextHolder.getContext());
        mProxy.setGpsEnable(false);
        // Asks for "lbs" fixes every 60 s or every 15 m, with GPS turned off just above.
        mProxy.requestLocationData("lbs", 60 * 1000, 15, this);
    }

    @Override
    public void onLocationChanged(AMapLocation location) {
        // Unsubscribing first makes this a one-shot fix, even though the request would otherwise
        // keep delivering updates.
        mProxy.removeUpdates(this);
        if (location != null && location.getAMapException().getErrorCode() == 0) {
            // Longitude is passed first and latitude second.
            mListener.successLocation(String.valueOf(location.getLongitude()),
                    String.valueOf(location.getLatitude()), location.getAddress());
        } else {
            // A null location or a non-zero error code gives the listener empty strings for all
            // three values.
            mListener.errorLocation("", "", "");
        }
    }

    /**
     * The platform Location overload is ignored; only the AMapLocation callback is handled.
     */
    @Override
    public void onLocationChanged(Location location) {
    }
}
