/*
 * Shows a paged list of the newest topics for the tag in the fragment arguments. initView builds
 * the pull-to-refresh list with an ItemTopicAdapter over topicList. initData reads the tag and
 * loads the first page into a cleared list, and each pull runs addData to fetch the next page and
 * append it. parseTopicData fills topicList and posts GET_NEW_DATA. The success callbacks also
 * redraw the adapter directly, right after parsing.
 */
package com.renrelin.discount.fragment;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.widget.ListView;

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
import com.renrelin.discount.base.BaseFragment;
import com.renrelin.discount.bean.MoreTopicBean;
import com.renrelin.discount.utils.GsonUtil;
import com.renrelin.discount.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 结果页的最新Fragment
 * 
 */
public class ResultNewFragment extends BaseFragment {

	/**
	 * Set once in initData and reused by every addData request.
	 */
	private String tag = "";

	private PullToRefreshListView mlvNew;

	/**
	 * The same instance is handed to the adapter; initData clears it and addData appends to it.
	 */
	private List<MoreTopicBean> topicList = new ArrayList<MoreTopicBean>();

	private ItemTopicAdapter nadapter;

	private static final int GET_NEW_DATA = 1;

	/**
	 * When parseTopicData posts GET_NEW_DATA, this rebinds topicList to the adapter and redraws it
	 * on the looper of the thread that created the fragment.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case GET_NEW_DATA:
				nadapter.setList(topicList);
				nadapter.notifyDataSetChanged();
				break;
			}
		};
	};

	@Override
	protected int setMyContentView() {
		return R.layout.frag_result_new;
	}

	@Override
	protected void initView() {
		mlvNew = (PullToRefreshListView) rootView
				.findViewById(R.id.lv_result_new);

		mlvNew.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// 刷新时加载下一页数据
				addData();
			}
		});

		// 刷新时禁止列表滚动
		mlvNew.setScrollingWhileRefreshingEnabled(false);

		// 创建适配器
		nadapter = new ItemTopicAdapter(topicList, context, mDisplayImageOpt);
		mlvNew.setAdapter(nadapter);
	}

	@SuppressLint("NewApi")
	@Override
	protected void initData() {

		// The two-argument getString yields "" when no tag key was passed.
		tag = getArguments().getString("tag", "");

		RequestParams params = new RequestParams();
		params.addQueryStringParameter("page", nadapter.getPage() + "");
		params.addQueryStringParameter("tag", tag);
		
		getDataFromServer(HttpRequest.HttpMethod.GET, "http://api.tripapp.example/show/getNewTopics",
				params, new RequestCallBack<String>() {

					public void onSuccess(ResponseInfo<String> responseInfo) {
						mlvNew.onRefreshComplete();
						// Clearing makes the first load replace any earlier rows rather than add
						// to them.
						topicList.clear();
						// The page is advanced after this request used it, so the next pull asks
						// for the following page.
						nadapter.addPage();

						if (responseInfo.result != null) {
							parseTopicData(responseInfo.result);
						}
						// Redraws straight after parsing; the message posted by parseTopicData
						// then rebinds the list and redraws once more.
						nadapter.notifyDataSetChanged();
					};

					@Override
					public void onFailure(HttpException error, String message) {
						ToastUtils.show(getActivity(), "网络异常，请检查网络！");
						// Stopping the refresh here keeps a failed request from leaving the list
						// stuck in its refreshing state.
						mlvNew.onRefreshComplete();
					}
				});
	}

	protected void addData() {
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("page", nadapter.getPage() + "");
		params.addQueryStringParameter("tag", tag);
		getDataFromServer(HttpRequest.HttpMethod.GET, "http://api.tripapp.example/show/getNewTopics",
				params, new RequestCallBack<String>() {
					public void onSuccess(ResponseInfo<String> responseInfo) {
						// The page is advanced on every successful response, even when the body is
						// null or carries an error code.
						nadapter.addPage();
						mlvNew.onRefreshComplete();

						if (responseInfo.result != null) {
							parseTopicData(responseInfo.result);
						}
						nadapter.notifyDataSetChanged();
					};

					@Override
					public void onFailure(HttpException error, String message) {
						ToastUtils.show(getActivity(), "网络异常，请检查网络！");
						mlvNew.onRefreshComplete();
					}
				});
	}

	protected void parseTopicData(String result) {

		JSONObject jsonObject = JSON.parseObject(result);
		String code = jsonObject.getString("code");
		// Only code "000000" leads to parsing; any other code toasts the server's msg and leaves
		// topicList unchanged.
		if ("000000".equals(code)) {
			JSONArray jsonArray = jsonObject.getJSONArray("data");
			for (int i = 0; i < jsonArray.size(); i++) {
				JSONObject jo = jsonArray.getJSONObject(i);
				MoreTopicBean topicBean = GsonUtil.json2Bean(
						jo.toJSONString(), MoreTopicBean.class);
				// Entries that GsonUtil cannot convert are skipped, so no null rows reach the
				// adapter.
				if (topicBean != null) {
					topicList.add(topicBean);
				}
			}

			Message msg = Message.obtain();
			msg.what = GET_NEW_DATA;
			handler.sendMessage(msg);
		} else {
			String msg = jsonObject.getString("msg");
			ToastUtils.show(context, "" + msg);
		}
	}
}
