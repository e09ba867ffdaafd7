/*
 * Shows a two-tab message screen whose tabs switch a single container, fl_my_message, between a
 * comment list fragment and a system message fragment. initView wires the back button and both tab
 * labels, resets the tab styling, then selects the comment tab and puts its fragment in the
 * container. onClick repeats the same reset, highlights the tapped label and replaces the
 * container content with a new fragment instance. Both paths share the manager and transaction
 * fields, and each opens a fresh transaction before committing it.
 */
package com.renrelin.discount.activity;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.renrelin.discount.R;
import com.renrelin.discount.base.BaseActivity;
import com.renrelin.discount.fragment.MyCenterCommentFragment;
import com.renrelin.discount.fragment.MyCenterSystemFragment;

/**
 * 消息中心
 *
 */
public class MyCenterMesageActivity extends BaseActivity implements View.OnClickListener {

	// 标题栏
	private TextView mTitle;
	private ImageView mimgBack;
	private ImageView mimgDivider;
	// 评论
	private TextView mComment;
	private ImageView mimgComment;
	// 消息
	private TextView mMessage;
	private ImageView mimgMessage;
	// fragment的管理类
	private FragmentManager fm;
	/**
	 * Holds the transaction being built; it is taken from fm again before every change because a
	 * committed transaction cannot be committed a second time.
	 */
	private FragmentTransaction ft;

	@Override
	protected void setContentView() {
		setContentView(R.layout.activity_my_message);
	}

	@Override
	protected void initView() {

		// 1、活动的标题区域
		mimgBack = (ImageView) findViewById(R.id.iv_activity_back);
		mimgBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		mTitle = (TextView) findViewById(R.id.tv_activity_title);
		mTitle.setText("消息");

		mimgDivider = (ImageView) findViewById(R.id.iv_divider);
		mimgDivider.setVisibility(View.VISIBLE);

		// 2、选择栏目的标题
		mComment = (TextView) findViewById(R.id.tv_my_commnent);
		mimgComment = (ImageView) findViewById(R.id.iv_my_commnent);

		mMessage = (TextView) findViewById(R.id.tv_my_message);
		mimgMessage = (ImageView) findViewById(R.id.iv_my_message);

		mComment.setOnClickListener(this);
		mMessage.setOnClickListener(this);

		// 3、初始化2个fragment的容器
		//// 3.1 fragment管理器 必须是 android.support.v4.app.FragmentManager
		fm = getSupportFragmentManager();
		//// 3.2 初始化文字正常颜色
		ColorStateList normalColors = getResources().getColorStateList(R.color.shownormal);
		// The normal colour list goes on both labels first so that afterwards only the selected
		// label differs.
		if(normalColors != null){
			mComment.setTextColor(normalColors);
			mMessage.setTextColor(normalColors);
		}
		//// 3.3 初始化 2个标题下方的图片为不可见
		mimgComment.setVisibility(View.INVISIBLE);
		mimgMessage.setVisibility(View.INVISIBLE);
		//// 3.4 初始化默认界面为评论
		mComment.setTextColor(Color.rgb(51, 51, 51));
		mimgComment.setVisibility(View.VISIBLE);
		//// 3.5 将fragment添加到framlayout中
		ft = fm.beginTransaction(); // 布局控制开始
		// 1、初始化评论的fragment
		MyCenterCommentFragment commentFragment = new MyCenterCommentFragment();
		// 2、添加fragment
		ft.replace(R.id.fl_my_message, commentFragment);
		// 布局控制结束
		ft.commit();
	}

	@Override
	protected void initData() {

	}

	@Override
	public void onClick(View v) {

		// Each click builds a new fragment instead of reusing the one on screen, so tapping the
		// tab that is already selected reloads it.
		ft = fm.beginTransaction(); // 布局控制开始

		// 0、初始化2个标语文字颜色
		ColorStateList normalColors = getResources().getColorStateList(
				R.color.shownormal);
		if(normalColors != null){
			mComment.setTextColor(normalColors);
			mMessage.setTextColor(normalColors);
		}
		// 1、初始化标记图片
		mimgComment.setVisibility(View.INVISIBLE);
		mimgMessage.setVisibility(View.INVISIBLE);

		// Only the two tab labels register this listener, so one of the first two cases is the one
		// taken.
		switch (v.getId()) {
		case R.id.tv_my_commnent:
			// 2.1 显示选中的颜色
			ColorStateList commentColors = getResources().getColorStateList(
					R.color.showfocus);
			if (commentColors != null) {
				mComment.setTextColor(commentColors);
			}
			// 3、初始化标记图片
			mimgComment.setVisibility(View.VISIBLE);
			// 4、初始化fragment
			MyCenterCommentFragment commentFragment = new MyCenterCommentFragment();
			// 5、替换原有fragment
			ft.replace(R.id.fl_my_message, commentFragment);
			break;
		case R.id.tv_my_message:
			// 2.1 显示选中的颜色
			ColorStateList messageColors = getResources().getColorStateList(
					R.color.showfocus);
			if (messageColors != null) {
				mMessage.setTextColor(messageColors);
			}
			// 3、初始化标记图片
			mimgMessage.setVisibility(View.VISIBLE);
			// 4、初始化fragment
			MyCenterSystemFragment messageFragment = new MyCenterSystemFragment();
			// 5、替换原有fragment
			ft.replace(R.id.fl_my_message, messageFragment);
			break;

		default:
			break;
		}

		ft.commit();

	}
}
