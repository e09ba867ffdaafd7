package com.renrelin.discount.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView that can draw a red dot at its top right corner.
 */
public class RedTipTextView extends TextView {
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private boolean tip;

	public RedTipTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setColor(Color.RED);
	}

	/** 0 hides the dot, 1 shows it. */
	public void setTipVisibility(int visibility) {
		tip = visibility == 1;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (tip) {
			float r = 4 * getResources().getDisplayMetrics().density;
			canvas.drawCircle(getWidth() - r, r, r, paint);
		}
	}
}
