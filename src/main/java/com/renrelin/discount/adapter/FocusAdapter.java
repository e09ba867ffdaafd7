/*
 * Binds a list of user records to rows that show an avatar, a nickname, show and like counts and a
 * follow button, and sends follow or unfollow requests from that button. getView fills a reused
 * holder from talentList, and setList keeps talentList and the base adapter's list on the same
 * object. A tap on the button checks for a stored uid and opens login when there is none;
 * otherwise it calls getDataFromServer with the remove or add URL, chosen from is_follow. On a
 * "000000" reply the callback flips is_follow in the list and swaps the icon, so later rebinds
 * show the new state.
 */
package com.renrelin.discount.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.renrelin.discount.R;
import com.renrelin.discount.TApplication;
import com.renrelin.discount.activity.LoginActivity;
import com.renrelin.discount.bean.MoreManBean;
import com.renrelin.discount.net.PersistentCookieStore;
import com.renrelin.discount.utils.CommonUtils;
import com.renrelin.discount.utils.StartActivityUtils;
import com.renrelin.discount.utils.ToastUtils;
import com.renrelin.discount.utils.UidUtils;
import com.renrelin.discount.view.CircleImageView;

import java.io.UnsupportedEncodingException;
import java.util.List;

public class FocusAdapter extends ShowMoreAdapter<MoreManBean> {

	/**
	 * getView casts this to Activity, so it must be an Activity.
	 */
	private Context mContext;

	/**
	 * The base adapter and talentList start from the same list object.
	 */
	public FocusAdapter(Context context, List<MoreManBean> list) {
		super(list);
		talentList = list;
		mContext = context;
	}

	/**
	 * Advances the page counter inherited from the base adapter; getPage reads it back when the
	 * next batch is loaded.
	 */
	public void addPage() {
		mPage++;
	}

	public int getPage() {
		return mPage;
	}

	private List<MoreManBean> talentList;

	/**
	 * Replaces the list that getView reads and the base adapter counts.
	 */
	public void setList(List<MoreManBean> list) {
		talentList = list;
		setParentList(list);
	}

	/**
	 * Each call builds a new client with a 10000 ms timeout and a 1000 ms cache expiry. It
	 * attaches the application's persistent cookie store, so the request carries the stored
	 * cookies, and the callback receives the outcome.
	 */
	public void getDataFromServer(HttpRequest.HttpMethod method,
			String url,RequestParams params,
			RequestCallBack<String> callBack) {
		HttpUtils httpUtils = new HttpUtils(10000);
		httpUtils.configCurrentHttpCacheExpiry(1000);
		PersistentCookieStore myCookieStore = new PersistentCookieStore(
				TApplication.mApp);
		httpUtils.configCookieStore(myCookieStore);
		httpUtils.send(method, url, params, callBack);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final UserFocusHolder mholder;
		if (convertView == null) {
			mholder = new UserFocusHolder();
			convertView = View.inflate(mContext, R.layout.item_superman, null);
			mholder.ll_back_superman = (LinearLayout) convertView
					.findViewById(R.id.ll_back_superman);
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
			mholder = (UserFocusHolder) convertView.getTag();
		}

		// Each bind resets the background to white, so a reused row keeps no earlier background.
		mholder.ll_back_superman.setBackgroundResource(R.color.white);

		// This cast throws a ClassCastException if the adapter was built with a non-Activity
		// context.
		Activity mActivity = (Activity) mContext;
		TApplication application = (TApplication) mActivity.getApplication();

		ImageLoader.getInstance().displayImage(talentList.get(position).avatar,
				mholder.iv_head_show, application.getUserHeadOptions());
		
		// The listener captures position, so a tap opens the user center for the record bound at
		// that moment.
		mholder.iv_head_show.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				StartActivityUtils.startUserCenter(mContext,""+talentList.get(position).uid);
			}
		});

		// An empty nickname empties the field, so a recycled row keeps no previous row's name.
		if (!TextUtils.isEmpty(talentList.get(position).nickname)) {
			Log.d("uu", "-nickname--" + talentList.get(position).nickname
					+ "---length----"
					+ CommonUtils.getWordCount(talentList.get(position).nickname));
			// A nickname counted at 17 or more is passed to subStr with a limit of 16, while one
			// counted at exactly 16 is shown whole. If subStr throws, the field keeps whatever
			// text it already had.
			if (CommonUtils.getWordCount(talentList.get(position).nickname) > 16) {
				try {
					mholder.tv_user_nickname.setText(CommonUtils.subStr(
							talentList.get(position).nickname,16));
				} catch (UnsupportedEncodingException e) {
				}
			} else {
				mholder.tv_user_nickname.setText(talentList.get(position).nickname);
			}
		} else {
			mholder.tv_user_nickname.setText("");
		}

		mholder.tv_user_show.setText(talentList.get(position).topic_num + "个show");
		mholder.tv_user_good.setText(talentList.get(position).like_num + "个赞");

		// Official accounts (official_uid "1") get the gray icon and are made unclickable. Other
		// users show gray when already followed and the normal icon otherwise.
		if ("1".equals(talentList.get(position).official_uid)) {
			mholder.ib_focus.setImageResource(R.drawable.focus_line_gray);
			mholder.ib_focus.setClickable(false);
		} else {
			if ("1".equals(talentList.get(position).is_follow)) {
				mholder.ib_focus.setImageResource(R.drawable.focus_line_gray);
			} else {
				mholder.ib_focus.setImageResource(R.drawable.focus_line);
			}
		}
		if (!("1".equals(talentList.get(position).official_uid))) {
			// The holder is captured so the request callback updates the button of the row that
			// was tapped.
			final UserFocusHolder holder = mholder;
			mholder.ib_focus.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// With no stored uid the user is sent to login and no request is made.
					if (UidUtils.isEmptyUid(mContext)) {
						Intent intentl = new Intent(mContext,
								LoginActivity.class);
						mContext.startActivity(intentl);
					} else {
						RequestParams params = new RequestParams();
						params.addQueryStringParameter(
								"uid", ""+talentList.get(position).uid);
						// toggle follow state depending on the current one
						String url;
						// The URL follows the state before the request: a followed user ("1") gets
						// the remove call, and any other value gets the add call.
						if ("1".equals(talentList.get(position).is_follow)) {
							url = "https://api.shop.example/follow/remove";
						} else {
							url = "https://api.shop.example/follow/add";
						}
						getDataFromServer(
								HttpRequest.HttpMethod.GET
								,url, params,
								new RequestCallBack<String>() {
									@Override
									public void onStart() {
										super.onStart();
										// Disabling the button while the request runs stops a
										// second tap from sending another toggle based on the same
										// old is_follow.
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
											// Only code "000000" counts as success, and then
											// is_follow is flipped in the list itself. Any other
											// code shows the server's msg in a toast and leaves
											// the state unchanged.
											if ("000000".equals(code)) {
												if ("1".equals(talentList.get(position).is_follow)) {
													talentList.get(position)
															.is_follow = "0";
													holder.ib_focus
															.setImageResource(R.drawable.focus_line);
												} else {
													talentList.get(position).is_follow = "1";
													holder.ib_focus
															.setImageResource(R.drawable.focus_line_gray);
												}
											} else {
												String msg = jsonObject
														.getString("msg");
												ToastUtils.show(mContext,
														"" + msg);
											}
										}
										// The button is re-enabled after any response, including a
										// null body or a non-success code.
										holder.ib_focus.setEnabled(true);
									}

									@Override
									public void onFailure(HttpException error,
											String message) {
										// On a network failure the button is re-enabled and
										// is_follow is left as it was.
										holder.ib_focus.setEnabled(true);
									}

								});
					}
				}
			});
		} else {
			mholder.ib_focus.setClickable(false);
		}

		return convertView;
	}

	/**
	 * Holds the row's child views so each inflated row looks them up only once.
	 */
	class UserFocusHolder {
		private LinearLayout ll_back_superman;
		private CircleImageView iv_head_show;
		private TextView tv_user_nickname;
		private TextView tv_user_show;
		private TextView tv_user_good;
		private ImageView ib_focus;
	}
}
