/*
 * Lists hot regions from the getHotRegions endpoint in a pull-to-refresh list, reusing the tag row
 * layout and the MoreShowClassifyBean type. Each row shows a name and a like count, and tapping it
 * opens ShowSearchResultActivity with the name as the "tag" extra. initData loads the adapter's
 * current page and replaces regionList, and each pull calls addData, which requests the next page
 * and appends. Only a successful response advances the page counter and reaches parseClssifyData,
 * which appends beans to regionList and redraws the adapter.
 */
package com.renrelin.discount.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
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
import com.renrelin.discount.bean.MoreShowClassifyBean;
import com.renrelin.discount.utils.GsonUtil;
import com.renrelin.discount.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class ShowMoreRegionActivity extends BaseActivity implements View.OnClickListener{

	private ImageView mimgBack;
	private TextView mTitle;
	private PullToRefreshListView mlvRegion;
	private RegionAdapter radapter;
	/**
	 * The only backing list: the adapter gets this instance in its constructor, and getView reads
	 * it directly.
	 */
	private List<MoreShowClassifyBean> regionList = new ArrayList<MoreShowClassifyBean>();
	
	@Override
	protected void setContentView() {
		setContentView(R.layout.activity_more_region);
	}

	@Override
	protected void initView() {
		mimgBack = (ImageView) findViewById(R.id.iv_activity_back);
		mimgBack.setOnClickListener(this);
		mTitle = (TextView) findViewById(R.id.tv_activity_title);
		mTitle.setText("目的地");
		mlvRegion = (PullToRefreshListView)findViewById(R.id.lv_show_moreregion);
		mlvRegion.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				addData();
			}
		});
		mlvRegion.setScrollingWhileRefreshingEnabled(false);
		radapter = new RegionAdapter(regionList);
		mlvRegion.setAdapter(radapter);
	}

	@Override
	protected void initData() {
		RequestParams params = new RequestParams();
		// radapter must come from initView first. The counter rises only on success, so a request
		// for page n makes the next pull ask for page n+1.
		params.addQueryStringParameter("page", radapter.getPage()+"");
		getDataFromServer(HttpRequest.HttpMethod.GET, "http://api.app.example/show/getHotRegions",
				params, new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						mlvRegion.onRefreshComplete();
						// Cleared first so this load replaces the rows instead of adding to them.
						regionList.clear();
						radapter.addPage();
						if (responseInfo.result!=null) {
							parseClssifyData(responseInfo.result);
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						// A failed request leaves the page counter unchanged, so the next pull
						// retries that page.
						ToastUtils.show(ShowMoreRegionActivity.this, "网络异常，请检查网络！");
						mlvRegion.onRefreshComplete();
					}
				});
	}

	protected void parseClssifyData(String result) {
		JSONObject jsonObject = JSON.parseObject(result);
		String code = jsonObject.getString("code");
		// Rows are added only for the "000000" code. Other codes leave regionList as it was.
		if ("000000".equals(code)) {
			JSONArray jsonArray = jsonObject.getJSONArray("data");
			for (int i = 0; i < jsonArray.size(); i++) {
				JSONObject jo = jsonArray.getJSONObject(i);
				// Each element is re-serialized and mapped by GsonUtil, and null results are
				// skipped.
				MoreShowClassifyBean moreShowClassifyBean = GsonUtil.json2Bean(jo.toJSONString(), MoreShowClassifyBean.class);
				if (moreShowClassifyBean!=null) {
					regionList.add(moreShowClassifyBean);
					// Notifies once per added bean. No setList call is needed because the adapter
					// already holds regionList.
					radapter.notifyDataSetChanged();
				}
			}
		} else {
			jsonObject.getString("msg");
		}
	}
	
	protected void addData() {
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("page", radapter.getPage()+"");
		getDataFromServer(HttpRequest.HttpMethod.GET, "http://api.app.example/show/getHotRegions",
				params, new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						// The page is advanced before the refresh indicator stops. The list is not
						// cleared, so new rows follow the old ones.
						radapter.addPage();
						mlvRegion.onRefreshComplete();
						if (responseInfo.result!=null) {
							parseClssifyData(responseInfo.result);
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						ToastUtils.show(ShowMoreRegionActivity.this, "网络异常，请检查网络！");
						mlvRegion.onRefreshComplete();
					}
				});
	}
	
	/**
	 * Uses the same row logic as the tag adapter and keeps the page number in the inherited mPage.
	 */
	class RegionAdapter extends ShowMoreAdapter<MoreShowClassifyBean>{

		List<MoreShowClassifyBean> rList;
		
		public RegionAdapter(List<MoreShowClassifyBean> list) {
			super(list);
			this.rList = list;
		}
		
		private void setList(List<MoreShowClassifyBean> mlist) {
			rList = mlist;
		}
		
		private void addPage() {
			mPage++;
		}

		private int getPage() {
			return mPage;
		}
		
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			MoreRegionHolder rholder;
			if (convertView==null) {
				rholder = new MoreRegionHolder();
				// The shared item_more_classify layout is inflated only when there is no view to
				// recycle. The holder in the tag avoids repeated lookups.
				convertView = View.inflate(context, R.layout.item_more_classify, null);
				rholder.tv_more_classifyname = (TextView) convertView
						.findViewById(R.id.tv_more_classifyname);
				rholder.tv_more_classifylike = (TextView) convertView
						.findViewById(R.id.tv_more_classifylike);
				rholder.rl_classify = (RelativeLayout) convertView
						.findViewById(R.id.rl_classify);
				
				convertView.setTag(rholder);
			} else {
				rholder = (MoreRegionHolder) convertView.getTag();
			}
			// This reads regionList directly. It is the same list the adapter holds as rList,
			// since setList is never called here. A row with an empty name is left with no text or
			// click handler.
			if (!TextUtils.isEmpty(regionList.get(position).name)) {
				rholder.tv_more_classifyname.setText(""+regionList.get(position).name);
				rholder.tv_more_classifylike.setText(""+regionList.get(position).like_num);
				// The listener reads regionList at click time through the final position.
				rholder.rl_classify.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(ShowMoreRegionActivity.this,
								ShowSearchResultActivity.class);
						intent.putExtra("tag", regionList.get(position).name);
						startActivity(intent);
					}
				});
			} else {
				// Reset because a recycled view may still hold another row's text and listener.
				rholder.tv_more_classifyname.setText("");
				rholder.tv_more_classifylike.setText("");
				rholder.rl_classify.setOnClickListener(null);
			}
			return convertView;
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

	/**
	 * Passes straight to the superclass behaviour with nothing added.
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	/**
	 * Holds one row's three child views and is kept as that row's tag.
	 */
	class MoreRegionHolder {
		TextView tv_more_classifyname;
		TextView tv_more_classifylike;
		RelativeLayout rl_classify;
	}
}
