/*
 * Holds the app's custom permission name strings as compile-time constants.
 */
package com.renrelin.discount;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE="com.renrelin.discount.permission.JPUSH_MESSAGE";
        public static final String WRITE_AD="android.permission.AD.WRITE_AD";
    }
}
