/*
 * Lists ShopDiscountBean offers in a ListView. Each row shows an image sized from the screen
 * width, an address line joined from region, city and shop name, a title, a count and a
 * MultiPointButton. Type "1" beans are coupons that can be claimed, and their button state follows
 * is_get; type "2" beans hide the button and show a view count instead. The button's callbacks
 * open a detail screen for scan, claim the coupon through a GET request for gain, and open a
 * coupon screen chosen by coupon_type for use. The OnGainDiscountCardListener must be set before a
 * gain click, because gain and a successful claim call it directly.
 */
package com.renrelin.discount.superdiscount;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.renrelin.discount.R;
import com.renrelin.discount.TApplication;
import com.renrelin.discount.activity.CouponBlockActivity;
import com.renrelin.discount.activity.DiscountDetailActivity;
import com.renrelin.discount.activity.MyCouponDetailActivity;
import com.renrelin.discount.net.PersistentCookieStore;
import com.renrelin.discount.superdiscount.ShopListData.ShopDiscountBean;
import com.renrelin.discount.utils.ToastUtils;
import com.renrelin.discount.utils.UidUtils;

import java.util.List;

/**
 * 优惠券
 */
public class ShopDiscountAdapter extends BaseAdapter {
	private Context mContext;
	private List<ShopDiscountBean> discountBeanList;
	/**
	 * Reassigned on every getView call; each row's own holder lives in its view tag.
	 */
	private ShopInfoHolder holder;
	public int phonewidth;
	public int phoneheight;
	/**
	 * One builder is shared across rows and emptied at the start of each bind.
	 */
	private StringBuilder builder;
	private OnGainDiscountCardListener listener;
	/**
	 * Starts at 1 and only goes up through addPage(); nothing here resets it.
	 */
	private int page = 1;
	public ShopDiscountAdapter(Context context,
			List<ShopDiscountBean> discountBeanList,int phonewidth) {
		this.discountBeanList = discountBeanList;
		this.mContext = context;
		this.phonewidth = phonewidth;
		this.builder = new StringBuilder();
	}
	
	public int getPage() {
		return page;
	}
	
	public void addPage() {
		page ++;
	}

	@Override
	public int getCount() {
		return discountBeanList.size();
	}

	@Override
	public Object getItem(int position) {
		return discountBeanList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Views are looked up once per inflated row and cached in the tag; recycled rows reuse the
		// cached holder.
		if (convertView == null) {
			holder = new ShopInfoHolder();
			convertView = View.inflate(mContext, R.layout.item_nine_main, null);
			holder.shopInfoImageView = (ImageView) convertView.findViewById(R.id.shopinfo_image);
			holder.shopInfoTypeImageView = (ImageView) convertView.findViewById(R.id.shopinfo_type);
			holder.shopInfoIcon = (ImageView) convertView.findViewById(R.id.shopinfo_icon);
			holder.shopInfoAddr = (TextView) convertView.findViewById(R.id.shopinfo_addr);
			holder.shopInfoTitle = (TextView) convertView.findViewById(R.id.shopinfo_title);
			holder.shopInfoGetNum = (TextView) convertView.findViewById(R.id.shopinfo_get_num);
			holder.shopInfoIsGet = (MultiPointButton) convertView.findViewById(R.id.shopinfo_is_get);
			holder.image = (RelativeLayout) convertView.findViewById(R.id.image);

			convertView.setTag(holder);
		} else {
			holder = (ShopInfoHolder) convertView.getTag();
		}
		ShopDiscountBean discountBean = discountBeanList.get(position);
		// Height is phonewidth/7*3 in integer arithmetic, e.g. 1080 / 7 = 154, times 3 = 462
		// pixels.
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(phonewidth,phonewidth/7*3); 
		holder.image.setLayoutParams(lp );
		builder.delete(0, builder.length());
		// Region and city get a trailing "·" only when non-empty, e.g. region "Chaoyang", city ""
		// and name "Cafe" give "Chaoyang·Cafe".
		builder = TextUtils.isEmpty(discountBean.shop_region) ? builder.append(discountBean.shop_region) : builder.append(discountBean.shop_region + "·");
		builder = TextUtils.isEmpty(discountBean.shop_city) ? builder.append(discountBean.shop_city) : builder.append(discountBean.shop_city + "·");
		builder.append(discountBean.shop_name);
		holder.shopInfoAddr.setText(builder.toString());
		ImageLoader.getInstance().displayImage(discountBean.image, holder.shopInfoImageView, TApplication.getApplication().getOptions());
		holder.shopInfoTitle.setText(discountBean.title);
		// Only types "1" and "2" are handled; type "1" shows the tag, icon, claim count and
		// button, and type "2" hides them and shows a view count.
		if("1".equals(discountBean.type)){
			holder.shopInfoTypeImageView.setVisibility(View.VISIBLE);
			holder.shopInfoTypeImageView.setImageResource(R.drawable.shoptag_discount);
			holder.shopInfoIcon.setVisibility(View.VISIBLE);
			holder.shopInfoGetNum.setText(Html.fromHtml("已有" + "<font color=red>"+ discountBean.get_num + "</font>" + "人领取"));
			holder.shopInfoIsGet.setVisibility(View.VISIBLE);
		}else if("2".equals(discountBean.type)){
			holder.shopInfoTypeImageView.setVisibility(View.GONE);
			holder.shopInfoIcon.setVisibility(View.GONE);
			holder.shopInfoGetNum.setText(Html.fromHtml("已有" + "<font color=red>"+ discountBean.get_num + "</font>" + "人查看"));
			holder.shopInfoIsGet.setVisibility(View.GONE);
		}
		// is_get 1 shows the button as TO_USE and is_get 0 as TO_GAIN; type "2" rows keep the
		// state, since their button is hidden.
		if("1".equals(discountBean.type) && discountBean.is_get == 1){
			holder.shopInfoIsGet.setState(1);
		}else if("1".equals(discountBean.type) && discountBean.is_get == 0){
			holder.shopInfoIsGet.setState(0);
		}
		// The callbacks below read the bean from the button's tag rather than from position, so
		// they always act on the bean bound to that row last; the listener is replaced on every
		// bind.
		holder.shopInfoIsGet.setTag(discountBean);
		holder.shopInfoIsGet.setOnStateChangedListener(new MultiPointButton.OnStateChangedListener() {
			
			@Override
			public void scan(MultiPointButton mPButton) {
				ShopDiscountBean discountBean = (ShopDiscountBean) mPButton.getTag();
				String Id = discountBean.id;
				Intent intent = new Intent();
				intent.setClass(mContext, DiscountDetailActivity.class);
				intent.putExtra("id", Id);
				mContext.startActivity(intent);
			}
			
			@Override
			public void gain(MultiPointButton mPButton) {
				ShopDiscountBean discountBean = (ShopDiscountBean) mPButton.getTag();
				// When UidUtils.isEmptyUid reports true, the decision is handed to the registered
				// listener; otherwise the bean id is sent as event_id.
				if(UidUtils.isEmptyUid(mContext)){
					listener.startIntentForResurt();
				}else{
					RequestParams params = new RequestParams();
					params.addQueryStringParameter("event_id",discountBean.id);
					gainDiscountCard(mPButton,params);
				}
			}
			
			@Override
			public void use(MultiPointButton mPButton) {
				ShopDiscountBean discountBean = (ShopDiscountBean) mPButton.getTag();
				String coupon_id = discountBean.coupon_id;
				String coupon_type = discountBean.coupon_type;
				// coupon_type "3" opens CouponBlockActivity and any other value opens
				// MyCouponDetailActivity; both receive coupon_id as "couponuid".
				if("3".equals(coupon_type)){
					Intent intent = new Intent();
					intent.setClass(mContext, CouponBlockActivity.class);
					intent.putExtra("couponuid", coupon_id);
					mContext.startActivity(intent);
				}else{
					Intent intent = new Intent();
					intent.setClass(mContext, MyCouponDetailActivity.class);
					intent.putExtra("couponuid", coupon_id);
					mContext.startActivity(intent);
				}
			}
		});

		return convertView;
	}
	
	/**
	 * Sends the claim request and sets the button from the reply: code "000000" means claimed
	 * (TO_USE), the message "已领取过" also gives TO_USE, any other reply gives TO_GAIN, and a network
	 * failure resets to TO_GAIN. A null result body changes nothing.
	 */
	private void gainDiscountCard(final MultiPointButton mPButton,RequestParams params){
		getDataFromServer(HttpRequest.HttpMethod.GET, "https://api.example/event/coupon", params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				if(responseInfo.result != null){
					JSONObject json = JSON.parseObject(responseInfo .result);
					String code = json.getString("code"); 
					if("000000".equals(code)){
						String msg = json.getString("msg");
						ToastUtils.show(mContext, "领取成功！");
						mPButton.setState(1);
						listener.gainSuccess();
						ShopDiscountBean tag = (ShopDiscountBean) mPButton.getTag();
						// Updating the bean as well keeps the claimed state when the row is later
						// rebound from discountBeanList.
						tag.is_get = 1;
					}else{
						String msg = json.getString("msg");
						if(!TextUtils.isEmpty(msg)){
						}
						if("已领取过".equals(msg)){
							mPButton.setState(1);
						}else{
							mPButton.setState(0);
						}
					}
				}
			}
			@Override
			public void onFailure(HttpException error, String msg) {
				if(mPButton instanceof MultiPointButton){
					mPButton.setState(0);
				}
			}
		});
	}
	/**
	 * 网络请求数据
	 *
	 * @param method
	 * @param uri
	 * @param params
	 * @param callBack
	 */
	public void getDataFromServer(HttpRequest.HttpMethod method, String uri,RequestParams params, RequestCallBack<String> callBack) {
		// A new client is made for each request, with 10000 passed as the timeout, a 1000 ms cache
		// expiry and a PersistentCookieStore built on TApplication.mApp; the result arrives
		// through callBack, not as a return value.
		HttpUtils http = new HttpUtils(10000);
		http.configCurrentHttpCacheExpiry(1000);
		http.configCookieStore(new PersistentCookieStore(TApplication.mApp));
		http.send(method, uri, params, callBack);
	}
	
	public void setOnGainDiscountCardListener(OnGainDiscountCardListener listener){
		this.listener = listener;
	}
	public class ShopInfoHolder{
		RelativeLayout image;
		ImageView shopInfoImageView ;
		ImageView shopInfoTypeImageView;
		ImageView shopInfoIcon;
		TextView shopInfoAddr;
		TextView shopInfoTitle;
		TextView shopInfoGetNum;
		MultiPointButton shopInfoIsGet;
	}
	/**
	 * gainSuccess is called after a claim succeeds; startIntentForResurt is called on a gain click
	 * when UidUtils.isEmptyUid is true.
	 */
	public interface OnGainDiscountCardListener{
		void gainSuccess();
		public void startIntentForResurt();
	}
}
