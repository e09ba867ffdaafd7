/*
 * Horizontal strip of equal square cells built from a BaseAdapter. setAdapter rebuilds the
 * children from the adapter. onMeasure forces each child to childWidth by childHeight and computes
 * a left offset that centers a row of eight cells. onLayout places the children left to right from
 * that offset, with mSpacing between them.
 */
package com.renrelin.discount.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.renrelin.discount.utils.CommonUtils;

public class HorBar extends LinearLayout {

    private Context mContext;

    private int mSpacing = 0;

    private int mMargin = 0;

    private int childWidth = 75;
    private int childHeight = 75;

    private int leftMargin;

    private BaseAdapter myAdapter;


    public HorBar(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.mContext = context;

        // Cells are 38dp square converted to pixels; the initial values of 75 are always
        // overwritten here.
        childWidth = CommonUtils.dip2px(mContext, 38);
        childHeight = CommonUtils.dip2px(mContext, 38);

    }

    private void initButton() {
        removeAllViews();

        if (myAdapter.getCount() > 0) {

            int count = myAdapter.getCount();

            calculateChildWidth(count);

            for (int i = 0; i < count; i++) {

                // A null convertView means no old child is reused; removeAllViews has already
                // dropped them.
                View view = myAdapter.getView(i, null, HorBar.this);



                addView(view);

            }
        }

    }

    public void setAdapter(BaseAdapter adapter) {
        this.myAdapter = adapter;
        initButton();
    }

    public void setMarin(int margin) {
        mMargin = margin;
        requestLayout();
    }

    public void setSpace(int space) {
        mSpacing = space;
        requestLayout();
    }

    public void resetAll() {
        removeAllViews();
    }

    private void calculateChildWidth(int count) {
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        if (getChildCount() > 0) {
            int count = this.getChildCount();

            //计算spacing
            int j = (count - 1) * mSpacing;


            for (int i = 0; i < count; i++) {
                int childWidthMeasureSpec = MeasureSpec.makeMeasureSpec(childWidth, MeasureSpec.EXACTLY);
                int childheightMeasureSpec = MeasureSpec.makeMeasureSpec(childHeight, MeasureSpec.EXACTLY);


                View child = this.getChildAt(i);
                child.measure(childWidthMeasureSpec, childheightMeasureSpec);
            }
        }

        int parentWidth = MeasureSpec.getSize(widthMeasureSpec);

        // Width of eight cells and seven gaps, whatever the child count, so fewer children start
        // at the same offset and sit left of center. With childWidth 57, mSpacing 4 and
        // parentWidth 600: 8*57+7*4 = 484, and leftMargin = (600-484)/2 = 58.
        int newParentWidth = childWidth * 8 + mSpacing * 7;
        leftMargin = (parentWidth - newParentWidth) / 2;


        // Height is always one cell; width is the parent spec's size whatever its mode.
        setMeasuredDimension(parentWidth, childHeight);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {

        int childCount = this.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = this.getChildAt(i);

            // Child i starts at i*(childWidth+mSpacing)+leftMargin and is childWidth wide; in the
            // example above, child 1 covers 119 to 176.
            child.layout(childWidth * i + mSpacing * i + leftMargin, 0, childWidth + childWidth * i + mSpacing * i + leftMargin, childHeight);


        }
    }
}
