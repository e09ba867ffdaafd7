/*
 * Shows the travel places around a shop, fetched from the around-list endpoint using the shopId
 * and type extras, in a pull-to-refresh list. Each load, whether first or pulled, runs initData.
 * initData builds a new list and adapter and then sends the request. The callback ends the refresh
 * state and hands the body to parseData, which appends the parsed items and notifies the adapter.
 * Tapping a row opens the detail screen with that item's id.
 */
package com.renrelin.discount.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.renrelin.discount.R;
import com.renrelin.discount.adapter.AroundAdapter;
import com.renrelin.discount.base.BaseActivity;
import com.renrelin.discount.bean.AroundItemBean;
import com.renrelin.discount.bean.AroundJsonBean;
import com.renrelin.discount.utils.GsonUtil;

import java.util.ArrayList;
import java.util.List;

public class TravelListActivity extends BaseActivity {
	private ImageView mBack;
	private TextView mTitle;
	private PullToRefreshListView mMainListView;
	private AroundAdapter mAroundAdapter;
	private List<AroundItemBean> mMainList;

	@Override
	protected void setContentView() {
		setContentView(R.layout.activity_tavel_list);
	}

	@Override
	protected void initView() {
		mBack=(ImageView)findViewById(R.id.iv_activity_back);
		mBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		
		mMainListView = (PullToRefreshListView) findViewById(R.id.main_list);
		// Sets a one-pixel divider on the ListView wrapped inside the pull-to-refresh view.
		mMainListView.getRefreshableView().setDividerHeight(1);
		mMainListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
					@Override
					public void onRefresh(PullToRefreshBase<ListView> refreshView) {
						// Refreshing reruns the whole load, so the old rows are dropped with the
						// old list instead of being added to.
						initData();
					}
				});
		// Scrolling is locked while a refresh is in progress.
		mMainListView.setScrollingWhileRefreshingEnabled(false);
		mMainListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// position is offset by the pull-to-refresh header
				AroundItemBean bean=mMainList.get(position-1);
				Intent intent = new Intent(TravelListActivity.this,
						ShopAroundDetailActivity.class);
				// The numeric id is turned into a string because the detail screen receives
				// "aroundID" as a string extra.
				intent.putExtra("aroundID", ""+bean.id);
				startActivity(intent);
			}
			
		});
		
		mTitle=(TextView)findViewById(R.id.tv_activity_title);
		mTitle.setText("旅游");
	}

	@Override
	protected void initData() {
		String mShopId = getIntent().getStringExtra("shopId");
		String type = getIntent().getStringExtra("type");
		mMainList=new ArrayList<AroundItemBean>();
		mAroundAdapter=new AroundAdapter(this,"travel");
		mAroundAdapter.setList(mMainList);
		mMainListView.setAdapter(mAroundAdapter);
		RequestParams params = new RequestParams();
		// A missing shopId is sent as the text "null".
		params.addQueryStringParameter("shop_id", ""+mShopId); 
		params.addQueryStringParameter("type", type ); 
		
		getDataFromServer(HttpRequest.HttpMethod.GET, "http://api.shop-app.example/around/aroundlist", params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				// The refresh indicator is stopped on both failure and success, so it cannot stay
				// spinning.
				mMainListView.onRefreshComplete();
			}

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				mMainListView.onRefreshComplete();
				String result = arg0.result;
				// An empty body is skipped; a parse exception is caught and printed, leaving the
				// new empty list in place.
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
		AroundJsonBean aroundJsonBean=GsonUtil.json2Bean(jsonData, AroundJsonBean.class);
		// On the "000000" success code the items are added to the list created in initData;
		// otherwise the server's msg is shown in a toast.
		if(aroundJsonBean.code.equals("000000")){
			mMainList.addAll(aroundJsonBean.data);
		}else{
			Toast.makeText(TravelListActivity.this, aroundJsonBean.msg, 1000).show();
		}
		// Runs on both branches, so an error code still leaves the adapter showing the new empty
		// list.
		mAroundAdapter.setList(mMainList);
		mAroundAdapter.notifyDataSetChanged();
	}
}
