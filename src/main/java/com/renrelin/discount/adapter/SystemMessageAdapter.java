/*
 * Lists system messages in swipeable rows whose revealed menu deletes a message. Building a row is
 * split for the swipe base class: generateView inflates the row and wires its listeners, and
 * fillValues binds one message's data and stores that bean in the tag of ll_menu. A tap on the
 * menu sends a GET with the message id; on a success code the bean is removed from sysmsgList and
 * the list redraws, otherwise the server's msg is shown. getCount and getItem read the same list,
 * and the item id is the position.
 */
package com.renrelin.discount.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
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
import com.renrelin.discount.bean.MySystemMsgBean;
import com.renrelin.discount.net.PersistentCookieStore;
import com.renrelin.discount.utils.CommonUtils;
import com.renrelin.discount.utils.ToastUtils;
import com.renrelin.discount.view.CircleImageView;
import com.renrelin.discount.view.SimpleSwipeListener;
import com.renrelin.discount.view.SwipeLayout;

import java.io.UnsupportedEncodingException;
import java.util.List;

public class SystemMessageAdapter extends BaseSwipeAdapter {
	/**
	 * Page counter that starts at 1 and is only changed by addPage.
	 */
	private int page = 1;
	private Context mContext;
	private List<MySystemMsgBean> sysmsgList;
	public DisplayImageOptions options;

	public SystemMessageAdapter(Context context, List<MySystemMsgBean> sysmsgList) {
		super();
		this.mContext = context;
		this.sysmsgList = sysmsgList;
		options = TApplication.getApplication().getOptions();
	}

	public void addPage() {
		page++;
	}

	public int getPage() {
		return page;
	}

	@Override
	public int getSwipeLayoutResourceId(int position) {
		return R.id.swipe;
	}

	/**
	 * The delete listener deletes the message the row shows now, which fillValues tags on ll_menu.
	 */
	@Override
	public View generateView(final int position, ViewGroup parent) {
		// Inflated with the parent for layout params but not attached, leaving attachment to the
		// list.
		final View v = LayoutInflater.from(mContext).inflate(R.layout.item_sys_msg, parent, false);
		final SwipeLayout swipeLayout = (SwipeLayout) v.findViewById(getSwipeLayoutResourceId(position));
		//滑动监听
		swipeLayout.addSwipeListener(new SimpleSwipeListener() {
			@Override
			public void onOpen(SwipeLayout layout) {
			}
		});
		//删除监听
		v.findViewById(R.id.ll_menu).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Final so the callback removes this exact bean even if the row is rebound to
				// another message before the response arrives.
				final MySystemMsgBean bean = (MySystemMsgBean) view.getTag();
				// Default HttpUtils, sending cookies from a PersistentCookieStore built on the
				// application.
				HttpUtils httpUtils = new HttpUtils();
				httpUtils.configCookieStore(new PersistentCookieStore(TApplication.mApp));
				RequestParams params = new RequestParams();
				params.addQueryStringParameter("id", bean.id);
				httpUtils.send(HttpRequest.HttpMethod.GET, "https://api.tripdeals.example/message/delete",params, new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						if (responseInfo.result != null) {
							JSONObject jsonObject=JSON.parseObject(responseInfo.result);
							String code = jsonObject.getString("code");
							// On "000000" the bean is removed with List.remove, which drops the
							// first element equal to it, and notifyDataSetChanged redraws the
							// rows; any other code shows the server's msg.
							if ("000000".equals(code)) {
								if (sysmsgList != null
										&& sysmsgList.size() > 0) {
									sysmsgList.remove(bean);
									notifyDataSetChanged();
								}
							} else {
								String msg = jsonObject.getString("msg");
								ToastUtils.show(mContext, "" + msg);
							}
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
					}
				});
				// The swipe closes right after the request is sent, before any response.
				swipeLayout.close();
			}
		});

		return v;
	}

	@Override
	public void fillValues(int position, View convertView) {
		CircleImageView iv_head_show = (CircleImageView) convertView.findViewById(R.id.iv_head_show);
		TextView tv_msg_user = (TextView) convertView.findViewById(R.id.tv_msg_user);
		TextView tv_msg_content = (TextView) convertView.findViewById(R.id.tv_msg_content);
		TextView tv_msg_time = (TextView) convertView.findViewById(R.id.tv_msg_time);
		ImageView iv_new_msg = (ImageView) convertView.findViewById(R.id.iv_new_msg);
		// Set before anything else so a tap on the menu always finds the bean currently bound to
		// this row.
		convertView.findViewById(R.id.ll_menu).setTag(sysmsgList.get(position));

		ImageLoader.getInstance().displayImage(sysmsgList.get(position).avatar, iv_head_show, TApplication.getApplication().getUserHeadOptions());

		// "0" shows the unread mark and "1" hides it; any other value leaves the mark as the
		// reused row had it.
		if ("0".equals(sysmsgList.get(position).is_read)) {
			iv_new_msg.setVisibility(View.VISIBLE);
		} else if ("1".equals(sysmsgList.get(position).is_read)) {
			iv_new_msg.setVisibility(View.GONE);
		}

		if (!TextUtils.isEmpty(sysmsgList.get(position).nickname)) {
			tv_msg_user.setVisibility(View.VISIBLE);
			// A nickname with a word count over 16 is cut by subStr to 16; an empty one hides the
			// view instead.
			if (CommonUtils.getWordCount(sysmsgList.get(position).nickname) > 16) {
				try {
					tv_msg_user.setText(CommonUtils.subStr(sysmsgList.get(position).nickname, 16));
				} catch (UnsupportedEncodingException e) {
				}
			} else {
				tv_msg_user.setText("" + sysmsgList.get(position).nickname);
			}
		} else {
			tv_msg_user.setVisibility(View.GONE);
		}

		// Content and time each hide their view when empty and are set visible again otherwise,
		// since rows are reused.
		if (!TextUtils.isEmpty(sysmsgList.get(position).content)) {
			tv_msg_content.setVisibility(View.VISIBLE);
			tv_msg_content.setText(sysmsgList.get(position).content + "");
		} else {
			tv_msg_content.setVisibility(View.GONE);
		}

		if (!TextUtils.isEmpty(sysmsgList.get(position).time)) {
			tv_msg_time.setVisibility(View.VISIBLE);
			tv_msg_time.setText("" + sysmsgList.get(position).time);
		} else {
			tv_msg_time.setVisibility(View.GONE);
		}
	}

	@Override
	public int getCount() {
		return sysmsgList.size();
	}

	@Override
	public Object getItem(int position) {
		return sysmsgList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The item id is just the position, so it changes for later rows when a message is
		// removed.
		return position;
	}

}
