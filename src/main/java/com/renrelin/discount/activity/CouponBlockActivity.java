/*
 * Shows one coupon's details. The coupon id from the launching intent is sent as a GET query, the
 * JSON reply is parsed into a MyCouponDetailBean, and its fields fill the views found in initView.
 * initView must run before the reply arrives, because showCouponDetail writes into those view
 * fields. The event button opens DiscountDetailActivity only when the coupon carries an event id,
 * and the back icon closes the screen through onClick.
 */
package com.renrelin.discount.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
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
import com.renrelin.discount.bean.MyCouponDetailBean;
import com.renrelin.discount.utils.GsonUtil;
import com.renrelin.discount.utils.ToastUtils;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

public class CouponBlockActivity extends BaseActivity implements View.OnClickListener {

	private PhotoViewAttacher mAttacher;
	private TextView mTitle;
	private ImageView mimgBack;
	
	private TextView mStepTitle;
	private TextView mStepDetail;
	private TextView mExplain;
	private TextView mEventDate;
	private Button mEventDetail;
	private PhotoView mEventLogo;
	
	
	@Override
	protected void setContentView() {
		setContentView(R.layout.activity_coupon_block);
	}

	@Override
	protected void initView() {
		mTitle = (TextView) findViewById(R.id.title);
		mimgBack = (ImageView) findViewById(R.id.iv_activity_back);
		mimgBack.setOnClickListener(this);
		
		mStepTitle =  (TextView) findViewById(R.id.step_title);
		mStepDetail = (TextView) findViewById(R.id.step_detail);
		mExplain = (TextView) findViewById(R.id.explain_content);
		mEventDate = (TextView) findViewById(R.id.event_date);
		mEventDetail = (Button) findViewById(R.id.event_detail);
		mEventLogo = (PhotoView) findViewById(R.id.image_logo);
	}

	@Override
	protected void initData() {
		
		// If the extra is missing, ""+couponuid sends the text "null" as the id instead of leaving
		// the parameter out.
		String couponuid = getIntent().getStringExtra("couponuid");
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("id", ""+couponuid);
		
		getDataFromServer(HttpRequest.HttpMethod.GET,"http://api.tripdeals.example/coupon/getCouponInfo", params, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				// A null body or a failed request leaves the views as laid out, and no message is
				// shown.
				if(responseInfo.result!=null){
					parseDetail(responseInfo.result);
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
			}
		});
	}

	protected void parseDetail(String result) {
		JSONObject jsonObject = JSON.parseObject(result);
		String code = jsonObject.getString("code");
		// Only code "000000" takes the data path; any other code shows the server's msg in a
		// toast.
		if("000000".equals(code)){
			JSONObject dataObject = jsonObject.getJSONObject("data");
			// fastjson splits the envelope first, then the inner data object is turned back into
			// text and bound by GsonUtil.
			MyCouponDetailBean detailBean = GsonUtil.json2Bean(dataObject.toString(), MyCouponDetailBean.class);
			showCouponDetail(detailBean);
		}else{
			String msg = jsonObject.getString("msg");
			ToastUtils.show(this, ""+msg);
		}
		
		
	}

	private void showCouponDetail(final MyCouponDetailBean detailBean) {
		// The "" prefix turns a null name into the text "null" rather than passing null to
		// setText.
		mTitle.setText("" + detailBean.card_name);
		mStepDetail.setText(""+detailBean.detail);
		mExplain.setText(detailBean.attention);
		// Both dates must be non-empty; if either is missing, the whole date line is hidden
		// instead of showing half a range.
		if(!TextUtils.isEmpty(detailBean.start_date) && !TextUtils.isEmpty(detailBean.end_date)){
			mEventDate.setText("有效期:"+detailBean.start_date+"至"+detailBean.end_date);
		}else{
			mEventDate.setVisibility(View.GONE);
		}
		// phonewidth and options are inherited from BaseActivity; the logo is capped 50 pixels
		// narrower than that width.
		mEventLogo.setMaxWidth(phonewidth-50);
		ImageLoader.getInstance().displayImage(detailBean.card_image, mEventLogo,options);
		
		// Without an event id the button gets no listener, so tapping it does nothing.
		if(!TextUtils.isEmpty(detailBean.event_id)){
			mEventDetail.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(CouponBlockActivity.this, DiscountDetailActivity.class);
					intent.putExtra("id", ""+detailBean.event_id);
					startActivity(intent);
				}
			});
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
