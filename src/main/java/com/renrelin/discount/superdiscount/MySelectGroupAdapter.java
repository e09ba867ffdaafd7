/*
 * Feeds a list of ShowRegionBean into the Adapter base class, drawing each region as a new padded
 * TextView. The first item is black and the rest are gray. Every item but the last gets a small
 * circle drawable on its right side, which separates it from the next item. A null list is
 * replaced by an empty one, so the count and lookups work without null checks.
 */
package com.renrelin.discount.superdiscount;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.TextView;

import com.renrelin.discount.R;
import com.renrelin.discount.bean.ShowRegionBean;

import java.util.ArrayList;
import java.util.List;

public class MySelectGroupAdapter extends Adapter {
	public String textString;
	private Context mContext;
	private List<ShowRegionBean>mList;
	private List<String> mNameList;
	public MySelectGroupAdapter(Context context,List<ShowRegionBean>list) {
		if (list == null) {
			mList = new ArrayList<ShowRegionBean>();
		}else{
			mList = list;
		}
		mContext = context;
	}
	/**
	 * Creates the name list lazily, then appends each bean's region_name in list order; the
	 * returned list is the adapter's own instance, not a copy.
	 */
	public List<String> getNameList(){
		if (mNameList==null) {
			mNameList = new ArrayList<String>();
		}
		for (ShowRegionBean bean : mList) {
			mNameList.add(bean.region_name);
		}
		return mNameList;
	}
	public List<ShowRegionBean>getList(){
		return this.mList;
	}
	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public int getItemCount() {
		return mList.size();
	}

	@Override
	public View getView(View parent, int position) {
		// Builds a fresh TextView on each call; parent is not used and no view is recycled.
		TextView textView = new TextView(mContext);
		if (position==0) {
			textView.setTextColor(Color.BLACK);
		}else{
			textView.setTextColor(Color.GRAY);
		}
		textView.setTextSize(16);
		textView.setText(mList.get(position).region_name);
		Drawable drawable = mContext.getResources().getDrawable(R.drawable.cricle_point);
		// The last position gets no trailing circle; e.g. with 3 items, only positions 0 and 1
		// show it, padded 30 from the text by dip2px.
		if (position!=(getItemCount()-1)) {
			textView.setCompoundDrawablesWithIntrinsicBounds(null, null, mContext.getResources().getDrawable(R.drawable.cricle_point), null);
			textView.setCompoundDrawablePadding(CommonUtils.dip2px(mContext, 30));
		}
		textView.setPadding(CommonUtils.dip2px(mContext, 15), CommonUtils.dip2px(mContext, 10), CommonUtils.dip2px(mContext, 15), CommonUtils.dip2px(mContext, 10));
		return textView;
	}
}
