/*
 * Shows one coupon fetched by the id passed in the couponuid extra. initData sends a GET with that
 * id; a reply whose code is 000000 has its data object mapped to MyCouponDetailBean and drawn by
 * showCouponDetail, while any other code shows the server's msg. The bean's type picks between a
 * QR code and a CODE_128 barcode for the coupon code, and the same code is shown as text under it.
 * The screen also loads the shop logo and names, a button that opens the related discount event,
 * and a web page from detail_url.
 */
package com.renrelin.discount.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.google.zxing.BarcodeFormat;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.renrelin.discount.R;
import com.renrelin.discount.base.BaseActivity;
import com.renrelin.discount.bean.MyCouponDetailBean;
import com.renrelin.discount.utils.CommonUtils;
import com.renrelin.discount.utils.GsonUtil;
import com.renrelin.discount.utils.ToastUtils;
import com.renrelin.discount.zxing.encode.EncodingHandler;

/**
 * 我的中心优惠券详情
 *
 */
public class MyCouponDetailActivity extends BaseActivity implements
		View.OnClickListener {

	private ImageView mimgBack;
	private ImageView mimgCouponLogo;
	private TextView mCouponName;
	private TextView mCouponEN;
	private ImageView mDiscount;
	private ImageView mimgCouponDetail;
	private TextView mCouponDetail;
	private WebView wv;
	private WebSettings webSetting;

	@Override
	protected void setContentView() {
		setContentView(R.layout.activity_coupon_detail);
	}

	@Override
	protected void initView() {
		// 1、返回键
		mimgBack = (ImageView) findViewById(R.id.iv_activity_back);
		mimgBack.setOnClickListener(this);

		// 2、商户logo、名称和打折详情按钮
		mimgCouponLogo = (ImageView) findViewById(R.id.iv_coupon_logo);
		mCouponName = (TextView) findViewById(R.id.tv_coupon_name);
		mCouponEN = (TextView) findViewById(R.id.tv_coupon_enname);
		mDiscount = (ImageView) findViewById(R.id.iv_coupon_discount);

		// 3、条形码的二维码
		mimgCouponDetail = (ImageView) findViewById(R.id.iv_coupon_detail);
		mCouponDetail = (TextView) findViewById(R.id.tv_coupon_detail);
		wv = (WebView) findViewById(R.id.wv_coupon);
	}

	@Override
	protected void initData() {
		String couponuid = getIntent().getStringExtra("couponuid");
		RequestParams params = new RequestParams();
		// String concatenation sends a missing extra as the text "null".
		params.addQueryStringParameter("id", "" + couponuid);
		getDataFromServer(HttpRequest.HttpMethod.GET,
				"http://api.service.example/coupon/getCouponInfo", params,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException arg0, String arg1) {
					}
					@Override
					public void onSuccess(ResponseInfo<String> rb) {
						// A null body is ignored, so the screen keeps its empty layout.
						if (rb.result != null) {
							parseDetail(rb.result);
						}
					}
				});

	}

	/**
	 * 解析优惠券详情
	 * @param result
	 */
	protected void parseDetail(String result) {
		JSONObject jsonObject = JSON.parseObject(result);
		//// 1、详情接口应该返回的数据
		String code = jsonObject.getString("code");

		if ("000000".equals(code)) {
			JSONObject dataJson = jsonObject
					.getJSONObject("data");
			MyCouponDetailBean detailBean = GsonUtil.json2Bean(
					dataJson.toString(), MyCouponDetailBean.class);
			showCouponDetail(detailBean);

		} else {
			String msg = jsonObject.getString("msg");
			ToastUtils.show(this, msg + "");
		}
	}

	/**
	 * 显示优惠券详情
	 * @param detailBean
	 */
	private void showCouponDetail(final MyCouponDetailBean detailBean) {
		
		// A null bean, as when the mapping fails, leaves every view unchanged.
		if (detailBean != null) {
			//// 1、条形码和二维码
			String contentString = detailBean.code;// 内容
			// Type "2" draws a 250 by 250 pixel QR bitmap shown in a 150 dp square; the new
			// LinearLayout params assume the image's parent is a LinearLayout.
			if("2".equals(detailBean.type)){
				Bitmap codeBitmap = EncodingHandler.createCodeBitMap(contentString, BarcodeFormat.QR_CODE, 250, 250);
				//// 大小
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(CommonUtils.dip2px(this, 150), CommonUtils.dip2px(this, 150));
				mimgCouponDetail.setLayoutParams(params);
				mimgCouponDetail.setImageBitmap(codeBitmap);
			}else if("1".equals(detailBean.type)){
				// Type "1" draws a wide 800 by 180 pixel CODE_128 barcode scaled into 170 by 140
				// dp; any other type leaves the image empty but still shows the code text below.
				Bitmap codeBitmap = EncodingHandler.createCodeBitMap(contentString, BarcodeFormat.CODE_128, 800, 180);
				//// 大小
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(CommonUtils.dip2px(this, 170), CommonUtils.dip2px(this, 140));
				mimgCouponDetail.setLayoutParams(params);
				mimgCouponDetail.setImageBitmap(codeBitmap);
			}
			// + "" prints "null" rather than failing when a field is missing; the same holds for
			// the shop names below.
			mCouponDetail.setText(detailBean.code + "");

			//// 2、logo
			ImageLoader.getInstance().displayImage(detailBean.shop_logo,
					mimgCouponLogo, options);

			//// 3、 商户的中 英文名称
			mCouponName.setText(detailBean.shop_name + "");
			mCouponEN.setText(detailBean.shop_name_en + "");

			//// 3、是否显示 查看打折详情按钮
			mDiscount.setVisibility(View.VISIBLE);

			mDiscount.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// 1、跳转到打折的详情界面
					Intent intent = new Intent(MyCouponDetailActivity.this,
							DiscountDetailActivity.class);
					// The event id goes to DiscountDetailActivity as a string extra named id.
					intent.putExtra("id", detailBean.event_id + "");
					startActivity(intent);
				}
			});
			//// 3、webview 数据加载
			webSetting = wv.getSettings();
			// The page at detail_url loads in the embedded WebView, and JavaScript is enabled on
			// the same settings object.
			wv.loadUrl(detailBean.detail_url);
			webSetting.setJavaScriptEnabled(true);
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_activity_back:
			finish();
			break;

		default:
			break;
		}
	}

}
