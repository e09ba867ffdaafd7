package com.renrelin.discount.superflowlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Lays its children out left to right in rows, starting a new row when one is full. The children
 * come from an Adapter and are rebuilt on each change; items gone since the last build are
 * reported to the OnClildRemoveListener.
 */
public class FlowLayout extends ViewGroup {
	private Adapter adapter;
	private List<Object> shown = new ArrayList<Object>();
	private OnClildRemoveListener onClildRemoveListener;
	private int spacing;

	public FlowLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		spacing = (int) (8 * getResources().getDisplayMetrics().density);
	}

	public interface OnClildRemoveListener {
		void clildRemoved(String removed);
	}

	public void setOnClildRemovedListener(OnClildRemoveListener listener) {
		onClildRemoveListener = listener;
	}

	public void setMyAdapter(Adapter adapter) {
		this.adapter = adapter;
		adapter.observer = new Runnable() {
			@Override
			public void run() {
				refresh();
			}
		};
		refresh();
	}

	private void refresh() {
		List<Object> items = new ArrayList<Object>();
		for (int i = 0; i < adapter.getItemCount(); i++)
			items.add(adapter.getItem(i));
		for (Object old : shown) {
			if (!items.contains(old) && onClildRemoveListener != null)
				onClildRemoveListener.clildRemoved(String.valueOf(old));
		}
		shown = items;
		removeAllViews();
		for (int i = 0; i < items.size(); i++)
			addView(adapter.getView(this, i));
	}

	/** Places the children in rows no wider than max (when layout is set) and returns the height used. */
	private int flow(int max, boolean layout) {
		int x = 0, y = 0, rowHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			int w = child.getMeasuredWidth(), h = child.getMeasuredHeight();
			if (x > 0 && x + w > max) {
				x = 0;
				y += rowHeight + spacing;
				rowHeight = 0;
			}
			if (layout)
				child.layout(getPaddingLeft() + x, getPaddingTop() + y, getPaddingLeft() + x + w, getPaddingTop() + y + h);
			x += w + spacing;
			rowHeight = Math.max(rowHeight, h);
		}
		return y + rowHeight;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		measureChildren(widthMeasureSpec, heightMeasureSpec);
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = flow(width - getPaddingLeft() - getPaddingRight(), false) + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		flow(r - l - getPaddingLeft() - getPaddingRight(), true);
	}
}
