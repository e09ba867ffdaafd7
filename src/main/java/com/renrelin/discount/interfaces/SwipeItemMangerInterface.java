/*
 * Declares how open swipe items are tracked, both by list position and by SwipeLayout view. It
 * covers opening and closing by position, closing every layout but one, dropping a shown layout,
 * asking whether a position is open, and reading or setting a SwipeItemMangerImpl.Mode.
 */
package com.renrelin.discount.interfaces;

import com.renrelin.discount.impls.SwipeItemMangerImpl;
import com.renrelin.discount.view.SwipeLayout;

import java.util.List;

public interface SwipeItemMangerInterface {

	public abstract void openItem(int position);

	public abstract void closeItem(int position);

	public abstract void closeAllExcept(SwipeLayout layout);

	public abstract void removeShownLayouts(SwipeLayout layout);

	public abstract List<Integer> getOpenItems();

	public abstract List<SwipeLayout> getOpenLayouts();

	public abstract boolean isOpen(final int position);

	public abstract SwipeItemMangerImpl.Mode getMode();

	public abstract void setMode(SwipeItemMangerImpl.Mode mode);
}
