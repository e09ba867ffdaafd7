/*
 * Shows a full-screen popup holding a SexPicker with cancel and done buttons. Done copies the
 * picked label and its numeric code into the SexGetter, calls its update and closes the popup.
 * Cancel only closes it, and so does a touch released above the button bar.
 */
package com.renrelin.discount.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renrelin.discount.R;
import com.renrelin.discount.activity.MyEditinfoActivity;

public class SexPickPopwindow extends PopupWindow implements View.OnClickListener{
	private MyEditinfoActivity.SexGetter getter;
	private View popuView;
	private RelativeLayout layout_btn;
	private SexPicker sexpicker;
	private TextView cancel, done;
	public SexPickPopwindow(Context context, MyEditinfoActivity.SexGetter getter) {
		super(context);
		this.getter = getter;
		popuView = View.inflate(context, R.layout.sexpicker_popupwindow, null);
		layout_btn = (RelativeLayout)popuView.findViewById(R.id.layout_btn);
		cancel = (TextView) popuView.findViewById(R.id.cancel);
		done = (TextView) popuView.findViewById(R.id.done);
		sexpicker = (SexPicker) popuView.findViewById(R.id.sexpicker);
		
		// 设置SelectPicPopupWindow的View
		this.setContentView(popuView);
		// 设置SelectPicPopupWindow弹出窗体的宽
		this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		// 设置SelectPicPopupWindow弹出窗体的高
		this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		// 设置SelectPicPopupWindow弹出窗体可点击
		this.setOutsideTouchable(true);
		this.setFocusable(true);
		// 设置SelectPicPopupWindow弹出窗体动画效果
		this.setAnimationStyle(R.style.facelogoDialogStyle);
		// 实例化一个ColorDrawable颜色为半透明
		ColorDrawable dw = new ColorDrawable(0xb0000000);
		// 设置SelectPicPopupWindow弹出窗体的背景
		this.setBackgroundDrawable(dw);
		// Both buttons share this popup's onClick, which tells them apart by view id.
		done.setOnClickListener(this);
		cancel.setOnClickListener(this);
		
		// popuView添加OnTouchListener监听判断获取触屏位置如果在选择框外面则销毁弹出框
		popuView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			@SuppressLint("ClickableViewAccessibility")
			public boolean onTouch(View v, MotionEvent event) {

				// This is the button bar's top edge in the root view's coordinates. A release
				// whose y is smaller than it, that is above the bar, closes the popup.
				int height = layout_btn.getTop();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y < height) {
						dismiss();
					}
				}
				// Returning true consumes every touch on the root view, not only the releases that
				// dismiss it.
				return true;
			}
		});
	}
	
	@Override
	public void onClick(View v){
		int id = v.getId();
		if(id == done.getId()){
			getter.setSex(sexpicker.getSelectSexText());
			getter.setGender(sexpicker.getSelectSex());
			// update runs only after both the label and the code have been set.
			getter.update();
			dismiss();
		}else if (id == cancel.getId()) {
			dismiss();
		}
	}

}
