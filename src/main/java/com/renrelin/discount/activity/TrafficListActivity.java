/*
 * Lists the transport options around a shop, fetched from the around-list endpoint using the
 * shopId and type extras. The success callback calls parseData, which calls category, which calls
 * fillList. category groups items by category, and each group starts with a header item. The
 * self-drive entry is held back. fillList flattens the groups into the adapter's list and adds the
 * held-back entry as a footer row with a map button. mMainList is created before the request and
 * shared with the adapter by reference, so later appends reach it once notifyDataSetChanged runs.
 */
package com.renrelin.discount.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.renrelin.discount.R;
import com.renrelin.discount.adapter.TrafficAdapter;
import com.renrelin.discount.base.BaseActivity;
import com.renrelin.discount.bean.AroundItemBean;
import com.renrelin.discount.bean.AroundJsonBean;
import com.renrelin.discount.superdiscount.MapActivity;
import com.renrelin.discount.utils.GsonUtil;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class TrafficListActivity extends BaseActivity {
	private ImageView mBack;
	private TextView mTitle;
	private ListView mMainListView;
	private TrafficAdapter mTrafficAdapter;
	private List<AroundItemBean> mMainList;
	/**
	 * A LinkedHashMap, so groups are flattened in the order their category first appeared in the
	 * response.
	 */
	private Map<String, List<AroundItemBean>> mCategoryMap;
	/**
	 * If the response holds several self-drive items, the last one seen replaces the others.
	 */
	private AroundItemBean zijiaBean = null;

	@Override
	protected void setContentView() {
		setContentView(R.layout.activity_traffic_list);

	}

	@Override
	protected void initView() {
		mBack = (ImageView) findViewById(R.id.iv_activity_back);
		mBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		mMainListView = (ListView) findViewById(R.id.main_list);
		mTitle=(TextView)findViewById(R.id.tv_activity_title);
		mTitle.setText("交通");
	}

	@Override
	protected void initData() {
		mCategoryMap=new LinkedHashMap<String, List<AroundItemBean>>();
		String mShopId = getIntent().getStringExtra("shopId");
		String type = getIntent().getStringExtra("type");
		mMainList = new ArrayList<AroundItemBean>();
		mTrafficAdapter = new TrafficAdapter(this);
		// Rows report the clicked item's id, which opens the detail screen under the "aroundID"
		// extra.
		mTrafficAdapter.setTrafficListener(new TrafficAdapter.TrafficListener() {
			
			@Override
			public void onClick(String id) {
				Intent intent = new Intent(TrafficListActivity.this,
						ShopAroundDetailActivity.class);
				intent.putExtra("aroundID", id);
				startActivity(intent);
			}
		});
		mTrafficAdapter.setList(mMainList);
		mMainListView.setAdapter(mTrafficAdapter);
		RequestParams params = new RequestParams();
		// Concatenation turns a missing shopId into the text "null" rather than omitting the
		// parameter.
		params.addQueryStringParameter("shop_id", ""+mShopId); 
		params.addQueryStringParameter("type", type ); 

		getDataFromServer(HttpRequest.HttpMethod.GET, "http://api.shop-app.example/around/aroundlist", params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {

					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						String result = arg0.result;
						// An empty body is skipped; any exception from parsing or grouping is
						// caught and printed, leaving the list as it was.
						if (!TextUtils.isEmpty(result)) {
							try {
								parseData(result);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}

					}

				});

	}

	private void parseData(String jsonData) throws Exception {
		AroundJsonBean aroundJsonBean = GsonUtil.json2Bean(jsonData,
				AroundJsonBean.class);
		// Only the code "000000" is treated as success; any other code shows the server's msg text
		// in a toast.
		if (aroundJsonBean.code.equals("000000")) {
			category(aroundJsonBean.data);
		} else {
			Toast.makeText(TrafficListActivity.this, aroundJsonBean.msg, 1000)
					.show();
		}
	}
	
	// Groups items by category, each group headed by a title item; the self-drive entry is kept apart for the footer
	private void category(List<AroundItemBean> data) {
		// Example: items A(bus), B(metro), C(bus), D(self-drive) give the groups bus=[bus header,
		// A, C] and metro=[metro header, B], with D held in zijiaBean.
		List<AroundItemBean> childList;
		for (AroundItemBean itemBean : data) {
			if(itemBean.category.equals("自驾")) {
				zijiaBean = itemBean;
				continue;
			}
			if (mCategoryMap.get(itemBean.category) != null) {
				childList = mCategoryMap.get(itemBean.category);
				childList.add(itemBean);
			} else {
				if(!itemBean.category.equals("自驾")) {
					AroundItemBean titleBean = new AroundItemBean();
					// The header item carries only type 1 and the category name, marking it apart
					// from the data items placed after it.
					titleBean.type = 1;
					titleBean.category = itemBean.category;
					childList = new ArrayList<AroundItemBean>();
					childList.add(titleBean);
					childList.add(itemBean);
					mCategoryMap.put(itemBean.category, childList);
				}
			}
		}
		fillList();
	}


	public void fillList() {
		// Groups are appended to mMainList, not written over it, so each call adds rows after any
		// already present.
		for (List<AroundItemBean> childList : mCategoryMap.values()) {
			for (AroundItemBean itemBean : childList) {
				mMainList.add(itemBean);
			}
		}
		// Emptied so the groups are not kept once their items have been copied into mMainList.
		mCategoryMap.clear();
		// The footer is built only when a self-drive item was found, and each call adds another
		// footer view.
		if(zijiaBean !=null) {
	        LayoutInflater inflater = LayoutInflater.from(context);
	        AbsListView.LayoutParams params =
	            new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	        View footer = inflater.inflate(R.layout.traffic_bottom_item, null);
	        footer.setLayoutParams(params);
	        TextView addre = (TextView) footer.findViewById(R.id.addr);
	        TextView title = (TextView) footer.findViewById(R.id.title);
	        Button mapBtn= (Button) footer.findViewById(R.id.map);
	        mapBtn.setOnClickListener(new View.OnClickListener() {
	        	// One Bundle lives for the listener's lifetime; repeated clicks overwrite the same
	        	// keys.
	        	private Bundle bundle = new Bundle();
				private double lon;
				private double lat;
				private String[] splits;
				@Override
				public void onClick(View v) {
					Intent intent=new Intent();
	        		// coords is read as "latitude,longitude": "31.2,121.4" gives lat 31.2 and lon
	        		// 121.4. Empty coords make the click do nothing.
	        		if(!TextUtils.isEmpty(zijiaBean.coords)){
	    				splits= zijiaBean.coords.split(",");
	    				intent.setClass(TrafficListActivity.this, MapActivity.class);
	    				lat=Double.parseDouble(splits[0]);   
	    				lon=Double.parseDouble(splits[1]);
	    				bundle.putString("shopName", zijiaBean.name);
	    				bundle.putString("shopEnName", zijiaBean.name_en);
	    				// The address extra takes the English address field, the same one shown in
	    				// the footer.
	    				bundle.putString("shopAddr", zijiaBean.addr_en);					
	    				bundle.putDouble("latitude", lat);
	    				bundle.putDouble("longitude", lon);
	    				intent.putExtras(bundle);
	    				startActivity(intent);
	        		}
				}
				
			});
	        addre.setText(zijiaBean.addr_en);
	        title.setText(zijiaBean.category);
	        mMainListView.addFooterView(footer);
		}
		// The adapter already holds this same list; notifying it redraws the rows that were just
		// appended.
		mTrafficAdapter.setList(mMainList);
		mTrafficAdapter.notifyDataSetChanged(); 

	}

}
