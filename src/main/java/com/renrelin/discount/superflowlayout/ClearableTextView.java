package com.renrelin.discount.superflowlayout;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.renrelin.discount.R;

/**
 * Tag chip with a clear mark at its right; tapping the chip clears it.
 */
public class ClearableTextView extends TextView {
	private OnTextClearListener onTextClearListener;

	public ClearableTextView(Context context) {
		super(context);
		setBackgroundResource(R.drawable.widget_chip_back);
		setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (onTextClearListener != null)
					onTextClearListener.onTextClear(ClearableTextView.this);
			}
		});
	}

	public interface OnTextClearListener {
		void onTextClear(ClearableTextView view);
	}

	public void setOnTextClearListener(OnTextClearListener listener) {
		onTextClearListener = listener;
	}

	/** Shows the text with the clear mark beside it. */
	public void setTextClearable(String text) {
		setText(text);
		setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.widget_clear, 0);
	}
}
