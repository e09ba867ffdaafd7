package com.renrelin.discount.activity;

import com.renrelin.discount.R;
import com.renrelin.discount.adapter.ImageDetailAdapter;
import com.renrelin.discount.adapter.RollViewPager2;
import com.renrelin.discount.base.BaseActivity;

import java.util.ArrayList;

/**
 * Full-screen viewer of the images in the "image_list" extra: swipe to page (endlessly, both
 * ways), tap to close.
 */
public class ImageDetailActivity extends BaseActivity {
	private RollViewPager2 mViewPager;

	@Override
	protected void setContentView() {
		setContentView(R.layout.activity_image_detail);
	}

	@Override
	protected void initView() {
		mViewPager = (RollViewPager2) findViewById(R.id.vp_image_detail);
	}

	@Override
	protected void initData() {
		ArrayList<String> imageList = getIntent().getStringArrayListExtra("image_list");
		if (imageList == null || imageList.isEmpty()) {
			finish();
			return;
		}
		ImageDetailAdapter adapter = new ImageDetailAdapter(this, options);
		adapter.setList(imageList);
		mViewPager.setAdapter(adapter);
		// start on the first image in the middle of the endless range, so it can be swiped back too
		mViewPager.setCurrentItem(Integer.MAX_VALUE / 2 / imageList.size() * imageList.size());
	}
}
