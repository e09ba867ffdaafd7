/*
 * Wraps a ScrollerNumberPicker that lists the first three entries of the sex string array. The
 * constructor loads the entries, and inflation builds the inner picker, fills it and selects the
 * first entry. Each finished scroll records the index and posts a message, and handling that
 * message calls the OnSelectingListener with true. Callers read the result through getSelectSex
 * and getSelectSexText.
 */
package com.renrelin.discount.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.renrelin.discount.R;
import com.renrelin.discount.TApplication;

import java.util.ArrayList;

public class SexPicker extends LinearLayout {
	private OnSelectingListener onSelectingListener;
	private ScrollerNumberPicker sexPicker;
	
	private ArrayList<String> mSex = new ArrayList<String>();
	/**
	 * -1 matches no index of 0 or more, so the first finished scroll always counts as a change.
	 */
	private int tempSexIndex = -1;

	private static final int REFRESH_VIEW = 0x001;
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case REFRESH_VIEW:
				if (null != onSelectingListener)
					onSelectingListener.selected(true);
				break;
			default:
				break;
			}
		}
	};

	public SexPicker(Context context) {
		super(context);
		init();
	}

	public SexPicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init(){
		// The array needs at least three entries, or these reads throw.
		String[] sex = TApplication.getApplication().getResources().getStringArray(R.array.sex);
		mSex.add(sex[0]);
		mSex.add(sex[1]);
		mSex.add(sex[2]);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		LayoutInflater.from(getContext()).inflate(R.layout.sex_picker, this);
		sexPicker = (ScrollerNumberPicker) findViewById(R.id.sex);
		
		if (mSex.size() > 0) {
			sexPicker.setData(mSex);
			sexPicker.setDefault(0);
		}
		
		sexPicker.setOnSelectListener(new ScrollerNumberPicker.OnSelectListener() {
			@Override
			public void endSelect(int id, String text) {
				// A null or empty label ends the callback with no index recorded and no
				// notification.
				if (text == null || text.equals(""))
					return;
				if (tempSexIndex != id) {
					String selectDay = sexPicker.getSelectedText();
					if (selectDay == null || selectDay.equals(""))
						return;
					int lastDay = Integer.valueOf(sexPicker.getListSize());
					if (id > lastDay) {
						sexPicker.setDefault(lastDay - 1);
					} 
				} 
				tempSexIndex = id;
				Message message = new Message();
				message.what = REFRESH_VIEW;
				handler.sendMessage(message);
			}

			@Override
			public void selecting(int id, String text) {
			}
		});
	}

	public int getSelectSex() {
		// Turns the 0-based index into a 1-based code: the first entry gives 1 and the third gives
		// 3.
		return sexPicker.getSelected() + 1;
	}
	
	public String getSelectSexText(){
		return sexPicker.getSelectedText();
	}

	public void setOnSelectingListener(OnSelectingListener onSelectingListener) {
		this.onSelectingListener = onSelectingListener;
	}

	public interface OnSelectingListener {
		public void selected(boolean selected);
	}
}
