/*
 * Implements a TextView that works as a three-state action button: gain, use or scan. It registers
 * itself as its own click listener and routes each click to the OnStateChangedListener method that
 * matches the current state. setState updates both the state and the look (text colour, background
 * and label), while setType only picks a starting state. Callers therefore call setState to make
 * the button show something.
 */
package com.renrelin.discount.superdiscount;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.renrelin.discount.R;

@SuppressWarnings("unused")
public class MultiPointButton extends TextView implements View.OnClickListener {
	/**
	 * These three values serve both as types for setType and as states for setState.
	 */
	private static final int TO_GAIN = 0;
	private static final int TO_USE = 1;
	private static final int TO_SCAN = 2;

	private int type;
	private int state;

	public interface OnStateChangedListener {
		public void gain(MultiPointButton mPButton);

		public void use(MultiPointButton mPButton);

		public void scan(MultiPointButton mPButton);
	}

	private OnStateChangedListener listener;

	public void setType(int type) {
		this.type = type;
		initState();
	}

	/**
	 * Type TO_USE starts in state TO_GAIN and type TO_SCAN starts in TO_SCAN; any other type,
	 * including the default 0 set by the constructor, leaves the state as it is. The look is not
	 * changed here.
	 */
	private void initState() {
		if (type == TO_USE) {
			state = TO_GAIN;
		}else if(type == TO_SCAN){
			state = TO_SCAN;
		}
		this.setOnClickListener(this);
	}

	/**
	 * A value outside 0..2 changes neither the state nor the look; e.g. setState(1) stores TO_USE
	 * and shows the "use" label on the use background.
	 */
	public void setState(int state) {
		if (state == TO_GAIN || state == TO_USE || state == TO_SCAN) {
			this.state = state;
		}
		if (state == TO_USE) {
			this.setTextColor(Color.parseColor("#FF474D"));
			this.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.background_use));
			this.setText("去使用");
		} else if (state == TO_GAIN) {
			this.setTextColor(Color.parseColor("#FFFFFF"));
			this.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.background_get));
			this.setText("立即领取");
		}else if(state == TO_SCAN){
			this.setTextColor(Color.parseColor("#FF474D"));
			this.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.background_use));
			this.setText("立即查看");
		}
	}

	public int getState() {
		return state;
	}

	public void setOnStateChangedListener(OnStateChangedListener listener) {
		this.listener = listener;
	}
	/**
	 * Registers the click listener; the type is still 0 here, so the state stays TO_GAIN until
	 * setType or setState is called.
	 */
	public MultiPointButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initState();
	}

	public MultiPointButton(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public MultiPointButton(Context context) {
		this(context, null);
	}

	@Override
	public void onClick(View v) {
		// With no listener set, clicks are ignored; v is always this button, because the button
		// registers only itself as the click listener.
		if (listener != null && (state == TO_GAIN)) {
			listener.gain((MultiPointButton) v);
		} else if (listener != null && (state == TO_SCAN)) {
			listener.scan((MultiPointButton) v);
		} else if(listener != null && (state == TO_USE)){
			listener.use((MultiPointButton) v);
		}
	}

}
