/*
 * Lists the places around one shop, reusing the travel-list layout under a fixed title. Each load,
 * both the first one and each pull-to-refresh, builds a fresh list and adapter. It requests
 * shop_id and type taken from the launching intent, and parseData appends the returned items to
 * that fresh list. Tapping a row opens ShopAroundDetailActivity with that row's id.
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

public class FoodListActivity extends BaseActivity {
	private ImageView mBack;
	private TextView mTitle;

	private List<AroundItemBean> mMainList;
	private AroundAdapter mAroundAdapter;

	private PullToRefreshListView mMainListView;

	@Override
	protected void setContentView() {
		setContentView(R.layout.activity_tavel_list);
	}

	@Override
	protected void initView() {

		mBack = (ImageView) findViewById(R.id.iv_activity_back);
		mBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FoodListActivity.this.finish();
			}
		});

		mMainListView = (PullToRefreshListView) findViewById(R.id.main_list);
		mMainListView.getRefreshableView().setDividerHeight(1);
		mMainListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
					@Override
					public void onRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// A pull reruns initData, which replaces both the list and the adapter, so
						// refreshed rows take the place of the old ones instead of being added to
						// them.
						initData();
					}
				});
		mMainListView.setScrollingWhileRefreshingEnabled(false);
		mMainListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The pull-to-refresh list counts its header row, so positions are shifted by one:
				// a tap on position 1 reads mMainList index 0.
				AroundItemBean bean = mMainList.get(position - 1);
				Intent intent = new Intent(FoodListActivity.this,ShopAroundDetailActivity.class);
				intent.putExtra("aroundID", ""+bean.id);
				startActivity(intent);
			}
		});

		mTitle = (TextView) findViewById(R.id.tv_activity_title);
		mTitle.setText("餐饮");
	}

	@Override
	protected void initData() {
		String mShopId = getIntent().getStringExtra("shopId");
		String type = getIntent().getStringExtra("type");

		// A new list and adapter are made on each call; the item lookup relies on mMainList being
		// the list that this adapter shows.
		mMainList = new ArrayList<AroundItemBean>();

		mAroundAdapter = new AroundAdapter(this,"food");
		mAroundAdapter.setList(mMainList);
		mMainListView.setAdapter(mAroundAdapter);
		
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("shop_id", ""+mShopId);
		params.addQueryStringParameter("type", type);
		getDataFromServer(HttpRequest.HttpMethod.GET, "http://api.tripdeals.example/around/aroundlist", params,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						// Refresh is ended before parsing, so the spinner stops even when the body
						// is empty or parsing throws.
						mMainListView.onRefreshComplete();
						String result = responseInfo.result;
						if (!TextUtils.isEmpty(result)) {
							try {
								// Any parse exception is only printed, and the list stays as it
								// was.
								parseData(result);//解析数据
							} catch (Exception e) {
								e.printStackTrace();
							}
						} 
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						mMainListView.onRefreshComplete();
					}
				});
	}

	/**
	 * 解析Json数据
	 */
	private void parseData(String jsonData) throws Exception {
		AroundJsonBean aroundJsonBean = GsonUtil.json2Bean(jsonData,AroundJsonBean.class);
		// Only code "000000" adds rows; other codes show msg in a toast. Either way the adapter is
		// told to redraw.
		if (aroundJsonBean.code.equals("000000")) {
			mMainList.addAll(aroundJsonBean.data);
		} else {
			Toast.makeText(this, aroundJsonBean.msg, 1000).show();
		}
		mAroundAdapter.setList(mMainList);
		mAroundAdapter.notifyDataSetChanged();
	}

}
