/*
 * Slides the last child horizontally by translationX, between 0 and minus the first child's width,
 * and keeps the first child invisible at 0. A drag that passes touch slop and is more horizontal
 * than vertical is intercepted from the children and the parent. On release the row opens if
 * dragged past half the back width and closes otherwise. Listeners hear onOpen and onClose only
 * when the state actually changes. A plain tap closes an open row; on a closed row it is forwarded
 * as an item click to the nearest enclosing AdapterView.
 */
package com.renrelin.discount.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Row whose top (last) child slides left to reveal the bottom (first) child, which is laid out
 * against the right edge. A tap on a closed row is passed on as an item click of the list holding it.
 */
public class SwipeLayout extends FrameLayout {
	private List<SwipeListener> listeners = new ArrayList<SwipeListener>();
	private int touchSlop;
	/**
	 * The logical state; the actual translation can differ from it in the middle of a drag.
	 */
	private boolean opened;
	private boolean dragging;
	/**
	 * startX is the front child's translation at touch down, so a drag on an open row continues
	 * from the open position.
	 */
	private float downX, downY, startX;

	public interface SwipeListener {
		void onOpen(SwipeLayout layout);

		void onClose(SwipeLayout layout);
	}

	public SwipeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void addSwipeListener(SwipeListener listener) {
		listeners.add(listener);
	}

	public boolean isOpen() {
		return opened;
	}

	public void open() {
		// In the open position the front child is shifted left by the back child's full width.
		setOffset(-getChildAt(0).getWidth());
		if (!opened) {
			opened = true;
			for (SwipeListener l : listeners)
				l.onOpen(this);
		}
	}

	public void close() {
		setOffset(0);
		if (opened) {
			opened = false;
			for (SwipeListener l : listeners)
				l.onClose(this);
		}
	}

	private void setOffset(float x) {
		getChildAt(getChildCount() - 1).setTranslationX(x);
		// The back child hides only at exactly 0, so it shows during any partial drag.
		getChildAt(0).setVisibility(x == 0 ? INVISIBLE : VISIBLE);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		View back = getChildAt(0);
		// Lays the back child against the right edge and keeps the vertical bounds from the frame
		// layout pass.
		back.layout(getWidth() - back.getMeasuredWidth(), back.getTop(), getWidth(), back.getBottom());
		// After layout, the translation is reset to match opened unless a drag is in progress.
		if (!dragging)
			setOffset(opened ? -back.getWidth() : 0);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			downX = ev.getX();
			downY = ev.getY();
			startX = getChildAt(getChildCount() - 1).getTranslationX();
			dragging = false;
		} else if (ev.getAction() == MotionEvent.ACTION_MOVE && !dragging && Math.abs(ev.getX() - downX) > touchSlop
				&& Math.abs(ev.getX() - downX) > Math.abs(ev.getY() - downY)) {
			// Once the gesture is taken over, the parent, such as a vertically scrolling list, is
			// stopped from intercepting it.
			dragging = true;
			getParent().requestDisallowInterceptTouchEvent(true);
		}
		// Returns false until a drag starts, so taps still reach the children.
		return dragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// A DOWN arriving here means no child consumed it, so the same start bookkeeping runs.
			onInterceptTouchEvent(ev);
			break;
		case MotionEvent.ACTION_MOVE:
			// Moves go through the slop test until a drag starts. The translation is then startX
			// plus finger travel, clamped to [-backWidth, 0]: with back width 200 and start -200,
			// a move of +50 gives -150.
			if (dragging || onInterceptTouchEvent(ev))
				setOffset(Math.max(-getChildAt(0).getWidth(), Math.min(0, startX + ev.getX() - downX)));
			break;
		case MotionEvent.ACTION_UP:
			if (dragging) {
				dragging = false;
				// Half-width threshold: with back width 200, releasing at -120 opens the row and
				// releasing at -80 closes it.
				if (getChildAt(getChildCount() - 1).getTranslationX() < -getChildAt(0).getWidth() / 2f)
					open();
				else
					close();
			} else if (opened) {
				close();
			} else {
				performItemClick();
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			dragging = false;
			// Cancel returns to the position that matches the state before the drag.
			if (opened)
				open();
			else
				close();
			break;
		}
		return true;
	}

	private void performItemClick() {
		View row = this;
		ViewParent parent = getParent();
		// Climbs the parents and keeps the last view below the AdapterView as the row.
		while (parent instanceof View && !(parent instanceof AdapterView)) {
			row = (View) parent;
			parent = parent.getParent();
		}
		if (parent instanceof AdapterView) {
			AdapterView<?> list = (AdapterView<?>) parent;
			int position = list.getPositionForView(row);
			// INVALID_POSITION means the row is not found in the list, so no click fires.
			if (position != AdapterView.INVALID_POSITION)
				list.performItemClick(row, position, list.getItemIdAtPosition(position));
		}
	}
}
