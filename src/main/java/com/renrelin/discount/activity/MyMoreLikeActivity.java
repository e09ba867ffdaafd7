/*
 * Shows who liked an item, where the item id and type come from the Intent extras "like_id" and
 * "like_type". initView reads the extras and finds the views, then initData builds the adapter and
 * requests one page. On success, parseBelikeData fills elikeList and posts a message so the
 * handler refreshes the adapter on the UI thread. Nothing in this file requests a later page.
 */
package com.renrelin.discount.activity;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.renrelin.discount.R;
import com.renrelin.discount.adapter.LikeAdapter;
import com.renrelin.discount.base.BaseActivity;
import com.renrelin.discount.bean.LikeManBean;
import com.renrelin.discount.utils.GsonUtil;
import com.renrelin.discount.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("HandlerLeak")
public class MyMoreLikeActivity extends BaseActivity implements View.OnClickListener{

	private ImageView mimgBack;
	private TextView mTitle;
	private LinearLayout mDivider;
	private ListView mlvBottomLike;
	
	private LikeAdapter ladapter;
	private List<LikeManBean> elikeList = new ArrayList<LikeManBean>();
	private static final int EBOTTOM_LIKE_DATA = 1;
	
	@Override
	protected void setContentView() {
		
		setContentView(R.layout.activity_bottom_like);
	}

	@Override
	protected void initView() {
		
		// These assignments come after the field initializers ("") have run, so the extras win; a
		// missing extra gives null, which the query turns into the text "null".
		id = getIntent().getStringExtra("like_id");
		type = getIntent().getStringExtra("like_type");
		mimgBack = (ImageView) findViewById(R.id.iv_activity_back);
		mimgBack.setOnClickListener(this);
		mTitle = (TextView) findViewById(R.id.tv_activity_title);
		mTitle.setText("赞");
		mDivider = (LinearLayout) findViewById(R.id.title_divider);
		mDivider.setVisibility(View.VISIBLE);
		
		mlvBottomLike = (ListView) findViewById(R.id.lv_bottom_like);
	}
	/**
	 * Runs on the UI thread where the activity was built, so notifyDataSetChanged is called off
	 * the network callback.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case EBOTTOM_LIKE_DATA:
				ladapter.setList(elikeList);
				ladapter.notifyDataSetChanged();
				break;
			}
		};
	};
	private String id = "";
	private String type = "";
	@Override
	protected void initData() {
		
		// The adapter shares elikeList, so entries added by parseBelikeData appear once the
		// handler notifies it.
		ladapter = new LikeAdapter(elikeList, context, options);
		mlvBottomLike.setAdapter(ladapter);
		
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("type", ""+type);
		params.addQueryStringParameter("id", ""+id);
		params.addQueryStringParameter("page", "" + ladapter.getPage());
		getDataFromServer(HttpRequest.HttpMethod.GET, "http://api.coupon-service.example/like/getLikeList", params, new RequestCallBack<String>() {
			
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				
				// The list is cleared and the page advanced before parsing, so this reply replaces
				// any earlier contents.
				elikeList.clear();
				ladapter.addPage();
				if(responseInfo.result != null){
					parseBelikeData(responseInfo.result);
				}
				
			}
			
			@Override
			public void onFailure(HttpException error, String msg) {
				ToastUtils.show(MyMoreLikeActivity.this, "网络异常，请检查网络！");
			}
		});
		
		
	}
	
	/**
	 * Only code "000000" fills the list; beans that GsonUtil returns as null are skipped, and any
	 * other code leaves the list empty and sends no message.
	 */
	protected void parseBelikeData(String result) {
		JSONObject jsonObject = JSON.parseObject(result);
		String code = jsonObject.getString("code");
		if("000000".equals(code)){
			JSONArray jsonArray = jsonObject.getJSONArray("data");
			for (int i = 0; i < jsonArray.size(); i++) {
				JSONObject jo = jsonArray.getJSONObject(i);
				LikeManBean manBean = GsonUtil.json2Bean(jo.toJSONString(), LikeManBean.class);
				if(manBean != null){
					elikeList.add(manBean);
				}
			}
			Message msg = Message.obtain();
			msg.what = EBOTTOM_LIKE_DATA;
			handler.sendMessage(msg);
		}else{
			jsonObject.getString("msg");
		}
	}
	/**
	 * The back arrow closes the screen; other clicks do nothing.
	 */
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
