/*
 * Shows a pull-to-refresh list of recommended topics loaded page by page from the getRecommTopics
 * endpoint. Pull-down (initData) resets the adapter's page number and replaces the rows, while
 * pull-up (addData) requests the adapter's current page and appends. Both pass the response text
 * to parseTopicData, which fills topicList and posts a message so the handler redraws the adapter.
 * The adapter both wraps topicList and holds the page number, so initView must run before either
 * request.
 */
package com.renrelin.discount.fragment;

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

public class ShowBetterFragment extends BaseFragment {

	/**
	 * The adapter is built over this same list instance, so it is cleared and filled in place;
	 * assigning a new list would leave the adapter showing the old one.
	 */
	private List<MoreTopicBean> topicList = new ArrayList<MoreTopicBean>();
	
	private ItemTopicAdapter badapter;

	private static final int GET_BETTER_DATA = 1;

	private PullToRefreshListView mlvBetter;
	
	/**
	 * Only GET_BETTER_DATA is handled; parseTopicData sends it after a success code, and it just
	 * makes the adapter redraw from topicList.
	 */
	private Handler handler = new Handler() {
		
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case GET_BETTER_DATA:
				// 4.2 更新好看页面上的数据
				if (topicList != null) {
					badapter.notifyDataSetChanged();
				}
				
				break;
			}
		}
	};
	
	@Override
	protected int setMyContentView() {
		return R.layout.frag_show_better;
	}

	@Override
	protected void initView() {
		//1.实例化控件
		mlvBetter = (PullToRefreshListView) rootView.findViewById(R.id.lv_show_better);
		//2.设置刷新监听
		mlvBetter.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				//下拉刷新
				initData();
			}

		
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				//上啦加载更多
				addData();
			}

		});
		
		// Stops the list from scrolling while a refresh is in progress.
		mlvBetter.setScrollingWhileRefreshingEnabled(false);
		
		//5.5设置badapter适配器，列表数据变化后调用notifyDataSetChanged刷新显示
		badapter = new ItemTopicAdapter(topicList, context,mDisplayImageOpt);
		mlvBetter.setAdapter(badapter);
	}

	//7.当调用initData方法时，就可以从服务器上获取数据
	@Override
	protected void initData() {
		// 4.重置
		badapter.resetPage();
		// 4.1弹出进度条
		showProgressDialog();
		
		// 3.请求服务器
		// 3.1准备参数
		RequestParams params1 = new RequestParams();
		// The page is read right after resetPage, so a pull-down asks for the reset page.
		params1.addQueryStringParameter("page", "" + badapter.getPage());
		getDataFromServer(HttpRequest.HttpMethod.GET, "http://api.showapp.example/show/getRecommTopics", params1,//表明，从这个网址获取数据
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						// 3.5获取数据
						 mlvBetter.onRefreshComplete();
						// The clear happens only once a reply arrives, so old rows stay on screen
						// until then and remain if the request fails.
						topicList.clear();
						if (arg0.result != null) {
							// The page advances whenever a body arrives, before its code is
							// checked, so a reply with an error code still moves the next pull-up
							// one page on.
							badapter.addPage();
							parseTopicData(arg0.result);
						}
						badapter.notifyDataSetChanged();
					}

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						mlvBetter.onRefreshComplete();
						// On failure the refresh indicator and dialog are closed and the list is
						// left as it was.
						closeProgressDialog();
					}
				});
		
	}
	
	protected void addData() {
		// 3.请求服务器
		// 3.1准备参数
		RequestParams params1 = new RequestParams();
		// There is no reset or clear here, so the parsed rows are appended after the existing
		// ones, using the page advanced by the last successful load.
		params1.addQueryStringParameter("page", "" + badapter.getPage());
		getDataFromServer(HttpRequest.HttpMethod.GET, "http://api.showapp.example/show/getRecommTopics", params1,//表明，从这个网址获取数据
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						// 3.5获取数据
						mlvBetter.onRefreshComplete();
						
						if (arg0.result != null) {
							badapter.addPage();
							parseTopicData(arg0.result);
						}
						badapter.notifyDataSetChanged();
					}

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						mlvBetter.onRefreshComplete();
						closeProgressDialog();
					}
				});
	}

	protected void parseTopicData(String result) {
		// 3.7数据处理
		JSONObject jsonObject = JSON.parseObject(result);
		String code = jsonObject.getString("code");
		// Only the code "000000" counts as success; any other code, or none, shows the server's
		// msg in a toast (the text "null" if msg is absent) and adds no rows.
		if ("000000".equals(code)) {
			// 3.8取data字段
			JSONArray jsonArray = jsonObject.getJSONArray("data");
			for (int i = 0; i < jsonArray.size(); i++) {
				JSONObject jo = jsonArray.getJSONObject(i);
				// Each element is turned back into JSON text and converted by GsonUtil; elements
				// that convert to null are skipped, so the list can gain fewer rows than the array
				// holds.
				MoreTopicBean topicBean = GsonUtil.json2Bean(jo
						.toJSONString(), MoreTopicBean.class);
				if (topicBean != null) {
					topicList.add(topicBean);
					
				}
			}
			// 3.9获取成功之后利用Handler通知页面更新
			Message msg = Message.obtain();
			msg.what = GET_BETTER_DATA;
			handler.sendMessage(msg);
		} else {
			// 3.10获取失败弹出提示信息
			String msg = jsonObject.getString("msg");
			ToastUtils.show(context, "" + msg);
		}
		// 3.11关闭进度条
		closeProgressDialog();
	
	}

}
