package com.renrelin.discount.view;

import android.content.Context;
import android.widget.ListView;

/**
 * ListView that measures all its rows, for lists placed inside a scroll view.
 */
public class MyListView extends ListView {

	public MyListView(Context context) {
		super(context);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
	}
}
