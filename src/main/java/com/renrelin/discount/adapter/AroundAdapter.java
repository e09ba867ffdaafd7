/*
 * Feeds a list view with nearby places, turning each AroundItemBean into one row with an image
 * loaded through ImageLoader, a name, an English name, a formatted distance and an English
 * address. The type string given to the constructor is fixed for the adapter's life, and the star
 * rating is shown only when it is "hotel". getCount reads the list directly, so setList has to be
 * called before the adapter is attached to a view. The page number is only stored here, for the
 * caller to set and read back.
 */
package com.renrelin.discount.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.renrelin.discount.R;
import com.renrelin.discount.TApplication;
import com.renrelin.discount.bean.AroundItemBean;
import com.renrelin.discount.view.StarView;

import java.util.List;

public class AroundAdapter extends BaseAdapter {
	
	private List<AroundItemBean> mMainList;
	private Context mContext;
	private String type;
	private LayoutInflater layoutInflater;
	private TApplication mApplication;
	/**
	 * Starts at 0 and changes only through setPage.
	 */
	private int mPage = 0;
	
	public AroundAdapter(Context context, String type) {
		this.mContext = context;
		// The cast requires an Activity context, and any other Context throws ClassCastException.
		// The activity's application supplies the shared image display options.
		Activity activity =(Activity)mContext;
		mApplication = (TApplication) activity.getApplication();
		layoutInflater = LayoutInflater.from(mContext);
		this.type = type;
	}
	
	public void setList(List<AroundItemBean> list) {
		this.mMainList = list;
	}
	public void setPage(int page) {
		this.mPage = page;
	}
	public int getPage() {
		return mPage;
	}

	@Override
	public int getCount() {
		return mMainList.size();
	}

	@Override
	public Object getItem(int position) {
		return mMainList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		EffectHolder holder = null;
		// A new row is inflated and its child views are looked up only once. They are cached in an
		// EffectHolder tag so that recycled rows skip findViewById.
		if(convertView == null){
			convertView = layoutInflater.inflate(R.layout.list_item, null);
			holder = new EffectHolder();
			holder.mImageView = (ImageView) convertView.findViewById(R.id.image);
			holder.mTitle1 = (TextView) convertView.findViewById(R.id.title1);
			holder.mTitle2 = (TextView) convertView.findViewById(R.id.title2);
			holder.mTitle3 = (TextView) convertView.findViewById(R.id.title3);
			holder.mTitle4 = (TextView) convertView.findViewById(R.id.title4);
			holder.mStarView = (StarView) convertView.findViewById(R.id.star);
			convertView.setTag(holder);
		}else{
			holder = (EffectHolder) convertView.getTag();
		}
		AroundItemBean item = mMainList.get(position);
		// Both branches set the visibility explicitly because a recycled row may still show a star
		// from an earlier hotel row. star must hold a decimal integer string, or parseInt throws.
		if ("hotel".equals(type)){
			holder.mStarView.setVisibility(View.VISIBLE);
			holder.mStarView.initButton(Integer.parseInt(item.star));
		}else{
			holder.mStarView.setVisibility(View.GONE);
		}
		ImageLoader.getInstance().displayImage(item.image, holder.mImageView, mApplication.getOptions());
		// A null or empty name hides the title view, so text left over from a recycled row is not
		// shown.
		if(!TextUtils.isEmpty(item.name)) {
			holder.mTitle1.setText(item.name);
			holder.mTitle1.setVisibility(View.VISIBLE);
		}else{
			holder.mTitle1.setVisibility(View.GONE);
		}
		
		
		holder.mTitle2.setText(item.name_en);
		// The distance value is inserted into the R.string.distance format string.
		holder.mTitle3.setText(mContext.getString(R.string.distance, item.distance));
		holder.mTitle4.setText(item.addr_en);
		return convertView;
	}
	
	class EffectHolder{
		public ImageView mImageView;
		public StarView mStarView;
		public TextView mTitle1;
		public TextView mTitle2;
		public TextView mTitle3;
		public TextView mTitle4;
	}
	
}
