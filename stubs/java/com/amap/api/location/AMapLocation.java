/*
 * Stand-in for the AMap location SDK (a device; not served by any registry): a fix with its place.
 */
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {
    private final AMapException exception;
    private String country = "", province = "", city = "", address = "";

    AMapLocation(int errorCode) {
        super("lbs");
        exception = new AMapException(errorCode);
    }

    AMapLocation(double latitude, double longitude, String country, String province, String city, String address) {
        this(0);
        setLatitude(latitude);
        setLongitude(longitude);
        this.country = country;
        this.province = province;
        this.city = city;
        this.address = address;
    }

    public AMapException getAMapException() {
        return exception;
    }

    public String getCountry() {
        return country;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public String getAddress() {
        return address;
    }

    /**
     * This stub returns the whole address, unlike the AMap SDK, whose getStreet returns only the
     * street name.
     */
    public String getStreet() {
        return address;
    }
}
