/*
 * Shows the user's messages in a pull-to-refresh list backed by sysmsgList and a
 * UserMessageAdapter. initData runs again on every onResume: it builds a new adapter over the
 * shared list and requests the adapter's current page, and on success it clears the list before
 * parsing. A pull gesture calls addData instead, which requests the adapter's page and appends to
 * the list without clearing. Both replies go through parseUsermsgData, which fills sysmsgList and
 * posts one handler message per array element. Every success and failure callback ends the
 * pull-to-refresh spinner.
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
import com.renrelin.discount.adapter.UserMessageAdapter;
import com.renrelin.discount.base.BaseFragment;
import com.renrelin.discount.bean.MySystemMsgBean;
import com.renrelin.discount.utils.GsonUtil;
import com.renrelin.discount.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class MyCenterCommentFragment extends BaseFragment {
	/**最新消息的列表*/
	private PullToRefreshListView mlvMoremsgComment ;
	/**
	 * The one list passed to each adapter that initData builds; only initData's success callback
	 * clears it, and parseUsermsgData appends to it.
	 */
	private List<MySystemMsgBean> sysmsgList = new ArrayList<MySystemMsgBean>();
	private UserMessageAdapter userMsgAdapter ;
	/**
	 * The what code posted by parseUsermsgData and matched in the handler below; it only has to be
	 * distinct within this handler.
	 */
	private static final int GET_USER_MSG = 1 ;
	
	@Override
	protected int setMyContentView() {
		return R.layout.frag_mycenter_comment;
	}

	@Override
	protected void initView() {
		mlvMoremsgComment = (PullToRefreshListView)rootView.findViewById(R.id.lv_moremsg_comment);
		//刷新监听
		mlvMoremsgComment.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// A pull does not clear the list, so the fetched page is added below the rows
				// already loaded.
				addData();
			}
		});
		// The list cannot be scrolled while a refresh is pending, which lasts until one of the
		// callbacks calls onRefreshComplete.
		mlvMoremsgComment.setScrollingWhileRefreshingEnabled(false);
	}

	@Override
	protected void initData() {
		// A new adapter is made on every call, so getPage below reads the starting value of a
		// fresh adapter, not the page reached by earlier pulls.
		userMsgAdapter = new UserMessageAdapter(getActivity(), sysmsgList);
		// onCreateView and onResume both load page 1: each reply advances the adapter it was asked for
		final UserMessageAdapter pageAdapter = userMsgAdapter;
		mlvMoremsgComment.setAdapter(userMsgAdapter);

		RequestParams params1 = new RequestParams();
		params1.addQueryStringParameter("page", "" + userMsgAdapter.getPage());
		getDataFromServer(HttpRequest.HttpMethod.GET, "https://api.app-backend.example/message/getUserMessages", params1,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						//数据是使用Json封装的
						sysmsgList.clear();
						
						mlvMoremsgComment.onRefreshComplete();

						// pageAdapter is the adapter captured when this request was sent; if
						// onResume runs again before the reply arrives, the userMsgAdapter field
						// already holds a newer adapter.
						pageAdapter.addPage();
						
						// With a null body nothing is parsed, so the list stays cleared and the
						// notify below shows it empty.
						if (responseInfo.result != null) {
							parseUsermsgData(responseInfo.result) ;
						}
						userMsgAdapter.notifyDataSetChanged();
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						// A failure leaves both the list and the adapter's page untouched and only
						// stops the spinner.
						mlvMoremsgComment.onRefreshComplete();
					}
				});
	}
	
	/**
	 * Unlike initData, these callbacks read the userMsgAdapter field when the reply arrives, so
	 * addPage and the notify reach whichever adapter initData built last.
	 */
	protected void addData() {
		RequestParams params2 = new RequestParams();
		params2.addQueryStringParameter("page", "" + userMsgAdapter.getPage());
		getDataFromServer(HttpRequest.HttpMethod.GET, "https://api.app-backend.example/message/getUserMessages", params2,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						mlvMoremsgComment.onRefreshComplete();
						userMsgAdapter.addPage();
						//数据是使用Json封装的
						if (responseInfo.result != null) {
							parseUsermsgData(responseInfo.result);
						}
						userMsgAdapter.notifyDataSetChanged();
					}
					
					@Override
					public void onFailure(HttpException error, String msg) {
						mlvMoremsgComment.onRefreshComplete();
					}
				});
	}

	
	/**
	 * 解析用户消息数据
	 * @param result  JSOn数据
	 */
	protected void parseUsermsgData(String result) {
		JSONObject jsonObject = JSON.parseObject(result);
		String code = jsonObject.getString("code");
		// Only this exact code string counts as success; any other value, or a missing code, goes
		// to the toast branch.
		if("000000".equals(code)){
			JSONArray jsonArray = jsonObject.getJSONArray("data");
			// An empty data array sends no message; initData notifies the adapter itself. A bean
			// that fails to convert is skipped but still sends a notify.
			for (int i = 0; i < jsonArray.size(); i++) {
				JSONObject jo = jsonArray.getJSONObject(i);
				// Each element is written back to a JSON string because GsonUtil.json2Bean takes
				// text rather than a fastjson object.
				String beanJson = jo.toJSONString();
				MySystemMsgBean systemMsgBean = GsonUtil.json2Bean(beanJson, MySystemMsgBean.class);
				if (systemMsgBean != null) {
					sysmsgList.add(systemMsgBean);
				}
				// 发消息刷新列表
				Message msg = Message.obtain();
				msg.what = GET_USER_MSG;
				handler.sendMessage(msg);
			}
		}else{
			String msg = jsonObject.getString("msg");
			// Concatenating with "" shows a missing msg as the text "null" rather than passing
			// null on.
			ToastUtils.show(context, "" + msg);
		}
	}
	
	/**
	 * The no-argument constructor binds this handler to the looper of the thread that builds the
	 * fragment. Each message refreshes the adapter held in userMsgAdapter at the moment it is
	 * handled.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case GET_USER_MSG:
				userMsgAdapter.notifyDataSetChanged();
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onResume() {
		// After the reply arrives, the reload clears every page that earlier pulls appended.
		super.onResume();
		// 每次显示时重新加载第一页
		initData();
	}
}
