/*
 * Lays out image thumbnails in a fixed grid of equal cells, measuring and placing children itself
 * rather than using RelativeLayout's rules. initViews rebuilds the children from a FeedItem list,
 * loads each file through the shared ImageLoader with options from TApplication, and may append an
 * add-image cell. Clicks go to GridClickListener as deleteImage or addImage. The size and spacing
 * setters call requestLayout, so onMeasure and onLayout recompute the grid from columnLine,
 * childWidth, childHeight, horSpace and verSpace.
 */
package com.renrelin.discount.gallery;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.renrelin.discount.R;
import com.renrelin.discount.TApplication;
import com.renrelin.discount.superpubilc.model.FeedItem;

import java.util.List;

public class PublishGridView extends RelativeLayout {

	private Context mContext;
	private String title;
	private int columnLine = 4;// 设置列数,如果不设置默认4列
	private int childWidth = 100;// 设置每个item的宽度
	private int childHeight = 100;// 设置每个item的高度
	private int horSpace = 10;// 每列横向之间的间距
	private int verSpace = 10;// 每列竖向之间的间距
	private Activity mActivity;
	private TApplication mTApplication;
	private GridClickListener mGridClickListener;

	public PublishGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		// These casts require the view to be inflated in an Activity whose Application is
		// TApplication; any other context throws ClassCastException here.
		mActivity = (Activity) mContext;
		mTApplication = (TApplication) mActivity.getApplication();
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setChildSize(int width, int height) {
		this.childWidth = width;
		this.childHeight = height;
		requestLayout();
	}

	/**
	 * Sets the gaps between cells, not the view's padding; this two-argument method is separate
	 * from View's four-argument setPadding.
	 */
	public void setPadding(int horSpace, int verSpace) {
		this.horSpace = horSpace;
		this.verSpace = verSpace;
		requestLayout();
	}

	public int getPadding() {
		return this.horSpace;
	}

	public void initViews(List<FeedItem> publishList) {
		removeAllViews();
		ImageView imageView;
		RelativeLayout.LayoutParams params;
		for (int i = 0; i < publishList.size(); i++) {
			FeedItem feedItem = publishList.get(i);
			imageView = new ImageView(mContext);
			params = new RelativeLayout.LayoutParams(childWidth, childHeight);
			imageView.setLayoutParams(params);
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			// The tag is the item's index in publishList, so a deleteImage handler can tell which
			// item was tapped.
			imageView.setTag(i);
			
			Log.d("ev", "path="+feedItem.getImgPath());
			ImageLoader.getInstance().displayImage("file://" + feedItem.getImgPath(),
					imageView, mTApplication.getOptions());
			imageView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					mGridClickListener.deleteImage(v);
				}
			});
			
			this.addView(imageView);
		}
		// 不足8张时追加“添加图片”按钮
		if(getChildCount()<8){
			imageView = new ImageView(mContext);
			params = new RelativeLayout.LayoutParams(childWidth, childHeight);
			imageView.setLayoutParams(params);
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			imageView.setImageResource(R.drawable.public_addpic);
			imageView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					mGridClickListener.addImage();
				}
			});
			this.addView(imageView);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		final int count = getChildCount();
		for (int i = 0; i < count; i++) {
			// 取得相对应的子view
			int childWidthMeasureSpec = MeasureSpec.makeMeasureSpec(childWidth,
					MeasureSpec.EXACTLY);
			int childheightMeasureSpec = MeasureSpec.makeMeasureSpec(
					childHeight, MeasureSpec.EXACTLY);
			View child = this.getChildAt(i);
			child.measure(childWidthMeasureSpec, childheightMeasureSpec);
		}

		// Width always spans all columns, even with fewer children; the defaults give 4*100 + 3*10
		// = 430. Height uses rounded-up rows, so 5 children give 2 rows and 2*100 + 10 = 210.
		int newParentWidth = (childWidth * columnLine) + (horSpace * (columnLine - 1));
		int newParentHeight = (childHeight * getLine()) + (verSpace * (getLine() - 1));

		this.setMeasuredDimension(newParentWidth, newParentHeight);

	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int childCount = getChildCount();
		int left = 0, top = 0;
		for (int i = 0; i < childCount; i++) {
			// A new row starts at every index that is a multiple of columnLine except 0. With 4
			// columns and the default sizes, child 4 moves to top 110 and left 0.
			if (isNewLine(i)) {
				top += childHeight + verSpace;
				left = 0;
			}
			View view = getChildAt(i);
			view.layout(left, top, childWidth + left, childHeight + top);
			left += childWidth + horSpace;
		}
	}

	private boolean isNewLine(int index) {
		return index != 0 && index % columnLine == 0;
	}

	private int getLine() {
		int line = (getChildCount() / columnLine);
		if (getChildCount() % columnLine != 0) {
			line += 1;
		}
		return line;
	}

	public void setGridClickListener(GridClickListener mGridClickListener) {
		this.mGridClickListener = mGridClickListener;
	}
	
	public interface GridClickListener{
		void addImage();
		void deleteImage(View v);
	}
}
