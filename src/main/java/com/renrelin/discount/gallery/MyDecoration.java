/*
 * Gives every RecyclerView item an equal margin on all four sides.
 */
package com.renrelin.discount.gallery;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class MyDecoration extends RecyclerView.ItemDecoration {
	private int mSpace;

	public MyDecoration(Context context) {
		// One dp rounded to pixels, e.g. density 2.75 gives 3 px; neighbouring items therefore sit
		// twice this apart.
		mSpace = Math.round(context.getResources().getDisplayMetrics().density);
	}

	@Override
	public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
		outRect.set(mSpace, mSpace, mSpace, mSpace);
	}
}
