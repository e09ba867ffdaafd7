/*
 * Shows the paged list of daily hot topics. initData loads the current page and replaces the
 * shared topicList, while a pull-to-refresh calls addData, which loads the next page and appends
 * it to the same list. Both read the page number from the adapter and advance it after each
 * successful reply. parseTopicData fills topicList and then posts a message to the handler, which
 * hands the list to the adapter and redraws it. initView must run first, since initData reads the
 * page from the adapter that initView creates.
 */
package com.renrelin.discount.activity;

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

public class HomeHotActivity extends BaseActivity implements View.OnClickListener {
	private static final int GET_HOT_DATA = 1;
	private PullToRefreshListView lv_more_hot;
	private ItemTopicAdapter hadaprer;
	/**
	 * Shared by both loaders and the handler; it is created here so the adapter built in initView
	 * can be given it before any data arrives.
	 */
	private List<MoreTopicBean> topicList = new ArrayList<MoreTopicBean>();
	private ImageView mimgBack;
	private TextView mtvTitle;

	@Override
	protected void setContentView() {
		setContentView(R.layout.activity_homehot);
	}

	@Override
	protected void initView() {
		mimgBack = (ImageView) this.findViewById(R.id.iv_activity_back);
		mimgBack.setOnClickListener(this);
		mtvTitle = (TextView) this.findViewById(R.id.tv_activity_title);
		mtvTitle.setText("今日最热");
		lv_more_hot = (PullToRefreshListView) this.findViewById(R.id.lv_more_hot);
		lv_more_hot.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				 addData();
				 
			}

		});
		lv_more_hot.setScrollingWhileRefreshingEnabled(false);
		// options is inherited from BaseActivity.
		hadaprer = new ItemTopicAdapter(topicList, this, options);
		lv_more_hot.setAdapter(hadaprer);
	}
	
	/**
	 * Created on the thread that builds the activity, so the adapter updates queued here run on
	 * that thread's looper.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case GET_HOT_DATA:
				hadaprer.setList(topicList);
				hadaprer.notifyDataSetChanged();
				break;

			default:
				break;
			}
		};
	};
	
	@Override
	protected void initData() {
		RequestParams requestParams = new RequestParams();
		// Example: if getPage() returns 1, this asks for page 1, and addPage then moves the
		// adapter on so the next pull asks for the following page.
		requestParams.addQueryStringParameter("page", "" + hadaprer.getPage());
		getDataFromServer(HttpRequest.HttpMethod.GET, "http://api.tripdeals.example/recomm/getDailyHotsTopics" , requestParams,new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						// The page advances on any successful reply, even one whose body is null
						// or whose code is not "000000".
						hadaprer.addPage();
						lv_more_hot.onRefreshComplete();
						// Clearing before parsing makes this load replace the earlier topics
						// rather than extend them.
						topicList.clear();
						if (responseInfo.result != null) {
							parseTopicData(responseInfo.result);
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						ToastUtils.show(HomeHotActivity.this, "网络异常，请检查网络！");
						lv_more_hot.onRefreshComplete();
					}
				});
	}
	
	private void addData(){
		RequestParams requestParams = new RequestParams();
		requestParams.addQueryStringParameter("page", "" + hadaprer.getPage());
		getDataFromServer(HttpRequest.HttpMethod.GET,"http://api.tripdeals.example/recomm/getDailyHotsTopics" , requestParams,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						// Unlike initData, nothing is cleared here, so each pull appends another
						// page below the ones already shown.
						hadaprer.addPage();
						lv_more_hot.onRefreshComplete();
						if (responseInfo.result != null) {
							parseTopicData(responseInfo.result);
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						ToastUtils.show(HomeHotActivity.this, "网络异常，请检查网络！");
						lv_more_hot.onRefreshComplete();
					}
				});
	}
	
	protected void parseTopicData(String result) {
		JSONObject jsonObject = JSON.parseObject(result);
		String code = jsonObject.getString("code");
		if("000000".equals(code)){
			JSONArray jsonArray = jsonObject.getJSONArray("data");
			for(int i=0;i<jsonArray.size();i++){
				JSONObject jo = jsonArray.getJSONObject(i);
				MoreTopicBean topicBean = GsonUtil.json2Bean(jo.toJSONString(), MoreTopicBean.class);
				// Entries that GsonUtil returns as null are skipped rather than added.
				if(topicBean != null){
					topicList.add(topicBean);
				}
			}
			// The redraw is sent only after every item is added, so the adapter gets one complete
			// batch.
			Message msg = Message.obtain();
			msg.what = GET_HOT_DATA;
			handler.sendMessage(msg);
		}else{
			jsonObject.getString("msg");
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
