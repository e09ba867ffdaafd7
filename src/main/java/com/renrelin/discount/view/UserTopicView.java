/*
 * Pairs a title TextView with a UserTopicGridView and forwards title, data and tile size to the
 * grid; setTitle also hands the title to the grid so its tiles can pass it on when clicked.
 */
package com.renrelin.discount.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renrelin.discount.R;
import com.renrelin.discount.bean.HomeAllDataBean;

//用户主页模块视图：标题加图片网格
public class UserTopicView extends LinearLayout {
	
	private UserTopicGridView mUserTopicGridView;
	private TextView mTitleView;

	public UserTopicView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Children are looked up here, so setTitle, setData and setChildSize work only after
		// inflation finishes.
		mTitleView = (TextView) findViewById(R.id.topic_title);
		mUserTopicGridView = (UserTopicGridView) findViewById(R.id.topic_grid);
	}
	
	public void setPadding(int horSpace, int verSpace){
		//间距不传给网格视图
	}
	
	public void setTitle(String title){
		mTitleView.setText(title);
		mUserTopicGridView.setTitle(title);
	}
	
	public void setData(HomeAllDataBean.HomeListBean homeListBean){
		mUserTopicGridView.initViews(homeListBean);
	}
	
	public void setChildSize(int childWidth, int childHeight){
		mUserTopicGridView.setChildSize(childWidth, childHeight);
	}

}
