/*
 * Renders a list of users as rows showing an avatar, a shortened nickname, counts of shows and
 * likes, and a follow toggle. getView reuses rows through a ManViewHolder kept in the row's tag
 * and binds from likeList at the given position. Tapping the avatar opens that user's center.
 * Tapping the follow icon sends a GET that adds or removes the follow, chosen by the row's
 * is_follow flag. On a success code the bean's flag is flipped in place and the icon is swapped,
 * so later redraws of the row read the new state from the list.
 */
package com.renrelin.discount.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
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
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.renrelin.discount.R;
import com.renrelin.discount.TApplication;
import com.renrelin.discount.activity.LoginActivity;
import com.renrelin.discount.bean.LikeManBean;
import com.renrelin.discount.net.PersistentCookieStore;
import com.renrelin.discount.utils.CommonUtils;
import com.renrelin.discount.utils.LogUtils;
import com.renrelin.discount.utils.StartActivityUtils;
import com.renrelin.discount.utils.ToastUtils;
import com.renrelin.discount.utils.UidUtils;
import com.renrelin.discount.view.CircleImageView;

import java.io.UnsupportedEncodingException;
import java.util.List;

public class LikeAdapter extends ShowMoreAdapter<LikeManBean> {
	/**
	 * Rows read by getView; setList swaps it together with the base adapter's list so that both
	 * refer to the same object.
	 */
	List<LikeManBean> likeList;
	DisplayImageOptions options;
	Context context;
	ManViewHolder likeHolder;
	/**
	 * Page counter that starts at 1 and is only changed by addPage.
	 */
	private int page = 1;

	public LikeAdapter(List<LikeManBean> likeList, Context context,
			DisplayImageOptions options) {
		super(likeList);
		this.likeList = likeList;
		this.context = context;
		this.options = options;
	}

	/**
	 * Replaces the list that getView reads from and the base adapter counts.
	 */
	public void setList(List<LikeManBean> likeList) {
		this.likeList = likeList;
		setParentList(likeList);
	}

	public void addPage() {
		page++;
	}

	public int getPage() {
		return page;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ManViewHolder likeHolder;
		// A fresh row looks up each child view once and stores them in a holder through setTag; a
		// recycled row gets the same holder back from getTag.
		if (convertView == null) {
			likeHolder = new ManViewHolder();
			convertView = View.inflate(context, R.layout.item_superman,
					null);
			likeHolder.ll_back_superman = (LinearLayout) convertView
					.findViewById(R.id.ll_back_superman);
			likeHolder.iv_head_show = (CircleImageView) convertView
					.findViewById(R.id.iv_head_show);
			likeHolder.tv_user_nickname = (TextView) convertView
					.findViewById(R.id.tv_user_nickname);
			likeHolder.tv_user_show = (TextView) convertView
					.findViewById(R.id.tv_user_show);
			likeHolder.tv_user_good = (TextView) convertView
					.findViewById(R.id.tv_user_good);
			likeHolder.ib_focus = (ImageView) convertView
					.findViewById(R.id.ib_focus);
			convertView.setTag(likeHolder);
		} else {
			likeHolder = (ManViewHolder) convertView.getTag();
		}
		// Reset on every bind because a recycled row carries whatever state it had for an earlier
		// position.
		likeHolder.ll_back_superman.setBackgroundResource(R.color.white);
		ImageLoader.getInstance().displayImage(
				likeList.get(position).avatar,
				likeHolder.iv_head_show,
				TApplication.getApplication().getUserHeadOptions());
		likeHolder.iv_head_show.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				StartActivityUtils.startUserCenter(context,
						likeList.get(position).uid);
			}
		});
		if (!TextUtils.isEmpty(likeList.get(position).nickname)) {
			// A nickname whose CommonUtils.getWordCount is over 16 is cut by subStr to 16; one of
			// 16 or fewer is shown as is.
			if (CommonUtils.getWordCount(likeList.get(position).nickname) > 16) {
				try {
					likeHolder.tv_user_nickname.setText(CommonUtils.subStr(likeList.get(position).nickname, 16));
				} catch (UnsupportedEncodingException e) {
				}
			} else {
				likeHolder.tv_user_nickname.setText(likeList.get(position).nickname);
			}
		} else {
			// An empty or null nickname clears the text so a recycled row does not keep the
			// previous user's name.
			likeHolder.tv_user_nickname.setText("");
		}
		likeHolder.tv_user_show.setText(likeList.get(position).topic_num + "个show");
		likeHolder.tv_user_good.setText(likeList.get(position).like_num + "个赞");
		// Only the exact string "1" counts as followed and gets the gray icon; any other value,
		// null included, shows the plain follow icon.
		if ("1".equals(likeList.get(position).is_follow)) {
			likeHolder.ib_focus.setImageResource(R.drawable.focus_line_gray);
		} else {
			likeHolder.ib_focus
					.setImageResource(R.drawable.focus_line);
		}
		// Final copy of the holder so the click listener and the HTTP callbacks below can reach
		// this row's views.
		final ManViewHolder holder = likeHolder;
		likeHolder.ib_focus.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Without a stored uid the user is sent to the login screen and no request is
				// made.
				if (UidUtils.isEmptyUid(context)) {
					Intent intent = new Intent(context, LoginActivity.class);
					context.startActivity(intent);
				} else {
					RequestParams params = new RequestParams();
					params.addQueryStringParameter("uid", "" + likeList.get(position).uid);
					String urlStr = "";
					// The endpoint follows the current flag: remove when is_follow is "1", add
					// otherwise.
					if ("1".equals(likeList.get(position).is_follow)) {
						urlStr = "https://api.tripdeals.example/follow/remove";
					} else {
						urlStr = "https://api.tripdeals.example/follow/add";
					}

					// The request uses a 10 second timeout and a 1000 ms cache expiry, and it
					// sends cookies from a PersistentCookieStore built on the application.
					HttpUtils httpUtils = new HttpUtils(10 * 1000);
					httpUtils.configCurrentHttpCacheExpiry(1000l);
					httpUtils.configCookieStore(new PersistentCookieStore(TApplication.mApp));
					httpUtils.send(HttpRequest.HttpMethod.GET, urlStr,params, new RequestCallBack<String>() {

						@Override
						public void onStart() {
							super.onStart();
							// The icon stays disabled until onSuccess or onFailure turns it back
							// on, so a second tap cannot start another request for this row
							// meanwhile.
							holder.ib_focus.setEnabled(false);
						}

						@Override
						public void onLoading(long total, long current, boolean isUploading) {
							super.onLoading(total, current, isUploading);
						}

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							if (responseInfo.result != null) {
								JSONObject jsonObject=JSON.parseObject(responseInfo.result);
								String code = jsonObject.getString("code");
								// On "000000" the flag and icon flip together; for example
								// is_follow "1" calls remove, then becomes "0" and shows
								// focus_line. Any other code leaves both as they were and shows
								// the server's msg.
								if ("000000".equals(code)) {
									LogUtils.d(LogUtils.TAG, "---onSuccess----" + responseInfo.result);
									if ("1".equals(likeList.get(position).is_follow)) {
										likeList.get(position).is_follow = "0";
										holder.ib_focus.setImageResource(R.drawable.focus_line);
									} else {
										likeList.get(position).is_follow = "1";
										holder.ib_focus.setImageResource(R.drawable.focus_line_gray);
									}
								} else {
									String msg = jsonObject.getString("msg");
									ToastUtils.show(context, "" + msg);
								}
							}
							// Re-enabled whatever the code was, and also when the result is null.
							holder.ib_focus.setEnabled(true);
						}

						@Override
						public void onFailure(HttpException error, String msg) {
							// A failed request only re-enables the icon; the flag and the icon
							// image stay unchanged.
							holder.ib_focus.setEnabled(true);
						}
					});
				}

			}
		});

		return convertView;
	}

	/**
	 * Caches the child views of one row so that rebinding a recycled row needs no findViewById
	 * calls.
	 */
	class ManViewHolder {
		private LinearLayout ll_back_superman;
		private CircleImageView iv_head_show;
		private TextView tv_user_nickname;
		private TextView tv_user_show;
		private TextView tv_user_good;
		private ImageView ib_focus;

	}

}
