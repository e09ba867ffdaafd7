/*
 * Rebuilds its children from the Adapter whenever the adapter's observer runs, installing itself
 * as that observer in setMyAdapter. A tab's click recolours the TextView children and reports the
 * tab's index to the listener; setItemClick reuses that path by performing a click.
 */
package com.renrelin.discount.superdiscount;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Horizontal strip of tabs made by an Adapter. The selected tab is drawn black, the others gray.
 * setItemClick and viewSelected both use the adapter index of the tab.
 */
public class MySelectGroup extends LinearLayout {
	private Adapter adapter;
	private OnViewSelectedListener onViewSelectedListener;

	public MySelectGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
	}

	public interface OnViewSelectedListener {
		void viewSelected(int position, View rawView);
	}

	public void setOnViewSelectedListener(OnViewSelectedListener listener) {
		onViewSelectedListener = listener;
	}

	public void setMyAdapter(Adapter adapter) {
		this.adapter = adapter;
		// Replaces any observer set before, so the adapter drives only the last view given it.
		adapter.observer = new Runnable() {
			@Override
			public void run() {
				refresh();
			}
		};
		refresh();
	}

	private void refresh() {
		removeAllViews();
		for (int i = 0; i < adapter.getItemCount(); i++) {
			final int index = i;
			View tab = adapter.getView(this, i);
			tab.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Only TextView children are recoloured; a child of another type keeps its
					// colour but still counts toward the index.
					for (int j = 0; j < getChildCount(); j++) {
						if (getChildAt(j) instanceof TextView)
							((TextView) getChildAt(j)).setTextColor(j == index ? Color.BLACK : Color.GRAY);
					}
					if (onViewSelectedListener != null)
						onViewSelectedListener.viewSelected(index, v);
				}
			});
			addView(tab);
		}
	}

	/**
	 * An out-of-range index does nothing because getChildAt returns null; call this after
	 * setMyAdapter so the tabs exist.
	 */
	public void setItemClick(int index) {
		View tab = getChildAt(index);
		if (tab != null)
			tab.performClick();
	}
}
