/*
 * Sets the right compound drawable to a clear icon only while the field has focus and text,
 * recomputing after each text or focus change. A touch released over that icon empties the field.
 */
package com.renrelin.discount.view;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

import com.renrelin.discount.R;

/**
 * EditText that shows a clear icon at its right while it has focus and text; tapping the icon
 * empties the field.
 */
public class AutoClearEditText extends EditText {
	private Drawable clear;

	public AutoClearEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		clear = getResources().getDrawable(R.drawable.widget_clear);
		// Drawables passed to setCompoundDrawables need explicit bounds, so the intrinsic size is
		// used.
		clear.setBounds(0, 0, clear.getIntrinsicWidth(), clear.getIntrinsicHeight());
		updateClear();
	}

	private void updateClear() {
		Drawable[] d = getCompoundDrawables();
		// The left, top and bottom drawables are kept, and only the right slot changes.
		setCompoundDrawables(d[0], d[1], hasFocus() && length() > 0 ? clear : null, d[3]);
	}

	@Override
	protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
		super.onTextChanged(text, start, lengthBefore, lengthAfter);
		updateClear();
	}

	@Override
	protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
		super.onFocusChanged(focused, direction, previouslyFocusedRect);
		updateClear();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null
				&& event.getX() > getWidth() - getTotalPaddingRight()) {
			// Emptying the text triggers onTextChanged, which removes the icon again.
			setText("");
			return true;
		}
		return super.onTouchEvent(event);
	}
}
