/*
 * Shows search results for the "tag" string passed in the launching intent, split across three
 * tabs that share one content frame. initView starts with the first tab selected and its fragment
 * loaded. initData then puts the tag in the title. On each tab click, onClick resets all three
 * labels and indicators to the unselected look and highlights the clicked tab. It then swaps a new
 * fragment into the frame, passing the tag under the "tag" argument key.
 */
package com.renrelin.discount.activity;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.renrelin.discount.R;
import com.renrelin.discount.base.BaseActivity;
import com.renrelin.discount.fragment.ResultLoveFragment;
import com.renrelin.discount.fragment.ResultManFragment;
import com.renrelin.discount.fragment.ResultNewFragment;

public class ShowSearchResultActivity extends BaseActivity implements View.OnClickListener{
	/**
	 * Null when the intent carries no "tag" extra; it is still passed to each fragment as is, and
	 * the title then shows a single space.
	 */
	private String tag = "";
	private TextView mLove;
	private TextView mNew;
	private TextView mMan;
	private ImageView mimgLove;
	private ImageView mimgNew;
	private ImageView mimgMan;
	private TextView mTitle;

	private FrameLayout flytContent;
	/**
	 * Reassigned on every tab change: a committed transaction cannot be reused, so each change
	 * begins a new one from fm.
	 */
	private FragmentTransaction ft;
	private FragmentManager fm;

	private ImageView mimgDivider;
	private ImageView mimgBack;
	
	@Override
	protected void setContentView() {
		setContentView(R.layout.activity_search_result);
	}

	@Override
	protected void initView() {
		tag = getIntent().getStringExtra("tag");
		
		mimgDivider = (ImageView)findViewById(R.id.iv_divider);
		mimgDivider.setVisibility(View.VISIBLE);
		
		mimgBack = (ImageView)findViewById(R.id.iv_activity_back);
		mimgBack.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				finish();
			}
			
		});
		mTitle=(TextView)findViewById(R.id.tv_activity_title);

		mLove = (TextView) findViewById(R.id.tv_search_love);
		mNew = (TextView) findViewById(R.id.tv_search_new);
		mMan = (TextView) findViewById(R.id.tv_search_man);
		
		mimgLove = (ImageView) findViewById(R.id.iv_search_love);
		mimgNew = (ImageView) findViewById(R.id.iv_search_new);
		mimgMan = (ImageView) findViewById(R.id.iv_search_man);
		
		flytContent = (FrameLayout) findViewById(R.id.fl_search_content);
		
		mLove.setOnClickListener(this);
		mNew.setOnClickListener(this);
		mMan.setOnClickListener(this);
		
		
		fm = getSupportFragmentManager();
		// All three labels start in the normal colour list and their indicators hidden, so only
		// the tab picked below ends up highlighted.
		ColorStateList csls = getResources().getColorStateList(R.color.shownormal);
		if (csls != null) {
			mLove.setTextColor(csls);
			mNew.setTextColor(csls);		
			mMan.setTextColor(csls);
		}	
		mimgLove.setVisibility(View.INVISIBLE);
		mimgNew.setVisibility(View.INVISIBLE);
		mimgMan.setVisibility(View.INVISIBLE);
		
		// The "love" tab is selected initially
		mLove.setTextColor(Color.rgb(51, 51, 51));
		mimgLove.setVisibility(View.VISIBLE);
		ft = fm.beginTransaction();
		ResultLoveFragment loveFragment = new ResultLoveFragment();
        Bundle bundle = new Bundle();
        bundle.putString("tag", tag);
        loveFragment.setArguments(bundle);
		// replace removes whatever fragment the container holds before adding this one.
		ft.replace(R.id.fl_search_content, loveFragment);
		ft.commit();
		
		
	}

	@Override
	protected void initData() {
		// Both null and empty tags fall through to the blank title.
		if(tag != null && !"".equals(tag))
		{
			mTitle.setText(""+tag);		
		}
		else
		{
			mTitle.setText(" ");	
		}		
	}
	

	@Override
	public void onClick(View v) {
		// One transaction is opened before the switch so whichever branch runs adds its fragment
		// to it, and the single commit at the end applies it; a click from any other view commits
		// an empty transaction after unhighlighting every tab.
		ft = fm.beginTransaction();
		ColorStateList csl = getResources().getColorStateList(R.color.shownormal);
		if (csl != null) {
			mLove.setTextColor(csl);
			mNew.setTextColor(csl);		
			mMan.setTextColor(csl);
		}	
		mimgLove.setVisibility(View.INVISIBLE);
		mimgNew.setVisibility(View.INVISIBLE);
		mimgMan.setVisibility(View.INVISIBLE);
		
		switch (v.getId()) {
			case R.id.tv_search_love:
				ColorStateList csbl = getResources().getColorStateList(R.color.showfocus);
				if (csbl != null) {
					mLove.setTextColor(csbl);
				}	
				mimgLove.setVisibility(View.VISIBLE);
				// A new fragment is built on every click, so tapping the tab already shown reloads
				// it with a fresh instance.
				ResultLoveFragment loveFragment = new ResultLoveFragment();
		        Bundle bundle = new Bundle();
		        bundle.putString("tag", tag);
		        loveFragment.setArguments(bundle);		        

				ft.replace(R.id.fl_search_content, loveFragment);
				
				break;
			case R.id.tv_search_new:
				ColorStateList csl2 = getResources().getColorStateList(R.color.showfocus);
				if (csl2 != null) {
					mNew.setTextColor(csl2);
				}	
				mimgNew.setVisibility(View.VISIBLE);
				ResultNewFragment newFragment = new ResultNewFragment();
				Bundle bundle1 = new Bundle();
				bundle1.putString("tag", tag);
				newFragment.setArguments(bundle1);
				ft.replace(R.id.fl_search_content, newFragment);
				
				break;
			case R.id.tv_search_man:
				ColorStateList csl3 = getResources().getColorStateList(R.color.showfocus);
				if (csl3 != null) {
					mMan.setTextColor(csl3);
				}	
				mimgMan.setVisibility(View.VISIBLE);
				ResultManFragment manFragment = new ResultManFragment();
				Bundle bundle2 = new Bundle();
				bundle2.putString("tag", tag);
				manFragment.setArguments(bundle2);
				ft.replace(R.id.fl_search_content, manFragment);
				break;
		default:
			break;
		}
		
		// commit schedules the replacement to run on the main thread rather than applying it
		// immediately.
		ft.commit();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}
}
