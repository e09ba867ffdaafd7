/*
 * Lists users in rows with an avatar, a nickname trimmed when long, topic and like counts, and a
 * follow button. The list is handed to ShowMoreAdapter and also kept here, and setList updates
 * both so they stay the same. Tapping follow calls the remove or add endpoint depending on the
 * user's is_follow flag, disables the button while the request runs, and on success flips the flag
 * in the bean and swaps the icon. Official accounts get a gray icon with no listener, and a
 * logged-out user is sent to LoginActivity instead. The context has to be an Activity.
 */
package com.renrelin.discount.adapter;

import android.app.Activity;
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

/** 粉丝集合*/
public class FansAdapter extends ShowMoreAdapter<MoreManBean>{
	
	private Context mContext;
	private List<MoreManBean> talentList;

	/**
	 * The parent receives the same list reference. mPage, used by addPage and getPage, is
	 * inherited from ShowMoreAdapter.
	 */
	public FansAdapter(Context mContext,List<MoreManBean> list) {
		super(list);
		this.talentList = list;
		this.mContext = mContext;
	}
	
	/**
	 * Updates this adapter's reference and the parent's together so both index the same list.
	 */
	public void setList(List<MoreManBean> list) {
		talentList = list;
		setParentList(talentList);
	}
	
	public void addPage() {
		this.mPage++;
	}
	
	public int getPage() {
		return mPage;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		UserFansHolder mholder;
		// The row's views are found once and kept in a UserFansHolder tag for reuse.
		if (convertView == null) {
			mholder = new UserFansHolder();
			convertView = View.inflate(mContext, R.layout.item_superman, null);
			
			mholder.ll_back_superman = (LinearLayout) convertView.findViewById(R.id.ll_back_superman);
			mholder.iv_head_show = (CircleImageView) convertView.findViewById(R.id.iv_head_show);
			mholder.tv_user_nickname = (TextView) convertView.findViewById(R.id.tv_user_nickname);
			mholder.tv_user_show = (TextView) convertView.findViewById(R.id.tv_user_show);
			mholder.tv_user_good = (TextView) convertView.findViewById(R.id.tv_user_good);
			mholder.ib_focus = (ImageView) convertView.findViewById(R.id.ib_focus);
			
			convertView.setTag(mholder);
		} else {
			mholder = (UserFansHolder) convertView.getTag();
		}
		
		// The background is reset on every bind because rows are recycled.
		mholder.ll_back_superman.setBackgroundResource(R.color.white);
		
		// The cast throws ClassCastException unless the context is an Activity.
		Activity mActivity =(Activity)mContext;
		TApplication application = (TApplication) mActivity.getApplication();
		
		ImageLoader.getInstance().displayImage(talentList.get(position).avatar, mholder.iv_head_show, application.getUserHeadOptions());
		
		// The listener is set again on every bind so the captured position matches the row
		// currently shown.
		mholder.iv_head_show.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//跳转到个人界面
				StartActivityUtils.startUserCenter(mContext, ""+talentList.get(position).uid);
				
			}
		});
		//太长字数显示问题
		if(!TextUtils.isEmpty(talentList.get(position).nickname)) {
			// A nickname whose CommonUtils.getWordCount exceeds 16 is cut by subStr to 16. If
			// subStr throws UnsupportedEncodingException, no text is set.
			if (CommonUtils.getWordCount(talentList.get(position).nickname) > 16) {
				try {
					mholder.tv_user_nickname.setText(CommonUtils.subStr(talentList.get(position).nickname, 16));
				} catch (UnsupportedEncodingException e) {
					
				}
			}else {
				mholder.tv_user_nickname.setText(talentList.get(position).nickname);
			}
		}else {
			mholder.tv_user_nickname.setText("");
		}
		mholder.tv_user_show.setText(talentList.get(position).topic_num + "个show");
		mholder.tv_user_good.setText(talentList.get(position).like_num + "个赞");
		mholder.ib_focus.setImageResource(R.drawable.focus_line);

		//通过关注状态显示不同的图片
		if ("1".equals(talentList.get(position).official_uid)) {
			mholder.ib_focus.setImageResource(R.drawable.focus_line_gray);
			mholder.ib_focus.setClickable(false);
		}else if("1".equals(talentList.get(position).is_follow)){
			mholder.ib_focus.setImageResource(R.drawable.focus_line_gray);
		}else{
			mholder.ib_focus.setImageResource(R.drawable.focus_line);
		}
		// Only non-official users get a follow listener.
		if ("1".equals(talentList.get(position).official_uid)) {
			mholder.ib_focus.setClickable(false);
		}else{
			mholder.ib_focus.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					//没有登陆 跳转到登录界面登陆	
					if(UidUtils.isEmptyUid(mContext))
					{
						Intent intentl = new Intent(mContext,LoginActivity.class);
						mContext.startActivity(intentl);
					}
					else
					{
						String url;
						RequestParams params = new RequestParams();
						params.addQueryStringParameter("uid", ""+talentList.get(position).uid);
						// The endpoint is chosen from the current flag. With is_follow "1" the tap
						// sends a remove request; with any other value it sends an add request.
						if ("1".equals(talentList.get(position).is_follow)) {
							url = "https://api.tripdeals.example/follow/remove";
						} else {
							url = "https://api.tripdeals.example/follow/add";
						}
						getDataFromServer(HttpRequest.HttpMethod.GET, url, params, new RequestCallBack<String>() {
							
							@Override
							public void onStart() {
								super.onStart();
								// The button is disabled to block repeat taps while the request is
								// pending. It is enabled again in onFailure and at the end of
								// onSuccess.
								mholder.ib_focus.setEnabled(false);
							}
							
							/* 下载进度 */
							@Override
							public void onLoading(long total, long current,
									boolean isUploading) {
								super.onLoading(total, current, isUploading);
							}
							@Override
							public void onFailure(HttpException e, String s) {
								mholder.ib_focus.setEnabled(true);
							}
		
							@Override
							public void onSuccess(ResponseInfo<String> responseInfo) {
								if (responseInfo.result != null) {
									JSONObject jsonObject = JSON.parseObject(responseInfo.result);
									String code = jsonObject.getString("code");
									if("000000".equals(code)){
										// On success the flag is flipped in the bean so the next
										// tap picks the opposite endpoint. For example, "0"
										// becomes "1" and the icon turns gray.
										if("1".equals(talentList.get(position).is_follow))
										{
											talentList.get(position).is_follow = "0";
											mholder.ib_focus.setImageResource(R.drawable.focus_line);
										}
										else
										{
											talentList.get(position).is_follow = "1";
											mholder.ib_focus.setImageResource(R.drawable.focus_line_gray);
										}
									}else{
										String msg = jsonObject.getString("msg");
										ToastUtils.show(mContext, ""+msg);
									}
								}
								// The button is enabled again even when the result is null or the
								// code is not "000000".
								mholder.ib_focus.setEnabled(true);
							}
							
						});
					}
				}
			});
		}
		
		
		return convertView;
	}
	
	

	class UserFansHolder{
		
		private ImageView ib_focus;
		private CircleImageView iv_head_show;
		private LinearLayout ll_back_superman;
		private TextView tv_user_nickname;
		private TextView tv_user_show;
		private TextView tv_user_good;
	}
	/**
	 * Every call builds a new HttpUtils with a 10 * 1000 ms timeout, an HTTP cache expiry of 1000
	 * ms and a PersistentCookieStore built from the application instance. The request is then sent
	 * asynchronously to the given callback.
	 */
	public void getDataFromServer(HttpRequest.HttpMethod method,String url , RequestParams params ,RequestCallBack<String> callBack) {
		HttpUtils utils = new HttpUtils(10*1000);
		utils.configCurrentHttpCacheExpiry(1000);
		utils.configCookieStore(new PersistentCookieStore(TApplication.mApp));
		utils.send(method,url,params,callBack);
		
		
	}
}
