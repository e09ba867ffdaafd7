/*
 * Hosts a tab bar (two text tabs and a search icon) above a FrameLayout, and puts a newly created
 * child fragment in that frame on each tap. initView wires the clicks, highlights the better tab
 * and places a ShowBetterFragment. onClick first greys both tabs and resets the search icon, then
 * highlights the tapped control and replaces the frame's content. fm comes from the host
 * activity's support FragmentManager, and ft is rebuilt for each transaction.
 */
package com.renrelin.discount.fragment;

import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Color;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.renrelin.discount.R;
import com.renrelin.discount.base.BaseFragment;

/** 功能：Show主页面
 * 1.实例化XML文件中的控件 以及FrameLayout
 * better mBetter 好看
 * search  mimgSearch搜索
 * focus mFocus 关注
 * FrameLayout mflytContent
 * 
 * 2.设置监听
 * 
 * 3.设置默认打开好看
 * **/


public class ShowFragment extends BaseFragment implements View.OnClickListener {

	//1.实例化xml文件中的控件
	private TextView mBetter;
	private ImageView mimgSearch;
	private TextView mFocus;
	private FragmentManager fm;
	private FragmentTransaction ft;
	
	private FrameLayout mflytContent;

	

	/**
	 * Because this field is static, all instances share it; setWhich overwrites it with the given
	 * value.
	 */
	public static String which = "better";
	public static final String better = "better";
	public static final String show = "show";

	@Override
	protected int setMyContentView() {
		return R.layout.frag_show;
	}

	//2.初始化
	@Override
	protected void initView() {
		//3.初始化实例化控件
		mBetter = (TextView) rootView.findViewById(R.id.tv_show_better);
		mimgSearch = (ImageView) rootView.findViewById(R.id.iv_show_search);
		mFocus = (TextView) rootView.findViewById(R.id.tv_show_focus);
		mflytContent = (FrameLayout) rootView.findViewById(R.id.show_flcontent);
		
		//6.设置监听
		mBetter.setOnClickListener(this);
		mimgSearch.setOnClickListener(this);
		mFocus.setOnClickListener(this);
		
		//7.默认打开是好看页面，所以需要用到fragment模块
		//7.1 获取FragmentManager
		fm = getActivity().getSupportFragmentManager();
		//7.1.1默认情况下，给Better设置选中的字体颜色
		mBetter.setTextColor(Color.rgb(51, 51, 51));
		
		//7.2启动一个碎片
		ft = fm.beginTransaction();
		//7.3添加碎片
		ShowBetterFragment betterFragment = new ShowBetterFragment();
		// replace removes whatever fragment is in show_flcontent, so the frame holds one child at
		// a time.
		ft.replace(R.id.show_flcontent, betterFragment);
		ft.commit();
		
	}
	
	public void setWhich(String show){
		which = show;
	}

	@Override
	protected void initData() {
	}

	@Override
	public void onClick(View v) {
		// A FragmentTransaction can be committed only once, so each tap starts a new one.
		ft = fm.beginTransaction();
		//0.在此之前需要将字体的颜色变灰
		ColorStateList csl = context.getResources().getColorStateList(R.color.shownormal);
		// Greying every control first means only the tapped one ends up highlighted.
		if(csl!=null){
			mBetter.setTextColor(csl);
			mFocus.setTextColor(csl);
		}
		//搜索图标恢复原状
		mimgSearch.setImageResource(R.drawable.show_search_normal);
		
		switch (v.getId()) {
		// Each tap makes a new fragment instance, so even tapping the current tab again reloads
		// its data from the server.
		case R.id.tv_show_better:
			// 好看
			//4.显示4.1设置颜色
			Resources resourceb = context.getResources();
			ColorStateList csbl = resourceb.getColorStateList(R.color.showfocus);
			if(csbl!=null){
				mBetter.setTextColor(csbl);
			}
			//5.这个时候该显示tv_show_better与frame_showBetter之间的部分，显示的是刚才new出来的部分
			//5.2定义
			ShowBetterFragment betterFragment = new ShowBetterFragment();
			//5.3添加到FrameLayout里面
			ft.replace(R.id.show_flcontent, betterFragment);
			break;
		case R.id.iv_show_search:
			// 搜索
			mimgSearch.setImageResource(R.drawable.show_search_select);
			// Only the icon image changes for search; both text tabs stay grey.
			ShowSearchFragment searchFragment = new ShowSearchFragment();
			ft.replace(R.id.show_flcontent, searchFragment);
			
			break;
		case R.id.tv_show_focus:
			//8.关注
			//8.1处理字体颜色的改变
			Resources resourcef = context.getResources();
			ColorStateList cslf = resourcef.getColorStateList(R.color.showfocus);
			if(cslf!=null){
				mFocus.setTextColor(cslf);
			}
			// The new ShowFocusFragment starts its own user and topic requests once it builds its
			// views.
			ShowFocusFragment focusFragment = new ShowFocusFragment();
			ft.replace(R.id.show_flcontent, focusFragment);
			break;
		default:
			break;
		}
		// One commit covers every case, including default, which commits a transaction with no
		// changes.
		ft.commit();
	}

}
