package com.renrelin.discount.adapter;

import android.widget.BaseAdapter;

import java.util.List;

/**
 * Base of the paged list adapters: counts and returns the items of its list and keeps the page
 * counter, which each subclass moves with its own addPage/getPage.
 */
public abstract class ShowMoreAdapter<T> extends BaseAdapter {
	protected int mPage = 1;
	private List<T> parentList;

	public ShowMoreAdapter(List<T> list) {
		parentList = list;
	}

	public void setParentList(List<T> list) {
		parentList = list;
	}

	@Override
	public int getCount() {
		return parentList == null ? 0 : parentList.size();
	}

	@Override
	public Object getItem(int position) {
		return parentList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
}
