/*
 * Shows a header card for one recommended user above a pull-to-refresh list of topics from
 * followed accounts. initData first asks getRecommUser for the user; parseUserData stores the
 * user, posts USER_DATA so the handler adds the header, and then calls initFoucsContent to load
 * the topics. If the user request fails, the topics are loaded without a header. Every topic reply
 * goes through parseTopicData into focusList, which the adapter wraps, and USER_TOPIC_DATA makes
 * the handler redraw and close the progress dialog. The header's follow button switches between
 * the follow/add and follow/remove endpoints based on user.is_follow.
 */
package com.renrelin.discount.fragment;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.nostra13.universalimageloader.core.ImageLoader;
import com.renrelin.discount.R;
import com.renrelin.discount.TApplication;
import com.renrelin.discount.activity.LoginActivity;
import com.renrelin.discount.activity.MoreManActivity;
import com.renrelin.discount.adapter.ItemTopicAdapter;
import com.renrelin.discount.base.BaseFragment;
import com.renrelin.discount.bean.MoreTopicBean;
import com.renrelin.discount.bean.ShowUserBean;
import com.renrelin.discount.utils.CommonUtils;
import com.renrelin.discount.utils.GsonUtil;
import com.renrelin.discount.utils.StartActivityUtils;
import com.renrelin.discount.utils.ToastUtils;
import com.renrelin.discount.utils.UidUtils;
import com.renrelin.discount.view.CircleImageView;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

/** 功能：Show下的第二个页面
 * 1.实例化
 * ListView:
mlvFocus
 * 
 * */
public class ShowFocusFragment extends BaseFragment {

	/**
	 * The adapter holds this same instance, so it is only cleared and filled in place.
	 */
	private List<MoreTopicBean> focusList = new ArrayList<MoreTopicBean>();

	private ItemTopicAdapter fadapter;
	
	private RelativeLayout mrlytMoreman;

	private CircleImageView mimgHeadShow;
	
	private TextView mNickname,mShow,mGood;
	
	private ImageView mimgFocus;
	
	private View UserView;
	
	private LinearLayout llytBottom;

	private PullToRefreshListView mlvFocus;

	/**
	 * Because this field is static, every instance of this fragment shares one value; addUserData
	 * sets it from user.is_follow just before passing it to showIsFollow.
	 */
	private static String isFollow="0";
	
	private static final int USER_DATA = 1;
	private static final int USER_TOPIC_DATA = 2;

	/**
	 * Stays null unless parseUserData gets a success code and a data object that converts, in
	 * which case the handler adds no header.
	 */
	private ShowUserBean user;
	
	/**
	 * USER_DATA comes from parseUserData and USER_TOPIC_DATA from parseTopicData; both close the
	 * progress dialog once handled.
	 */
	private Handler handler = new Handler() {
		
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case USER_DATA:
				// 服务器未返回用户信息时不添加顶部用户栏
				if (user != null) {
					addUserData(user);
				}
				// The dialog closes as soon as the user part is handled, even though the topic
				// request that parseUserData started may still be running.
				closeProgressDialog();
				break;
			case USER_TOPIC_DATA:
				// 4.2 更新关注页面上的数据
				addContentData(focusList);
				closeProgressDialog();
				break;
			}
		}
	};
	


	@Override
	protected int setMyContentView() {
		return R.layout.frag_show_focus;
	}

	@Override
	protected void initView() {
		//1.实例化
		mlvFocus = (PullToRefreshListView) rootView.findViewById(R.id.lv_show_focus);
		//2.设置刷新监听
		mlvFocus.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				//下拉刷新
				resetFocusData();
			}

			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				//刷新加载
				addFocusData();
			}
			
		});
		
		mlvFocus.setScrollingWhileRefreshingEnabled(false);

		fadapter = new ItemTopicAdapter(focusList, context,mDisplayImageOpt);
		mlvFocus.setAdapter(fadapter);
		
	}

	@Override
	protected void initData() {
		//弹出对话框
		showProgressDialog();
		
		// The request has no query parameters; topics are requested only after this reply arrives,
		// from parseUserData or from onFailure.
		getDataFromServer(HttpRequest.HttpMethod.GET, "http://api.showapp.example/show/getRecommUser", null, 
				new RequestCallBack<String>(){

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						if(arg0.result!=null){
							parseUserData(arg0.result);
						}
					}

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						// On failure the topics are still loaded, so the page shows a list without
						// the header.
						initFoucsContent();
						closeProgressDialog();
					}
		
				}
		);
		
	}
	
	/**
	 * Clearing and redrawing first empties the list on screen at once; the page is reset before
	 * the reload. The header added earlier stays, because only focusList is cleared.
	 */
	protected void resetFocusData() {
		focusList.clear();
		fadapter.notifyDataSetChanged();
		fadapter.resetPage();
		showProgressDialog();
		initFoucsContent();
	}

	protected void addContentData(List<MoreTopicBean> focusList) {
		fadapter.notifyDataSetChanged();
	}

	/**
	 * 增加页面上顶部的用户信息
	 * */
	protected void addUserData(final ShowUserBean user) {
		// A fresh header view is inflated and added on each call; the handler calls this once per
		// USER_DATA message whose user is not null.
		UserView = View.inflate(context, R.layout.frag_home_superman, null);
		UserView.setEnabled(false);
		//1.1实例化RelativeLayout
		mrlytMoreman = (RelativeLayout) UserView.findViewById(R.id.rl_home_moreman);
		mrlytMoreman.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				//1.2页面跳转
				Intent intent = new Intent(context,MoreManActivity.class);
				startActivity(intent);
			}
		});
		//实例化控件
		//头像
		mimgHeadShow = (CircleImageView) UserView.findViewById(R.id.iv_head_show);
		//昵称
		mNickname = (TextView) UserView.findViewById(R.id.tv_user_nickname);
		//show数
		mShow = (TextView) UserView.findViewById(R.id.tv_user_show);
		//点赞数
		mGood = (TextView) UserView.findViewById(R.id.tv_user_good);
		//底部的盒子
		llytBottom = (LinearLayout) UserView.findViewById(R.id.ll_user_bottom);
		llytBottom.setVisibility(View.VISIBLE);
		//底部的关注按钮
		mimgFocus = (ImageView) UserView.findViewById(R.id.ib_focus);
		
		mimgHeadShow.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Opens the user centre for this user, with the numeric uid passed as text.
				StartActivityUtils.startUserCenter(context, user.uid+"");
			}
		});
		
		//4.1将用户头像
		//1.参数：URL地址
		//2.参数：用户头像
		ImageLoader.getInstance().displayImage(user.avatar, mimgHeadShow,TApplication.getApplication().getUserHeadOptions());
		
		//4.3判断是不是官方用户，并显示关注，取消关注
		if("1".equals(user.official_uid)){
			// Official users always show the plain focus icon and get no click listener below, so
			// the button does nothing for them.
			mimgFocus.setImageResource(R.drawable.home_user_focus);
			mimgFocus.setClickable(false);
		}else{
			// "1" shows home_user_focus and anything else the red icon, the same mapping onSuccess
			// uses after a toggle.
			if("1".equals(user.is_follow)){
				isFollow = "1";
				showIsFollow(isFollow);
			}else{
				isFollow = "0";
				showIsFollow(isFollow);
			}
		}
		
		//4.2将用户昵称
		//在此之前需要做一个判断，条件是判断昵称内容的字体数量
		if(!TextUtils.isEmpty(user.nickname)){
			// Nicknames whose word count is over 16 are cut by subStr; if that throws, the text is
			// left as the layout set it. A null or empty nickname is skipped as well.
			if(CommonUtils.getWordCount(user.nickname)>16){
				try {
					mNickname.setText(CommonUtils.subStr(user.nickname, 16));
				} catch (UnsupportedEncodingException e) {
					
				}
			}else{
				mNickname.setText(user.nickname);
			}
			
		}
		// A count of 5 becomes the text "5个show".
		mShow.setText(user.topic_num+"个show");
		mGood.setText(user.like_num+"个赞");
		
		//8.2将用户信息显示在页面上
		ListView lv = mlvFocus.getRefreshableView();
		// The header is added to the inner ListView after it is filled, so it scrolls with the
		// topic rows.
		lv.addHeaderView(UserView);
		//做一个判断
		if("1".equals(user.official_uid)){
			mimgFocus.setClickable(false);
		}else{
			//10.1点击添加监听
			mimgFocus.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					//10.2判断用户是否登录
					if(UidUtils.isEmptyUid(context)){
						//10.2.1当用户未登录时,且点击了关注，需要从当前页面跳转到登录页面
						Intent intent = new Intent(context,LoginActivity.class);
						//页面跳转
						startActivity(intent);
					}else{
						//10.3.1如果用户已经登录过
						//	  目标的uid
						RequestParams params = new RequestParams();
						params.addQueryStringParameter("uid", user.uid+"");
						
						//根据是否关注的状态不同，需要调用添加关注和取消关注所对应的url地址
						String url = null;
						// The URL is chosen from user.is_follow at click time, and onSuccess flips
						// that value, so successive successful clicks alternate between remove and
						// add.
						if("1".equals(user.is_follow)){
							//已经关注，取消关注
							url = "http://api.showapp.example/follow/remove";
						}else{
							//如果没有被关注
							url = "http://api.showapp.example/follow/add";
						}
						
						//在网络请求之前，最好的目的需要让该按钮处于不可点击的状态
						getDataFromServer(HttpRequest.HttpMethod.GET, url, params, new RequestCallBack<String>(){
							
							// Disabling the button before the request stops a second tap from
							// sending another request; it is enabled again in both onSuccess and
							// onFailure.
							@Override
							public void onStart() {
								//在网络没有开始请求之前
								super.onStart();
								//这样的话就不可以被点击了
								mimgFocus.setEnabled(false);
							}

							@Override
							public void onLoading(long total, long current,
									boolean isUploading) {
								super.onLoading(total, current, isUploading);
							}
							
							@Override
							public void onSuccess(ResponseInfo<String> arg0) {
								if (arg0.result != null) {
									
									JSONObject jsonObject = JSON
											.parseObject(arg0.result);
									String code = jsonObject.getString("code");
									if ("000000"
											.equals(code)) {
										
										// State only changes on code "000000". For example,
										// is_follow "1" sends remove; on success it becomes "0"
										// and the red icon shows.
										if("1".equals(user.is_follow)){
											//判断是之前是否有被关注
											user.is_follow="0";
											//显示
											mimgFocus.setImageResource(R.drawable.home_user_focus_red);
										}else{
											//原本没有被关注
											user.is_follow="1";
											//显示
											mimgFocus.setImageResource(R.drawable.home_user_focus);
										}
										
										
									} else {
										// 6.7 code不为"000000"，弹出现实错误信息
										String msg = jsonObject
												.getString("msg");
										// On an error code the toast shows the server's msg, and
										// is_follow and the icon stay as they were.
										ToastUtils.show(context, ""
												+ msg);
									}
									
									
								}
								
								// The button is re-enabled whether the body was null, the code was
								// an error or the toggle succeeded.
								mimgFocus.setEnabled(true);
							}

							@Override
							public void onFailure(
									HttpException arg0, String arg1) {
								mimgFocus.setEnabled(true);
							}
						});

					}
				}
			});

		}
		
		
		
	}
	

	/**
	 * Maps "1" to home_user_focus and anything else, including null, to the red icon.
	 */
	private void showIsFollow(String is_follow) {
		if("1".equals(is_follow)){
			mimgFocus.setImageResource(R.drawable.home_user_focus);
		}else{
			mimgFocus.setImageResource(R.drawable.home_user_focus_red);
		}
	}

	protected void addFocusData() {
		// 3.请求服务器
		// 3.1准备参数
		RequestParams params = new RequestParams();
		// Pull-up sends the adapter's current page, which initFoucsContent and earlier pull-ups
		// have advanced.
		params.addQueryStringParameter("page", "" + fadapter.getPage());
		getDataFromServer(HttpRequest.HttpMethod.GET, "http://api.showapp.example/show/getFollowTopics", params,//表明，从这个网址获取数据
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						// 3.5获取数据
						mlvFocus.onRefreshComplete();
						if (arg0.result != null) {
							
							parseTopicData(arg0.result);
							
							// The page advances whenever a body arrives, even if parseTopicData
							// found an error code.
							fadapter.addPage();
						}
						fadapter.notifyDataSetChanged();
					}

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						mlvFocus.onRefreshComplete();
					}
		
				});
		
	}

	protected void parseUserData(String result) {
		// 2.2 解析第一步获取的数据
		JSONObject jsonObject = JSON.parseObject(result);
		String code = jsonObject.getString("code");
		// On an error code, msg is read but not shown, and user keeps any earlier value.
		if ("000000".equals(code)) {
			// 2.3 取data字段
			JSONObject dataObject = jsonObject.getJSONObject("data");
			ShowUserBean showUserBean = GsonUtil.json2Bean(dataObject.toJSONString(), ShowUserBean.class);
			
			if (showUserBean != null) {
				user = showUserBean;
			}
		} else {
			String msg = jsonObject.getString("msg");
			
		}
		// USER_DATA is always sent and the topic load always starts, whatever the code was, so the
		// list loads even when no user arrived.
		Message msg = Message.obtain();
		msg.what = USER_DATA;
		handler.sendMessage(msg);
		initFoucsContent();
	}

	protected void initFoucsContent() {
		
		
		// No page parameter is sent on this load; the adapter page is advanced afterwards so that
		// pull-up continues from it.
		getDataFromServer(HttpRequest.HttpMethod.GET, "http://api.showapp.example/show/getFollowTopics", null,//表明，从这个网址获取数据
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						// 3.5获取数据
						 mlvFocus.onRefreshComplete();
						 // The clear runs only after a successful reply, so a failed refresh keeps
						 // the old rows.
						 focusList.clear();
						if (arg0.result != null) {
							
							Log.d("focus", "arg0.result="+arg0.result);
							
							parseTopicData(arg0.result);
							fadapter.addPage();
						}
						fadapter.notifyDataSetChanged();
					}
					
					@Override
					public void onFailure(HttpException arg0, String arg1) {
						 mlvFocus.onRefreshComplete();
						 closeProgressDialog();
					}
				});
		 
		
	}
	
	protected void parseTopicData(String result) {
		// 3.7数据处理
		JSONObject jsonObject = JSON.parseObject(result);
		String code = jsonObject.getString("code");
		// On success the handler redraws and closes the dialog through USER_TOPIC_DATA; on an
		// error code the toast shows and the dialog is closed here instead.
		if ("000000".equals(code)) {
			// 3.8取data字段
			JSONArray jsonArray = jsonObject.getJSONArray("data");
			for (int i = 0; i < jsonArray.size(); i++) {
				JSONObject jo = jsonArray.getJSONObject(i);
				MoreTopicBean topicBean = GsonUtil.json2Bean(jo
						.toJSONString(), MoreTopicBean.class);
				if (topicBean != null) {
					focusList.add(topicBean);
					
				}
			}
			// 3.9获取成功之后利用Handler通知页面更新
			Message msg = Message.obtain();
			msg.what = USER_TOPIC_DATA;
			handler.sendMessage(msg);
		} else {
			// 3.10获取失败弹出提示信息
			String msg = jsonObject.getString("msg");
			ToastUtils.show(context, "" + msg);
			closeProgressDialog();
		}
	
	}

}
