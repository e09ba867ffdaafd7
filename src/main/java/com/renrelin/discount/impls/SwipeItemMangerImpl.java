/*
 * Each swipe row gets a Memory listener stored as a view tag keyed by the adapter's swipe layout
 * id. initialize sets this up once per new view, and updateConvertView rebinds it to a position
 * and applies the stored open state. Swipes reported through Memory update openPosition or
 * openPositions, while openItem and closeItem change them and redraw through notifyDataSetChanged.
 * shownLayouts holds every layout initialised until removeShownLayouts drops one, and
 * closeAllExcept walks it.
 */
package com.renrelin.discount.impls;

import android.view.View;
import android.widget.BaseAdapter;

import com.renrelin.discount.interfaces.SwipeAdapterInterface;
import com.renrelin.discount.interfaces.SwipeItemMangerInterface;
import com.renrelin.discount.view.SimpleSwipeListener;
import com.renrelin.discount.view.SwipeLayout;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Remembers which rows of a swipe adapter are open, by position, so recycled row views show the
 * state of the position they now hold. Single mode keeps at most one row open.
 */
public class SwipeItemMangerImpl implements SwipeItemMangerInterface {

	public enum Mode {
		Single, Multiple
	}

	private static final int INVALID_POSITION = -1;
	private Mode mode = Mode.Single;
	private int openPosition = INVALID_POSITION;
	private Set<Integer> openPositions = new HashSet<Integer>();
	/**
	 * Every layout given to initialize, used to close or list the rows on screen.
	 */
	private Set<SwipeLayout> shownLayouts = new HashSet<SwipeLayout>();
	private BaseAdapter adapter;

	public SwipeItemMangerImpl(BaseAdapter adapter) {
		this.adapter = adapter;
	}

	/**
	 * The adapter must implement SwipeAdapterInterface; the returned id finds the SwipeLayout and
	 * also keys its Memory tag.
	 */
	private int swipeId(int position) {
		return ((SwipeAdapterInterface) adapter).getSwipeLayoutResourceId(position);
	}

	public void initialize(View target, int position) {
		SwipeLayout layout = (SwipeLayout) target.findViewById(swipeId(position));
		Memory memory = new Memory();
		layout.addSwipeListener(memory);
		// Tagged with the same id so updateConvertView can find this Memory again when the view is
		// recycled.
		layout.setTag(swipeId(position), memory);
		shownLayouts.add(layout);
		updateConvertView(target, position);
	}

	public void updateConvertView(View target, int position) {
		SwipeLayout layout = (SwipeLayout) target.findViewById(swipeId(position));
		((Memory) layout.getTag(swipeId(position))).position = position;
		// Open state comes from the remembered positions, not from the recycled view, so a reused
		// view does not keep the previous row's swipe.
		if (isOpen(position))
			layout.open();
		else
			layout.close();
	}

	/**
	 * In Single mode a new position replaces the old one, e.g. opening 3 then 5 leaves only 5.
	 */
	private void remember(int position) {
		if (mode == Mode.Multiple)
			openPositions.add(position);
		else
			openPosition = position;
	}

	/**
	 * Single mode clears only when this is the remembered position, so closing another row keeps
	 * the open row's state.
	 */
	private void forget(int position) {
		if (mode == Mode.Multiple)
			openPositions.remove(position);
		else if (openPosition == position)
			openPosition = INVALID_POSITION;
	}

	@Override
	public void openItem(int position) {
		remember(position);
		adapter.notifyDataSetChanged();
	}

	@Override
	public void closeItem(int position) {
		forget(position);
		adapter.notifyDataSetChanged();
	}

	@Override
	public void closeAllExcept(SwipeLayout layout) {
		for (SwipeLayout s : shownLayouts) {
			if (s != layout)
				s.close();
		}
	}

	@Override
	public void removeShownLayouts(SwipeLayout layout) {
		shownLayouts.remove(layout);
	}

	@Override
	public List<Integer> getOpenItems() {
		// Only Multiple mode adds to this set, and setMode empties it, so in Single mode the list
		// holds at most the one open position.
		List<Integer> items = new ArrayList<Integer>(openPositions);
		if (mode == Mode.Single && openPosition != INVALID_POSITION)
			items.add(openPosition);
		return items;
	}

	@Override
	public List<SwipeLayout> getOpenLayouts() {
		List<SwipeLayout> layouts = new ArrayList<SwipeLayout>();
		for (SwipeLayout s : shownLayouts) {
			if (s.isOpen())
				layouts.add(s);
		}
		return layouts;
	}

	@Override
	public boolean isOpen(int position) {
		return mode == Mode.Multiple ? openPositions.contains(position) : openPosition == position;
	}

	@Override
	public Mode getMode() {
		return mode;
	}

	@Override
	public void setMode(Mode mode) {
		// Switching mode drops every remembered open position; layouts already open on screen are
		// not closed here.
		this.mode = mode;
		openPositions.clear();
		openPosition = INVALID_POSITION;
	}

	private class Memory extends SimpleSwipeListener {
		int position;

		@Override
		public void onOpen(SwipeLayout layout) {
			// In Single mode, opening a row closes every other shown layout before this position
			// is remembered.
			if (mode == Mode.Single)
				closeAllExcept(layout);
			remember(position);
		}

		@Override
		public void onClose(SwipeLayout layout) {
			forget(position);
		}
	}
}
