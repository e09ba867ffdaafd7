/*
 * Shows a paged list of user profiles for the tag in the fragment arguments, fetched from the
 * weekly-talents endpoint, with a follow toggle on each row. initView builds the pull-to-refresh
 * list over the inner ManAdapter, which shares talentList. initData loads the first page after
 * clearing the list, and each pull calls addData to fetch the next page and append it.
 * parseManData fills talentList and posts GET_MAN_DATA so the handler rebinds the adapter. Each
 * row's focus button calls the follow add or remove endpoint, chosen by is_follow, and flips that
 * flag locally once the server accepts.
 */
package com.renrelin.discount.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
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
import com.nostra13.universalimageloader.core.ImageLoader;
import com.renrelin.discount.R;
import com.renrelin.discount.TApplication;
import com.renrelin.discount.activity.LoginActivity;
import com.renrelin.discount.adapter.ShowMoreAdapter;
import com.renrelin.discount.base.BaseFragment;
import com.renrelin.discount.bean.MoreManBean;
import com.renrelin.discount.utils.CommonUtils;
import com.renrelin.discount.utils.GsonUtil;
import com.renrelin.discount.utils.StartActivityUtils;
import com.renrelin.discount.utils.ToastUtils;
import com.renrelin.discount.utils.UidUtils;
import com.renrelin.discount.view.CircleImageView;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

/**
 * 结果页的超人Fragment
 * 
 */
public class ResultManFragment extends BaseFragment {

	/**
	 * Set from the arguments in initData and reused for every later page request.
	 */
	private String tag = "";

	private PullToRefreshListView mlvMan;

	/**
	 * Shared with ManAdapter at construction; initData clears it and addData appends to it.
	 */
	private List<MoreManBean> talentList = new ArrayList<MoreManBean>();

	private ManAdapter madapter;

	private static final int GET_MAN_DATA = 1;

	/**
	 * On GET_MAN_DATA, points the adapter at talentList and redraws the list on the looper of the
	 * thread that created the fragment.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case GET_MAN_DATA:
				madapter.setList(talentList);
				madapter.notifyDataSetChanged();
				break;
			}

		};
	};

	@Override
	protected int setMyContentView() {
		return R.layout.frag_result_man;
	}

	@Override
	protected void initView() {
		mlvMan = (PullToRefreshListView) rootView
				.findViewById(R.id.lv_result_man);

		mlvMan.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// 刷新时加载下一页数据
				addData();
			}
		});

		// 刷新时禁止列表滚动
		mlvMan.setScrollingWhileRefreshingEnabled(false);

		// The adapter must exist before initData runs, because initData reads its page number for
		// the first request.
		madapter = new ManAdapter(talentList);
		mlvMan.setAdapter(madapter);
	}

	@SuppressLint("NewApi")
	@Override
	protected void initData() {

		tag = getArguments().getString("tag", "");

		RequestParams params = new RequestParams();
		params.addQueryStringParameter("page", madapter.getPage() + "");
		params.addQueryStringParameter("tag", tag);

		getDataFromServer(HttpRequest.HttpMethod.GET, "http://api.tripapp.example/show/getWeeklyTalents", params,
				new RequestCallBack<String>() {
					public void onSuccess(ResponseInfo<String> responseInfo) {
						// Stops the refresh indicator first, then empties the list so the first
						// load replaces earlier rows, then advances the page before parsing.
						mlvMan.onRefreshComplete();
						// 先清空集合
						talentList.clear();
						madapter.addPage();

						if (responseInfo.result != null) {
							parseManData(responseInfo.result);
						}
					};

					@Override
					public void onFailure(HttpException error, String message) {
						ToastUtils.show(getActivity(), "网络异常，请检查网络！");
						mlvMan.onRefreshComplete();
					}
				});
	}

	/**
	 * A code of "000000" means each entry of the data array is converted into a MoreManBean and
	 * appended to talentList, then the handler is signalled. Any other code toasts the server's
	 * msg and leaves the list unchanged.
	 */
	protected void parseManData(String result) {
		JSONObject jsonObject = JSON.parseObject(result);
		String code = jsonObject.getString("code");
		if ("000000".equals(code)) {
			JSONArray jsonArray = jsonObject.getJSONArray("data");
			for (int i = 0; i < jsonArray.size(); i++) {
				JSONObject jo = jsonArray.getJSONObject(i);
				MoreManBean manBean = GsonUtil.json2Bean(jo.toJSONString(),
						MoreManBean.class);
				// Entries that GsonUtil cannot convert are skipped, so the list never holds null
				// rows.
				if (manBean != null) {
					talentList.add(manBean);
				}
			}

			Message msg = Message.obtain();
			msg.what = GET_MAN_DATA;
			handler.sendMessage(msg);
		} else {
			String msg = jsonObject.getString("msg");
			ToastUtils.show(context, "" + msg);
		}
	}

	/**
	 * Requests the page the adapter currently holds and appends the result; unlike initData it
	 * never clears talentList.
	 */
	protected void addData() {
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("page", madapter.getPage() + "");
		params.addQueryStringParameter("tag", tag);

		getDataFromServer(HttpRequest.HttpMethod.GET, "http://api.tripapp.example/show/getWeeklyTalents", params,
				new RequestCallBack<String>() {
					public void onSuccess(ResponseInfo<String> responseInfo) {
						// The page is advanced on every successful response, even one whose body
						// is null or whose code is not "000000".
						madapter.addPage();
						mlvMan.onRefreshComplete();

						if (responseInfo.result != null) {
							parseManData(responseInfo.result);
						}
					};

					@Override
					public void onFailure(HttpException error, String message) {
						ToastUtils.show(getActivity(), "网络异常，请检查网络！");
						mlvMan.onRefreshComplete();
					}
				});
	}

	/**
	 * Keeps its own reference to the rows it draws (talents) next to the parent's list, and
	 * exposes the page counter mPage inherited from ShowMoreAdapter.
	 */
	class ManAdapter extends ShowMoreAdapter<MoreManBean> {

		List<MoreManBean> talents;

		public ManAdapter(List<MoreManBean> list) {
			super(list);
			this.talents = list;
		}

		/**
		 * Updates both the local talents reference and the parent's list, so getView and the
		 * parent read the same data.
		 */
		private void setList(List<MoreManBean> list) {
			this.talents = list;
			setParentList(list);
		}

		/** 累加页码 */
		private void addPage() {
			mPage++;
		}

		/** 得到页码 */
		private int getPage() {
			return mPage;
		}

		/**
		 * Reuses a recycled row through its ManHolder tag, or inflates item_superman and caches
		 * its views. It then binds the avatar, name, counts and follow icon for position.
		 */
		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {

			ManHolder mholder;

			if (convertView == null) {
				mholder = new ManHolder();
				convertView = View.inflate(context,
						R.layout.item_superman, null);
				mholder.iv_head_show = (CircleImageView) convertView
						.findViewById(R.id.iv_head_show);
				mholder.tv_user_nickname = (TextView) convertView
						.findViewById(R.id.tv_user_nickname);
				mholder.tv_user_show = (TextView) convertView
						.findViewById(R.id.tv_user_show);
				mholder.tv_user_good = (TextView) convertView
						.findViewById(R.id.tv_user_good);
				mholder.ib_focus = (ImageView) convertView
						.findViewById(R.id.ib_focus);

				convertView.setTag(mholder);
			} else {
				mholder = (ManHolder) convertView.getTag();
			}

			ImageLoader.getInstance()
					.displayImage(
							talents.get(position).avatar,
							mholder.iv_head_show,
							TApplication.getApplication()
									.getUserHeadOptions());

			// Listeners are set again on every bind, so a recycled row acts on its current
			// position and not on the one it was first built for.
			mholder.iv_head_show.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					StartActivityUtils.startUserCenter(context, talents
							.get(position).uid + "");
				}
			});

			// Nicknames that CommonUtils.getWordCount counts as longer than 16 are shortened with
			// subStr to 16. An empty or null nickname clears the text, so a recycled row does not
			// keep the previous name.
			if (!TextUtils.isEmpty(talents.get(position).nickname)) {
				if (CommonUtils.getWordCount(talents.get(position).nickname) > 16) {
					try {
						mholder.tv_user_nickname.setText(CommonUtils
								.subStr(talents.get(position).nickname, 16));
					} catch (UnsupportedEncodingException e) {

					}
				} else {
					mholder.tv_user_nickname
							.setText(talents.get(position).nickname);
				}
			} else {
				mholder.tv_user_nickname.setText("");
			}

			mholder.tv_user_show.setText(talents.get(position).topic_num
					+ "个show");
			mholder.tv_user_good.setText(talents.get(position).like_num + "个赞");

			// An is_follow of "1" shows the gray icon; any other value, including null, shows the
			// normal one.
			if ("1".equals(talents.get(position).is_follow)) {
				mholder.ib_focus.setImageResource(R.drawable.focus_line_gray);
			} else {
				mholder.ib_focus.setImageResource(R.drawable.focus_line);
			}

			// Final copy so the request callbacks below can reach this row's views.
			final ManHolder holder = mholder;

			mholder.ib_focus.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Without a stored uid, the user is sent to LoginActivity and no request is
					// made.
					if (UidUtils.isEmptyUid(context)) {
						Intent intentl = new Intent(context,
								LoginActivity.class);
						startActivity(intentl);
					} else {
						RequestParams params = new RequestParams();
						params.addQueryStringParameter("uid",
								"" + talents.get(position).uid);
						String url = "";
						// The current is_follow picks the endpoint: "1" calls remove, and anything
						// else calls add.
						if ("1".equals(talents.get(position).is_follow)) {
							url = "https://api.tripapp.example/follow/remove";
						} else {
							url = "https://api.tripapp.example/follow/add";
						}
						getDataFromServer(HttpRequest.HttpMethod.GET, url, params,
								new RequestCallBack<String>() {

									@Override
									public void onStart() {
										super.onStart();
										// Disabling the button while the request is in flight
										// keeps a second tap from sending another toggle.
										holder.ib_focus.setEnabled(false);
									}

									@Override
									public void onLoading(long total,
											long current, boolean isUploading) {
										super.onLoading(total, current,
												isUploading);
									}

									@Override
									public void onSuccess(
											ResponseInfo<String> responseInfo) {
										if (responseInfo.result != null) {
											JSONObject jsonObject = JSON
													.parseObject(responseInfo.result);
											String code = jsonObject
													.getString("code");
											// Only on code "000000" is is_follow flipped and the
											// icon swapped, so the local state follows what the
											// server accepted. For example, "1" becomes "0" and
											// focus_line is shown.
											if ("000000".equals(code)) {
												if ("1".equals(talents.get(
														position).is_follow)) {
													talents.get(position).is_follow = "0";
													holder.ib_focus
															.setImageResource(R.drawable.focus_line);
												} else {
													talents.get(position).is_follow = "1";
													holder.ib_focus
															.setImageResource(R.drawable.focus_line_gray);
												}
											} else {
												String msg = jsonObject
														.getString("msg");
												ToastUtils.show(context, "" + msg);
											}
										}
										// Re-enabled after every success callback, including one
										// with a null body or an error code.
										holder.ib_focus.setEnabled(true);
									}

									@Override
									public void onFailure(HttpException error,
											String message) {
										// Failure only re-enables the button; is_follow and the
										// icon stay as they were.
										holder.ib_focus.setEnabled(true);
									}
								});
					}
				}
			});

			return convertView;
		}
	}

	/**
	 * Holds the views looked up once per inflated row, so getView does not repeat findViewById
	 * when a row is reused.
	 */
	class ManHolder {
		private CircleImageView iv_head_show;

		private TextView tv_user_nickname;

		private TextView tv_user_show;

		private TextView tv_user_good;

		private ImageView ib_focus;
	}
}
