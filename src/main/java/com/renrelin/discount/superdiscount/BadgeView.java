package com.renrelin.discount.superdiscount;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Small count badge drawn over a target view. The target is moved into a FrameLayout that takes
 * its place, and the badge sits in a corner of it: position 1 top left, 2 top right, 3 bottom
 * left, 4 bottom right, 5 centre. Hidden until show is called.
 */
public class BadgeView extends TextView {
	private int position = 2;
	private int horizontalMargin;
	private int verticalMargin;

	public BadgeView(Context context, View target) {
		super(context);
		setTextColor(Color.WHITE);
		setGravity(Gravity.CENTER);
		int padding = CommonUtils.dip2px(context, 4);
		setPadding(padding, 0, padding, 0);
		setVisibility(GONE);
		ViewGroup parent = (ViewGroup) target.getParent();
		int index = parent.indexOfChild(target);
		parent.removeView(target);
		FrameLayout container = new FrameLayout(context);
		parent.addView(container, index, target.getLayoutParams());
		container.addView(target, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		container.addView(this);
		applyLayoutParams();
	}

	public void setBadgePosition(int position) {
		this.position = position;
		applyLayoutParams();
	}

	public void setBadgeMargin(int horizontal, int vertical) {
		horizontalMargin = horizontal;
		verticalMargin = vertical;
		applyLayoutParams();
	}

	private void applyLayoutParams() {
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		if (position == 5) {
			lp.gravity = Gravity.CENTER;
		} else {
			lp.gravity = (position <= 2 ? Gravity.TOP : Gravity.BOTTOM) | (position % 2 == 1 ? Gravity.LEFT : Gravity.RIGHT);
			lp.setMargins(horizontalMargin, verticalMargin, horizontalMargin, verticalMargin);
		}
		setLayoutParams(lp);
	}

	public void show(boolean animate) {
		setVisibility(VISIBLE);
		if (animate) {
			AlphaAnimation fadeIn = new AlphaAnimation(0, 1);
			fadeIn.setDuration(200);
			startAnimation(fadeIn);
		}
	}

	public void hide() {
		setVisibility(GONE);
	}

	/** Adds offset to the number shown (a non-number counts as 0) and returns the new value. */
	public int increment(int offset) {
		int value = 0;
		try {
			value = Integer.parseInt(getText().toString());
		} catch (NumberFormatException e) {
		}
		value += offset;
		setText(String.valueOf(value));
		return value;
	}

	@Override
	public boolean isShown() {
		return getVisibility() == VISIBLE;
	}
}
