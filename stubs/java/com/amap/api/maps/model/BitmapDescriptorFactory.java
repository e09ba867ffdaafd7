/*
 * Stand-in for the AMap maps SDK (a renderer; not served by any registry): makes marker icons.
 */
package com.amap.api.maps.model;

public class BitmapDescriptorFactory {
    public static BitmapDescriptor fromResource(int resourceId) {
        return new BitmapDescriptor(resourceId);
    }
}
