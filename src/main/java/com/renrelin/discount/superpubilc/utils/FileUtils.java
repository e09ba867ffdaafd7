/*
 * Returns the screen width in pixels from the display metrics.
 */
package com.renrelin.discount.superpubilc.utils;

import android.content.Context;

public class FileUtils {

	public static int getPhoneWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}
}
