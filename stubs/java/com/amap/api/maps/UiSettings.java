/*
 * Stand-in for the AMap maps SDK (a renderer; not served by any registry): the map's controls.
 */
package com.amap.api.maps;

public class UiSettings {
    boolean compass, scale;

    public void setCompassEnabled(boolean enabled) {
        compass = enabled;
    }

    public void setScaleControlsEnabled(boolean enabled) {
        scale = enabled;
    }
}
