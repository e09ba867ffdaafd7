/*
 * Decodes the file at the intent data's path into mSource, shows it, and builds one tab per local
 * filter from EffectService. Choosing a tab renders mSource through the matching GPUImage filter
 * into mCurrent, or restores mSource for NORMAL. Publishing writes mCurrent to a new JPEG in the
 * cache directory only when it differs from mSource. It then posts a FeedItem with the chosen path
 * on the default EventBus, returns RESULT_OK and finishes.
 */
package com.renrelin.discount.superpubilc._photoprocess;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renrelin.discount.R;
import com.renrelin.discount.superpubilc.model.FeedItem;
import com.renrelin.discount.superpubilc.utils.GPUImageFilterTools;
import com.renrelin.discount.superpubilc.utils.GPUImageFilterTools.FilterType;
import com.renrelin.discount.superpubilc.view.CommonTitleBar;
import com.renrelin.discount.utils.ToastUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import de.greenrobot.event.EventBus;
import jp.co.cyberagent.android.gpuimage.GPUImage;

/**
 * Applies one of the local filters to the cropped photo (the intent data) and hands the result
 * on as a FeedItem on EventBus. 原图 keeps the photo file as it is.
 */
public class PhotoProcessActivity extends Activity {
	private ImageView mPhoto;
	private LinearLayout mFilters;
	private String mPath;
	/**
	 * Decoded once; every filter is applied to this original, so filters never stack.
	 */
	private Bitmap mSource;
	/**
	 * Same object as mSource until a non-NORMAL filter is chosen; publish compares by reference to
	 * decide whether to save.
	 */
	private Bitmap mCurrent;
	private GPUImage mGPUImage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photo_process);
		CommonTitleBar titleBar = (CommonTitleBar) findViewById(R.id.title_bar);
		titleBar.setLeftBtnOnclickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		titleBar.setRightBtnOnclickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				publish();
			}
		});
		mPath = getIntent().getData().getPath();
		mSource = BitmapFactory.decodeFile(mPath);
		mCurrent = mSource;
		mPhoto = (ImageView) findViewById(R.id.iv_photo);
		mPhoto.setImageBitmap(mSource);
		mFilters = (LinearLayout) findViewById(R.id.ll_filters);
		for (final FilterEffect effect : EffectService.getInst().getLocalFilters()) {
			TextView item = (TextView) LayoutInflater.from(this).inflate(R.layout.item_filter, mFilters, false);
			item.setText(effect.title);
			item.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					selectFilter(v, effect.type);
				}
			});
			mFilters.addView(item);
		}
		// Marks the first filter tab selected at start; getChildAt(0) needs at least one local
		// filter.
		mFilters.getChildAt(0).setSelected(true);
	}

	private void selectFilter(View item, FilterType type) {
		for (int i = 0; i < mFilters.getChildCount(); i++) {
			// Only the tapped tab stays selected.
			mFilters.getChildAt(i).setSelected(mFilters.getChildAt(i) == item);
		}
		if (type == FilterType.NORMAL) {
			mCurrent = mSource;
		} else {
			// Created on first use and reused for later filters.
			if (mGPUImage == null) {
				mGPUImage = new GPUImage(this);
			}
			mGPUImage.setFilter(GPUImageFilterTools.createFilterForType(this, type));
			mCurrent = mGPUImage.getBitmapWithFilterApplied(mSource);
		}
		mPhoto.setImageBitmap(mCurrent);
	}

	private void publish() {
		String path = mPath;
		if (mCurrent != mSource) {
			// The timestamped name gives each saved result its own file.
			File file = new File(getCacheDir(), "photo_" + System.currentTimeMillis() + ".jpg");
			try {
				FileOutputStream out = new FileOutputStream(file);
				// JPEG at quality 90; on IOException a toast is shown and the screen stays open
				// without posting.
				mCurrent.compress(Bitmap.CompressFormat.JPEG, 90, out);
				out.close();
			} catch (IOException e) {
				ToastUtils.show(this, "图片保存失败");
				return;
			}
			path = file.getAbsolutePath();
		}
		EventBus.getDefault().post(new FeedItem(path));
		setResult(RESULT_OK);
		finish();
	}
}
