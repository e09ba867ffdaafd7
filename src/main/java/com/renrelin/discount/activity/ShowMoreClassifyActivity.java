/*
 * Lists hot tags from the getHotTags endpoint in a pull-to-refresh list. Each row shows a name and
 * a like count, and tapping it opens ShowSearchResultActivity with that name as the "tag" extra.
 * initData loads the adapter's current page and replaces classifyList, and each pull calls
 * addData, which requests the next page and appends. Both paths advance the page counter only
 * after a successful response, then pass the body to parseClassifyData. The inner ClassifyAdapter
 * keeps the page number and reads rows from the same list the activity fills.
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

/**
 * 秀-首页-更多分类
 */
public class ShowMoreClassifyActivity extends BaseActivity implements View.OnClickListener{

	private ImageView mimgBack;
	private TextView mTitle;
	private PullToRefreshListView mlvClassify;
	private ClassifyAdapter cadapter;
	/**
	 * Shared with ClassifyAdapter, which receives this same instance in its constructor and again
	 * through setList.
	 */
	private List<MoreShowClassifyBean> classifyList = new ArrayList<MoreShowClassifyBean>();
	
	@Override
	protected void setContentView() {
		setContentView(R.layout.activity_more_classify);
	}

	@Override
	protected void initView() {
		mimgBack = (ImageView) findViewById(R.id.iv_activity_back);
		mimgBack.setOnClickListener(this);
		mTitle = (TextView) findViewById(R.id.tv_activity_title);
		mTitle.setText("分类");
		mlvClassify = (PullToRefreshListView) findViewById(R.id.lv_show_moreclassify);
		mlvClassify.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				addData();
			}
		});
		mlvClassify.setScrollingWhileRefreshingEnabled(false);
		cadapter = new ClassifyAdapter(classifyList);
		mlvClassify.setAdapter(cadapter);
	}

	@Override
	protected void initData() {
		RequestParams params = new RequestParams();
		// cadapter must already exist, so initView has to run first. The counter is bumped only on
		// success, so a request for page n leads the next pull to ask for n+1.
		params.addQueryStringParameter("page", cadapter.getPage() + "");
		getDataFromServer(HttpRequest.HttpMethod.GET, "http://api.app.example/show/getHotTags", params,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						mlvClassify.onRefreshComplete();
						// Emptied before parsing so this load replaces the rows rather than
						// extending them.
						classifyList.clear();
						cadapter.addPage();
						if (responseInfo.result!=null) {
							parseClassifyData(responseInfo.result);
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						// The page counter is untouched here, so the next pull asks for the same
						// page again.
						ToastUtils.show(ShowMoreClassifyActivity.this, "网络异常，请检查网络！");
						mlvClassify.onRefreshComplete();
					}
				});
	}

	protected void parseClassifyData(String result) {
		JSONObject jsonObject = JSON.parseObject(result);
		String code = jsonObject.getString("code");
		// Only the "000000" code adds rows. Any other code leaves the list unchanged.
		if ("000000".equals(code)) {
			JSONArray jsonArray = jsonObject.getJSONArray("data");
			for (int i = 0; i < jsonArray.size(); i++) {
				JSONObject jo = jsonArray.getJSONObject(i);
				// Each element is re-serialized and mapped by GsonUtil, and null results are
				// skipped.
				MoreShowClassifyBean moreShowClassifyBean = GsonUtil.json2Bean(jo.toJSONString(), MoreShowClassifyBean.class);
				if (moreShowClassifyBean!=null) {
					classifyList.add(moreShowClassifyBean);
					// This runs once per added item, so a page of ten entries triggers ten
					// redraws. The list passed is the one the adapter already holds.
					cadapter.setList(classifyList);
					cadapter.notifyDataSetChanged();
				}
			}
			
		} else {
			jsonObject.getString("msg");
		}
	}
	
	protected void addData() {
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("page", cadapter.getPage() + "");
		getDataFromServer(HttpRequest.HttpMethod.GET, "http://api.app.example/show/getHotTags", params,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						// Unlike initData, the list is not cleared here, so the next page's rows
						// go after the current ones.
						cadapter.addPage();
						mlvClassify.onRefreshComplete();
						if (responseInfo.result!=null) {
							parseClassifyData(responseInfo.result);
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						ToastUtils.show(ShowMoreClassifyActivity.this, "网络异常，请检查网络！");
						mlvClassify.onRefreshComplete();
					}
				});
	}

	/**
	 * Keeps its page number in the inherited mPage field and draws each row from cList.
	 */
	class ClassifyAdapter extends ShowMoreAdapter<MoreShowClassifyBean>{

		List<MoreShowClassifyBean> cList;
		
		public ClassifyAdapter(List<MoreShowClassifyBean> mlist) {
			super(mlist);
			this.cList = mlist;
		}

		/**
		 * Only swaps the reference, and callers still need notifyDataSetChanged to redraw.
		 */
		private void setList(List<MoreShowClassifyBean> mlist) {
			cList = mlist;
		}
		
		private void addPage() {
			mPage++;
		}

		private int getPage() {
			return mPage;
		}
		
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			MoreClassifyHolder mcholder;
			if (convertView==null) {
				mcholder = new MoreClassifyHolder();
				// A view is inflated only when there is none to recycle. The holder stored in the
				// tag spares later findViewById calls.
				convertView = View.inflate(context, R.layout.item_more_classify, null);
				mcholder.tv_more_classifyname = (TextView) convertView
						.findViewById(R.id.tv_more_classifyname);
				mcholder.tv_more_classifylike = (TextView) convertView
						.findViewById(R.id.tv_more_classifylike);
				mcholder.rl_classify = (RelativeLayout) convertView
						.findViewById(R.id.rl_classify);
				
				convertView.setTag(mcholder);
			} else {
				mcholder = (MoreClassifyHolder) convertView.getTag();
			}
			// A row with an empty name is left with no text or click handler.
			if (!TextUtils.isEmpty(cList.get(position).name)) {
				mcholder.tv_more_classifyname.setText(""+cList.get(position).name);
				mcholder.tv_more_classifylike.setText(""+cList.get(position).like_num);
				// position is final and read at click time, so a tap opens whatever name sits at
				// that index when clicked.
				mcholder.rl_classify.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(ShowMoreClassifyActivity.this,
								ShowSearchResultActivity.class);
						intent.putExtra("tag", cList.get(position).name);
						startActivity(intent);
					}
				});
			} else {
				// Cleared explicitly because a recycled view may still carry the previous row's
				// text and listener.
				mcholder.tv_more_classifyname.setText("");
				mcholder.tv_more_classifylike.setText("");
				mcholder.rl_classify.setOnClickListener(null);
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
	 * Caches the three child views of one inflated row and is stored as that row's tag.
	 */
	class MoreClassifyHolder {
		TextView tv_more_classifyname;
		TextView tv_more_classifylike;
		RelativeLayout rl_classify;
	}
}
