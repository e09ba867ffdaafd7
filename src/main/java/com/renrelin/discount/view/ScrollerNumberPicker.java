/*
 * Draws every entry of a string list stacked at itemHeight spacing, centred on the selected index
 * and shifted by the drag offset, and highlights the entry nearest the middle. Dragging changes
 * offset within limits and reports the nearest entry through selecting. Release or cancel snaps to
 * that entry through setDefault and reports endSelect. setData should come before setDefault,
 * because setDefault clamps against the current list size.
 */
package com.renrelin.discount.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

/**
 * Vertical wheel picker: the selected entry sits between two lines in the middle, dragging moves
 * the entries and releasing settles on the entry nearest the middle.
 */
public class ScrollerNumberPicker extends View {
	private ArrayList<String> data = new ArrayList<String>();
	private int selected;
	/**
	 * Pixel shift of all entries from the selected position; a positive value moves the entries
	 * down, which brings lower indexes to the middle.
	 */
	private float offset;
	private float lastY;
	/**
	 * One row is 40dp, and the view asks for three rows of height.
	 */
	private int itemHeight;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private OnSelectListener onSelectListener;

	public ScrollerNumberPicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = getResources().getDisplayMetrics().density;
		itemHeight = (int) (40 * density);
		paint.setTextSize(18 * density);
		paint.setTextAlign(Paint.Align.CENTER);
	}

	public interface OnSelectListener {
		void endSelect(int id, String text);

		void selecting(int id, String text);
	}

	public void setOnSelectListener(OnSelectListener onSelectListener) {
		this.onSelectListener = onSelectListener;
	}

	public void setData(ArrayList<String> data) {
		this.data = data;
		invalidate();
	}

	public void setDefault(int index) {
		// Clamps the index to [0, size-1]; with an empty list, min gives -1 and max raises it to
		// 0.
		selected = Math.max(0, Math.min(index, data.size() - 1));
		offset = 0;
		invalidate();
	}

	public String getSelectedText() {
		return data.isEmpty() ? "" : data.get(selected);
	}

	public int getListSize() {
		return data.size();
	}

	public int getSelected() {
		return selected;
	}

	/** The entry nearest the middle while dragging. */
	private int current() {
		// Each itemHeight of downward offset moves one index back. For example, selected 5 with
		// offset 50 and itemHeight 40 rounds 1.25 to 1, giving 4.
		return Math.max(0, Math.min(selected - Math.round(offset / itemHeight), data.size() - 1));
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Height is three rows unless the parent's spec forces a different size.
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				resolveSize(itemHeight * 3, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float middle = getHeight() / 2f;
		int current = current();
		for (int i = 0; i < data.size(); i++) {
			paint.setColor(i == current ? Color.BLACK : Color.GRAY);
			// Entry i sits (i - selected) rows from the middle, plus the drag offset.
			float y = middle + (i - selected) * itemHeight + offset;
			// Subtracting half of descent plus ascent centres the text vertically on y.
			canvas.drawText(data.get(i), getWidth() / 2f, y - (paint.descent() + paint.ascent()) / 2, paint);
		}
		paint.setColor(Color.LTGRAY);
		canvas.drawLine(0, middle - itemHeight / 2f, getWidth(), middle - itemHeight / 2f, paint);
		canvas.drawLine(0, middle + itemHeight / 2f, getWidth(), middle + itemHeight / 2f, paint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (data.isEmpty())
			return super.onTouchEvent(event);
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = event.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			// An offset of at most selected*itemHeight stops at index 0 in the middle, and one of
			// at least (selected-size+1)*itemHeight stops at the last entry.
			offset = Math.max((selected - data.size() + 1) * itemHeight, Math.min(selected * itemHeight, offset + event.getY() - lastY));
			lastY = event.getY();
			invalidate();
			if (onSelectListener != null)
				onSelectListener.selecting(current(), data.get(current()));
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Snapping makes the nearest entry selected and resets offset to 0.
			setDefault(current());
			if (onSelectListener != null)
				onSelectListener.endSelect(selected, getSelectedText());
			break;
		}
		// Consuming every event keeps MOVE and UP events coming to this view.
		return true;
	}
}
