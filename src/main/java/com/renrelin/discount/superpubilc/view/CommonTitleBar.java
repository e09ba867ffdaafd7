/*
 * Inflates common_title_bar into itself and reads the titleTxt and rightTxt styled attributes
 * once, in the constructor; the setters then change the title or wire the left and right clicks.
 */
package com.renrelin.discount.superpubilc.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renrelin.discount.R;

/**
 * Title bar: 返回 on the left, a title, and a right button shown once it has a listener.
 * XML may set app:titleTxt and app:rightTxt.
 */
public class CommonTitleBar extends RelativeLayout {
	private TextView mLeftBtn;
	private TextView mTitle;
	private TextView mRightBtn;

	public CommonTitleBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.common_title_bar, this, true);
		mLeftBtn = (TextView) findViewById(R.id.title_left_btn);
		mTitle = (TextView) findViewById(R.id.title_txt);
		mRightBtn = (TextView) findViewById(R.id.title_right_btn);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CommonTitleBar);
		mTitle.setText(a.getString(R.styleable.CommonTitleBar_titleTxt));
		// Without rightTxt the right button keeps the layout's own text.
		if (a.getString(R.styleable.CommonTitleBar_rightTxt) != null) {
			mRightBtn.setText(a.getString(R.styleable.CommonTitleBar_rightTxt));
		}
		// Recycled after the last read; the TypedArray must not be used afterwards.
		a.recycle();
	}

	public void setTitleTxt(String title) {
		mTitle.setText(title);
	}

	public void setLeftBtnOnclickListener(View.OnClickListener listener) {
		mLeftBtn.setOnClickListener(listener);
	}

	public void setRightBtnOnclickListener(View.OnClickListener listener) {
		// Setting a listener is what makes the right button visible; the left button keeps the
		// visibility the layout gives it.
		mRightBtn.setVisibility(View.VISIBLE);
		mRightBtn.setOnClickListener(listener);
	}
}
