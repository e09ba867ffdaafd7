/*
 * Shows liked-by users as round avatars, inflating a fresh view for every position and never
 * reusing convertView. setList must run before the adapter is used, since getCount reads the list
 * directly. A tap on an avatar opens that user's center, but only after setListener has supplied a
 * listener.
 */
package com.renrelin.discount.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.renrelin.discount.R;
import com.renrelin.discount.TApplication;
import com.renrelin.discount.bean.LikeManBean;
import com.renrelin.discount.utils.StartActivityUtils;
import com.renrelin.discount.view.CircleImageView;

import java.util.List;

public class HeadViewAdapter extends BaseAdapter {
	private Context mContext;
	private MyListener mListener;

	public HeadViewAdapter(Context context) {
		this.mContext = context;
	}

	/**
	 * Null until setList runs.
	 */
	private List<LikeManBean> list;

	public void setList(List<LikeManBean> list) {
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View converView, ViewGroup parent) {
		final LikeManBean bean = list.get(position);
		View view = View.inflate(mContext, R.layout.item_circleview, null);
		CircleImageView imageView = (CircleImageView) view
				.findViewById(R.id.head_view);
		ImageLoader.getInstance().displayImage(bean.avatar, imageView,
				TApplication.getApplication().getUserHeadOptions());
		
		imageView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The listener acts only as a gate here: its click method is never called, and the
				// adapter opens the user center itself.
				if (mListener != null) {
					StartActivityUtils.startUserCenter(mContext, list.get(position).uid);
				}
			}
		});
		
		return view;
	}

	public interface MyListener {
		public void click(String id);
	}

	public void setListener(MyListener listener) {
		this.mListener = listener;
	}

}
