/*
 * Pages through image URLs in a full-screen viewer that appears endless: getCount reports
 * Integer.MAX_VALUE, and instantiateItem maps each position onto the list with a modulo. Each page
 * is a square image as wide as the screen, centred vertically and center-cropped. A tap on the
 * page's frame finishes the host Activity. setList must be given a non-empty list before any page
 * is built.
 */
package com.renrelin.discount.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.renrelin.discount.R;
import com.renrelin.discount.TApplication;

import java.util.ArrayList;

public class ImageDetailAdapter extends PagerAdapter {

	private Context mContext;
	private Activity mActivity;
	private ArrayList<String> imageList;
	private TApplication mApplication;

	/**
	 * The context is cast to Activity here, so a non-Activity context fails at construction.
	 */
	public ImageDetailAdapter(Context context, DisplayImageOptions options) {
		mContext = context;
		mActivity = (Activity) this.mContext;
		mApplication = (TApplication)mActivity.getApplication();
		this.options = options;
	}

	public void setList(ArrayList<String> list) {
		this.imageList = list;
	}

	private DisplayImageOptions options;

	@Override
	public int getCount() {
		// Because of this count, positions wrap through the list: with 3 images, position 7 shows
		// index 7 % 3 = 1.
		return Integer.MAX_VALUE;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
	
	

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = View.inflate(mContext, R.layout.image_pager_item, null);
		ImageView imageView = (ImageView) view.findViewById(R.id.image);
		FrameLayout imageGroup = (FrameLayout) view
				.findViewById(R.id.image_group);
		imageGroup.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mActivity.finish();
			}
		});
		DisplayMetrics metric = new DisplayMetrics();
		mActivity.getWindowManager().getDefaultDisplay()
				.getMetrics(metric);
		// Both the width and the height of the image are set to the screen width, which makes
		// every page image square.
		int phonewidth = metric.widthPixels;
		// 声明LayoutParams
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				phonewidth, phonewidth);
		params.gravity = Gravity.CENTER_VERTICAL;

		// 居中裁剪图片
		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

		// 给ImageView设置布局参数
		imageView.setLayoutParams(params);

		imageView.setClickable(true);

		ImageLoader.getInstance().displayImage(
				imageList.get(position % imageList.size()), imageView, options,
				null);
		((RollViewPager2) container).addView(view);

		return view;
	}

	/**
	 * The container is cast to RollViewPager2, so the adapter only works inside that pager. The
	 * view removed is the same object that instantiateItem returned, which matches the identity
	 * check in isViewFromObject.
	 */
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		((RollViewPager2) container).removeView((View) object);
	}

}
