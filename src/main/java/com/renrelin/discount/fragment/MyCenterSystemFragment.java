/*
 * Loads system messages into a pull-to-refresh list through a SystemMessageAdapter over the shared
 * sysmsgList. initData builds a new adapter and requests the adapter's current page, and on
 * success it clears the list before parsing. A pull calls addData, which requests the adapter's
 * page and appends without clearing. parseSystemData fills the list and posts one handler message
 * per array element. The handler's notifyDataSetChanged is the only notify call in this fragment.
 * Both success and failure callbacks end the pull-to-refresh spinner.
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
import com.renrelin.discount.adapter.SystemMessageAdapter;
import com.renrelin.discount.base.BaseFragment;
import com.renrelin.discount.bean.MySystemMsgBean;
import com.renrelin.discount.utils.GsonUtil;
import com.renrelin.discount.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class MyCenterSystemFragment extends BaseFragment {
	/**最新消息的列表*/
	private PullToRefreshListView mlvMoremsgSystem ;
	/**
	 * Shared with each adapter that initData creates; it is cleared in initData's success callback
	 * and appended to in parseSystemData.
	 */
	private List<MySystemMsgBean> sysmsgList = new ArrayList<MySystemMsgBean>();
	private SystemMessageAdapter sysMsgAdapter ;
	/**
	 * The what code that parseSystemData posts and the handler matches.
	 */
	private static final int GET_SYS_MSG = 1 ;
	
	@Override
	protected int setMyContentView() {
		return R.layout.frag_mycenter_system;
	}

	@Override
	protected void initView() {
		mlvMoremsgSystem = (PullToRefreshListView)rootView.findViewById(R.id.lv_moremsg_system);
		//刷新监听
		mlvMoremsgSystem.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// A pull fetches the adapter's current page and adds it to the list without
				// clearing it.
				addData();
			}
		});
		// Scrolling stays off until a callback calls onRefreshComplete.
		mlvMoremsgSystem.setScrollingWhileRefreshingEnabled(false);
	}

	@Override
	protected void initData() {
		// A new adapter is built on every call, so the page sent on the next lines comes from a
		// fresh adapter, not from pages counted by earlier pulls.
		sysMsgAdapter = new SystemMessageAdapter(getActivity(), sysmsgList);
		mlvMoremsgSystem.setAdapter(sysMsgAdapter);

		RequestParams params1 = new RequestParams();
		params1.addQueryStringParameter("page", "" + sysMsgAdapter.getPage());
		getDataFromServer(
				HttpRequest.HttpMethod.GET,
				"https://api.app-backend.example/message/getSystemMessages",
				params1,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						// The spinner is stopped before parsing, so it ends even if parsing
						// throws.
						mlvMoremsgSystem.onRefreshComplete();
						// 数据是使用Json封装的
						sysmsgList.clear();
						
						// addPage is called before the body is checked, so it runs even when the
						// body is null.
						sysMsgAdapter.addPage();
						
						if (responseInfo.result != null) {
							parseSystemData(responseInfo.result) ;
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						mlvMoremsgSystem.onRefreshComplete();
					}
				});
	}

	
	/**
	 * The callbacks read sysMsgAdapter when the reply arrives, so they act on whichever adapter
	 * initData built last.
	 */
	protected void addData() {
		RequestParams params2 = new RequestParams();
		params2.addQueryStringParameter("page", "" + sysMsgAdapter.getPage());
		getDataFromServer(HttpRequest.HttpMethod.GET, "https://api.app-backend.example/message/getSystemMessages", params2,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						mlvMoremsgSystem.onRefreshComplete();
						// 数据是使用Json封装的
						sysMsgAdapter.addPage();
						if (responseInfo.result != null) {
							parseSystemData(responseInfo.result);
						}
					}
					
					@Override
					public void onFailure(HttpException error, String msg) {
						// A failure changes neither the list nor the page.
						mlvMoremsgSystem.onRefreshComplete();
					}
				});
	}
	
	
	/**
	 * 解析系统消息数据
	 * @param result  JSOn数据
	 */
	protected void parseSystemData(String result) {
		JSONObject jsonObject = JSON.parseObject(result);
		String code = jsonObject.getString("code");
		// Success needs this exact code string; any other code shows the server's msg, which
		// appears as "null" when it is missing.
		if("000000".equals(code)){
			JSONArray jsonArray = jsonObject.getJSONArray("data");
			// Each element adds at most one bean but always posts one message. For example, two
			// elements with one failing conversion give one new row and two notify calls.
			for (int i = 0; i < jsonArray.size(); i++) {
				JSONObject jo = jsonArray.getJSONObject(i);
				// The element is written back to text because GsonUtil.json2Bean takes a JSON
				// string.
				String beanJson = jo.toJSONString();
				MySystemMsgBean systemMsgBean = GsonUtil.json2Bean(beanJson, MySystemMsgBean.class);
				if (systemMsgBean != null) {
					sysmsgList.add(systemMsgBean);
				}
				// 发消息刷新列表
				Message msg = Message.obtain();
				msg.what = GET_SYS_MSG;
				handler.sendMessage(msg);
			}
		}else{
			String msg = jsonObject.getString("msg");
			ToastUtils.show(context, "" + msg);
		}
	}
	
	/**
	 * Bound to the looper of the thread that constructs the fragment; each GET_SYS_MSG refreshes
	 * the adapter held in sysMsgAdapter when the message is handled.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case GET_SYS_MSG:
				sysMsgAdapter.notifyDataSetChanged();
				break;
			default:
				break;
			}
		}
	};
}
