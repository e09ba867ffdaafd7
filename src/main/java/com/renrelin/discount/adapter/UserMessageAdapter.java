/*
 * Shows the user's comment and reply messages in swipeable rows, each with a hidden menu that
 * deletes the message on the server. generateView builds a row and wires its delete menu once per
 * view, and fillValues binds each position, putting the shown bean on the menu's tag so that a
 * delete acts on the message visible in that row. A delete sends a GET request with the message id
 * and the app's persisted cookies; when the response code matches, the bean is removed from the
 * shared list and the view is refreshed, and otherwise the server message is shown as a toast.
 * Tapping a row opens the topic or event detail screen, chosen by the message's target_type.
 */
package com.renrelin.discount.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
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
import com.renrelin.discount.activity.EventDetailActivity;
import com.renrelin.discount.activity.TopicDetailActivity;
import com.renrelin.discount.bean.MySystemMsgBean;
import com.renrelin.discount.net.PersistentCookieStore;
import com.renrelin.discount.utils.CommonUtils;
import com.renrelin.discount.utils.LogUtils;
import com.renrelin.discount.utils.ToastUtils;
import com.renrelin.discount.view.CircleImageView;
import com.renrelin.discount.view.SimpleSwipeListener;
import com.renrelin.discount.view.SwipeLayout;

import java.io.UnsupportedEncodingException;
import java.util.List;

public class UserMessageAdapter extends BaseSwipeAdapter {
	private Context mContext;
	/**
	 * Held by reference from the constructor, so removing a deleted message here also shrinks the
	 * caller's list.
	 */
	private List<MySystemMsgBean> usermsgList;//用于存放评论的list
	public DisplayImageOptions options;

	/**
	 * Starts at 1 and only moves forward through addPage; nothing here resets it.
	 */
	private int page = 1;
	public void addPage() {
		page++;
	}
	public int getPage() {
		return page;
	}

	public UserMessageAdapter(Context mContext, List<MySystemMsgBean> sysmsgList) {
		this.mContext = mContext;
		this.usermsgList = sysmsgList;
		options = TApplication.getApplication().getOptions();
	}

	@Override
	public int getSwipeLayoutResourceId(int position) {
		return R.id.swipe;
	}

	@Override
	public View generateView(final int position, ViewGroup parent) {
		View v = LayoutInflater.from(mContext).inflate(R.layout.item_center_comment, parent, false);
		final SwipeLayout swipeLayout = (SwipeLayout)v.findViewById(getSwipeLayoutResourceId(position));
		swipeLayout.addSwipeListener(new SimpleSwipeListener() {
			@Override
			public void onOpen(SwipeLayout layout) {
			}
		});
		v.findViewById(R.id.ll_menu).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				final MySystemMsgBean bean = (MySystemMsgBean) view.getTag();
				HttpUtils httpUtils = new HttpUtils();
				// Uses PersistentCookieStore so the delete request sends the cookies the app has
				// saved.
				httpUtils.configCookieStore(new PersistentCookieStore(TApplication.mApp));
				RequestParams params = new RequestParams();
				params.addQueryStringParameter("id",bean.id);
				httpUtils.send(HttpRequest.HttpMethod.GET, "http://api.sample-app.example/message/delete", params, new RequestCallBack<String>() {
					public void onSuccess(ResponseInfo<String> responseInfo) {
						// A null response body is ignored, and the row stays in the list.
						if (responseInfo.result != null){
							JSONObject jsonObject = JSON.parseObject(responseInfo.result);
							String code = jsonObject.getString("code");
							if ("000000".equals(code)){
							    //服务器返回的ok更新UI
								if (usermsgList != null && usermsgList.size() > 0){
									// The list removes the tagged bean object itself, so the right
									// message goes even if positions have shifted since the tap;
									// notifyDataSetChanged then rebinds the rows that remain.
									usermsgList.remove(bean);
									notifyDataSetChanged();
								}
							}else {
								// If the server sends no msg, the toast shows the text "null",
								// because of the string concatenation.
								String msg = jsonObject.getString("msg");
								ToastUtils.show(mContext,""+msg);
							}
						}
					}
					public void onFailure(HttpException error, String msg) {

					}
				});
				// The row closes right after the request is sent, without waiting for the
				// response.
				swipeLayout.close();
			}
		});
		return v;
	}

	@Override
	public void fillValues(final int position, View convertView) {
		RelativeLayout rlyt_look = (RelativeLayout) convertView.findViewById(R.id.rlyt_look);//整个评论部分的父布局
		TextView tv_comment_title = (TextView) convertView.findViewById(R.id.tv_comment_title);//本次评论谈论的话题文字
		CircleImageView iv_head_show = (CircleImageView) convertView.findViewById(R.id.iv_head_show);//评论回复人的头像
		TextView tv_msg_user = (TextView) convertView.findViewById(R.id.tv_msg_user);//评论回复人的昵称
		TextView tv_msg_content = (TextView) convertView.findViewById(R.id.tv_msg_content);//评论回复人的回复信息
		TextView tv_msg_time = (TextView) convertView.findViewById(R.id.tv_msg_time);//评论回复人的时间
		ImageView iv_new_msg = (ImageView) convertView.findViewById(R.id.iv_new_msg);//最新消息标志
		convertView.findViewById(R.id.ll_menu).setTag(usermsgList.get(position));//删除的是此行现在显示的消息
		ImageLoader.getInstance().displayImage(usermsgList.get(position).avatar,iv_head_show, TApplication.getApplication().getUserHeadOptions());
		// Only "0" shows the new-message marker and only "1" hides it; any other value keeps
		// whatever visibility the recycled view had.
		if ("0".equals(usermsgList.get(position).is_read)){
			iv_new_msg.setVisibility(View.VISIBLE);
		}else if ("1".equals(usermsgList.get(position).is_read)){
			iv_new_msg.setVisibility(View.GONE);
		}
		if (!TextUtils.isEmpty(usermsgList.get(position).nickname)){
			tv_msg_user.setVisibility(View.VISIBLE);
			// Stays empty if subStr throws, and then only the gray suffix is shown. For example, a
			// nickname that getWordCount measures at 20 is cut by subStr with a limit of 16.
			String nickname = "";
			//昵称长度 > 16 时截取
			if (CommonUtils.getWordCount(usermsgList.get(position).nickname) > 16){
				try {
					nickname = CommonUtils.subStr(usermsgList.get(position).nickname,16);
				}catch (UnsupportedEncodingException e){
					LogUtils.d(LogUtils.TAG,"---UserMessage---"+e.getMessage());
				}
			}else {
				nickname = usermsgList.get(position).nickname;
			}
			// For a type other than reply or comment, the user line keeps the text from its
			// previous bind while it stays visible.
			if ("reply".equals(usermsgList.get(position).type)){
				//评论了您的帖子
				String html = nickname+"<font color='#999999'>评论了您的帖子</font>";
				Spanned ss = Html.fromHtml(html);
				tv_msg_user.setText(ss, TextView.BufferType.SPANNABLE);
			}else if ("comment".equals(usermsgList.get(position).type)){
				//回复了您的评论
				String htmll = nickname + "<font color='#999999'>回复了您的评论</font>";
				Spanned sss = Html.fromHtml(htmll);
				tv_msg_user.setText(sss, TextView.BufferType.SPANNABLE);
			}
		}else {
			tv_msg_user.setVisibility(View.GONE);
		}
		if (!TextUtils.isEmpty(usermsgList.get(position).target_content)){
			tv_comment_title.setText(usermsgList.get(position).target_content);
		}else {
			// 显示的是图片
			tv_comment_title.setText("[图片]");
		}
		if (!TextUtils.isEmpty(usermsgList.get(position).content)){
			tv_msg_content.setVisibility(View.VISIBLE);
			// The concatenation with an empty string turns the field into a String for setText.
			tv_msg_content.setText("" + usermsgList.get(position).content);
		}else {
			tv_msg_content.setVisibility(View.GONE);
		}
		if (!TextUtils.isEmpty(usermsgList.get(position).time)){
			tv_msg_time.setVisibility(View.VISIBLE);
			tv_msg_time.setText("" + usermsgList.get(position).time);
		}else {
			tv_msg_time.setVisibility(View.GONE);
		}
		// A new listener is set on every bind, so a recycled row opens the item at its current
		// position; the list is read again when the tap happens.
		rlyt_look.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//跳转到话题或者活动详情页
				if ("topic".equals(usermsgList.get(position).target_type)){
					//话题
					Intent intent = new Intent(mContext, TopicDetailActivity.class);
					intent.putExtra("topticuid",""+usermsgList.get(position).target_id);
					mContext.startActivity(intent);
				}else if ("event".equals(usermsgList.get(position).target_type)){
					//活动
					Intent intentt = new Intent(mContext, EventDetailActivity.class);
					intentt.putExtra("eventuid",""+usermsgList.get(position).target_id);
					mContext.startActivity(intentt);
				}
			}
		});
	}


	@Override
	public int getCount() {
		// Follows the list's size, so each successful delete lowers the count by one.
		return usermsgList.size();
	}

	@Override
	public Object getItem(int position) {
		return usermsgList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
}
