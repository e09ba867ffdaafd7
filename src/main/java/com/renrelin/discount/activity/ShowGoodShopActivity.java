/*
 * Shows a pull-to-refresh list of topics fetched page by page from the getGoodShopTopics endpoint.
 * initData loads the adapter's current page and replaces the list, while each pull runs addData,
 * which asks for the next page and appends to it. Both paths advance the adapter's page counter
 * only on success, then hand the body to parseTopicData, which fills topicList and posts a message
 * so the handler redraws the adapter. topicList is shared by the activity, the adapter and the
 * handler.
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

/**
 * 秀-首页-更多活动（精选）
 */
@SuppressLint("HandlerLeak")
public class ShowGoodShopActivity extends BaseActivity implements View.OnClickListener {

	private TextView mTitle;
	private ImageView mimgBack;
	private PullToRefreshListView mlvTopic;
	private ItemTopicAdapter gsadapter;
	/**
	 * A single list instance: parseTopicData appends to it and the adapter is given it. initData
	 * clears it and addData never does.
	 */
	private List<MoreTopicBean> topicList = new ArrayList<MoreTopicBean>();

	private final static int GET_GOOD_DATA = 0x01;
	
	/**
	 * Created without a looper argument, so messages run on the thread that built the activity,
	 * whichever thread the parse ran on.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case GET_GOOD_DATA:
				gsadapter.setList(topicList);
				gsadapter.notifyDataSetChanged();
				break;

			default:
				break;
			}
		}

	};
	
	@Override
	protected void setContentView() {
		setContentView(R.layout.activity_moretopic);
	}

	@Override
	protected void initView() {
		mTitle = (TextView) findViewById(R.id.tv_activity_title);
		mTitle.setText("话题精选");
		mimgBack = (ImageView)findViewById(R.id.iv_activity_back);
		mimgBack.setOnClickListener(this);
		mlvTopic = (PullToRefreshListView)findViewById(R.id.lv_moretopic);
		mlvTopic.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				addData();
			}
		});
		// Keeps the list from scrolling while a pull is loading.
		mlvTopic.setScrollingWhileRefreshingEnabled(false);
		
		gsadapter = new ItemTopicAdapter(topicList,ShowGoodShopActivity.this, options);
		mlvTopic.setAdapter(gsadapter);
		
	}

	@Override
	protected void initData() {
		RequestParams params = new RequestParams();
		// gsadapter must already exist, so initView has to run first. The page sent is whatever
		// the adapter holds now, and success increments it. A request for page n therefore makes
		// the next pull ask for n+1.
		params.addQueryStringParameter("page", gsadapter.getPage()+"");
		getDataFromServer(HttpRequest.HttpMethod.GET, "http://api.app.example/show/getGoodShopTopics", params, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				mlvTopic.onRefreshComplete();
				// Clearing before parsing makes this load replace rows instead of appending to
				// them.
				topicList.clear();
				gsadapter.addPage();
				if (responseInfo.result!=null) {
					parseTopicData(responseInfo.result);
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				// The page counter is left as is on failure, so the next pull retries the same
				// page.
				ToastUtils.show(ShowGoodShopActivity.this, "网络异常，请检查网络！");
				mlvTopic.onRefreshComplete();
			}
		});
	}
	
	protected void addData() {
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("page", gsadapter.getPage()+"");
		getDataFromServer(HttpRequest.HttpMethod.GET, "http://api.app.example/show/getGoodShopTopics", params, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				// No clear here, so the new page's rows are appended after those already shown.
				gsadapter.addPage();
				mlvTopic.onRefreshComplete();
				if (responseInfo.result!=null) {
					parseTopicData(responseInfo.result);
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				ToastUtils.show(ShowGoodShopActivity.this, "网络异常，请检查网络！");
				mlvTopic.onRefreshComplete();
			}
		});
	}
	
	protected void parseTopicData(String result) {
		JSONObject jsonObject = JSON.parseObject(result);
		String code = jsonObject.getString("code");
		// Only a code of "000000" fills the list. Any other code shows the response's msg text as
		// a toast.
		if ("000000".equals(code)) {
			JSONArray jsonArray = jsonObject.getJSONArray("data");
			for (int i = 0; i < jsonArray.size(); i++) {
				JSONObject jo = jsonArray.getJSONObject(i);
				// Each element is turned back into a JSON string and mapped by GsonUtil. Elements
				// it returns null for are skipped.
				MoreTopicBean topicBean = GsonUtil.json2Bean(jo.toJSONString(), MoreTopicBean.class);//使用GSON解析数据
				if (topicBean!=null) {
					topicList.add(topicBean);
				}
			}
			// Sent once after the whole page is added, so the adapter is redrawn once per
			// response.
			Message msg = Message.obtain();
			msg.what = GET_GOOD_DATA;
			handler.sendMessage(msg);
		} else {
			String msg = jsonObject.getString("msg");
			ToastUtils.show(ShowGoodShopActivity.this, "" + msg);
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

}
