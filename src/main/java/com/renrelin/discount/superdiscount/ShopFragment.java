/*
 * Shows a horizontally scrolling row of region tabs above a pull-to-refresh list of shop offers,
 * with a badge holding the user's coupon count. initData requests the regions, and parseRegionData
 * fills regionList and the badge, then posts REGION_DATA so the handler binds the tab adapter and
 * selects tab 0. Each tab selection stores that region's query in params1 and calls getShopData.
 * parseEventData replaces shopDiscountList and reaches the screen through FINISH_DATA on the
 * handler. Pull-to-refresh repeats params1, and tapping a row opens a detail screen chosen by the
 * row's type.
 */
package com.renrelin.discount.superdiscount;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.HorizontalScrollView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.renrelin.discount.R;
import com.renrelin.discount.activity.DiscountDetailActivity;
import com.renrelin.discount.activity.LoginActivity;
import com.renrelin.discount.activity.MyMoreCouponActivity;
import com.renrelin.discount.activity.ShopDetailActivity;
import com.renrelin.discount.base.BaseFragment;
import com.renrelin.discount.bean.ShowRegionBean;
import com.renrelin.discount.utils.GsonUtil;
import com.renrelin.discount.utils.ToastUtils;
import com.renrelin.discount.utils.UidUtils;

import java.util.ArrayList;
import java.util.List;

public class ShopFragment extends BaseFragment{
	/**
	 * Values for refreshState: resetShopDiscountAdapter builds a new adapter for RESET_SHOP_DATA
	 * and only reattaches the existing one for REFRESH_SHOP_DATA.
	 */
	private static final int RESET_SHOP_DATA = 1;

	private static final int REFRESH_SHOP_DATA = 0;

	private HorizontalScrollView scrollView;
	private MySelectGroup selectGroup ;
	private PullToRefreshListView mShopDiscountListView;
	private ShopDiscountAdapter discountAdapter;
	
    /**
     * parseEventData replaces this whole list, so an adapter made earlier still holds the previous
     * list until resetShopDiscountAdapter rebinds.
     */
    private List<ShopListData.ShopDiscountBean> shopDiscountList = new ArrayList<ShopListData.ShopDiscountBean>();
    private List<ShowRegionBean> regionList = new ArrayList<ShowRegionBean>();
	
    private TextView mDiscountCardImageView;
    
    /**
     * Request code for the login screen, used both by the coupon button and by the adapter's gain
     * listener.
     */
    private static final int REQUESTCODE = 10010;
    
    private RelativeLayout mBadgeViewFather;
    
	private BadgeView badgeView;
	private MySelectGroupAdapter regionAdapter;
	/**
	 * Index of the last selected tab, selected again after a result with code 333 so that region
	 * reloads.
	 */
	private int refreshPosition = 0;
	/**
	 * Query of the last selected region, kept so that pull-to-refresh repeats the same request.
	 */
	private RequestParams params1;

	private int refreshState;

	private DisplayMetrics mMetrics;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    	// Only result code 333 causes a reload: the remembered tab is clicked again to refetch its
    	// offers, and the coupon count is fetched separately.
    	if(resultCode==333){
    		selectGroup.setItemClick(refreshPosition);
    		refreshTheDiscountCardNum();
    	}
    	super.onActivityResult(requestCode, resultCode, data);
    }
    
    @Override
    protected int setMyContentView() {
    	// Screen metrics are read here, before any view exists, because the tab listener needs the
    	// screen width to center the chosen tab.
    	mMetrics = new DisplayMetrics();
    	getActivity().getWindowManager().getDefaultDisplay().getMetrics(mMetrics);
        return R.layout.super_frag_shop;
    }

    
    private void setUpEvent() {
    	
      mDiscountCardImageView.setOnClickListener(new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Without a stored uid the user must log in first; otherwise the coupon list opens
			// directly.
			if(UidUtils.isEmptyUid(context)){
				Intent intent = new Intent(context,LoginActivity.class);
				 startActivityForResult(intent, REQUESTCODE);
			}else{
				Intent intent2 = new Intent(context,MyMoreCouponActivity.class);
				startActivity(intent2);
			}
          
		}
	});
    	
    	selectGroup.setOnViewSelectedListener(new MySelectGroup.OnViewSelectedListener() {
			
			@Override
			public void viewSelected(int position, View rawView) {
				// Tab p shows region p (MySelectGroupAdapter), so it loads region p.
				refreshPosition = position;
				// Offset that centers the tab: on a 1080 px screen, a tab at left 900 and 200 wide
				// gives 900-(1080-200)/2 = 460, so the row scrolls to x 460.
				int vw = rawView.getLeft()-(mMetrics.widthPixels-rawView.getWidth())/2;
				scrollView.smoothScrollTo(vw, 0);
					showProgressDialog();
					params1 = new RequestParams();
					params1.addQueryStringParameter("region_id", regionAdapter.getList().get(position).region_id);
					// The handler builds a fresh adapter around the list that parseEventData installs.
					refreshState=RESET_SHOP_DATA;
					getShopData(params1);
			}
		});
    	
		mShopDiscountListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// Stamps the refresh header with the current time before asking again for the last
				// region's offers.
				mShopDiscountListView.getLoadingLayoutProxy().setLastUpdatedLabel(formatCurrentDate());
				getShopData(params1);
			}
		});
    	
		mShopDiscountListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Subtracts one, so list position 1 maps to element 0 of shopDiscountList.
				ShopListData.ShopDiscountBean shopDicount = shopDiscountList.get(position-1);
				Log.d("fuck","shopDicount.type="+shopDicount.type);
				String Id = shopDicount.id;
				// Type "1" opens the discount detail screen and type "2" the shop detail screen,
				// both with the row id; other types do nothing.
				if("1".equals(shopDicount.type)){
					Intent intent = new Intent();
					intent.setClass(getActivity(), DiscountDetailActivity.class);
					intent.putExtra("id", Id);
		            startActivity(intent);
					
				}else if("2".equals(shopDicount.type)){
					Intent intent = new Intent();
					intent.setClass(getActivity(), ShopDetailActivity.class);
					intent.putExtra("id", Id);
		            startActivity(intent);
				}
			}
		});
    }
    

	private void getShopData(RequestParams params1) {
		getDataFromServer(HttpRequest.HttpMethod.GET, "http://api.shop.example/event/EventList", params1, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				// The old rows are cleared and the adapter notified before parsing, so the list
				// stays empty until the handler binds new data; the dialog and refresh header
				// close even when the body is null.
				shopDiscountList.clear();
				discountAdapter.notifyDataSetChanged();
				closeProgressDialog();
				mShopDiscountListView.onRefreshComplete();
				if(responseInfo.result!=null){
					parseEventData(responseInfo.result);
				}
			}

			@Override
			public void onFailure(HttpException error, String message) {
				// On failure the current rows stay as they are; only the dialog and refresh
				// indicator are dismissed and a toast is shown.
				closeProgressDialog();
				mShopDiscountListView.onRefreshComplete();
				ToastUtils.show(context, "网络君开小差去了");
			}
		});
	}
  
     private void setUpAdapter() {
    	 // Both adapters start around the field lists; the offer adapter is attached now so the
    	 // list works before any data arrives.
    	 regionAdapter = new MySelectGroupAdapter(context, regionList);
		discountAdapter = new ShopDiscountAdapter(context, shopDiscountList,phonewidth);
		mShopDiscountListView.setAdapter(discountAdapter);
      
    }

    
    protected void initView() {
    	scrollView = (HorizontalScrollView) rootView.findViewById(R.id.hor);
		selectGroup = (MySelectGroup) rootView.findViewById(R.id.select);
		mShopDiscountListView = (PullToRefreshListView) rootView.findViewById(R.id.news);
    	mDiscountCardImageView = (TextView) rootView.findViewById(R.id.discount_card_iv);
    	mBadgeViewFather = (RelativeLayout) rootView.findViewById(R.id.rel_badge);
    	// The badge needs the coupon button's measured size, so it is built on a layout pass, and
    	// the listener removes itself so this runs once.
    	ViewTreeObserver vto2 = mDiscountCardImageView.getViewTreeObserver();
    	vto2.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
		
    		@Override
    		public void onGlobalLayout() {
    			mDiscountCardImageView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
    			badgeView = new BadgeView(context, mBadgeViewFather);
    			badgeView.setBackgroundResource(R.drawable.badge_back);
    			badgeView.setBadgePosition(2);
    			// Badge offset is half the button's width and a tenth of its height.
    			badgeView.setBadgeMargin(mDiscountCardImageView.getWidth()/2, mDiscountCardImageView.getHeight()/10);
    			badgeView.setTextSize(10);
    		}
		});
    	
    	// These labels apply only to the bottom, pull-up loading layout; the proxy below without
    	// arguments sets the last-updated text on both ends.
    	ILoadingLayout endLabels = mShopDiscountListView.getLoadingLayoutProxy(false, true);
		endLabels.setPullLabel("上拉刷新...");// 刚上拉时，显示的提示
		endLabels.setRefreshingLabel("正在载入...");// 刷新时
		endLabels.setReleaseLabel("放开刷新..."); // 上拉到一半时
		mShopDiscountListView.getLoadingLayoutProxy().setLastUpdatedLabel(formatCurrentDate());
     }
    
    private String formatCurrentDate() {
		// Formats the current time as an abbreviated date and time in the device locale.
		return DateUtils.formatDateTime(context, System.currentTimeMillis(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_ABBREV_ALL);
    }

    
    protected void initData() {
        // setUpEvent must register the tab listener before REGION_DATA selects tab 0, or the first
        // region's offers would not load.
        getRegionsData();
        setUpAdapter();
        setUpEvent();
    }
    
	protected void parseEventData(String result) {
		ShopListData shopListData = GsonUtil.json2Bean(result, ShopListData.class);
		// Only code "000000" counts as success: the parsed list replaces shopDiscountList and
		// FINISH_DATA is posted; another code shows the server's msg, and a null parse does
		// nothing.
		if(shopListData!=null && "000000".equals(shopListData.code)){
			shopDiscountList = shopListData.data;
			 Message msg = Message.obtain();
			 msg.what = FINISH_DATA;
			 handler.sendMessage(msg);
		}else if(shopListData!=null){
			String msg = shopListData.msg;
			ToastUtils.show(context, ""+msg);
		}
	}
	
	private void getRegionsData() {
		
		getDataFromServer(HttpRequest.HttpMethod.GET, "http://api.shop.example/v2x0x0/event/getEventRegions", null, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				if(responseInfo.result!=null){
					parseRegionData(responseInfo.result);
				}
			}

			// Failures are ignored here, so the tabs simply stay empty.
			@Override
			public void onFailure(HttpException error, String strMsg) {
			}
		});
}

	private void refreshTheDiscountCardNum() {
		// Reads the same regions response but uses only data.detail.coupon_num to update the
		// badge, leaving the tabs untouched.
		getDataFromServer(HttpRequest.HttpMethod.GET, "http://api.shop.example/v2x0x0/event/getEventRegions", null, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				if(responseInfo.result!=null){
					com.alibaba.fastjson.JSONObject jsonObject = JSON.parseObject(responseInfo.result);
					if(!"000000".equals(jsonObject.getString("code"))){
						return;
					}
					JSONObject jsonObject2 = jsonObject.getJSONObject("data");
					String couponNum = jsonObject2.getJSONObject("detail").getString("coupon_num");
					if(Integer.parseInt(couponNum)==0){
						badgeView.hide();
					}else{
						//显示优惠券数量
						badgeView.setText(couponNum);
						badgeView.show(true);
					}
				}
			}

			@Override
			public void onFailure(HttpException error, String strMsg) {
			}
		});
}

	protected void parseRegionData(String result) {
		com.alibaba.fastjson.JSONObject jsonObject = JSON.parseObject(result);
		String code = jsonObject.getString("code");
		if("000000".equals(code)){
			JSONObject jsonObject2 = jsonObject.getJSONObject("data");
			//获取优惠券数量
			String couponNum = jsonObject2.getJSONObject("detail").getString("coupon_num");
			// coupon_num must be a numeric string: zero hides the badge, and any other value is
			// shown as its text.
			if(Integer.parseInt(couponNum)==0){
				badgeView.hide();
			}else{
				//显示优惠券数量
				badgeView.setText(couponNum);
				badgeView.show(true);
			}

			//添加选项
			JSONArray jsonArray = jsonObject2.getJSONArray("region");
			// Regions are appended in response order and entries that fail to parse are skipped,
			// so tab indexes follow only the parsed entries.
			for(int i=0;i<jsonArray.size();i++){
				JSONObject jo = jsonArray.getJSONObject(i);
				ShowRegionBean regionBean = GsonUtil.json2Bean(jo.toJSONString(), ShowRegionBean.class);
				if(regionBean!=null){
					regionList.add(regionBean);
				}
			}
				
			Message msg = Message.obtain();
			msg.what = REGION_DATA;
			handler.sendMessage(msg);
		}else{
			String msg = jsonObject.getString("msg");
			ToastUtils.show(context, ""+msg);
		}
	}
    
    /**
     * Message codes that the two parse methods post to the handler below.
     */
    public static final int FINISH_DATA = 1;
	public static final int REGION_DATA = 2;

    /**
     * Applies parsed data to the views on the looper of the thread that created the fragment:
     * FINISH_DATA rebinds the offer list and REGION_DATA binds the tabs.
     */
    public Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case FINISH_DATA:
				Log.d("fuck", "FINISH_DATA!!!!!");
				resetShopDiscountAdapter();
				Log.d("fuck", "FINISH_DATA2222222222");
				closeProgressDialog();
				Log.d("fuck", "FINISH_DATA333333333");
				break;
			case REGION_DATA:
				if(regionList!=null){
					// Either branch leaves the tabs bound to an adapter over regionList.
					if(regionAdapter==null){
						regionAdapter = new MySelectGroupAdapter(context, regionList);
						selectGroup.setMyAdapter(regionAdapter);
					}else{
						selectGroup.setMyAdapter(regionAdapter);
						regionAdapter.notifyDataSetChanged();
					}
					// Selecting tab 0 loads the first region.
					if(regionAdapter.getItemCount()>0){
						selectGroup.setItemClick(0);
					}
				}
				break;

			default:
				break;
			}
		}


		private void resetShopDiscountAdapter() {
			// RESET wraps the newly parsed list in a fresh adapter, while REFRESH reattaches the
			// adapter already held.
			if(shopDiscountList!=null && refreshState==RESET_SHOP_DATA){
				discountAdapter = new ShopDiscountAdapter(context, shopDiscountList,phonewidth);
				mShopDiscountListView.setAdapter(discountAdapter);
			}else if(shopDiscountList!=null && refreshState==REFRESH_SHOP_DATA){
				mShopDiscountListView.setAdapter(discountAdapter);
			}
			
			// The listener goes on whichever adapter is current, so it is set again each time the
			// list is rebound.
			discountAdapter.setOnGainDiscountCardListener(new ShopDiscountAdapter.OnGainDiscountCardListener() {
				
				@Override
				public void startIntentForResurt() {
					Intent intent = new Intent(context,LoginActivity.class);
					 startActivityForResult(intent, REQUESTCODE);
				}
				
				@Override
				public void gainSuccess() {
					// 添加优惠券数量
					if(badgeView.isShown()){
						badgeView.increment(1);
					}else{
						badgeView.show(true);
						badgeView.setText("1");
					}
				}
			});
			
		}
	};


    @Override
    public void onDestroy() {
        super.onDestroy();
    }

}
