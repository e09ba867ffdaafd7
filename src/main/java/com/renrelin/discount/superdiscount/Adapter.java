package com.renrelin.discount.superdiscount;

import android.view.View;

/**
 * Items for a MySelectGroup (and a FlowLayout); notifyDataSetChanged makes the view showing them rebuild.
 */
public abstract class Adapter {
	/** set by the view that shows the items */
	public Runnable observer;

	public abstract Object getItem(int position);

	public abstract int getItemCount();

	public abstract View getView(View parent, int position);

	public void notifyDataSetChanged() {
		if (observer != null)
			observer.run();
	}
}
