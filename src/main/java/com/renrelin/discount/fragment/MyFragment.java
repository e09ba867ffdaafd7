/*
 * Builds the personal centre screen. On every onStart, showBaseData first fills the head image,
 * nickname and signature from locally stored user data. Then initData fetches the user detail, and
 * a successful parse hands a MyCenter bean to showMyCenter. showMyCenter stores the bean in myInfo
 * and switches the header between the logged-in counts and a logged-out default, based on
 * UidUtils.isEmptyUid. Most taps go through onClick, which, apart from the settings row, sends a
 * logged-out user to LoginActivity with LOGIN_SHOW and a logged-in user to the matching screen.
 * Returning from any LOGIN_SHOW request re-runs showBaseData.
 */
package com.renrelin.discount.fragment;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.renrelin.discount.R;
import com.renrelin.discount.activity.LoginActivity;
import com.renrelin.discount.activity.MyCenterLikeActivity;
import com.renrelin.discount.activity.MyCenterMesageActivity;
import com.renrelin.discount.activity.MyEditinfoActivity;
import com.renrelin.discount.activity.MyMoreCouponActivity;
import com.renrelin.discount.activity.MySetupActivity;
import com.renrelin.discount.activity.MySetupScoreActivity;
import com.renrelin.discount.activity.UserCenterActivity;
import com.renrelin.discount.base.BaseFragment;
import com.renrelin.discount.bean.MyCenter;
import com.renrelin.discount.utils.GsonUtil;
import com.renrelin.discount.utils.SharedPreferencesUtil;
import com.renrelin.discount.utils.ToastUtils;
import com.renrelin.discount.utils.UidUtils;
import com.renrelin.discount.utils.UserUtil;
import com.renrelin.discount.view.CircleImageView;
import com.renrelin.discount.view.RedTipTextView;

public class MyFragment extends BaseFragment implements View.OnClickListener {
	private String myUid = "";
	/**展示登录的*/	private ImageView imgLogin ;
	/**登录的用户消息*/	private LinearLayout llytLoginUserinfo ;
	
	/**修改个人信息小图标*/	private ImageView imgCenterEdit ;
	
	/**用户头像*/	private CircleImageView imgHeadShow ;
	/**用户昵称*/private TextView mNickname ;
	/**用户个性说明*/private TextView mSign ;
	/**用户被赞次数*/private TextView mBelike ;
	/**用户积分数*/private TextView mScore ;
	/**用户级别*/private TextView mLevel ;
	/**用户优惠券*/private TextView mCoupon ;
	
	/**我的话题次数*/private TextView myTopicNum ;
	/**我的点赞数*/private TextView myLikeNum ;
	/**我的粉丝数*/private TextView myFansNum ;
	/**我的订阅数*/private TextView myFocusNum ;
	
	/**新粉丝提示*/private RedTipTextView mimgNewFans ;
	/**新消息提示*/private RedTipTextView mimgNewMessage ;
	
	//中间功能区域,五大跳转类别
	private RelativeLayout rlytMessage ;//我的消息
	private RelativeLayout rlytTopic ;//我的话题
	private RelativeLayout rlytLike ;//我的点赞
	private RelativeLayout rlytFans ;//我的粉丝
	private RelativeLayout rlytFocus ;//我的订阅
	//底部设置键
	private RelativeLayout rlytSetup ;
	
	/**用户信息*/private MyCenter myInfo; 
	
	/**
	 * The request code for every startActivityForResult here, whether the target is LoginActivity
	 * or MyEditinfoActivity.
	 */
	private final int LOGIN_SHOW = 11 ;
	
	@Override
	protected int setMyContentView() {
		return R.layout.frag_my ;
	}

	@Override
	protected void initView() {
		// Read once when the view is built; the login checks below go through UidUtils rather than
		// this field.
		myUid = SharedPreferencesUtil.getStringData(context, "my_uid", "");
		
		imgCenterEdit = (ImageView)rootView.findViewById(R.id.iv_mycenter_edit);
		//个人信息编辑
		imgCenterEdit.setOnClickListener(this);
		
		imgLogin = (ImageView)rootView.findViewById(R.id.iv_click_login);
		
		llytLoginUserinfo = (LinearLayout)rootView.findViewById(R.id.ll_loginuserinfo);
		
		imgHeadShow = (CircleImageView)rootView.findViewById(R.id.iv_head_show);

		mNickname = (TextView)rootView.findViewById(R.id.tv_my_nickname);
		// The nickname, score, level and coupon texts are clickable too; onClick tells them apart
		// by view id.
		mNickname.setOnClickListener(this);
		
		mSign = (TextView)rootView.findViewById(R.id.tv_my_sign);
		mBelike = (TextView)rootView.findViewById(R.id.tv_my_belike);
		
		mScore = (TextView)rootView.findViewById(R.id.tv_my_score);
		mScore.setOnClickListener(this);
		
		mLevel = (TextView)rootView.findViewById(R.id.tv_my_level);
		mLevel.setOnClickListener(this);
		
		mCoupon = (TextView)rootView.findViewById(R.id.tv_coupon);
		mCoupon.setOnClickListener(this);
		
		myTopicNum = (TextView)rootView.findViewById(R.id.tv_mytopic_num);
		myLikeNum = (TextView)rootView.findViewById(R.id.tv_mylike_num);
		myFansNum = (TextView)rootView.findViewById(R.id.tv_myfans_num);
		myFocusNum = (TextView)rootView.findViewById(R.id.tv_myfocus_num);
		
		mimgNewFans = (RedTipTextView)rootView.findViewById(R.id.iv_new_fans);
		// Both tips start at setTipVisibility(0). showMyCenter raises a tip to 1 only when
		// fans_new or message_new is above zero, and tapping the matching row sets it back to 0.
		mimgNewFans.setTipVisibility(0);
		
		mimgNewMessage = (RedTipTextView)rootView.findViewById(R.id.iv_new_message);
		mimgNewMessage.setTipVisibility(0);
		
		rlytMessage = (RelativeLayout)rootView.findViewById(R.id.rl_my_message);
		//我的消息
		rlytMessage.setOnClickListener(this);
		
		rlytTopic = (RelativeLayout)rootView.findViewById(R.id.rl_my_topic);
		rlytTopic.setOnClickListener(this);
		
		rlytLike = (RelativeLayout)rootView.findViewById(R.id.rl_my_like);
		rlytLike.setOnClickListener(this);
		
		rlytFans = (RelativeLayout)rootView.findViewById(R.id.rl_my_fans);
		rlytFans.setOnClickListener(this);
		
		rlytFocus = (RelativeLayout)rootView.findViewById(R.id.rl_my_focus);
		rlytFocus.setOnClickListener(this);
		rlytSetup = (RelativeLayout)rootView.findViewById(R.id.rl_my_setup);
		rlytSetup.setOnClickListener(this);
		
		// The head image is handled in onClick the same way as the edit icon: the editor when
		// logged in, login otherwise.
		imgHeadShow.setOnClickListener(this);
	}

	@Override
	protected void initData() {
		// Sent with no parameters; only a non-null success body goes on to parsing.
		getDataFromServer(HttpRequest.HttpMethod.GET, "https://api.app-backend.example/user/getUserDetail", 
				null, new RequestCallBack<String>() {
					
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						//数据是使用Json封装的
						if (responseInfo.result != null) {
							parseUserData(responseInfo.result);
						}
					}
					
					// A failure changes nothing, so the screen keeps what showBaseData drew in
					// onStart.
					@Override
					public void onFailure(HttpException error, String msg) {
					}
				});
	}
	
	
	/**
	 * Expects a top-level code field. On the exact success code, the data object is converted with
	 * GsonUtil and shown, and a null conversion leaves the screen as it was. Any other code toasts
	 * the server's msg.
	 */
	protected void parseUserData(String result) {
		JSONObject jsonObject = JSON.parseObject(result);
		String code = jsonObject.getString("code");
		if("000000".equals(code)){
			JSONObject dataObject = jsonObject.getJSONObject("data");
			MyCenter myCenter = GsonUtil.json2Bean(dataObject.toJSONString(), MyCenter.class);
			if (myCenter != null) {
				showMyCenter(myCenter);
			}
		}else{
			String msg = jsonObject.getString("msg");
			ToastUtils.show(context, "" + msg);
		}
	}
	
	/**
	 * myInfo is stored before the login check, so a logged-out reply still keeps the bean; onClick
	 * only passes it to MyEditinfoActivity in its logged-in branches.
	 */
	protected void showMyCenter(MyCenter myCenter) {
		myInfo = myCenter ;
		
		// Login state comes from the stored uid, not from the server reply, so a successful reply
		// can still lead to the logged-out layout.
		if(!UidUtils.isEmptyUid(context)){
			showBaseData();
			
			imgLogin.setVisibility(View.GONE);
			llytLoginUserinfo.setVisibility(View.VISIBLE);
			
			// For example, like_num 12 and point_num 300 give 被赞12次 and 积分300.
			mBelike.setText("被赞" + myCenter.like_num + "次");
			mBelike.setText("被赞" + myCenter.like_num + "次");
			mScore.setText("积分" + myCenter.point_num);

			mLevel.setText("等级" + myCenter.level);
			mCoupon.setText(myCenter.coupon_num + "个优惠券");
			
			// Tips are only raised here; a zero count leaves the tip as it was, and only onClick
			// or a new initView sets it back to 0.
			if(myCenter.fans_new > 0){
				mimgNewFans.setTipVisibility(1);
			}
			
			if(myCenter.message_new > 0){
				mimgNewMessage.setTipVisibility(1);
			}
			
			// Concatenating with "" makes setText receive a String whatever the type of the
			// counts.
			myTopicNum.setText("" + myCenter.topic_num);
			myLikeNum.setText("" + myCenter.my_like_num);
			myFansNum.setText("" + myCenter.fans_num);
			myFocusNum.setText("" + myCenter.follow_num);
		}else{
			// 未登录时显示默认信息
			showBaseData();
			
			// showBaseData does nothing while the uid is empty, so this branch sets the login
			// image, the default head and blank counts itself.
			imgLogin.setVisibility(View.VISIBLE);
			llytLoginUserinfo.setVisibility(View.GONE);
			//头像设置
			imgHeadShow.setImageResource(R.drawable.default_user_head);

			mBelike.setText("被赞");
			
			mScore.setText("积分");
			
			mLevel.setText("等级");
			mCoupon.setText("0个优惠券");
			
			myTopicNum.setText("");
			myLikeNum.setText("");
			myFansNum.setText("");
			myFocusNum.setText("");
			
			// A new listener replaces the previous one on each logged-out reply. This tap uses
			// startActivity, so returning from login here does not reach onActivityResult.
			imgLogin.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// 跳转到登陆界面
					Intent intentl = new Intent(MyFragment.this.context,
							LoginActivity.class);
					MyFragment.this.startActivity(intentl);
				}
			});
		}
	}
	
	@Override
	public void onClick(View v) {
		// Every branch checks the uid at tap time, so the choice follows the current login state
		// rather than what the header shows.
		switch (v.getId()) {
		case R.id.iv_head_show:
			if(!UidUtils.isEmptyUid(context)){
				Intent intent1 = new Intent(context, MyEditinfoActivity.class);
				// Without an earlier successful reply, myInfo is null and the editor opens without
				// the myInfo extra.
				if(myInfo != null){
					intent1.putExtra("myInfo", myInfo) ;
				}
				// Uses LOGIN_SHOW, so coming back from the editor also refreshes the head,
				// nickname and signature through onActivityResult.
				startActivityForResult(intent1,LOGIN_SHOW) ;
			}else{
				Intent intent2 = new Intent(context, LoginActivity.class);
				startActivityForResult(intent2,LOGIN_SHOW) ;
			}
			break;
		case R.id.iv_mycenter_edit:
			if(!UidUtils.isEmptyUid(context)){
				Intent intent1 = new Intent(context, MyEditinfoActivity.class);
				if(myInfo != null){
					intent1.putExtra("myInfo", myInfo) ;
				}
				startActivityForResult(intent1,LOGIN_SHOW) ;
			}else{
				Intent intent2 = new Intent(context, LoginActivity.class);
				startActivityForResult(intent2,LOGIN_SHOW) ;
			}
			break;
		case R.id.tv_my_score:
			if(UidUtils.isEmptyUid(context)){
				Intent intent2 = new Intent(context, LoginActivity.class);
				startActivityForResult(intent2,LOGIN_SHOW) ;
			}else{
				// The score and level texts open the same activity, and neither waits for a
				// result.
				Intent intentc = new Intent(context, MySetupScoreActivity.class);
				startActivity(intentc);
			}
			break;
		case R.id.tv_my_level:
			if(UidUtils.isEmptyUid(context)){
				Intent intent2 = new Intent(context, LoginActivity.class);
				startActivityForResult(intent2,LOGIN_SHOW) ;
			}else{
				Intent intents = new Intent(context, MySetupScoreActivity.class);
				startActivity(intents);
			}
			break;
		case R.id.tv_coupon:
			if(!UidUtils.isEmptyUid(context)){
				Intent intentq = new Intent(context, MyMoreCouponActivity.class);
				startActivity(intentq);
			}else{
				Intent intent2 = new Intent(context, LoginActivity.class);
				startActivityForResult(intent2,LOGIN_SHOW) ;
			}
			break;
		case R.id.rl_my_message:
			// 跳转到消息中心,判断用户uid，没有uid跳到登陆界面
			if(!UidUtils.isEmptyUid(context)){
				Intent intentm = new Intent(context, MyCenterMesageActivity.class);
				startActivity(intentm);
			}else{
				Intent intent2 = new Intent(context, LoginActivity.class);
				startActivityForResult(intent2,LOGIN_SHOW) ;
			}
			// The message tip is reset on every tap, even when the tap leads to login instead of
			// the message centre.
			mimgNewMessage.setTipVisibility(0);
			break;
		case R.id.rl_my_topic:
			// 跳转到我的话题
			if(!UidUtils.isEmptyUid(context)){
				Intent intent4 = new Intent(context, UserCenterActivity.class);
				// The usercenter extra differs per row: 0 for topics, 2 for fans and 1 for
				// subscriptions. user_uid is re-read from the my_uid preference at tap time.
				intent4.putExtra("usercenter", 0) ;
				intent4.putExtra("user_uid", ""+SharedPreferencesUtil.getStringData(context, "my_uid", "")) ;
				startActivity(intent4);
			}else{
				Intent intentl = new Intent(context, LoginActivity.class);
				startActivityForResult(intentl,LOGIN_SHOW) ;
			}
			break;
		case R.id.rl_my_like:
			//跳转到我的点赞
			if(!UidUtils.isEmptyUid(context)){
				Intent intentl = new Intent(context, MyCenterLikeActivity.class);
				startActivity(intentl);
			}else{
				Intent intent2 = new Intent(context, LoginActivity.class);
				startActivityForResult(intent2,LOGIN_SHOW) ;
			}
			break;
		case R.id.rl_my_fans:
			//跳转到我的粉丝
			if(!UidUtils.isEmptyUid(context)){
				Intent intent5 = new Intent(context, UserCenterActivity.class);
				intent5.putExtra("usercenter", 2) ;
				intent5.putExtra("user_uid", ""+SharedPreferencesUtil.getStringData(context, "my_uid", "")) ;
				startActivity(intent5);
				// Unlike the message tip, the fans tip is reset only when the user is logged in.
				mimgNewFans.setTipVisibility(0);
			}else{
				Intent intent4 = new Intent(context, LoginActivity.class);
				startActivityForResult(intent4,LOGIN_SHOW) ;
			}
			break;
		case R.id.rl_my_focus:
			// 跳转到我的订阅
			if(!UidUtils.isEmptyUid(context)){
				Intent intent6 = new Intent(context, UserCenterActivity.class);
				intent6.putExtra("usercenter", 1) ;
				intent6.putExtra("user_uid", ""+SharedPreferencesUtil.getStringData(context, "my_uid", "")) ;
				startActivity(intent6);
			}else{
				Intent intent5 = new Intent(context, LoginActivity.class);
				startActivityForResult(intent5,LOGIN_SHOW) ;
			}
			break;
		case R.id.rl_my_setup:
			// 跳转到系统设置，不用登录
			Intent intent2 = new Intent(context, MySetupActivity.class);
			startActivity(intent2);
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data) ;
		// Only the request code is checked, and resultCode and data are ignored, so cancelling the
		// login or the editor still re-runs showBaseData.
		if(requestCode == LOGIN_SHOW){
			showBaseData() ;
		}
	}
	
	@Override
	public void onStart() {
		super.onStart();
		// Local data is drawn first so the header is filled before any network reply; showMyCenter
		// may then overwrite it once initData's request succeeds.
		showBaseData() ;
		//进来请求用户信息
		initData();
	} 
	
	/**
	 * Does nothing when the uid is empty and leaves the screen as it is. When logged in, it hides
	 * the login image and fills the head, nickname and signature from UserUtil.
	 */
	private void showBaseData() {
		// 判断用户uid是否存在
		if(!UidUtils.isEmptyUid(context)){
			//有的话就显示本地保存的基本数据
			imgLogin.setVisibility(View.GONE);
			// A null bitmap falls back to the default_user_head drawable.
			if(UserUtil.getUserHeadshow(context) != null){
				imgHeadShow.setImageBitmap(UserUtil.getUserHeadshow(context)) ;
			}else{
				imgHeadShow.setImageResource(R.drawable.default_user_head);
			}
			// If UserUtil returns null, concatenating with "" shows the text "null".
			mNickname.setText(""+UserUtil.getUserNickname(context));
			mSign.setText(""+UserUtil.getUserSign(context));
		}
	}
	
}
