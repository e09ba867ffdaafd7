/*
 * Makes getView final so subclasses only build and bind rows, and delegates every open/close query
 * and command to one SwipeItemMangerImpl. A newly built row is registered with the manager through
 * initialize. A recycled row is passed to updateConvertView with its new position. Only after that
 * does fillValues bind the data.
 */
package com.renrelin.discount.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.renrelin.discount.impls.SwipeItemMangerImpl;
import com.renrelin.discount.interfaces.SwipeAdapterInterface;
import com.renrelin.discount.interfaces.SwipeItemMangerInterface;
import com.renrelin.discount.view.SwipeLayout;

import java.util.List;

/**
 * Adapter for rows holding a SwipeLayout: generateView builds a new row, fillValues binds one, and
 * the open state of each position is kept by SwipeItemMangerImpl.
 */
public abstract class BaseSwipeAdapter extends BaseAdapter implements SwipeItemMangerInterface, SwipeAdapterInterface {
	/**
	 * Built with this adapter as its owner; the mode and all open-item calls go through this
	 * single instance.
	 */
	protected SwipeItemMangerImpl mItemManger = new SwipeItemMangerImpl(this);

	public abstract View generateView(int position, ViewGroup parent);

	public abstract void fillValues(int position, View convertView);

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		if (v == null) {
			v = generateView(position, parent);
			mItemManger.initialize(v, position);
		} else {
			mItemManger.updateConvertView(v, position);
		}
		fillValues(position, v);
		return v;
	}

	@Override
	public void openItem(int position) {
		mItemManger.openItem(position);
	}

	@Override
	public void closeItem(int position) {
		mItemManger.closeItem(position);
	}

	@Override
	public void closeAllExcept(SwipeLayout layout) {
		mItemManger.closeAllExcept(layout);
	}

	@Override
	public void removeShownLayouts(SwipeLayout layout) {
		mItemManger.removeShownLayouts(layout);
	}

	@Override
	public List<Integer> getOpenItems() {
		return mItemManger.getOpenItems();
	}

	@Override
	public List<SwipeLayout> getOpenLayouts() {
		return mItemManger.getOpenLayouts();
	}

	@Override
	public boolean isOpen(int position) {
		return mItemManger.isOpen(position);
	}

	@Override
	public SwipeItemMangerImpl.Mode getMode() {
		return mItemManger.getMode();
	}

	@Override
	public void setMode(SwipeItemMangerImpl.Mode mode) {
		mItemManger.setMode(mode);
	}
}
