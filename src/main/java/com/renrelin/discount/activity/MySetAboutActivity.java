/*
 * Shows an About screen with a title, a visible divider and the app's version name, which is read
 * from the PackageManager for this package.
 */
package com.renrelin.discount.activity;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renrelin.discount.R;
import com.renrelin.discount.base.BaseActivity;

/**
 * @description 设置关于我们
 */
public class MySetAboutActivity extends BaseActivity implements View.OnClickListener {

	ImageView mimgBack;
	TextView mTitle;
	LinearLayout mDivider;
	TextView mVersion;
	/**
	 * Filled in initData alongside the version name, but only the name is displayed.
	 */
	int clientVersionCode;
	String clientVersionName = "";
	private PackageManager packageManager;

	@Override
	protected void setContentView() {
		setContentView(R.layout.activity_myset_about);
	}

	@Override
	protected void initView() {
		mimgBack = (ImageView) findViewById(R.id.iv_activity_back);
		mimgBack.setOnClickListener(this);
		mTitle = (TextView) findViewById(R.id.tv_activity_title);
		mTitle.setText("关于我们");
		mDivider = (LinearLayout) findViewById(R.id.title_divider);
		mDivider.setVisibility(View.VISIBLE);
		mVersion = (TextView) findViewById(R.id.tv_version);

	}

	@Override
	protected void initData() {
		try {
			packageManager = getPackageManager();
			// Flag 0 requests the basic package info, which is enough for versionCode and
			// versionName.
			PackageInfo packageInfo = packageManager.getPackageInfo(getPackageName(), 0);
			clientVersionCode = packageInfo.versionCode;
			clientVersionName = packageInfo.versionName;
			mVersion.setText("版本号：" + clientVersionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.iv_activity_back:
				finish();
				break;

		}
	}
}
