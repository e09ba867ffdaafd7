/*
 * Shows a paged list of daily topics with pull-to-refresh. initData requests the page the adapter
 * reports, clears topicList, advances the adapter's page and parses the result. addData, fired by
 * a pull, requests the next page and appends to the list without clearing it. parseTopicData adds
 * the beans to the shared topicList and posts GET_DAILY_DATA. The handler then gives the list to
 * the adapter and refreshes it. The adapter's page counter is the state that links successive
 * requests.
 */
package com.renrelin.discount.activity;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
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
import com.renrelin.discount.adapter.ItemTopicAdapter;
import com.renrelin.discount.base.BaseActivity;
import com.renrelin.discount.bean.MoreTopicBean;
import com.renrelin.discount.utils.GsonUtil;
import com.renrelin.discount.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("HandlerLeak")
public class ShowDailyTopicActivity extends BaseActivity implements View.OnClickListener{
	private ItemTopicAdapter dtadapter;
	private TextView mTitle;
	private ImageView mimgBack;
	/**
	 * Single handler message code, sent after a successful parse.
	 */
	private static final int GET_DAILY_DATA = 1;
	private PullToRefreshListView mlvTopic;
	/**
	 * Shared list: the adapter receives it at construction and again through setList, and both
	 * request paths add to it.
	 */
	private List<MoreTopicBean> topicList = new ArrayList<>();

	@Override
	protected void setContentView() {
		setContentView(R.layout.activity_moretopic);

	}

	@Override
	protected void initView() {
		mTitle=(TextView)findViewById(R.id.tv_activity_title);
		mTitle.setText("话题精选");
		mimgBack=(ImageView)findViewById(R.id.iv_activity_back);
		mimgBack.setOnClickListener(this);
		mlvTopic=(PullToRefreshListView)findViewById(R.id.lv_moretopic);
		// Each pull loads the next page through addData rather than reloading from the start.
		mlvTopic.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				addData();
			}
		});
		// The list cannot scroll while a refresh is in progress, so no second pull can fire
		// mid-request.
		mlvTopic.setScrollingWhileRefreshingEnabled(false);
		dtadapter = new ItemTopicAdapter(topicList, this, options);
		mlvTopic.setAdapter(dtadapter);
	}
	@Override
	protected void initData() {
		RequestParams params1 = new RequestParams();
		params1.addQueryStringParameter("page", "" + dtadapter.getPage());
		getDataFromServer(HttpRequest.HttpMethod.GET, "http://api.discount-app.example/show/getDailyTopics", params1, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				// The indicator is stopped, the list emptied and the page advanced before parsing,
				// so the next pull asks for the page after this one.
				mlvTopic.onRefreshComplete();
				topicList.clear();
				dtadapter.addPage();
				if(responseInfo.result!=null){
					parseTopicData(responseInfo.result);
				}
			}
			@Override
			public void onFailure(HttpException e, String s) {
				ToastUtils.show(ShowDailyTopicActivity.this, "网络异常，请检查网络！");
				// A failure leaves the page counter untouched, so the next pull requests the same
				// page again.
				mlvTopic.onRefreshComplete();
			}
		});

	}
		protected void addData() {
			RequestParams params1 = new RequestParams();
			params1.addQueryStringParameter("page", "" + dtadapter.getPage());
			getDataFromServer(HttpRequest.HttpMethod.GET, "http://api.discount-app.example/show/getDailyTopics", params1, new RequestCallBack<String>() {
				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					// The list is not cleared here, so the new page's topics are appended after
					// those already shown.
					dtadapter.addPage();
					mlvTopic.onRefreshComplete();
					if(responseInfo.result!=null){
						parseTopicData(responseInfo.result);
					}
				}
				@Override
				public void onFailure(HttpException e, String s) {
					ToastUtils.show(ShowDailyTopicActivity.this, "网络异常，请检查网络！");
					mlvTopic.onRefreshComplete();
				}
			});
		}


	/**
	 * Only code "000000" is treated as success. Non-null beans from "data" are appended and the
	 * handler is notified even if the array was empty. Any other code shows the server's "msg" and
	 * leaves the list as it was.
	 */
	protected void parseTopicData(String result) {
		JSONObject jsonObject=JSON.parseObject(result);
		String code=jsonObject.getString("code");
		if("000000".equals(code)){
			JSONArray jsonArray=jsonObject.getJSONArray("data");
			for(int i=0; i<jsonArray.size(); i++) {
				JSONObject jo = jsonArray.getJSONObject(i);
				MoreTopicBean topicBean=GsonUtil.json2Bean(jo.toJSONString(),MoreTopicBean.class);
				if(topicBean!=null){
					topicList.add(topicBean);
				}
			}
			Message msg=Message.obtain();
			msg.what=GET_DAILY_DATA;
			handler.sendMessage(msg);
		}else{
			String msg=jsonObject.getString("msg");
			ToastUtils.show(this, ""+msg);
		}
	}
	private Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case GET_DAILY_DATA:
				// Hands the updated list to the adapter and triggers a redraw.
				dtadapter.setList(topicList);
				dtadapter.notifyDataSetChanged();
				break;
			default:
				break;
			}
		}
	};
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_activity_back:
			this.finish();
			break;

		default:
			break;
		}
	}
}
