/*
 * Stand-in for the AMap maps SDK (a renderer; not served by any registry): a marker icon.
 */
package com.amap.api.maps.model;

public class BitmapDescriptor {
    public final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }
}
