/*
 * Lets an adapter give, for each list position, the layout resource id of its swipe item.
 */
package com.renrelin.discount.interfaces;

public interface SwipeAdapterInterface {
	public int getSwipeLayoutResourceId(int position);
}
