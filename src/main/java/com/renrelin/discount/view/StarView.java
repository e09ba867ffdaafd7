/*
 * Shows a fixed row of max star buttons and marks a rating by disabling the first count of them.
 * initButton rebuilds the row on each call. onMeasure and onLayout make every star 20 by 20 px
 * with 10 px gaps, whatever the parent's constraints or the buttons' own layout params. A count of
 * exactly 1 hides the whole view.
 */
package com.renrelin.discount.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.renrelin.discount.R;
import com.renrelin.discount.superdiscount.CommonUtils;

/**
 * 5支star
 * 
 */
public class StarView extends LinearLayout {

	private Context mContext;
	private int mSpacing = 10;
	private int childWidth = 20;
	private int childHeight = 20;
	/**
	 * Number of stars built on every call. The count passed to initButton must not exceed it,
	 * since mBtns has this many slots.
	 */
	private int max = 5;

	private Button[] mBtns;

	public StarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
	}

	// 创建一个按钮
	@SuppressLint("ResourceAsColor")
	private Button buildButton(Context context, int width) {
		Button btn = new Button(context);
		// Width comes from the caller and height from CommonUtils.dip2px(context, 30); onMeasure
		// later replaces both with the fixed 20 px size.
		FrameLayout.LayoutParams  params = new FrameLayout.LayoutParams (width, CommonUtils.dip2px(context, 30));
		btn.setBackgroundResource(R.drawable.star_selector);
		btn.setLayoutParams(params);
		return btn;
	}
	
	@SuppressLint("ResourceAsColor")
	public void setSelected(int index){
		
		// Does nothing on an empty row or an index past the last star.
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

		resetAll();

		if (mBtns == null) {
			mBtns = new Button[max];
		}

		// 创建个按钮
		for (int i = 0; i < mBtns.length; i++) {
			// 创建一个按钮
			mBtns[i] = buildButton(mContext, childWidth);
			// 增加到容器中
			this.addView(mBtns[i]);
		}
		// Example: count 3 disables stars 0 to 2 and leaves stars 3 and 4 enabled.
		for (int i = 0; i < count; i++) {
			mBtns[i].setEnabled(false);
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

		// With 5 stars: 5 × 20 + 4 × 10 = 140 px wide and 20 px high.
		int newParentWidth = childWidth * count + mSpacing * (count - 1);
		int newParentHeight = childHeight;

		setMeasuredDimension(newParentWidth, newParentHeight);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		int childCount = getChildCount();
		for (int i = 0; i < childCount; i++) {
			View child = getChildAt(i);
			// Star i starts at 30 × i, so the last of five spans 120 to 140.
			child.layout(childWidth * i + mSpacing * i, 0, childWidth
					+ childWidth * i + mSpacing * i, childHeight);
		}
	}
}
