/*
 * Lays out image tiles in a fixed grid of columnLine columns, one tile per item of a HomeListBean,
 * each opening a screen chosen by the list's cell_type. initViews creates and adds the ImageViews;
 * onMeasure sizes every child to exactly childWidth by childHeight and sizes itself from the
 * column and row counts; onLayout places children left to right, wrapping after each columnLine.
 * setChildSize and setPadding change the tile size and gaps and request a new layout.
 */
package com.renrelin.discount.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.renrelin.discount.TApplication;
import com.renrelin.discount.activity.HomeHotActivity;
import com.renrelin.discount.activity.RecommendActivity;
import com.renrelin.discount.activity.ShowSearchResultActivity;
import com.renrelin.discount.bean.HomeAllDataBean;

import java.util.List;

public class UserTopicGridView extends RelativeLayout {
	
	/**
	 * Tiles per row; isNewLine wraps on multiples of it.
	 */
	private int columnLine = 2;
	private int childWidth = 100;
	private int childHeight = 100;
	private int horSpace = 10;
	private int verSpace = 10;
	private Context mContext;
	private TApplication mTApplication;
	private Activity mActivity;
	private String title;

	public UserTopicGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
		this.mActivity = (Activity)mContext;
		mTApplication = (TApplication)mActivity.getApplication();
	}

	public void setTitle(String title) {
		this.title = title;
	}
	
	public void setChildSize(int cildWidth, int childHeight) {
		this.childWidth = cildWidth;
		this.childHeight = childHeight;
		requestLayout();
	}
	
	public void setPadding(int horSpace, int verSpace) {
		this.horSpace = horSpace;
		this.verSpace = verSpace;
		requestLayout();
	}
	
	/**
	 * Each item is cast to String and loaded as an image URI, so items must hold strings; new
	 * tiles are added after any existing children, so a second call shows both sets.
	 */
	public void initViews(HomeAllDataBean.HomeListBean homeListBean){
		final List<Object> list = homeListBean.items;
		for(int i = 0; i < list.size(); i++){
			ImageView imageView = new ImageView(mContext);
			LayoutParams params = new LayoutParams(childWidth,childHeight);
			imageView.setLayoutParams(params);
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			ImageLoader.getInstance().displayImage((String) list.get(i), imageView, mTApplication.getOptions());
			imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// cell_type is read at click time: "recomm_topic" opens RecommendActivity,
					// "daily_hot" opens HomeHotActivity, and anything else opens
					// ShowSearchResultActivity with the current title as the "tag" extra.
					String type = homeListBean.cell_type;
					if("recomm_topic".equals(type)){
						Intent intent = new Intent(mContext, RecommendActivity.class);
						mContext.startActivity(intent);
					}else if("daily_hot".equals(type)){
						Intent intent = new Intent(mContext, HomeHotActivity.class);
						mContext.startActivity(intent);
					} else {
						Intent intent = new Intent(mContext,ShowSearchResultActivity.class);
						intent.putExtra("tag", "" + title);
						mContext.startActivity(intent);
					}
				}
			});
			addView(imageView);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Ignores the parent's specs; with default sizes and 3 children the grid is 100*2+10 = 210
		// wide and, with 2 rows, 100*2+10 = 210 high.
		int count = getChildCount();
		for(int i = 0; i < count; i++){
			int cildMeasureSpecWidth = MeasureSpec.makeMeasureSpec(childWidth, MeasureSpec.EXACTLY);
			int cildMeasureSpecHeight = MeasureSpec.makeMeasureSpec(childHeight, MeasureSpec.EXACTLY);
			View child = getChildAt(i);
			child.measure(cildMeasureSpecWidth, cildMeasureSpecHeight);
		}
		int newParentWidth = childWidth * columnLine
				+ horSpace * (columnLine - 1);
		int newParentHeight = childHeight * getLine() + verSpace * (getLine() - 1);
		setMeasuredDimension(newParentWidth, newParentHeight);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int childCount = getChildCount();
		// With default sizes, child 1 sits at (110, 0), child 2 starts a new row at (0, 110) and
		// child 3 sits at (110, 110).
		int childTopY = 0;
		int childLeftX = 0;
		for(int i = 0; i < childCount; i++){
			if(isNewLine(i)){
				childTopY += childHeight + verSpace;
				childLeftX = 0;
			}
			View view = getChildAt(i);
			view.layout(childLeftX, childTopY,
					childLeftX + childWidth, childTopY + childHeight);
			childLeftX += childWidth + horSpace;
		}
	}

	/**
	 * 计算每一个View是不是需要换行
	 */
	private boolean isNewLine(int i) {
		// Index 0 never wraps; with two columns indexes 2, 4 and 6 start new rows.
		return !(i == 0) && i % columnLine == 0;
	}

	/**
	 * Rounds the child count up to whole rows: 5 children give 5/2 = 2, plus 1 for the remainder,
	 * so 3 rows.
	 */
	private int getLine(){
		int line = getChildCount()/2;
		if(getChildCount()%columnLine != 0){
			line++;
		}
		return line;
	}
}
