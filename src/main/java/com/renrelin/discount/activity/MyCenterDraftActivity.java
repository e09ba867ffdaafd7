/*
 * Shows the user's drafts in a grid, loaded from the getDrafts endpoint. initData requests the
 * data; parseDraftData turns each element of the response's data array into a MyDraftBean in
 * draftList and posts GET_DRAFT_DATA to the handler. On the first message the handler creates
 * DraftAdapter over draftList; on later ones it only calls notifyDataSetChanged, so the adapter
 * always reads that same list. DraftAdapter pads the grid to an even number of cells and hides the
 * extra one.
 */
package com.renrelin.discount.activity;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.renrelin.discount.R;
import com.renrelin.discount.base.BaseActivity;
import com.renrelin.discount.bean.MyDraftBean;
import com.renrelin.discount.utils.GsonUtil;
import com.renrelin.discount.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("HandlerLeak")
public class MyCenterDraftActivity extends BaseActivity implements
		View.OnClickListener {
	private static final int GET_DRAFT_DATA = 1;
	/**
	 * Holder for the cell being bound in getView; one field shared by the whole activity and
	 * overwritten on every call.
	 */
	DraftHolder dholder;
	private ImageView mimgBack;
	private TextView mtvTitle;
	private ImageView mimgDevider;
	private GridView mgvDraft;

	private DraftAdapter dadapter;

	private List<MyDraftBean> draftList = new ArrayList<MyDraftBean>();

	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case GET_DRAFT_DATA:
				// The grid has no adapter until the first successful parse; after that, draftList
				// changes in place and only a redraw is needed.
				if (dadapter == null) {
					dadapter = new DraftAdapter(draftList);
					mgvDraft.setAdapter(dadapter);
				} else {
					dadapter.notifyDataSetChanged();
				}

				break;

			}
		};
	};

	@Override
	protected void setContentView() {
		setContentView(R.layout.activity_my_draft);
	}

	@Override
	protected void initView() {
		mimgBack = (ImageView) findViewById(R.id.iv_activity_back);
		mimgBack.setOnClickListener(this);
		mtvTitle = (TextView) findViewById(R.id.tv_activity_title);
		mtvTitle.setText("我的草稿");
		mimgDevider = (ImageView) findViewById(R.id.iv_divider);
		mimgDevider.setVisibility(View.GONE);
		mgvDraft = (GridView) findViewById(R.id.gv_my_draft);

	}

	@Override
	protected void initData() {
		// No parameters are built for this request, so unlike the paged screens it sends no page
		// value.
		getDataFromServer(HttpRequest.HttpMethod.GET, "http://api.sample-app.example/ucenter/getDrafts", null,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						if (responseInfo.result != null) {
							parseDraftData(responseInfo.result);
						}
					}

					@Override
					public void onFailure(HttpException exception, String arg1) {

					}
				});
	}

	protected void parseDraftData(String result) {
		JSONObject jsonObject = JSON.parseObject(result);
		String code = jsonObject.getString("code");
		// "000000" is the success code; any other code shows the msg field in a toast, with ""
		// appended so a missing msg reads "null".
		if ("000000".equals(code)) {
			JSONArray jsonArray = jsonObject.getJSONArray("data");
			for (int i = 0; i < jsonArray.size(); i++) {
				JSONObject jo = jsonArray.getJSONObject(i);
				MyDraftBean myDraftBean = GsonUtil.json2Bean(jo.toJSONString(), MyDraftBean.class);
				// Null beans from GsonUtil are skipped, so draftList can be shorter than the data
				// array.
				if(myDraftBean != null){
					draftList.add(myDraftBean);
				}
			}
			Message msg = Message.obtain();
			msg.what = GET_DRAFT_DATA;
			handler.sendMessage(msg);
		} else {
			String msg = jsonObject.getString("msg");
			ToastUtils.show(MyCenterDraftActivity.this, msg + "");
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

	class DraftAdapter extends BaseAdapter {

		List<MyDraftBean> draftList;

		public DraftAdapter(List<MyDraftBean> draftList) {
			super();
			this.draftList = draftList;
		}

		@Override
		public int getCount() {
			// Adds one blank cell to an odd count: 3 drafts give 4 cells, 4 drafts stay 4, and an
			// empty list gives 0.
			return draftList.size() % 2 == 0 ? draftList.size() : draftList
					.size() + 1;
		}

		@Override
		public Object getItem(int position) {
			int beposition;
			// Maps the blank cell to the last real draft: with 3 drafts, position 3 becomes index
			// 2.
			beposition = position < draftList.size() ? position : draftList
					.size() - 1;
			return draftList.get(beposition);
		}

		@Override
		public long getItemId(int position) {
			int beposition;
			// Same rule as getItem, so the blank cell shares the last draft's id.
			beposition = position < draftList.size() ? position : draftList
					.size() - 1;
			return beposition;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// A new cell inflates item_my_draft and keeps its child lookups in the tag; a recycled
			// cell reads them back instead of searching again.
			if (convertView == null) {
				dholder = new DraftHolder();
				convertView = View.inflate(context, R.layout.item_my_draft,
						null);
				dholder.ll_mydraft = (LinearLayout) convertView
						.findViewById(R.id.ll_mydraft);
				dholder.iv_draft = (ImageView) convertView
						.findViewById(R.id.iv_draft);
				dholder.tv_draft_title = (TextView) convertView
						.findViewById(R.id.tv_draft_title);
				dholder.tv_draft_time = (TextView) convertView
						.findViewById(R.id.tv_draft_time);
				convertView.setTag(dholder);
			} else {
				dholder = (DraftHolder) convertView.getTag();
			}
			// recycled views may have been hidden for an earlier item
			dholder.ll_mydraft.setVisibility(View.VISIBLE);
			dholder.tv_draft_title.setVisibility(View.VISIBLE);
			// Real drafts get an image half the screen wide minus 10 and half the screen tall;
			// with phonewidth 720 that is 350 by 360.
			if (position < draftList.size()) {
				android.widget.LinearLayout.LayoutParams params = new android.widget.LinearLayout.LayoutParams(
						phonewidth / 2 - 10, phonewidth / 2);
				dholder.iv_draft.setLayoutParams(params);
				ImageLoader.getInstance().displayImage(
						draftList.get(position).cover, dholder.iv_draft,
						options);
				// A null or empty content hides the title instead of showing blank text.
				if (draftList.get(position).content != null
						&& !"".equals(draftList.get(position).content)) {
					dholder.tv_draft_title.setText(draftList.get(position).content + "");
				} else {
					dholder.tv_draft_title.setVisibility(View.GONE);
				}
				dholder.tv_draft_time.setText(draftList.get(position).time + "");
			} else {
				// The blank padding cell hides its content block so the extra slot shows nothing.
				dholder.ll_mydraft.setVisibility(View.GONE);
			}

			return convertView;
		}

	}

	/**
	 * Keeps the four child views of one grid cell, stored in that cell's tag.
	 */
	class DraftHolder {
		LinearLayout ll_mydraft;
		ImageView iv_draft;
		TextView tv_draft_title;
		TextView tv_draft_time;
	}
}
