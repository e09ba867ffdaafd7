/*
 * A plain ViewPager subclass with no extra behaviour; its two constructors allow creation from
 * code and from layout XML.
 */
package com.renrelin.discount.adapter;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * ViewPager that holds the pages of ImageDetailAdapter.
 */
public class RollViewPager2 extends ViewPager {

	public RollViewPager2(Context context) {
		super(context);
	}

	public RollViewPager2(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
