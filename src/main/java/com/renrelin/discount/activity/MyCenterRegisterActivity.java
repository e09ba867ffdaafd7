/*
 * Registers a new account by phone number, SMS code and password against a remote service. Editing
 * the phone field turns the get-code button red and clickable only for a valid mobile number.
 * Tapping that button hides it and sends a GET for a code; when the reply code is 000000,
 * GET_VCODE goes to the handler, which starts a 60 second countdown whose finish restores the
 * button. Tapping register checks all three fields and POSTs them, and a 000000 reply opens the
 * login screen and closes this one. The timer field is shared by every path, and several of them
 * cancel it and call onFinish to put the button back at once.
 */
package com.renrelin.discount.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.renrelin.discount.R;
import com.renrelin.discount.base.BaseActivity;
import com.renrelin.discount.bean.RegisterUserBean;
import com.renrelin.discount.utils.GsonUtil;
import com.renrelin.discount.utils.StringUtils;
import com.renrelin.discount.utils.TConstants;
import com.renrelin.discount.utils.ToastUtils;

/**
 * 注册界面
 */
@SuppressLint("HandlerLeak")
public class MyCenterRegisterActivity extends BaseActivity implements
		View.OnClickListener {

	private ImageView mimgBack;
	private EditText metPhone;
	private EditText metSmsConfirm;
	private ImageView mimgGetConfirm;
	private TextView mGetConfirm;
	private EditText mRegistePassword;
	private ImageView mimgRegiste;

	private TextView muserAgree;

	private LinearLayout mllytRegist;

	/**
	 * Message code the handler reacts to; parseVcode sends it once the server accepts the code
	 * request.
	 */
	private final static int GET_VCODE = 1;

	/**
	 * Seconds shown in the countdown label; onTick lowers it before showing it, so after a reset
	 * to 60 the first label shows 59.
	 */
	private int count = 60;

	// 计数器
	private CountDownTimer timer;

	/**
	 * Created while the activity's fields are set up on the main thread, so it handles messages
	 * there, and the timer it builds can update views from its callbacks.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case GET_VCODE:
				// The timer is built once and reused for later requests; count is reset here only
				// on first creation, which is why onClick sets it back to 60 before each request.
				if (timer == null) {
					count = 60;
					timer = new CountDownTimer(60000, 1000) {

						@Override
						public void onTick(long millisUntilFinished) {
							count--;
							mGetConfirm.setText("剩余" + count + "秒");
						}

						// Runs when the 60 seconds pass and is also called directly after cancel
						// elsewhere, since cancel alone does not run it; it brings back the red,
						// enabled get-code image and clears the countdown text.
						@Override
						public void onFinish() {
							mimgGetConfirm.setVisibility(View.VISIBLE);
							mimgGetConfirm
									.setImageResource(R.drawable.get_confirm_red);
							mGetConfirm.setText("");
							mimgGetConfirm.setEnabled(true);
						}
					};
				}
				timer.start();
				break;
			default:
				break;
			}
		};
	};

	@Override
	protected void setContentView() {
		setContentView(R.layout.activity_my_register);
	}

	/**
	 * 初始化控件
	 */
	@Override
	protected void initView() {

		// 0、点击页面空白处收起键盘
		mllytRegist = (LinearLayout) findViewById(R.id.ll_regist);
		mllytRegist.setOnClickListener(this);

		// 1、返回键
		mimgBack = (ImageView) findViewById(R.id.iv_activity_back);
		mimgBack.setOnClickListener(this);

		// 2、电话号码和验证码
		metPhone = (EditText) findViewById(R.id.et_register_phone);
		metSmsConfirm = (EditText) findViewById(R.id.et_sms_confirm);
		mimgGetConfirm = (ImageView) findViewById(R.id.iv_get_confirm);
		mGetConfirm = (TextView) findViewById(R.id.tv_get_confirm);

		// 3、密码和注册按钮
		mRegistePassword = (EditText) findViewById(R.id.et_registe_password);
		mimgRegiste = (ImageView) findViewById(R.id.iv_register);
		mimgRegiste.setOnClickListener(this);

		muserAgree = (TextView) findViewById(R.id.user_agree);
		muserAgree.setOnClickListener(this);
		// 2.1 电话号码文字监听
		metPhone.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Any edit to the phone number stops a running countdown and restores the button
				// at once, so a code can be requested for the new number.
				if (timer != null) {
					timer.cancel();
					timer.onFinish();
				}
				// 1、电话号码合法
				if (!TextUtils.isEmpty(s)
						&& StringUtils.isMobileNum(s + "")) {
					mimgGetConfirm.setImageResource(R.drawable.get_confirm_red);
					mimgGetConfirm.setClickable(true);
				} else {
					mimgGetConfirm
							.setImageResource(R.drawable.get_confirm_gray);
					mimgGetConfirm.setClickable(false);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		// 2.2获取验证码按钮
		mimgGetConfirm.setOnClickListener(this);

		// 2.3 验证码文字监听
		metSmsConfirm.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Typing in the SMS code field also ends the countdown and restores the get-code
				// button.
				if (timer != null) {
					timer.cancel();
					timer.onFinish();
				}

			}
		});
	}

	@Override
	protected void initData() {

	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.iv_activity_back:
			finish();
			break;
		case R.id.ll_regist:
			TConstants.keyboardcancel(this);
			break;

		case R.id.iv_get_confirm:
			//// 1、取消倒计时
			if (timer != null) {
				timer.cancel();
			}
			//// 2、手机号合法性校验
			String phone = metPhone.getText().toString().trim();
			if (checkPhone(phone)) {
				mimgGetConfirm.setVisibility(View.INVISIBLE);
				mGetConfirm.setVisibility(View.VISIBLE);
				mimgGetConfirm.setEnabled(false);
				// Reset here because the reused timer does not reset count when it is started
				// again.
				count = 60;
				mGetConfirm.setEnabled(false);
				// The button stays hidden and disabled until uploadConfirm fails, parseVcode gets
				// a rejection, or the countdown ends.
				uploadConfirm(phone);
			}
			break;

		case R.id.iv_register:
			// 1、取消倒计时
			if (timer != null) {
				timer.cancel();
				timer.onFinish();
			}
			// 2、注册操作
			// 2.1 手机号合法性校验、短信验证码为空校验、密码为空校验
			String phonenum = metPhone.getText().toString().trim();
			String confirmcode = metSmsConfirm.getText().toString().trim();
			String password = mRegistePassword.getText().toString().trim();

			// All three fields must be non-empty, the phone must pass isMobileNum and the password
			// must be at least 6 characters after trim; otherwise nothing is sent and no message
			// is shown. For example, a password of "12345 " trims to 5 characters and is rejected.
			if (!TextUtils.isEmpty(phonenum)
					&& !TextUtils.isEmpty(confirmcode)
					&& !TextUtils.isEmpty(password)
					&& StringUtils.isMobileNum(phonenum) && password.length() >= 6) {
				RequestParams params = new RequestParams();
				params.addBodyParameter("phone", phonenum);
				params.addBodyParameter("password", password);
				params.addBodyParameter("vcode", confirmcode);
				getDataFromServer(
						HttpRequest.HttpMethod.POST,
						"https://api.service.example/passport/phoneReg",
						params, new RequestCallBack<String>() {
							@Override
							public void onFailure(HttpException arg0, String arg1) {}
							@Override
							public void onSuccess(ResponseInfo<String> rb) {
								// 1、获取返回数据
								if (rb.result != null) {
									parseRegister(rb.result);
								}
							}
						});

			}
			break;

			case R.id.user_agree:
				Intent intent = new Intent(MyCenterRegisterActivity.this,MySetupAgreementActivity.class);
				startActivity(intent);
				break;
		default:
			break;
		}

	}

	/**
	 * 校验手机号，不合法时提示
	 * @param phonenum
	 * @return
	 */
	private boolean checkPhone(String phonenum) {
		// Shows a toast and returns false for an empty or invalid number, so callers only need to
		// check the result.
		if (TextUtils.isEmpty(phonenum)
				|| !StringUtils.isMobileNum(phonenum)) {
			ToastUtils.show(this, "请输入有效的手机号！");
			return false;
		}
		return true;
	}

	/**
	 * 解析注册结果
	 * @param result
	 */
	protected void parseRegister(String result) {

		JSONObject jsonObject = JSON.parseObject(result);
		//// 1、注册接口应该返回的数据
		String code = jsonObject.getString("code");

		// "000000" in the code field marks success; any other value shows the server's msg text,
		// or "null" when msg is absent.
		if ("000000".equals(code)) {
			JSONObject dataJson = jsonObject
					.getJSONObject("data");
			RegisterUserBean userBean = GsonUtil.json2Bean(
					dataJson.toString(), RegisterUserBean.class);
			if (userBean != null) {
				String uid = userBean.uid;
			}

			ToastUtils.show(this, "注册成功！");

			// On success the user is sent to LoginActivity and this screen is finished, so back
			// does not return to the form.
			Intent intent = new Intent(this, LoginActivity.class);
			startActivity(intent);
			finish();
		} else {
			String msg = jsonObject.getString("msg");
			ToastUtils.show(this, msg + "");
		}

	}

	/**
	 * 请求短信验证码
	 * @param phone
	 */
	protected void uploadConfirm(String phone) {
		// The number is checked again here even though the click path has already run checkPhone.
		if (!TextUtils.isEmpty(phone)
				&& StringUtils.isMobileNum(phone)) {

			RequestParams params = new RequestParams();
			params.addQueryStringParameter("phone", phone + "");
			getDataFromServer(
					HttpRequest.HttpMethod.GET,
					"http://api.service.example/passport/getPhoneRegVcode",
					params, new RequestCallBack<String>() {
						@Override
						public void onFailure(HttpException arg0, String arg1) {
							ToastUtils.show(MyCenterRegisterActivity.this, "网络异常，请检查网络！");
							mimgGetConfirm.setVisibility(View.VISIBLE);
							mimgGetConfirm.setEnabled(true);
							mGetConfirm.setVisibility(View.INVISIBLE);
						}
						@Override
						public void onSuccess(ResponseInfo<String> rb) {
							// 1、获取返回数据
							parseVcode(rb.result);
						}
					});

		} else {
			ToastUtils.show(this, "请输入有效的手机号");
		}
	}

	/**
	 * 解析验证码请求结果
	 * @param result
	 */
	protected void parseVcode(String result) {
		JSONObject jsonObject = JSON.parseObject(result);
		//// 1、验证码接口应该返回的数据
		String code = jsonObject.getString("code");
		// A successful code request makes the register button clickable and starts the countdown
		// through the handler rather than directly.
		if ("000000".equals(code)) {
			mimgRegiste.setClickable(true);
			Message msg = Message.obtain();
			msg.what = GET_VCODE;
			handler.sendMessage(msg);
		} else {
			String msg = jsonObject.getString("msg");
			Toast.makeText(this, msg + "", Toast.LENGTH_SHORT).show();
			// 获取验证码失败，恢复获取验证码按钮
			mimgRegiste.setClickable(false);
			mimgGetConfirm.setVisibility(View.VISIBLE);
			mimgGetConfirm.setImageResource(R.drawable.get_confirm_red);
			mimgGetConfirm.setEnabled(true);
			mGetConfirm.setVisibility(View.INVISIBLE);
			// 取消计时器
			if (timer != null) {
				timer.cancel();
			}
		}
	}

	

	@Override
	protected void onStop() {
		super.onStop();
		TConstants.keyboardcancel(this);
		// Leaving the screen hides the keyboard, stops the countdown and restores the button so no
		// timer keeps running in the background.
		if(timer != null){
			timer.cancel();
			timer.onFinish();
		}
	}
}
