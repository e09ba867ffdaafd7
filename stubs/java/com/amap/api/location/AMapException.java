/*
 * Stand-in for the AMap location SDK (a device; not served by any registry): a fix's error state,
 * 0 when the fix is good.
 */
package com.amap.api.location;

public class AMapException {
    private final int errorCode;

    public AMapException(int errorCode) {
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
