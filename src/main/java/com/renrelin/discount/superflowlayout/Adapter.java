package com.renrelin.discount.superflowlayout;

import android.view.View;

/**
 * Items for a FlowLayout; notifyDataSetChanged makes the layout rebuild its children.
 */
public abstract class Adapter {
	Runnable observer;

	public abstract Object getItem(int position);

	public abstract int getItemCount();

	public abstract View getView(View parent, int position);

	public void notifyDataSetChanged() {
		if (observer != null)
			observer.run();
	}
}
