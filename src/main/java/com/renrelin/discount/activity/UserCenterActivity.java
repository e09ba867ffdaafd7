/*
 * Shows one user's profile page: a header with that user's data above three tabs (topics, followed
 * users and fans), whose rows share a single pull-to-refresh list. initView reads the user id and
 * starting tab from the intent and builds the header. The first time each tab is shown, it creates
 * an adapter over its own list and requests that adapter's current page. getData picks the
 * endpoint by type, and its callback advances the matching adapter's page and hands the JSON to a
 * parser that appends rows. initData separately loads the header data, which also supplies the
 * content for the share dialog's buttons.
 */
package com.renrelin.discount.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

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
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.renrelin.discount.R;
import com.renrelin.discount.TApplication;
import com.renrelin.discount.adapter.FansAdapter;
import com.renrelin.discount.adapter.FocusAdapter;
import com.renrelin.discount.adapter.MyTopicAdapter;
import com.renrelin.discount.base.BaseActivity;
import com.renrelin.discount.bean.MoreManBean;
import com.renrelin.discount.bean.MoreTopicBean;
import com.renrelin.discount.bean.UserDataBean;
import com.renrelin.discount.utils.GsonUtil;
import com.renrelin.discount.utils.ShareUtil;
import com.renrelin.discount.utils.ToastUtils;
import com.renrelin.discount.view.ShareToOtherDialog;
import com.renrelin.discount.view.UserCenterHeader;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.ArrayList;
import java.util.List;

public class UserCenterActivity extends BaseActivity implements View.OnClickListener {
	
	/**
	 * Whose profile is shown; initView replaces it with the "user_uid" intent extra, and every
	 * request sends it as the uid query parameter.
	 */
	private String useruid = "";
	
	/**
	 * 列表
	 */
	private PullToRefreshListView mListView;
	
	/**
	 * 返回键
	 */
	private ImageView mBack;
	
	/**
	 * Opens the share dialog; its icons do nothing until user data has arrived.
	 */
	private ImageView mShare;
	
	private UserCenterHeader userCenterHeader;
	
	//--------------------------话题贴控制-----------------------------
	private MyTopicAdapter mTopicAdapter;
	
	/**
	 * Rows of every topic page loaded so far. The adapter is built over this list and later pages
	 * are appended to it, so returning to the tab needs no new request.
	 */
	private List<MoreTopicBean> mTopicList = new ArrayList<MoreTopicBean>();
	
	//--------------------------关注人控制-----------------------------
	private FocusAdapter mFoucusAdapter;
	
	/**
	 * Followed users across all loaded pages, appended to by parseManData.
	 */
	private List<MoreManBean> mFocusList = new ArrayList<MoreManBean>();
	
	
	//--------------------------粉丝控制-----------------------------
	private FansAdapter mFansAdapter;
	
	/**
	 * Fans across all loaded pages, appended to by parseFansData.
	 */
	private List<MoreManBean> mFansList = new ArrayList<MoreManBean>();
	
	/**
	 * Which tab the list shows; mCurrentType decides whose page a pull-to-refresh requests.
	 */
	public enum DataType{
		TOPIC,FOCUS,FAN
	}
	
	public DataType mCurrentType;
	
	/**
	 * Starting tab from the "usercenter" intent extra: 0 is topics, 1 is followed users, and any
	 * other value is fans. A missing extra gives 0.
	 */
	private int dataType;
	
	private DisplayImageOptions mDisplayImageOpt;
	
	/**
	 * Share title, text, image and link taken from the user data; stays null until parseUserData
	 * succeeds.
	 */
	private UserDataBean.UserShare userShare = null;

	private ShareUtil mShareUtil;
	
	@Override
	public void onClick(View v) {
		// Back closes the page; share opens the platform dialog, whose icons report to
		// uitemsOnClick.
		switch (v.getId()) {
		case R.id.iv_activity_back:
			finish();
			break;
		case R.id.iv_mycenter_share:
			new ShareToOtherDialog().showShareDialog(this, uitemsOnClick);
			break;
		}
	}
	
	private View.OnClickListener uitemsOnClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// share content arrives with the user data; nothing to share before that
			if (userShare == null) {
				return;
			}
			// Each platform gets its content set before share is called: Sina Weibo, WeChat
			// moments for the friend icon, or a WeChat chat.
			switch (v.getId()) {
			case R.id.iv_share_to_sina:
				mShareUtil.setSinaContent(userShare.title, userShare.content, userShare.image, userShare.link);
				mShareUtil.share(SHARE_MEDIA.SINA);
				break;
			case R.id.iv_share_to_friend:
				mShareUtil.setFriendContent(userShare.title, userShare.content, userShare.image, userShare.link);
				mShareUtil.share(SHARE_MEDIA.WEIXIN_CIRCLE);
				break;
			case R.id.iv_share_to_weinxin:
				mShareUtil.setWeiXinContent(userShare.title, userShare.content, userShare.image, userShare.link);
				mShareUtil.share(SHARE_MEDIA.WEIXIN);
				break;
			}
		}

	};

	@Override
	protected void initView() {
		
		mCurrentType = DataType.TOPIC;
		useruid = "";
		useruid = getIntent().getStringExtra("user_uid");
		dataType = getIntent().getIntExtra("usercenter", 0);
		mBack = (ImageView) findViewById(R.id.iv_activity_back);
		mBack.setOnClickListener(this);
		mShare = (ImageView) findViewById(R.id.iv_mycenter_share);
		mShare.setOnClickListener(this);
		
		TApplication mApplication = (TApplication) getApplication();
		mDisplayImageOpt = mApplication.getOptions();
		mListView = (PullToRefreshListView) findViewById(R.id.lv_user_topic);
		// A pull loads the next page for whichever tab is showing, using the page counter its
		// adapter keeps; FAN falls to the default branch.
		mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				switch (mCurrentType) {
				case TOPIC:
					getData(mTopicAdapter.getPage(), mCurrentType);
					break;
				case FOCUS:
					getData(mFoucusAdapter.getPage(), mCurrentType);
					break;
				default:
					getData(mFansAdapter.getPage(), mCurrentType);
					break;
				}
			}
		});
		// The list cannot be scrolled while a refresh request is out.
		mListView.setScrollingWhileRefreshingEnabled(false);
		mListView.setAdapter(mTopicAdapter);
		userCenterHeader = (UserCenterHeader) LayoutInflater.from(this).inflate(R.layout.user_center_header, null);
		userCenterHeader.setUserId(useruid);
		// Added as a list header so it scrolls with the rows and stays in place when the tabs swap
		// adapters.
		mListView.getRefreshableView().addHeaderView(userCenterHeader);
		
		// All three handlers follow one pattern. The first visit builds the adapter over its list,
		// requests its current page and attaches it. Later visits only reattach the adapter and
		// redraw the rows already loaded.
		UserCenterHeader.TabListener tabListener = new UserCenterHeader.TabListener() {
			
			@Override
			public void showTopic() {
				mCurrentType = DataType.TOPIC;
				if(mTopicAdapter == null){
					mTopicAdapter = new MyTopicAdapter(mTopicList,UserCenterActivity.this,options,useruid);
					getData(mTopicAdapter.getPage(), mCurrentType);
					mListView.setAdapter(mTopicAdapter);
				}else{
					mListView.setAdapter(mTopicAdapter);
					mTopicAdapter.notifyDataSetChanged();
				}
			}
			
			@Override
			public void showFocus() {
				mCurrentType = DataType.FOCUS;
				if(mFoucusAdapter == null){
					mFoucusAdapter = new FocusAdapter(UserCenterActivity.this, mFocusList);
					getData(mFoucusAdapter.getPage(), mCurrentType);
					mListView.setAdapter(mFoucusAdapter);
				}else{
					mListView.setAdapter(mFoucusAdapter);
					mFoucusAdapter.notifyDataSetChanged();
				}
			}
			
			@Override
			public void showFan() {
				mCurrentType = DataType.FAN;
				if(mFansAdapter == null){
					mFansAdapter = new FansAdapter(UserCenterActivity.this, mFansList);
					getData(mFansAdapter.getPage(), mCurrentType);
					mListView.setAdapter(mFansAdapter);
				}else{
					mListView.setAdapter(mFansAdapter);
					mFansAdapter.notifyDataSetChanged();
				}
			}
		};
		// The listener is set before switchShow, so any tab change switchShow reports already has
		// a receiver.
		userCenterHeader.setTabListener(tabListener);
		if (dataType == 0) {
			userCenterHeader.switchShow(R.id.ll_user_show);
		} else if (dataType == 1) {
			userCenterHeader.switchShow(R.id.ll_user_focus);
		} else {
			userCenterHeader.switchShow(R.id.ll_user_fan);
		}
		
		// Used by uitemsOnClick and onActivityResult.
		mShareUtil = new ShareUtil();
		mShareUtil.init(this);
	}

	@Override
	protected void initData() {
		// On success this callback leaves the dialog open; getData's callbacks also call
		// closeProgressDialog.
		showProgressDialog();
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("uid", useruid);
		getDataFromServer(HttpRequest.HttpMethod.GET, "http://api.shop.example/ucenter/getUserData", params, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				// An empty body is ignored, leaving the header unfilled and userShare null.
				if (!TextUtils.isEmpty(responseInfo.result)) {
					parseUserData(responseInfo.result);
				}
			}

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				closeProgressDialog();
			}
		});
	}

	@Override
	protected void setContentView() {
		setContentView(R.layout.activity_user_center);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// For this request and result code pair, the topic list is reloaded from page 1. With no
		// topic adapter, the tab has never been opened and its first visit fetches anyway.
		if(requestCode == 119 && resultCode == 250 && mTopicAdapter != null) {
			// The list is cleared and redrawn empty first, since parseTopicData only appends.
			mTopicList.clear();
			mTopicAdapter.notifyDataSetChanged();
			mTopicAdapter.resetPage(); // the reload is page 1 again, so a pull asks for page 2
			getData(1, DataType.TOPIC);
		}
		// Every result, matched or not, is also passed to ShareUtil.
		mShareUtil.onResult(requestCode, resultCode, data);
	}
	
	@SuppressLint("NewApi")
	protected void getData(final int page, final DataType dataType) {
		String getUrl;
		if (dataType == DataType.TOPIC) {
			getUrl = "http://api.shop.example/ucenter/getUserTopics";
		} else if (dataType == DataType.FOCUS) {
			getUrl = "http://api.shop.example/ucenter/getUserFollowList";
		} else {
			getUrl = "http://api.shop.example/ucenter/getUserFansList";
		}
		RequestParams params = new RequestParams();
		// For example, page 2 of fans sends page=2 and the user's uid to the fans endpoint.
		params.addQueryStringParameter("page", "" + page);
		params.addQueryStringParameter("uid", "" + useruid);
		getDataFromServer(HttpRequest.HttpMethod.GET, getUrl, params, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				// Any non-null body advances the adapter's page before parsing, whatever code it
				// carries. The pull spinner and progress dialog are cleared on both outcomes.
				mListView.onRefreshComplete();
				if(responseInfo.result != null){
					if (dataType == DataType.TOPIC) {
						mTopicAdapter.addPage();
						parseTopicData(responseInfo.result);
					} else if (dataType == DataType.FOCUS) {
						mFoucusAdapter.addPage();
						parseManData(responseInfo.result);
					} else {
						mFansAdapter.addPage();
						parseFansData(responseInfo.result);
					}
				}
				closeProgressDialog();
			}

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				mListView.onRefreshComplete();
				closeProgressDialog();
			}
		});
	}

	/**
	 * 粉丝数据
	 * @param result
	 */
	protected void parseFansData(String result) {
		// Success is code "000000". Each element of the data array is re-serialized and converted
		// with GsonUtil, elements that convert to null are dropped, and the rest are appended. For
		// example, a second page of 10 after a first of 10 leaves 20 rows.
		JSONObject jsonObject = JSON.parseObject(result);
		String code = jsonObject.getString("code");
		if ("000000".equals(code)) {
			JSONArray jsonArray = jsonObject.getJSONArray("data");
			for (int i = 0; i < jsonArray.size(); i++) {
				JSONObject jo = jsonArray.getJSONObject(i);
				MoreManBean manBean = GsonUtil.json2Bean(jo.toJSONString(), MoreManBean.class);
				if (manBean != null) {
					mFansList.add(manBean);
				}
			}
			mFansAdapter.setList(mFansList);
			mFansAdapter.notifyDataSetChanged();
		} else {
			String msg = jsonObject.getString("msg");
			// A missing msg shows as the text "null" because of the string concatenation.
			ToastUtils.show(context, "" + msg);
		}
	}

	/**
	 * 关注信息
	 * @param result
	 */
	protected void parseManData(String result) {
		JSONObject jsonObject = JSON.parseObject(result);
		String code = jsonObject.getString("code");
		if ("000000".equals(code)) {
			JSONArray jsonArray = jsonObject.getJSONArray("data");
			for (int i = 0; i < jsonArray.size(); i++) {
				JSONObject jo = jsonArray.getJSONObject(i);
				MoreManBean manBean = GsonUtil.json2Bean(jo.toJSONString(), MoreManBean.class);
				if (manBean != null) {
					mFocusList.add(manBean);
				}
			}
			// The adapter is handed the same list it already holds and then redrawn.
			mFoucusAdapter.setList(mFocusList);
			mFoucusAdapter.notifyDataSetChanged();
		} else {
			jsonObject.getString("msg");
		}
	}

	/**
	 * 话题贴信息
	 * @param result
	 */
	protected void parseTopicData(String result) {
		// Same reply format and append rule as the fans parser; after onActivityResult clears the
		// list, these rows start it afresh.
		JSONObject jsonObject = JSON.parseObject(result);
		String code = jsonObject.getString("code");
		if ("000000".equals(code)) {
			JSONArray jsonArray = jsonObject.getJSONArray("data");
			for (int i = 0; i < jsonArray.size(); i++) {
				JSONObject jo = jsonArray.getJSONObject(i);
				MoreTopicBean topicBean = GsonUtil.json2Bean(jo.toJSONString(), MoreTopicBean.class);
				if (topicBean != null) {
					mTopicList.add(topicBean);
				}
			}
			mTopicAdapter.setList(mTopicList);
			mTopicAdapter.notifyDataSetChanged();
		} else {
			String msg = jsonObject.getString("msg");
			ToastUtils.show(context, "" + msg);
		}
	}

	/**
	 * 用户信息
	 * @param result
	 */
	protected void parseUserData(String result) {
		JSONObject jsonObject = JSON.parseObject(result);
		String code = jsonObject.getString("code");
		if ("000000".equals(code)) {
			// Here data is a single object rather than an array.
			JSONObject dataObject = jsonObject.getJSONObject("data");
			UserDataBean userDataBean = GsonUtil.json2Bean(dataObject.toJSONString(), UserDataBean.class);
			if (userDataBean != null) {
				userCenterHeader.showUserData(userDataBean);
				// Storing the share content enables the share icons, which return early while it
				// is null.
				userShare = userDataBean.share;
			}
		} else {
			jsonObject.getString("msg");
		}
	}

}
