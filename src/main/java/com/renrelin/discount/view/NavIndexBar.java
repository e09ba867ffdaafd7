/*
 * Draws a row of small indicator buttons. initButton rebuilds the row with one button per entry,
 * and setSelected disables the button for the current entry and enables the others. onMeasure and
 * onLayout give every child a fixed 20 by 20 px size with 10 px gaps, whatever size the parent
 * offers. A count of 1 hides the bar.
 */
package com.renrelin.discount.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.renrelin.discount.R;

/**
 * 导航indexbar
 * 
 */
public class NavIndexBar extends LinearLayout {

	private Context mContext;
	private int mSpacing = 10;
	private int childWidth = 20;
	private int childHeight = 20;

	private Button[] mBtns;

	public NavIndexBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
	}

	// 创建一个按钮
	@SuppressLint("ResourceAsColor")
	private Button buildButton(Context context, int width) {
		Button btn = new Button(context);
		btn.setBackgroundResource(R.drawable.guide_selector);
		return btn;
	}
	
	@SuppressLint("ResourceAsColor")
	public void setSelected(int index){
		
		// An empty bar or an index past the last button leaves the states unchanged.
		if (getChildCount() == 0 || index >= getChildCount())return;
		
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).setEnabled(true);
		}
		getChildAt(index).setEnabled(false);
	}

	// 提供一个可以调用的方法
	public void initButton(int count) {

		// 只有一个时隐藏
		if (count == 1) {
			this.setVisibility(View.GONE);
		} else {
			this.setVisibility(View.VISIBLE);
		}

		// The old buttons are removed first, so calling initButton again with a new count does not
		// stack rows.
		resetAll();

		if (mBtns == null) {
			mBtns = new Button[count];
		}

		// 计算每个子View的长度
		int width = calculateChildWidth(count);

		// 创建个按钮
		for (int i = 0; i < count; i++) {
			// 创建一个按钮
			mBtns[i] = buildButton(mContext, width);
			// 增加到容器中
			this.addView(mBtns[i]);
		}
	}

	/**
	 * 重置一切
	 */
	public void resetAll() {
		this.removeAllViews();
		mBtns = null;
	}

	private int calculateChildWidth(int count) {
		// Divides the measured width evenly among count buttons, and uses the whole width for a
		// count of 0 so nothing divides by zero.
		return count != 0 ? getMeasuredWidth() / count : getMeasuredWidth();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		int count = getChildCount();

		for (int i = 0; i < count; i++) {
			int childWidthMeasureSpec = MeasureSpec.makeMeasureSpec(
					childWidth, MeasureSpec.EXACTLY);
			int childheightMeasureSpec = MeasureSpec.makeMeasureSpec(
					childHeight, MeasureSpec.EXACTLY);
			View child = getChildAt(i);
			child.measure(childWidthMeasureSpec, childheightMeasureSpec);
		}

		// Example: 3 buttons give 3 × 20 + 2 × 10 = 80 px wide; no buttons give 0.
		int newParentWidth = count > 0 ? childWidth * count + mSpacing * (count - 1) : 0;
		int newParentHeight = childHeight;

		setMeasuredDimension(newParentWidth, newParentHeight);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		int childCount = getChildCount();
		for (int i = 0; i < childCount; i++) {
			View child = getChildAt(i);
			// Child i spans from 30 × i to 30 × i + 20 px, so the third button (i = 2) sits from
			// 60 to 80, which matches the measured width.
			child.layout(childWidth * i + mSpacing * i, 0, childWidth
					+ childWidth * i + mSpacing * i, childHeight);
		}
	}

}
