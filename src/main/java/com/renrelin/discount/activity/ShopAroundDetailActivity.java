/*
 * Requests one around place by the "aroundID" extra and, on a "000000" response, fills the page
 * from the parsed AroundDetailBean. Other codes show the server message, and network failures show
 * a toast. showDetail also sets up two optional actions: tapping the first image opens
 * ImageDetailActivity with every image, and the map button, set up only when coords contains a
 * comma, opens MapActivity at the parsed position.
 */
package com.renrelin.discount.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.renrelin.discount.R;
import com.renrelin.discount.base.BaseActivity;
import com.renrelin.discount.bean.AroundDetailBean;
import com.renrelin.discount.superdiscount.MapActivity;
import com.renrelin.discount.utils.GsonUtil;
import com.renrelin.discount.utils.ToastUtils;
import com.renrelin.discount.view.StarView;

import java.util.ArrayList;

/**
 * Detail of one place around a shop (food, travel, traffic): images, names, stars, distance,
 * addresses, intro and the named content sections. The map button opens the place on the map.
 */
public class ShopAroundDetailActivity extends BaseActivity {
	private TextView mTitle, mName, mEnName, mCategory, mDistance, mAddr, mIntro, mContent;
	private ImageView mImage;
	private StarView mStar;
	private View mMap;

	@Override
	protected void setContentView() {
		setContentView(R.layout.activity_shop_around_detail);
	}

	@Override
	protected void initView() {
		findViewById(R.id.iv_activity_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mTitle = (TextView) findViewById(R.id.tv_activity_title);
		mImage = (ImageView) findViewById(R.id.iv_around_image);
		mName = (TextView) findViewById(R.id.tv_around_name);
		mEnName = (TextView) findViewById(R.id.tv_around_enname);
		mCategory = (TextView) findViewById(R.id.tv_around_category);
		mStar = (StarView) findViewById(R.id.star);
		mDistance = (TextView) findViewById(R.id.tv_around_distance);
		mAddr = (TextView) findViewById(R.id.tv_around_addr);
		mIntro = (TextView) findViewById(R.id.tv_around_intro);
		mContent = (TextView) findViewById(R.id.tv_around_content);
		mMap = findViewById(R.id.btn_around_map);
	}

	@Override
	protected void initData() {
		showProgressDialog();
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("id", getIntent().getStringExtra("aroundID"));
		getDataFromServer(HttpRequest.HttpMethod.GET, "http://api.shop.example/around/getAroundDetail", params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				closeProgressDialog();
				// A null body only closes the dialog and leaves the page empty.
				if (responseInfo.result == null) return;
				JSONObject jsonObject = JSON.parseObject(responseInfo.result);
				if ("000000".equals(jsonObject.getString("code"))) {
					AroundDetailBean bean = GsonUtil.json2Bean(jsonObject.getJSONObject("data").toJSONString(), AroundDetailBean.class);
					if (bean != null) {
						showDetail(bean);
					}
				} else {
					ToastUtils.show(ShopAroundDetailActivity.this, "" + jsonObject.getString("msg"));
				}
			}

			@Override
			public void onFailure(HttpException e, String s) {
				closeProgressDialog();
				ToastUtils.show(ShopAroundDetailActivity.this, "网络异常");
			}
		});
	}

	private void showDetail(final AroundDetailBean bean) {
		mTitle.setText(bean.name);
		// Without images the image view is hidden, so it offers no tap action.
		if (bean.images != null && bean.images.size() > 0) {
			ImageLoader.getInstance().displayImage(bean.images.get(0), mImage, options);
			mImage.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(ShopAroundDetailActivity.this, ImageDetailActivity.class);
					// Wrapped in a new ArrayList because putStringArrayListExtra takes that type.
					intent.putStringArrayListExtra("image_list", new ArrayList<String>(bean.images));
					startActivity(intent);
				}
			});
		} else {
			mImage.setVisibility(View.GONE);
		}
		mName.setText(bean.name);
		mEnName.setText(bean.name_en);
		mCategory.setText(bean.category);
		// An empty star value hides the stars; otherwise it must be an integer string, since
		// parseInt throws on anything else.
		if (TextUtils.isEmpty(bean.star)) {
			mStar.setVisibility(View.GONE);
		} else {
			mStar.initButton(Integer.parseInt(bean.star));
		}
		// The distance is placed into the R.string.distance format.
		mDistance.setText(getString(R.string.distance, bean.distance));
		// Shows whichever address exists, or both on two lines when both are set.
		mAddr.setText(TextUtils.isEmpty(bean.addr) ? bean.addr_en : TextUtils.isEmpty(bean.addr_en) ? bean.addr : bean.addr + "\n" + bean.addr_en);
		mIntro.setText(bean.intro);
		StringBuilder content = new StringBuilder();
		if (bean.content != null) {
			for (AroundDetailBean.ContentInfo info : bean.content) {
				// Each section becomes its name, a newline, its content and a blank line; trim
				// then drops the final blank line. Sections (Hours, 9-5) and (Tel, 123) give
				// "Hours\n9-5\n\nTel\n123".
				content.append(info.name).append("\n").append(info.content).append("\n\n");
			}
		}
		mContent.setText(content.toString().trim());
		// coords is read as "latitude,longitude", so "1.5,2.5" sends latitude 1.5 and longitude
		// 2.5; parseDouble throws if either field is not a number.
		if (!TextUtils.isEmpty(bean.coords) && bean.coords.contains(",")) {
			mMap.setVisibility(View.VISIBLE);
			mMap.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String[] splits = bean.coords.split(",");
					Intent intent = new Intent(ShopAroundDetailActivity.this, MapActivity.class);
					intent.putExtra("shopName", bean.name);
					intent.putExtra("shopEnName", bean.name_en);
					// Only the English address is passed to the map.
					intent.putExtra("shopAddr", bean.addr_en);
					intent.putExtra("latitude", Double.parseDouble(splits[0]));
					intent.putExtra("longitude", Double.parseDouble(splits[1]));
					startActivity(intent);
				}
			});
		}
	}
}
