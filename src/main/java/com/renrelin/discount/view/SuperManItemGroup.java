/*
 * A plain RelativeLayout subclass with no added behavior; the one-argument constructor passes null
 * attributes to the two-argument one.
 */
package com.renrelin.discount.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class SuperManItemGroup extends RelativeLayout {
	
	public SuperManItemGroup(Context context) {
		this(context, null);
	}
	
	public SuperManItemGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

}
