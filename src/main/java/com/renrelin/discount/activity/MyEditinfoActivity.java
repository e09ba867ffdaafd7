/*
 * Screen where the signed-in user edits their nickname, signature, gender and avatar, and manages
 * the phone number and WeChat, QQ and Weibo accounts bound to the profile. initView wires the
 * views and ThirdLoginUtil. initData fills the fields from UserUtil and the "myInfo" extra, then
 * asks the server for the bind details. Each bind button carries a tag: UNBIND, BIND, CHANGE or
 * LOGINING. showBindInfo sets that tag after every refresh, and onClick reads it to decide what a
 * tap does. An avatar goes from camera or gallery, through a crop intent, to an upload, and is
 * saved locally once the server answers with code "000000", the success code that every reply
 * handler here checks.
 */
package com.renrelin.discount.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.renrelin.discount.R;
import com.renrelin.discount.base.BaseActivity;
import com.renrelin.discount.bean.MyBindBean;
import com.renrelin.discount.bean.MyCenter;
import com.renrelin.discount.utils.CommonUtils;
import com.renrelin.discount.utils.FacelogoUtils;
import com.renrelin.discount.utils.GsonUtil;
import com.renrelin.discount.utils.ImageUtil;
import com.renrelin.discount.utils.LoginToastUtils;
import com.renrelin.discount.utils.SharedPreferencesUtil;
import com.renrelin.discount.utils.TConstants;
import com.renrelin.discount.utils.ThirdLoginUtil;
import com.renrelin.discount.utils.ToastUtils;
import com.renrelin.discount.utils.UserUtil;
import com.renrelin.discount.view.CircleImageView;
import com.renrelin.discount.view.SexPickPopwindow;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * getPhotoFileName builds a SimpleDateFormat without a Locale, and this suppresses the lint
 * warning about that.
 */
@SuppressLint("SimpleDateFormat")
public class MyEditinfoActivity extends BaseActivity implements View.OnClickListener{
	/**
	 * MyCenter passed in the "myInfo" extra. initData fills the editable fields only when it is
	 * present, and its sex code is used only when no gender text has been saved locally.
	 */
	private MyCenter myInfo;
	/**
	 * Initialised when the activity object is constructed, so the timestamp in the name is fixed
	 * for the life of the instance. The camera writes to this file and the crop step reads it
	 * back.
	 */
	File tempFile = new File(Environment.getExternalStorageDirectory(),getPhotoFileName());
    private LoginToastUtils  progressDialog;
    /**
     * Static, so the last gender code sent survives across instances. SexGetter.update leaves it
     * unchanged when the chosen text matches none of its three labels, and the previous code is
     * then sent again.
     */
    private static int upgender=0;
	/**
	 * BIND, LOGINING, CHANGE and UNBIND are view tags compared only in onClick. BIND_PHONE and the
	 * PHOTO_REQUEST_* values are request codes compared only in onActivityResult. Equal numbers
	 * across the two groups therefore never meet.
	 */
	private static final int BIND =1;
	private static final int BIND_PHONE =5;
	private static final int CHANGE =3;
	private static final int LOGINING =2;
	private static final int PHOTO_REQUEST_CUT =3;
	private static final int PHOTO_REQUEST_GALLERY =2;
	private static final int PHOTO_REQUEST_TAKEPHOTO =1;
	private static final int UNBIND =0;
	private ThirdLoginUtil mThirdLoginUtil;
	private LinearLayout mllytact;
	private RelativeLayout mrlytHeadShow;
	private ImageView mimgBack;
	private RelativeLayout mrlytUserSex;
	private CircleImageView mimgHeadshow;
	private EditText mNickname;
	private EditText mSign;
	private TextView mPhone;
	private TextView mUsersex;
	private TextView mFinish;
	private TextView mUserWeixin;
	private TextView mTvQQ;
	private TextView mUserSina;
	private TextView mWeChatBind;
	private TextView mPhoneBind;
	private TextView mQQBind;
	private TextView mSinaBind;
	private TextView mSignNum;
	private LinearLayout mllytEtBind;
	
	/**
	 * Created in initData only when myInfo is present, which is why onClick checks it for null
	 * before showing it.
	 */
	private SexPickPopwindow sexPopuwindow;
	private Dialog dialog;
	/**
	 * 根据时间戳设定照片的名字
	 */
	private String getPhotoFileName() {
		// The quoted 'IMG' is kept literally, so the result is IMG_, eight date digits, an
		// underscore, six time digits and .jpg.
		Date date = new Date(System.currentTimeMillis());
		SimpleDateFormat dateFormat = new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss");
		return dateFormat.format(date) + ".jpg";
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Cancels any toast ThirdLoginUtil is still showing each time the screen comes back to the
		// foreground.
		mThirdLoginUtil.cancelToast();
	}
	@Override
	protected void setContentView() {
		setContentView(R.layout.activity_my_editinfo);
	}
	@Override
	protected void initView() {
		// Blocking progress indicator, shown only while the nickname and signature save is in
		// flight.
		progressDialog=new LoginToastUtils(this,"请稍后...");
		mllytact=(LinearLayout) findViewById(R.id.activity_edit);
		mllytact.setOnClickListener(this);
		mimgBack=(ImageView) findViewById(R.id.iv_activity_back);
		mimgBack.setOnClickListener(this);
		mFinish=(TextView) findViewById(R.id.tv_edit_finish);
		mFinish.setOnClickListener(this);
		mimgHeadshow=(CircleImageView) findViewById(R.id.iv_head_show);
		mUsersex=(TextView) findViewById(R.id.tv_user_sex);
		mrlytUserSex=(RelativeLayout) findViewById(R.id.rl_user_sex);
		mrlytUserSex.setOnClickListener(this);
		mrlytHeadShow=(RelativeLayout) findViewById(R.id.rl_head_show);
		mrlytHeadShow.setOnClickListener(this);
		mNickname=(EditText) findViewById(R.id.et_user_nickname);
		mSign=(EditText) findViewById(R.id.et_user_sign);
		mSignNum = (TextView) findViewById(R.id.tv_sign_num);
		mSign.setInputType(InputType.TYPE_TEXT_FLAG_MULTI_LINE);//允许多行输入
		mSign.setSingleLine(false);//多行
		mSign.setHorizontallyScrolling(false);//不水平滑动
		// The 50-character cap matches the "/50" counter kept by the watcher in initData.
		mSign.setFilters(new InputFilter[]{new InputFilter.LengthFilter(50)});//最大输入50字符
		mPhone=(TextView) findViewById(R.id.tv_user_phone);
		mUserWeixin = (TextView) findViewById(R.id.tv_user_weixin);
		mUserSina = (TextView) findViewById(R.id.tv_user_sina);
		mTvQQ = (TextView) findViewById(R.id.tv_user_qq);
		
		mWeChatBind = (TextView) findViewById(R.id.iv_my_weixin);
		mWeChatBind.setOnClickListener(this);
		// All four buttons start tagged BIND with the binding background. They keep that state
		// until the getBindDetail reply reaches showBindInfo.
		mWeChatBind.setTag(BIND);
		mPhoneBind = (TextView) findViewById(R.id.iv_my_changenum);
		mPhoneBind.setOnClickListener(this);
		mPhoneBind.setTag(BIND);
		mQQBind = (TextView) findViewById(R.id.iv_my_qq);
		mQQBind.setOnClickListener(this);
		mQQBind.setTag(BIND);
		mSinaBind = (TextView) findViewById(R.id.iv_my_sina);
		mSinaBind.setOnClickListener(this);
		mSinaBind.setTag(BIND);
		mWeChatBind.setBackgroundResource(R.drawable.my_binding);
		mPhoneBind.setBackgroundResource(R.drawable.my_binding);
		mQQBind.setBackgroundResource(R.drawable.my_binding);
		mSinaBind.setBackgroundResource(R.drawable.my_binding);
		mllytEtBind = (LinearLayout) findViewById(R.id.ll_edit_bind);
		
		// The listener must be set before thirdLogin is called. After authorisation,
		// ThirdLoginUtil hands the request parameters to ThirdLogin.requestValue.
		mThirdLoginUtil = new ThirdLoginUtil();
		mThirdLoginUtil.init(this);
		mThirdLoginUtil.setThirdLoginListener(new ThirdLogin());
	}
	/**
	 * Maps the authorised platform to its bind endpoint and forwards the parameters unchanged. Any
	 * other platform is ignored.
	 */
	class ThirdLogin implements ThirdLoginUtil.ThirdLoginListener {

		@Override
		public void requestValue(RequestParams params, String url,
				SHARE_MEDIA platform) {
			switch (platform) {
			case WEIXIN:
				String weixinUrl="https://api.tripdeals.example/passport/bindWeixin";
				bindUser(weixinUrl,params);
				break;
			case QQ:
				String qqUrl="https://api.tripdeals.example/passport/bindQQ";
				bindUser(qqUrl,params);
				break;
			case SINA:
				String sinaUrl="https://api.tripdeals.example/passport/bindWeibo";
				bindUser(sinaUrl,params);
				break;
			default:
				break;
			}
		}
	}
	
	/**
	 *第三方解绑用户 
	 */
	private void unBindUser(String url) {
		// No parameters are sent, since the endpoint alone names the account type. Code "100006"
		// shows the server's msg. Code "000000" refreshes the bind state, so the button returns to
		// BIND. onClick shows the progress dialog just after starting this request, and both
		// callbacks close it.
		getDataFromServer(HttpMethod.GET, url, null, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				if(!TextUtils.isEmpty(responseInfo.result)){
					JSONObject jsonObject = JSON.parseObject(responseInfo.result);
					String code = jsonObject.getString("code");
					if ("100006".equals(code)) {
						String msg=jsonObject.getString("msg");
						Toast.makeText(MyEditinfoActivity.this, msg, 1000).show();
					} else if ("000000".equals(code)) {
						reFreshStatus();//刷新绑定状态
					}
				}
				closeProgressDialog();
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				closeProgressDialog();
				Toast.makeText(MyEditinfoActivity.this, "网络异常！！", 1000).show();
			}
		});
	}
	
	/**
	 * 绑定第三方用户
	 */
	private void bindUser(String url, RequestParams params) {
		// Parses the reply the same way as unBindUser. No progress dialog is involved, and a
		// failed request shows nothing.
		getDataFromServer(HttpMethod.GET, url, params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				if(!TextUtils.isEmpty(responseInfo.result)){
					JSONObject jsonObject = JSON.parseObject(responseInfo.result);
					String code = jsonObject.getString("code");
					if ("100006".equals(code)) {
						String msg=jsonObject.getString("msg");
						Toast.makeText(MyEditinfoActivity.this, msg, 1000).show();
					} else if ("000000".equals(code)) {
						reFreshStatus();//刷新绑定状态
					}
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
			}
		});
	}
	
	@Override
	protected void initData() {
		// Requested before the myInfo check, so the bind rows update even when the extra is
		// missing.
		reFreshStatus();//刷新绑定状态
		myInfo = (MyCenter) getIntent().getSerializableExtra("myInfo");
		if (myInfo != null) {
			if (UserUtil.getUserHeadshow(context)!=null) {
				mimgHeadshow.setImageBitmap(UserUtil.getUserHeadshow(context));//显示用户头像
			} else {
				mimgHeadshow.setImageResource(R.drawable.default_user_head);//显示默认头像
			}
			
			mNickname.setText("" + UserUtil.getUserNickname(context));
			mSign.setText("" + UserUtil.getUserSign(context));
			// Uses the trimmed length of the saved signature. The watcher below counts the raw
			// length once the user types.
			mSignNum.setText(UserUtil.getUserSign(context).trim().length()+"/50");
			String usersex = "保密";
			// Locally saved gender text takes priority. Otherwise myInfo.sex codes 0, 1 and 2 map
			// to 保密, 男 and 女, and any other code shows the default 保密.
			if (!TextUtils.isEmpty(UserUtil.getUserSex(context))) {
				mUsersex.setText("" + UserUtil.getUserSex(context));
			}else {
				if("0".equals(myInfo.sex)){
					usersex = "保密";
				}else if("1".equals(myInfo.sex)){
					usersex = "男";
				}else if("2".equals(myInfo.sex)){
					usersex = "女";
				}
				mUsersex.setText(""+usersex);
			}
			
			mNickname.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start, int before,
						int count) {
					// Crossing 16 has no effect while typing. The limit is enforced only when the
					// user taps finish.
					if (CommonUtils.getWordCount(s + "") > 16) {
					}
				}
				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {
				}
				@Override
				public void afterTextChanged(Editable s) {
				}
			});
			mSign.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {
					// Counts raw characters, including spaces, so "ab " shows 3/50.
					mSignNum.setText(s.length()+"/50");
				}
				
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count,
						int after) {
				}
				@Override
				public void afterTextChanged(Editable s) {
				}
			});
			// The popup receives a SexGetter so it can store the chosen text and trigger the
			// upload itself.
			sexPopuwindow = new SexPickPopwindow(MyEditinfoActivity.this,new SexGetter());
		}
	}
	/**
	 * Fetches which accounts are bound and the current login type. A failed request is silent and
	 * leaves the buttons as they were.
	 */
	private void reFreshStatus() {
		getDataFromServer(HttpMethod.GET, "https://api.tripdeals.example/passport/getBindDetail", null, 
				new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				if (responseInfo.result != null) {
					parseBindData(responseInfo.result);
				}
			}
			@Override
			public void onFailure(HttpException error, String msg) {
			}
		});
	}
	
	/**
	 * On success the "data" object is re-serialised and converted with GsonUtil into MyBindBean.
	 * Any other code shows the server's msg.
	 */
	protected void parseBindData(String result) {
		JSONObject jsonObject = JSON.parseObject(result);
		String code = jsonObject.getString("code");
		if ("000000".equals(code)) {
			JSONObject data = jsonObject.getJSONObject("data"); 
			MyBindBean myBind = GsonUtil.json2Bean(data.toJSONString(),MyBindBean.class);
			showBindInfo(myBind);
		} else {
			String codeMsg=jsonObject.getString("msg");
			ToastUtils.show(this, ""+codeMsg);
		}
	}
	
	/**
	 * First marks the current login method as LOGINING. A logintype other than phone, qq or weibo,
	 * including null, falls to WeChat. The other three rows are then set by whether their value is
	 * non-empty. Example: logintype "qq", weixin "abc", phone empty gives QQ tagged LOGINING,
	 * WeChat tagged UNBIND with the nobinding background, and phone tagged BIND.
	 */
	private void showBindInfo(MyBindBean bindBean) {
		//显示当前的登录方式
		if ("phone".equals(bindBean.logintype)) {
			mPhone.setText(""+bindBean.phone);
			mPhoneBind.setBackgroundResource(R.drawable.my_clogin);
			mPhoneBind.setTag(LOGINING);
		} else if("qq".equals(bindBean.logintype)) {
			mTvQQ.setText(""+bindBean.qq);
			mQQBind.setBackgroundResource(R.drawable.my_clogin);
			mQQBind.setTag(LOGINING);
		} else if ("weibo".equals(bindBean.logintype)) {
			mUserSina.setText(""+bindBean.weibo);
			mSinaBind.setBackgroundResource(R.drawable.my_clogin);
			mSinaBind.setTag(LOGINING);
		}else {
			mUserWeixin.setText(""+bindBean.weixin);
			mWeChatBind.setBackgroundResource(R.drawable.my_clogin);
			mWeChatBind.setTag(LOGINING);
		}
		//显示没有登陆方式的，可以进行绑定的页面
		if (!"phone".equals(bindBean.logintype)){
			if (!TextUtils.isEmpty(bindBean.phone)) {
				mPhone.setText(""+bindBean.phone);
				mPhoneBind.setBackgroundResource(R.drawable.my_change_num);
				mPhoneBind.setTag(CHANGE);
			}else {
				mPhone.setText("");
				mPhoneBind.setBackgroundResource(R.drawable.my_binding);
				mPhoneBind.setTag(BIND);
			}
		}
		if (!"weixin".equals(bindBean.logintype)) {
			if (!TextUtils.isEmpty(bindBean.weixin)) {
				mUserWeixin.setText(bindBean.weixin);
				mWeChatBind.setBackgroundResource(R.drawable.my_nobinding);
				mWeChatBind.setTag(UNBIND);
			}else {
				mUserWeixin.setText("");
				mWeChatBind.setBackgroundResource(R.drawable.my_binding);
				mWeChatBind.setTag(BIND);
			}
		}
		if (!"weibo".equals(bindBean.logintype)) {
			if (!TextUtils.isEmpty(bindBean.weibo)) {
				mUserSina.setText(bindBean.weibo);
				mSinaBind.setBackgroundResource(R.drawable.my_nobinding);
				mSinaBind.setTag(UNBIND);
			}else {
				mUserSina.setText("");
				mSinaBind.setTag(BIND);
				mSinaBind.setBackgroundResource(R.drawable.my_binding);
			}
		}
		if (!"qq".equals(bindBean.logintype)) {
			if (!TextUtils.isEmpty(bindBean.qq)) {
				mTvQQ.setText(""+bindBean.qq);
				mQQBind.setBackgroundResource(R.drawable.my_nobinding);
				mQQBind.setTag(UNBIND);
			}else {
				mTvQQ.setText("");
				mQQBind.setTag(BIND);
				mQQBind.setBackgroundResource(R.drawable.my_binding);
			}
		}
		
	
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Every result goes to ThirdLoginUtil first, so the social SDK gets its callbacks whatever
		// the request code.
		mThirdLoginUtil.authorize(requestCode, resultCode, data); 
		switch (requestCode) {
		case PHOTO_REQUEST_TAKEPHOTO:
			// The camera was told to write into tempFile, so the crop reads that same file back.
			// The name is fixed when the activity is built, so repeated captures in one instance
			// overwrite one file. A cancelled capture wrote nothing and is skipped.
			if (resultCode == RESULT_OK)
				startPhotoZoom(Uri.fromFile(tempFile), 150);
			break;
		case PHOTO_REQUEST_GALLERY:
			// A cancelled gallery pick returns null data and starts no crop. Otherwise the picked
			// Uri is cropped.
			if (data != null)
				startPhotoZoom(data.getData(), 150);
			break;
		case PHOTO_REQUEST_CUT:
			// The crop result carries the bitmap in its extras, and null data means the crop was
			// cancelled.
			if (data != null)
				setPicToview(data);
			break;
		// The phone screen reports success with RESULT_OK, and the bind rows are then reloaded to
		// show the new number.
		case BIND_PHONE:
			if (resultCode == RESULT_OK) {
				reFreshStatus();
			}
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	private void setPicToview(Intent data) {
		Bundle bundle = data.getExtras();
		if (bundle != null) {
			
			// The cropped bitmap arrives inline under "data" because startPhotoZoom requests
			// return-data.
			Bitmap photo = bundle.getParcelable("data");
			// 将图片保存到SD卡中
			String facePath = ImageUtil.saveToSD2(TConstants.IMAGE_CACHE_PATH,photo);
			RequestParams params = new RequestParams();
			params.addBodyParameter("upfile", new File(facePath));
			 uploadImageFace(params,"https://api.tripdeals.example/user/uploadAvatar",photo);

		}
	}
	

	/**
	 * The photo is kept final so the success path displays and saves exactly the bitmap that was
	 * uploaded. A failed upload shows nothing.
	 */
	private void uploadImageFace(RequestParams params, String uploadHost, final Bitmap photo){
		getDataFromServer(HttpMethod.POST, uploadHost,params,
				new RequestCallBack<String>() {
					@Override
					public void onStart() {
					}
					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {
						super.onLoading(total, current, isUploading);
					}
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						if (responseInfo.result != null) {
							parseUserFaceData(responseInfo.result,photo);
						}
					}
					@Override
					public void onFailure(HttpException error, String msg) {
					}
				});
	}
	/**
	 * On success the stored "facepath" preference is removed and the new bitmap is saved as the
	 * avatar before being shown. Any other code shows the server's msg.
	 */
	protected void parseUserFaceData(String result, Bitmap photo) {
		JSONObject jsonObject = JSON.parseObject(result);
		String code = jsonObject.getString("code");
		if ("000000".equals(code)) {
			//删除路径
			SharedPreferencesUtil.deleteStringData(getApplicationContext(), "facepath");
			//保存用户头像
			UserUtil.saveUserHeadshow(getApplicationContext(),photo);
			mimgHeadshow.setImageBitmap(photo);//显示用户头像
		} else {
			String codeMsg=jsonObject.getString("msg");
			ToastUtils.show(this, ""+codeMsg);
			
		}
	}

	/**
	 * Asks a crop activity for a square cut of the given size. With size 150, the bitmap returned
	 * is 150 by 150.
	 */
	private void startPhotoZoom(Uri uri, int size) {

		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// 设置裁剪
		intent.putExtra("crop", "true");

		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);

		// outputX outputY 是裁剪图片宽高
		intent.putExtra("outputX", size);
		intent.putExtra("outputY", size);
		// Requests the cropped bitmap directly in the result Intent rather than in a file.
		intent.putExtra("return-data", true);
		startActivityForResult(intent, PHOTO_REQUEST_CUT);
	}

	
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_activity_back://退出当前的activity
			TConstants.keyboardcancel(this);
			finish();
			break;
		case R.id.tv_edit_finish://完成事件，并且发送请求
			// Checks run in this order: empty nickname, nickname word count over 16, signature
			// word count over 100, empty signature. Each failure shows a toast and stops.
			String updateNickname;
			String updateSign;
			TConstants.keyboardcancel(this);
			updateNickname = mNickname.getText().toString().trim();
			updateSign = mSign.getText().toString().trim();
			if (TextUtils.isEmpty(updateNickname)) {
				ToastUtils.show(this, "昵称不能为空");
				break;
			} else if(!TextUtils.isEmpty(updateNickname) && CommonUtils.getWordCount(updateNickname)>16){
				ToastUtils.show(this, "昵称最多不能大于16个字符");
				break;
			}
			if (!TextUtils.isEmpty(updateSign) && CommonUtils.getWordCount(updateSign)>100) {
				ToastUtils.show(this, "签名不能大于50个汉字");
				break;
			}if (TextUtils.isEmpty(updateSign)) {
				ToastUtils.show(this, "签名不能为空");
				break;
			}
			// Shown only after every check passes, and cancelled in both callbacks.
			progressDialog.showToastAlong();
			RequestParams params =new RequestParams();; 
			// Both values go as query parameters of a GET request.
			params.addQueryStringParameter("nickname", ""+updateNickname);
			params.addQueryStringParameter("signature", ""+updateSign);
			getDataFromServer(HttpMethod.GET, "https://api.tripdeals.example/user/editUserInfo",
					params, new RequestCallBack<String>() {

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							progressDialog.cancel();
							if (responseInfo.result != null) {
								// The trimmed values are passed through, so what is saved locally
								// matches what the server accepted.
								parseUserInfoData(responseInfo.result,updateNickname,updateSign);
							}
						}

						@Override
						public void onFailure(HttpException error, String msg) {
							progressDialog.cancel();
						}
					});
			break;
		case R.id.activity_edit://点击空白区域收起键盘
			TConstants.keyboardcancel(this);
			break;
		case R.id.rl_head_show://选择头像来源
			TConstants.keyboardcancel(this);
			FacelogoUtils.showDialog(this, new FacelogoUtils.FaceListener() {
				
				@Override
				public void takePhoto() {//拍照
					Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					// 指定调用相机拍照后照片的储存路径
					intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempFile));
					startActivityForResult(intent, PHOTO_REQUEST_TAKEPHOTO);
				}
				@Override
				public void gallery() {//从相册
					Intent intent1 = new Intent(Intent.ACTION_PICK,null);
					intent1.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
					startActivityForResult(intent1, PHOTO_REQUEST_GALLERY);
				}
			});
			break;
		case R.id.rl_user_sex://点击弹出选择性别框
			TConstants.keyboardcancel(this);
			if (sexPopuwindow != null)
				sexPopuwindow.showAtLocation((View) findViewById(R.id.activity_edit), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			break;
		case R.id.iv_my_changenum://绑定或更换手机号码
			// BIND, UNBIND and CHANGE all open the phone screen. A LOGINING tag makes the tap do
			// nothing.
			if ((Integer)v.getTag() == BIND || (Integer)v.getTag() == UNBIND || (Integer)v.getTag() == CHANGE) {
				Intent bindIntent = new Intent();
				bindIntent.setClass(MyEditinfoActivity.this, MyPhoneBindActivity.class);
				startActivityForResult(bindIntent, BIND_PHONE);
			}
			break;
		case R.id.iv_my_weixin://绑定微信
			// BIND starts third-party authorisation, which continues through onActivityResult,
			// ThirdLogin.requestValue and bindUser. UNBIND calls the unbind endpoint, and a
			// LOGINING tag does nothing.
			if ((Integer)v.getTag() == BIND) {
				mThirdLoginUtil.thirdLogin(this, SHARE_MEDIA.WEIXIN);
			}else if ((Integer)v.getTag() == UNBIND) {
				String weixinUrl="https://api.tripdeals.example/passport/unbindWeixin";//微信解绑
				unBindUser(weixinUrl);
				showProgressDialog("解除中，请稍后");
			}
			break;
		case R.id.iv_my_qq://绑定QQ
			if ((Integer)v.getTag() == BIND) {
				mThirdLoginUtil.thirdLogin(this, SHARE_MEDIA.QQ);
			}else if ((Integer)v.getTag() == UNBIND) {
				String qqUrl="https://api.tripdeals.example/passport/unbindQQ";//QQ解绑
				unBindUser(qqUrl);
				showProgressDialog("解除中，请稍后");
			}
			break;
		case R.id.iv_my_sina://绑定新浪
			if ((Integer)v.getTag() == BIND) {
				mThirdLoginUtil.thirdLogin(this, SHARE_MEDIA.SINA);
			}else if ((Integer)v.getTag() == UNBIND) {
				String sinaUrl="https://api.tripdeals.example/passport/unbindWeibo";//微博解绑
				unBindUser(sinaUrl);
				showProgressDialog("解除中，请稍后");
			}
			break;
		}
	}
	/**
	 * On success it saves the nickname and signature locally, shows the server msg and closes the
	 * screen. Otherwise it shows the msg and stays open.
	 */
	protected void parseUserInfoData(String result, String updateNickname, String updateSign) {
		JSONObject jsonObject = JSON.parseObject(result);
		String code = jsonObject.getString("code");
		if ("000000".equals(code)) {
			//保存用户昵称，个性签名
			UserUtil.saveUserNickname(getApplicationContext(), updateNickname);
			UserUtil.saveUserSign(getApplicationContext(), updateSign);
			String msg=jsonObject.getString("msg");
			ToastUtils.show(this, "修改成功！"+msg);
			finish();
		} else {
			String codeMsg=jsonObject.getString("msg");
			ToastUtils.show(this, ""+codeMsg);
		}
	}
	// 选择器选中的回调
	public class SexGetter{
		private int gender;
		/**
		 * @return the gender
		 */
		public int getGender() {
			return gender;
		}
		/**
		 * @param gender
		 *            the gender to set
		 */
		public void setGender(int gender) {
			this.gender = gender;
		}
		/**
		 * @return the sex
		 */
		public String getSex() {
			return sex;
		}
		/**
		 * @param sex
		 *            the sex to set
		 */
		public void setSex(String sex) {
			this.sex = sex;
		}
		private String sex;
		/**
		 * Maps the label 保密, 男 or 女 to code 0, 1 or 2 and sends it to setGender. The label itself
		 * is kept to display and save once the server confirms.
		 */
		public void update() {
			if ("保密".equals(sex)) {
				upgender = 0;
			} else if ("男".equals(sex)) {
				upgender = 1;
			} else if ("女".equals(sex)) {
				upgender = 2;
			}
			
			RequestParams params;
			params = new RequestParams();
			params.addQueryStringParameter("sex", "" + upgender);
			getDataFromServer(HttpMethod.GET, "https://api.tripdeals.example/user/setGender", 
					params,
					new RequestCallBack<String>() {
				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					if (responseInfo.result != null) {
						parseSexData(responseInfo.result,sex);
					}
				}
				@Override
				public void onFailure(HttpException error, String msg) {
					ToastUtils.show(MyEditinfoActivity.this, "修改失败");
				}
			});
				
		}
		
	} 
	/**
	 * Updates the shown gender and the locally saved text only when the code is "000000".
	 * Otherwise the server's msg is shown.
	 */
	public void parseSexData(String result,String newsex) {
		JSONObject jsonObject = JSON.parseObject(result);
		String code = jsonObject.getString("code");
		if ("000000".equals(code)) {
			String msg=jsonObject.getString("msg");
			ToastUtils.show(this, "修改成功！"+msg);
			mUsersex.setText("" + newsex);
			//保存用户性别
			UserUtil.saveUserSex(getApplicationContext(), newsex);
		} else {
			String codeMsg=jsonObject.getString("msg");
			ToastUtils.show(this, ""+codeMsg);
		}
	}
}
