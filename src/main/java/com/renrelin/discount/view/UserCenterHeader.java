/*
 * Fills the profile header of a user page from a UserDataBean and runs its follow button and three
 * tab labels. onFinishInflate binds the child views and wires two listeners: a tab change
 * recolours the labels and tells the TabListener which list to show, and a follow click checks
 * login, then calls sendFocus. showUserData draws the profile and decides, from the stored own
 * uid, whether the follow button is shown. sendFocus sends an add or remove request through
 * getDataFromServer and, on a success reply, flips userData.is_follow and the button together.
 * setUserId must run before showUserData, and setTabListener and showUserData before a tab change
 * or follow click, since those paths read mUserUid, mTabListener and userData without null checks.
 */
package com.renrelin.discount.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.nostra13.universalimageloader.core.ImageLoader;
import com.renrelin.discount.R;
import com.renrelin.discount.TApplication;
import com.renrelin.discount.activity.LoginActivity;
import com.renrelin.discount.bean.UserDataBean;
import com.renrelin.discount.net.PersistentCookieStore;
import com.renrelin.discount.utils.LogUtils;
import com.renrelin.discount.utils.SharedPreferencesUtil;
import com.renrelin.discount.utils.ToastUtils;
import com.renrelin.discount.utils.UidUtils;

//个人中心头部视图布局
public class UserCenterHeader extends RelativeLayout {

	private CircleImageView iv_head_show;
	private TextView tv_username;
	private ImageView iv_usersex;
	private TextView tv_user_belike;
	private TextView tv_user_score;
	private TextView tv_user_level;
	private TextView tv_user_signature;
	private FocusSwitchView user_focus;
	private TextView tv_user_show;
	private TextView tv_user_shownum;
	private TextView tv_user_focus;
	private TextView tv_user_focusnum;
	private TextView tv_user_fan;
	private TextView tv_user_fannum;
	private LinearLayout ll_user_show;
	private LinearLayout ll_user_focus;
	private LinearLayout ll_user_fan;
	private ImageView iv_activity_back;
	private ImageView iv_mycenter_share;
	private MyRadioGroup mRadioGroup;
	private FragmentManager fm;
	private FragmentTransaction ft;
	private int userinfo = 0;
	private UserDataBean userData;
	/**
	 * Static, so one value is shared by every header instance; set to "1" on a follow click and
	 * copied from data.is_follow in showUserData, while sendFocus decides by userData.is_follow
	 * instead.
	 */
	private static String is_follow = "0";
	private UserDataBean.UserShare userShare = null;
	private Context mContext;
	private TabListener  mTabListener;

	public UserCenterHeader(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
	}

	@Override
	protected void onFinishInflate() {
		// Runs once the XML children exist, so each id below must be in this header's layout, and
		// a cast throws ClassCastException if an id names a view of another type.
		iv_head_show = (CircleImageView) findViewById(R.id.iv_head_show);
		tv_username = (TextView) findViewById(R.id.tv_username);
		iv_usersex = (ImageView) findViewById(R.id.iv_usersex);
		tv_user_belike = (TextView) findViewById(R.id.tv_user_belike);
		tv_user_score = (TextView) findViewById(R.id.tv_user_score);
		tv_user_level = (TextView) findViewById(R.id.tv_user_level);
		tv_user_signature = (TextView) findViewById(R.id.tv_user_signature);
		user_focus = (FocusSwitchView) findViewById(R.id.user_focus);
		user_focus.setClickable(true);
		
		tv_user_show = (TextView) findViewById(R.id.tv_user_show);
		tv_user_shownum = (TextView) findViewById(R.id.tv_user_shownum);
		tv_user_focus = (TextView) findViewById(R.id.tv_user_focus);
		tv_user_focusnum = (TextView) findViewById(R.id.tv_user_focusnum);
		tv_user_fan = (TextView) findViewById(R.id.tv_user_fan);
		tv_user_fannum = (TextView) findViewById(R.id.tv_user_fannum);
		ll_user_show = (LinearLayout) findViewById(R.id.ll_user_show);
		ll_user_focus = (LinearLayout) findViewById(R.id.ll_user_focus);
		ll_user_fan = (LinearLayout) findViewById(R.id.ll_user_fan);

		mRadioGroup = (MyRadioGroup) findViewById(R.id.radiogroup);
		mRadioGroup.setIsDelay(false);
		mRadioGroup.setCheckChangeListener(new MyRadioGroup.CheckChangeListener() {
			@Override
			public void change(int id) {
				// Resetting all six labels first leaves only the newly chosen pair highlighted by
				// switchShow.
				setAllNormalColor();
				switchShow(id);
			}
		});

		//点击关注监听
		user_focus.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Hands the tap to FocusSwitchView.click(); the follow logic itself sits in the
				// FocusSwitchViewClickListener set below.
				user_focus.click();
			}
		});

		user_focus.setOnFocusSwitchViewClick(new FocusSwitchView.FocusSwitchViewClickListener() {

			@Override
			public void FocusSwitchViewClick() {
				// Without a stored uid the user is sent to LoginActivity and no request is made.
				if (UidUtils.isEmptyUid(mContext)) {
					Intent intent = new Intent(mContext, LoginActivity.class);
					mContext.startActivity(intent);
					return;
				}
				if(!isEnabled()){
					// 按钮不可用
					return;
				}
				// The button switches to followed before any reply; sendFocus then picks add or
				// remove by userData.is_follow, so a tap on an already followed user sends a
				// remove request.
				user_focus.onFocus();
				is_follow = "1";
				sendFocus();
			}

		});
	}

	/**
	 * Highlights the label and count of the tab whose container id is given and asks mTabListener
	 * for the matching list; for example R.id.ll_user_focus colours tv_user_focus and
	 * tv_user_focusnum and calls showFocus(). Any other id changes nothing.
	 */
	public void switchShow(int switchId) {
		switch (switchId) {
		case R.id.ll_user_show:
			tv_user_show.setTextColor(mContext.getResources().getColor(
					R.color.showfocus));
			tv_user_shownum.setTextColor(mContext.getResources().getColor(
					R.color.showfocus));
			mTabListener.showTopic();
			break;
		case R.id.ll_user_focus:
			tv_user_focus.setTextColor(mContext.getResources().getColor(
					R.color.showfocus));
			tv_user_focusnum.setTextColor(mContext.getResources().getColor(
					R.color.showfocus));
			mTabListener.showFocus();
			break;
		case R.id.ll_user_fan:
			tv_user_fan.setTextColor(mContext.getResources().getColor(
					R.color.showfocus));
			tv_user_fannum.setTextColor(mContext.getResources().getColor(
					R.color.showfocus));
			mTabListener.showFan();
			break;
		}
	}

	/**
	 * Puts all three tab labels and their counts back to the normal colour, so a previously chosen
	 * tab loses its highlight.
	 */
	public void setAllNormalColor(){
		tv_user_show.setTextColor(mContext.getResources().getColor(
				R.color.shownormal));
		tv_user_focus.setTextColor(mContext.getResources().getColor(
				R.color.shownormal));
		tv_user_fan.setTextColor(mContext.getResources().getColor(
				R.color.shownormal));

		tv_user_shownum.setTextColor(mContext.getResources().getColor(
				R.color.shownormal));
		tv_user_focusnum.setTextColor(mContext.getResources().getColor(
				R.color.shownormal));
		tv_user_fannum.setTextColor(mContext.getResources().getColor(
				R.color.shownormal));
	}

	/**
	 * Uid of the user this header shows; showUserData compares it with the stored my_uid to hide
	 * the follow button on one's own page.
	 */
	private String mUserUid;
	public void setUserId(String uid){
		mUserUid = uid;
	}

	/**
	 * Keeps data in userData for sendFocus, then fills the views; mContext must be an Activity
	 * whose application is a TApplication, because of the casts below.
	 */
	public void showUserData(UserDataBean data) {
		LogUtils.d(LogUtils.TAG,""+data.toString());
		this.userData = data;
		Activity activity = (Activity) mContext;
		TApplication application = (TApplication)activity.getApplication();
		ImageLoader.getInstance().displayImage(data.avatar, iv_head_show, application.getUserHeadOptions());
		tv_username.setText(""+data.nickname);
		//1为男 2为女
		if("1".equals(data.sex)){
			// Only "1" and "2" pick an icon; any other sex value keeps the current image.
			iv_usersex.setImageResource(R.drawable.boy);
		}else if("2".equals(data.sex)){
			iv_usersex.setImageResource(R.drawable.girl);
		}
		tv_user_belike.setText("被赞"+data.like_num+"次");
		tv_user_score.setText("积分"+data.point_num);
		tv_user_level.setText("等级"+data.level);
		tv_user_signature.setText(""+data.signature);

		// Counts go in parentheses, so a topic_num of 12 shows as (12).
		tv_user_shownum.setText("("+data.topic_num+")");
		tv_user_focusnum.setText("("+data.follow_num+")");
		tv_user_fannum.setText("("+data.fans_num+")");

		if ("1".equals(data.follow_num)) {
			user_focus.onFocus();
		}

		// mUserUid is dereferenced here, so setUserId must be called first; on one's own page the
		// follow button is hidden, otherwise it is shown and set from data.is_follow.
		if(mUserUid.equals(SharedPreferencesUtil.
				getStringData(mContext, "my_uid", ""))){
			LogUtils.d(LogUtils.TAG,"--MyUserCenterActivity--useruid--"+mUserUid
					+"-----MY_UID--------"+SharedPreferencesUtil.getStringData(mContext,"my_uid", ""));
			user_focus.setVisibility(View.GONE);
		}else{
			user_focus.setVisibility(View.VISIBLE);
			if ("1".equals(data.is_follow)) {
				is_follow = "1";
				showIsFollow(is_follow);
			} else {
				is_follow = "0";
				showIsFollow(is_follow);
			}
		}

	}

	/**
	 * The parameter shadows the static field; "1" shows the followed state and any other value,
	 * null included, the unfollowed one.
	 */
	private void showIsFollow(String is_follow){
		if("1".equals(is_follow)){
			user_focus.onFocus();
		}else{
			user_focus.offFocus();
		}
	}

	/**
	 * Builds a new HttpUtils per call with a 10 second timeout (10 * 1000 ms) and a 1000 ms cache
	 * expiry for this request, attaches a PersistentCookieStore built on TApplication.mApp, and
	 * sends; results arrive in callBack.
	 */
	public void getDataFromServer(HttpRequest.HttpMethod method, String url,
			RequestParams params, RequestCallBack<String> callBack) {
		HttpUtils httpUtils = new HttpUtils(10 * 1000);
		httpUtils.configCurrentHttpCacheExpiry(1000L);
		PersistentCookieStore cookie = new PersistentCookieStore(
				TApplication.mApp);
		httpUtils.configCookieStore(cookie);
		httpUtils.send(method, url, params, callBack);
	}

	//发送关注或取消关注请求
	private void sendFocus() {
		// The target uid goes in the query string; userData must already be set by showUserData.
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("uid", "" + userData.uid);
		String url;
		// "1" means the user is already followed, so a remove is sent; any other value, null
		// included, sends an add.
		if ("1".equals(userData.is_follow)) {
			url = "https://api.service.example/follow/remove";
		} else {
			url = "https://api.service.example/follow/add";
		}
		getDataFromServer(HttpRequest.HttpMethod.GET, url, params,
				new RequestCallBack<String>() {
					@Override
					public void onStart() {
						super.onStart();
						// A disabled view ignores taps, so no second request starts while this one
						// runs.
						user_focus.setEnabled(false);
					}

					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {
						super.onLoading(total, current, isUploading);
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						// A null body leaves userData and the button as they are.
						if (responseInfo.result != null) {
							JSONObject jsonObject = JSON.parseObject(responseInfo.result);
							String code = jsonObject.getString("code");
							LogUtils.d(LogUtils.TAG,"responseInfo.result="+responseInfo.result);
							// "000000" is the success code; only then is userData.is_follow
							// flipped and the button redrawn to match, e.g. "1" becomes "0" with
							// offFocus.
							if ("000000".equals(code)) {
								LogUtils.d(LogUtils.TAG,
										"---onSuccess----" + responseInfo.result);
								if ("1".equals(userData.is_follow)) {
									LogUtils.d(LogUtils.TAG,
											"userData.is_follow = 0");
									userData.is_follow = "0";
									user_focus.offFocus();
								} else {
									LogUtils.d(LogUtils.TAG,
											"userData.is_follow = 1");
									userData.is_follow = "1";
									user_focus.onFocus();
								}
							} else {
								// On any other code, the server's msg text is shown as a toast and the
								// button goes back to the state the server kept (offFocus enables it).
								String msg = jsonObject.getString("msg");
								ToastUtils.show(mContext, "" + msg);
								showIsFollow(userData.is_follow);
							}
						}
					}

					@Override
					public void onFailure(HttpException e, String s) {
						// A network failure shows the unfollowed state and leaves
						// userData.is_follow untouched.
						LogUtils.d(LogUtils.TAG,"onFailure----"+e.getMessage());
						user_focus.offFocus();
					}
				});
	}

	/**
	 * Implemented by the host screen to swap the list under the header; each method matches one
	 * tab in switchShow.
	 */
	public interface TabListener{
		public void showFocus();
		public void showFan();
		public void showTopic();
	}

	/**
	 * Must be set before the first tab change, since switchShow calls mTabListener without a null
	 * check.
	 */
	public void setTabListener(TabListener listener) {
		this.mTabListener = listener;
	}
	
	
}
