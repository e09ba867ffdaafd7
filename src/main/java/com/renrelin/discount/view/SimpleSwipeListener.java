package com.renrelin.discount.view;

/**
 * SwipeLayout.SwipeListener that does nothing; override what is needed.
 */
public class SimpleSwipeListener implements SwipeLayout.SwipeListener {

	@Override
	public void onOpen(SwipeLayout layout) {
	}

	@Override
	public void onClose(SwipeLayout layout) {
	}
}
