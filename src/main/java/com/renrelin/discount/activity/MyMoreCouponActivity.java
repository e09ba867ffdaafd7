/*
 * Shows the signed-in user's coupons in a pull-to-refresh list that is filled page by page from a
 * server. initData makes the first request and replaces the list, and each pull calls addData,
 * which appends the next page. Both parse the JSON reply into couponList and then post a message
 * to the handler, which refreshes the adapter on the UI thread. The page counter lives in the
 * adapter and only advances on a successful reply. initView must run before initData, since
 * initData reads the page from the adapter that initView creates. The adapter picks one of three
 * row layouts by coupon type, draws a QR or CODE_128 barcode for some types, and overlays an
 * expired or used badge.
 */
package com.renrelin.discount.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.google.zxing.BarcodeFormat;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.renrelin.discount.R;
import com.renrelin.discount.adapter.ShowMoreAdapter;
import com.renrelin.discount.base.BaseActivity;
import com.renrelin.discount.bean.MyMoreCouponBean;
import com.renrelin.discount.utils.GsonUtil;
import com.renrelin.discount.utils.ToastUtils;
import com.renrelin.discount.zxing.encode.EncodingHandler;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("HandlerLeak")
public class MyMoreCouponActivity extends BaseActivity 
implements View.OnClickListener {
	
	/**
	 * Message codes for the handler: parsed data is ready, or the server returned a non-success
	 * code whose text is in msg.obj.
	 */
	private static final int GET_COUPON_DATA = 1;
	private static final int GET_COUPON_FAIL = 2;
	private ImageView mimgBack;
	private TextView mTitle;

	private PullToRefreshListView mlvMoreCoupon;
	/**
	 * The same list object is handed to CouponAdapter, so adding to it here changes what the
	 * adapter shows once notifyDataSetChanged runs.
	 */
	private List<MyMoreCouponBean> couponList = new ArrayList<MyMoreCouponBean>();
	private CouponAdapter cadapter;

	@Override
	protected void setContentView() {
		
		setContentView(R.layout.activity_more_coupon);
	}

	@Override
	protected void initView() {
		
		mimgBack = (ImageView) findViewById(R.id.iv_activity_back);
		mimgBack.setOnClickListener(this);
		mTitle = (TextView) findViewById(R.id.tv_activity_title);
		mTitle.setText("优惠券");
		
		//listview
		mlvMoreCoupon = (PullToRefreshListView) findViewById(R.id.lv_morecoupon);
		// A pull gesture fetches the next page through addData, which appends rather than
		// replaces.
		mlvMoreCoupon.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				addData();
			}
		});
		// Blocks scrolling while a refresh is running, so the list can't scroll while couponList
		// is being refilled.
		mlvMoreCoupon.setScrollingWhileRefreshingEnabled(false);
		cadapter = new CouponAdapter(couponList);
		mlvMoreCoupon.setAdapter(cadapter);
		
	}
	
	/**
	 * Created on the thread that builds the activity, so handleMessage runs on the UI thread,
	 * where adapter changes and toasts must happen.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			String servermsg;
			switch (msg.what) {
			case GET_COUPON_DATA:
				// Points the adapter back at the shared couponList before notifying, so it draws
				// the entries the network callback added.
				cadapter.setList(couponList);
				cadapter.notifyDataSetChanged();
				break;
			case GET_COUPON_FAIL:
				// A missing "msg" field gives null, and then no toast is shown.
				servermsg = (String)msg.obj;
				if(servermsg != null){
					ToastUtils.show(MyMoreCouponActivity.this, ""+servermsg);
				}
				break;
			}
		};
	};

	@Override
	protected void initData() {
		
		RequestParams params = new RequestParams();
		// Asks for the adapter's current page; the counter only moves forward in the success
		// callbacks.
		params.addQueryStringParameter("page", cadapter.getPage() + "");
		getDataFromServer(HttpRequest.HttpMethod.GET, "http://api.coupon-service.example/ucenter/getUserCoupons", params, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				mlvMoreCoupon.onRefreshComplete();
				// Clearing before parsing makes this first load replace the contents, unlike
				// addData, which appends.
				couponList.clear();
				// Advanced before parsing, so the next pull asks for the following page: if this
				// request sent page p, the first pull sends p+1.
				cadapter.addPage();
				if(responseInfo.result != null){
					JSONObject jsonObject = JSON.parseObject(responseInfo.result);
					String code = jsonObject.getString("code");
					// "000000" is the only code treated as success; any other code sends the
					// server's "msg" text to the handler for a toast.
					if("000000".equals(code)){
						JSONArray jsonArray = jsonObject.getJSONArray("data");
						for (int i = 0; i < jsonArray.size(); i++) {
							if(jsonArray.getJSONObject(i).toString() != null){
								MyMoreCouponBean myMoreCouponBean = GsonUtil.json2Bean(jsonArray.getJSONObject(i).toString(), MyMoreCouponBean.class);
								couponList.add(myMoreCouponBean);
							}
						}
						Message msg = Message.obtain();
						msg.what = GET_COUPON_DATA;
						handler.sendMessage(msg);
					}else{
						String servermsg = jsonObject.getString("msg"); 
						Message msg = Message.obtain();
						msg.what = GET_COUPON_FAIL;
						msg.obj = servermsg;
						handler.sendMessage(msg);
					}
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				// The page counter is not advanced here, so the next pull asks again for the same
				// page.
				ToastUtils.show(MyMoreCouponActivity.this, "网络异常，请检查网络！");
				mlvMoreCoupon.onRefreshComplete();
			}
		});
	}
	
	/**
	 * Like initData but without clearing couponList, so each successful pull appends one more page
	 * below the rows already shown.
	 */
	protected void addData() {
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("page", cadapter.getPage() + "");
		getDataFromServer(HttpRequest.HttpMethod.GET, "http://api.coupon-service.example/ucenter/getUserCoupons", params, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				// Advanced even when the reply carries a non-success code, so the next pull moves
				// on to the following page.
				cadapter.addPage();
				mlvMoreCoupon.onRefreshComplete();
				if(responseInfo.result != null){
					JSONObject jsonObject = JSON.parseObject(responseInfo.result);
					String code = jsonObject.getString("code");
					if("000000".equals(code)){
						JSONArray jsonArray = jsonObject.getJSONArray("data");
						for (int i = 0; i < jsonArray.size(); i++) {
							if(jsonArray.getJSONObject(i).toString() != null){
								MyMoreCouponBean myMoreCouponBean = GsonUtil.json2Bean(jsonArray.getJSONObject(i).toString(), MyMoreCouponBean.class);
								couponList.add(myMoreCouponBean);
							}
						}
						Message msg = Message.obtain();
						msg.what = GET_COUPON_DATA;
						handler.sendMessage(msg);
					}else{
						String servermsg = jsonObject.getString("msg"); 
						Message msg = Message.obtain();
						msg.what = GET_COUPON_FAIL;
						msg.obj = servermsg;
						handler.sendMessage(msg);
					}
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				ToastUtils.show(MyMoreCouponActivity.this, "网络异常，请检查网络！");
				mlvMoreCoupon.onRefreshComplete();
			}
		});
	}
	
	/**
	 * Binds MyMoreCouponBean rows; mPage, read and advanced by getPage and addPage, comes from
	 * ShowMoreAdapter.
	 */
	class CouponAdapter extends ShowMoreAdapter<MyMoreCouponBean>{
		/**
		 * Starts as the activity's couponList and is reassigned to it by setList, so both names
		 * point at one list.
		 */
		List<MyMoreCouponBean> couponList;
		
		public CouponAdapter(List<MyMoreCouponBean> list) {
			super(list);
			couponList = list;
		}
		
		public void setList(List<MyMoreCouponBean> list){
			couponList = list;
		}
		
		private void addPage() {
			mPage ++;
		}

		private int getPage() {
			return mPage;
		}
		
		@Override
		public int getViewTypeCount() {
			// Three layouts match the three values getItemViewType returns, so ListView only hands
			// back a recycled view built for the same layout.
			return 3;
		}
		
		@Override
		public int getItemViewType(int position) {
			// Maps type "3" to 1 (discount card), "4" to 2 (voucher), and any other value, such as
			// "1" or "2", to 0 (coupon row).
			return couponList.get(position).type.equals("3") ? 1 : couponList.get(position).type.equals("4") ? 2 : 0;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			int type = getItemViewType(position);
			BaseHolder holder = null;
			// A new view is inflated only when there is none to reuse; its holder is stored as the
			// tag so later binds skip findViewById.
			if(convertView == null){
				switch (type) {
				case 0:
					//折扣券
					convertView = View.inflate(MyMoreCouponActivity.this.context, R.layout.item_more_coupon, null);
					holder = new CouponHolder();
					((CouponHolder)holder).iv_coupon = (ImageView) convertView.findViewById(R.id.iv_coupon);
					((CouponHolder)holder).tv_coupon_code = (TextView) convertView.findViewById(R.id.tv_coupon_code);
					((CouponHolder)holder).tv_coupon_name = (TextView) convertView.findViewById(R.id.tv_coupon_name);
					((CouponHolder)holder).tv_coupon_discount = (TextView) convertView.findViewById(R.id.tv_coupon_discount);
					((CouponHolder)holder).tv_coupon_time = (TextView) convertView.findViewById(R.id.tv_coupon_time);
					((CouponHolder)holder).ll_item_coupon = (LinearLayout) convertView.findViewById(R.id.ll_item_coupon);
					
					((CouponHolder)holder).coupon_type = (ImageView) convertView.findViewById(R.id.coupon_type);
					
					convertView.setTag(holder);
					break;

				case 1:
					//折扣卡
					convertView = View.inflate(MyMoreCouponActivity.this.context, R.layout.coupon_block, null);
					holder = new Coupon2Holder();
					((Coupon2Holder)holder).title1 = (TextView) convertView.findViewById(R.id.title1);
					((Coupon2Holder)holder).title2 = (TextView) convertView.findViewById(R.id.title2);
					((Coupon2Holder)holder).title3 = (TextView) convertView.findViewById(R.id.title3);
					((Coupon2Holder)holder).mCouponBlockGroup = (LinearLayout) convertView.findViewById(R.id.coupon_block_group);
					((Coupon2Holder)holder).right_arrow = (ImageView) convertView.findViewById(R.id.right_arrow);
					
					((Coupon2Holder)holder).type = (ImageView) convertView.findViewById(R.id.type);
					((Coupon2Holder)holder).discount = (TextView) convertView.findViewById(R.id.discount);
					
					convertView.setTag(holder);
					break;
					
				case 2:
					//代金券
					convertView = View.inflate(MyMoreCouponActivity.this.context, R.layout.item_coupon_voucher, null);
					holder = new Coupon3Holder();
					((Coupon3Holder)holder).title1 = (TextView) convertView.findViewById(R.id.title1);
					((Coupon3Holder)holder).title2 = (TextView) convertView.findViewById(R.id.title2);
					((Coupon3Holder)holder).title3 = (TextView) convertView.findViewById(R.id.title3);
					((Coupon3Holder)holder).mCouponBlockGroup = (LinearLayout) convertView.findViewById(R.id.coupon_voucher_group);
					
					((Coupon3Holder)holder).money_num = (TextView) convertView.findViewById(R.id.money_num);
					((Coupon3Holder)holder).type = (ImageView) convertView.findViewById(R.id.type);
					((Coupon3Holder)holder).rlyt_money = (RelativeLayout) convertView.findViewById(R.id.rlyt_money);
					((Coupon3Holder)holder).right_arrow = (ImageView) convertView.findViewById(R.id.right_arrow);
					
					convertView.setTag(holder);
					break;
				}
			}else{
				// The tagged holder always matches this row's layout, because recycled views only
				// come from rows of the same view type.
				holder = (BaseHolder)convertView.getTag();
			}
			
			// Only types "2" and "1" get a code image: "2" gives a 250x250 QR code and "1" a
			// 350x180 CODE_128 barcode, both encoding coupon.code.
			Bitmap codeBitmap = null;
			MyMoreCouponBean couponBean = couponList.get(position);
			String contentString = couponBean.code;
			if("2".equals(couponBean.type)){
				codeBitmap = EncodingHandler.createCodeBitMap(contentString,
						BarcodeFormat.QR_CODE, 250, 250);
			}else if("1".equals(couponList.get(position).type)){
				codeBitmap = EncodingHandler.createCodeBitMap(contentString,
						BarcodeFormat.CODE_128, 350, 180);
			}
			if(holder instanceof CouponHolder){
				CouponHolder effectHolder = (CouponHolder)holder;
				// With no new bitmap the ImageView keeps whatever image it had, which on a
				// recycled row may belong to another coupon.
				if(codeBitmap != null){
					effectHolder.iv_coupon.setImageBitmap(codeBitmap);
				}
				// Badge trace: expired "1" with used not "1" shows the expired image; used "1"
				// shows the used image, even when also expired, since the second check runs last;
				// neither hides the badge.
				effectHolder.coupon_type.setVisibility(View.VISIBLE);
				if("1".equals(couponBean.expired)){
					effectHolder.coupon_type.setImageResource(R.drawable.coupon_isexpired);
				}else if(!"1".equals(couponBean.used)){
					effectHolder.coupon_type.setVisibility(View.GONE);
				}
				if("1".equals(couponBean.used)){
					effectHolder.coupon_type.setImageResource(R.drawable.coupon_isused);
				}else if(!"1".equals(couponBean.expired)){
					effectHolder.coupon_type.setVisibility(View.GONE);
				}
				// The "" + prefix turns a null field into the text "null" instead of failing on
				// setText.
				effectHolder.tv_coupon_code.setText(""+couponBean.code);
				effectHolder.tv_coupon_name.setText(""+couponBean.shop_name);
				effectHolder.tv_coupon_discount.setText(""+couponBean.name);
				effectHolder.tv_coupon_time.setText("有效期: "+couponBean.start_date+"至"+couponBean.end_date);
				
				// Replaced on every bind, so a recycled row opens the detail screen for the coupon
				// now at this position.
				effectHolder.ll_item_coupon.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(MyMoreCouponActivity.this, MyCouponDetailActivity.class);
						// coupon_id is passed as a string extra named "couponuid", whichever type
						// the bean field is.
						intent.putExtra("couponuid", ""+couponList.get(position).coupon_id);
						startActivity(intent);
					}
				});

			}else{
				if(holder instanceof Coupon3Holder){
					Coupon3Holder vouchHolder = (Coupon3Holder)holder;
					vouchHolder.money_num.setText(""+couponBean.discount);
					vouchHolder.title1.setText(""+couponBean.name);
					vouchHolder.title2.setText("有效期: "+couponBean.start_date+"至"+couponBean.end_date);
					vouchHolder.title3.setText(""+couponBean.name);
					// Badge, background and arrow are first reset to the active look, because a
					// recycled row may still show the gray look of an expired or used voucher.
					vouchHolder.type.setVisibility(View.VISIBLE);
					vouchHolder.rlyt_money.setBackgroundResource(R.drawable.coupon_voucher);
					vouchHolder.right_arrow.setImageResource(R.drawable.more_coupon);
					if("1".equals(couponBean.expired)){
						vouchHolder.type.setImageResource(R.drawable.coupon_isexpired);
						// Expired or used vouchers switch both the money block and the arrow to
						// gray images, and the badge follows the same trace as coupon rows.
						vouchHolder.rlyt_money.setBackgroundResource(R.drawable.coupon_voucher_gray);
						vouchHolder.right_arrow.setImageResource(R.drawable.more_coupon_gray);
					}else if(!"1".equals(couponBean.used)){
						vouchHolder.type.setVisibility(View.GONE);
					}
					if("1".equals(couponBean.used)){
						vouchHolder.type.setImageResource(R.drawable.coupon_isused);
						vouchHolder.rlyt_money.setBackgroundResource(R.drawable.coupon_voucher_gray);
						vouchHolder.right_arrow.setImageResource(R.drawable.more_coupon_gray);
					}else if(!"1".equals(couponBean.expired)){
						vouchHolder.type.setVisibility(View.GONE);
					}
					
					vouchHolder.mCouponBlockGroup.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
						}
					});
					
				}else{
					Coupon2Holder titleHolder = (Coupon2Holder)holder;
					
					// The discount value is shown with a fixed suffix, so a discount of "8" reads
					// "8折优惠卡".
					titleHolder.discount.setText(couponBean.discount+"折优惠卡");
					titleHolder.title1.setText(""+couponBean.name);
					titleHolder.title2.setText("有效期: "+couponBean.start_date+"至"+couponBean.end_date);
					titleHolder.title3.setText(""+couponBean.name);
					titleHolder.type.setVisibility(View.VISIBLE);
					// Reset to the active arrow first so a recycled row does not keep a gray arrow
					// from an expired or used card.
					titleHolder.right_arrow.setImageResource(R.drawable.more_coupon);
					if("1".equals(couponBean.expired)){
						titleHolder.type.setImageResource(R.drawable.coupon_isexpired);
						titleHolder.right_arrow.setImageResource(R.drawable.more_coupon_gray);
					}else if(!"1".equals(couponBean.used)){
						titleHolder.type.setVisibility(View.GONE);
					}
					if("1".equals(couponBean.used)){
						titleHolder.type.setImageResource(R.drawable.coupon_isused);
						titleHolder.right_arrow.setImageResource(R.drawable.more_coupon_gray);
					}else if(!"1".equals(couponBean.expired)){
						titleHolder.type.setVisibility(View.GONE);
					}
					
					// Discount cards open CouponBlockActivity, passing the id under the same
					// "couponuid" key the coupon rows use.
					titleHolder.mCouponBlockGroup.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(MyMoreCouponActivity.this, CouponBlockActivity.class);
							intent.putExtra("couponuid", ""+couponList.get(position).coupon_id);
							startActivity(intent);
						}
					});

				}
			}
			return convertView;
		}
	}
	
	/**
	 * Common type for the three holders so getView can fetch any row's tag and decide the layout
	 * with instanceof.
	 */
	class BaseHolder {
	}
	
	class CouponHolder extends BaseHolder {
		
		ImageView iv_coupon;
		TextView tv_coupon_code;
		TextView tv_coupon_name;
		TextView tv_coupon_discount;
		TextView tv_coupon_time;
		LinearLayout ll_item_coupon;
		
		ImageView coupon_type;
		
	}

	
	class Coupon3Holder extends BaseHolder{
		TextView title1;
		TextView title2;
		TextView title3;
		
		TextView money_num;
		ImageView type;
		RelativeLayout rlyt_money;
		ImageView right_arrow;
		
		LinearLayout mCouponBlockGroup;
	}

	class Coupon2Holder extends BaseHolder {
		TextView title1;
		TextView title2;
		TextView title3;
		
		ImageView type;
		TextView discount;
		ImageView right_arrow;
		
		LinearLayout mCouponBlockGroup;
		
	}
	
	/**
	 * Only the back arrow is handled; it closes this screen.
	 */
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
