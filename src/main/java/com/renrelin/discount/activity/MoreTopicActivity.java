/*
 * Shows a pull-to-refresh list of topics fetched page by page from the getOfficialTopics endpoint.
 * initView builds the adapter over topicList. initData loads the adapter's current page and
 * replaces the list, while each pull gesture runs addData, which loads the next page and appends
 * to it. Both paths hand the JSON to parseTopicData, which fills topicList and posts GETDATA to
 * the handler, where the adapter is given the list and redrawn. The page counter lives in the
 * adapter and goes up by one after every successful response.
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
 * Silences lint's warning about the non-static anonymous Handler below, which holds a reference to
 * the activity.
 */
@SuppressLint("HandlerLeak")
public class MoreTopicActivity extends BaseActivity implements
		View.OnClickListener {

	private static final int GETDATA = 1;
	private List<MoreTopicBean> topicList = new ArrayList<MoreTopicBean>();
	private PullToRefreshListView mlvMoreTopic;
	private ImageView mimgBack;
	private TextView mTitle;
	private ItemTopicAdapter tadapter;

	/**
	 * Built with no Looper argument, so it handles messages on the thread that creates the
	 * activity; parseTopicData posts here, and the adapter changes when the message is handled.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case GETDATA:
				tadapter.setList(topicList);
				tadapter.notifyDataSetChanged();
				break;

			}
		};
	};

	@Override
	protected void setContentView() {
		setContentView(R.layout.activity_moretopic);
	}

	@Override
	protected void initView() {
		mTitle = (TextView) findViewById(R.id.tv_activity_title);
		mTitle.setText("话题精选");
		mimgBack = (ImageView) findViewById(R.id.iv_activity_back);
		mimgBack.setOnClickListener(this);

		mlvMoreTopic = (PullToRefreshListView) findViewById(R.id.lv_moretopic);
		mlvMoreTopic
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
					@Override
					public void onRefresh(PullToRefreshBase<ListView> refreshView) {
						addData();
					}
				});
		// Blocks scrolling while the refresh header is shown.
		mlvMoreTopic.setScrollingWhileRefreshingEnabled(false);
		tadapter = new ItemTopicAdapter(topicList, this, options);
		mlvMoreTopic.setAdapter(tadapter);

	}

	@Override
	protected void initData() {
		RequestParams params = new RequestParams();
		// Sends the adapter's page as text; nothing resets the counter, so a later call asks for
		// whatever page the adapter has reached.
		params.addQueryStringParameter("page", tadapter.getPage() + "");
		getDataFromServer(HttpRequest.HttpMethod.GET, "http://api.sample-app.example/recomm/getOfficialTopics", params,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						// The page moves on before the body is checked, so a response with a
						// failing code still advances it.
						tadapter.addPage();
						mlvMoreTopic.onRefreshComplete();
						// Clearing before parsing makes this load replace the list; addData skips
						// this step and appends.
						topicList.clear();
						if (responseInfo.result != null) {
							parseTopicData(responseInfo.result);
						}
					}

					@Override
					public void onFailure(HttpException exception, String msg) {
						ToastUtils.show(MoreTopicActivity.this, "网络异常，请检查网络！");
						// The refresh must also be ended on failure, or the header keeps spinning.
						mlvMoreTopic.onRefreshComplete();
					}
				});
	}

	protected void parseTopicData(String result) {
		JSONObject jsonObject = JSON.parseObject(result);
		String code = jsonObject.getString("code");
		// Only the "000000" code counts as success; any other code shows the server's msg field.
		if ("000000".equals(code)) {

			JSONArray jsonArray = jsonObject.getJSONArray("data");
			for (int i = 0; i < jsonArray.size(); i++) {
				JSONObject jo = jsonArray.getJSONObject(i);
				MoreTopicBean topicBean = GsonUtil.json2Bean(jo.toJSONString(),
						MoreTopicBean.class);
				// Elements that GsonUtil cannot turn into a bean come back null and are dropped.
				if (topicBean != null) {
					topicList.add(topicBean);
				}
			}
			Message msg = Message.obtain();
			msg.what = GETDATA;
			handler.sendMessage(msg);
		} else {
			String msg = jsonObject.getString("msg");
			// Appending "" turns a missing msg into the text "null" rather than passing null.
			ToastUtils.show(MoreTopicActivity.this, msg + "");
		}
	}

	/**
	 * Loads the next page for the pull gesture and keeps the existing topics, so the new ones
	 * follow them.
	 */
	private void addData() {
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("page", tadapter.getPage() + "");
		getDataFromServer(HttpRequest.HttpMethod.GET, "http://api.sample-app.example/recomm/getOfficialTopics", params,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						tadapter.addPage();
						mlvMoreTopic.onRefreshComplete();
						if (responseInfo.result != null) {
							parseTopicData(responseInfo.result);
						}
					}

					@Override
					public void onFailure(HttpException exception, String msg) {
						ToastUtils.show(MoreTopicActivity.this, "网络异常，请检查网络！");
						mlvMoreTopic.onRefreshComplete();
					}
				});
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
