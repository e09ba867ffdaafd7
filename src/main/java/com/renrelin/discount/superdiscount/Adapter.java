package com.renrelin.discount.superdiscount;

import android.view.View;

/**
 * Items for a MySelectGroup; notifyDataSetChanged makes the group rebuild its tabs.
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
