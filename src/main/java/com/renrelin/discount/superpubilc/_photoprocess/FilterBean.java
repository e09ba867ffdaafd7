/*
 * Plain holder pairing a name with a Bitmap.
 */
package com.renrelin.discount.superpubilc._photoprocess;

import android.graphics.Bitmap;

public class FilterBean {
    public String name;
    public Bitmap bmp;
}
