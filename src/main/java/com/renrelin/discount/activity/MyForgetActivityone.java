/*
 * Second screen of a two-step password reset: the user enters a phone number, asks the server for
 * a reset code, then enters that code and has it checked before moving on. Tapping the get-code
 * image validates the phone and sends the code request. A successful reply posts a message to the
 * handler, which runs a 60-second countdown in the text view that takes the image's place. The
 * next-step image cancels any countdown and sends phone and code for checking. A "000000" reply
 * opens MyForgetActivitytwo with both values and closes this screen.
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
import com.renrelin.discount.utils.StringUtils;
import com.renrelin.discount.utils.ToastUtils;

/**
 * 描述：忘记密码第一个界面
 */
@SuppressLint("HandlerLeak")
public class MyForgetActivityone extends BaseActivity implements View.OnClickListener{

	private ImageView mimgBack;
	private TextView mTitle;
	private EditText metPhone;
	private TextView mGetvode;
	/**
	 * Get-code button; the phone watcher turns it red and clickable only while the input passes
	 * StringUtils.isMobileNum.
	 */
	private ImageView mimgGetvode;
	private ImageView mimgNext;
	private EditText metonfirm;

	/**
	 * Message "what" value the request callback uses to ask the handler to start the countdown.
	 */
	private final static int GET_FORGET_VCODE = 1;
	/**
	 * Shared by the click handler, which resets it, and the countdown's onTick, which lowers it
	 * and shows it.
	 */
	private int count = 60; //重新获取验证码的倒计时秒数
	/**
	 * Null means the handler must build a new countdown; a non-null timer is only restarted.
	 */
	private CountDownTimer timer;

	@Override
	protected void setContentView() {
		setContentView(R.layout.activity_forget_password);
	}

	@Override
	protected void initView() {
		mimgBack = (ImageView) findViewById(R.id.iv_activity_back);
		mimgBack.setOnClickListener(this);

		mTitle = (TextView) findViewById(R.id.tv_activity_title);
		mTitle.setText("1/2");

		//手机号
		metPhone = (EditText) findViewById(R.id.et_forget_phone);
		//验证码
		metonfirm = (EditText) findViewById(R.id.et_forget_confirm);
		//获取验证码
		mGetvode = (TextView) findViewById(R.id.tv_getvode_forget);
		// Stays hidden until a code request is sent; the image is shown in its place.
		mGetvode.setVisibility(View.INVISIBLE);
		mimgGetvode = (ImageView) findViewById(R.id.iv_getvode_forget);
		//下一步
		mimgNext = (ImageView) findViewById(R.id.iv_forget_next);
		mimgNext.setOnClickListener(this);
	}



	@Override
	protected void initData() {
		//监视写手机号
		metPhone.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Runs on every edit, so the button follows the current text; an empty or invalid
				// number gives the gray, non-clickable state.
				if (TextUtils.isEmpty(s)||!StringUtils.isMobileNum(""+s)) {
					//手机号为空或无效
					mimgGetvode.setImageResource(R.drawable.get_confirm_gray);
					mimgGetvode.setClickable(false);
				}else{
					//手机有效
					mimgGetvode.setImageResource(R.drawable.get_confirm_red);
					mimgGetvode.setClickable(true);
				}
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
			                              int after) {}

			@Override
			public void afterTextChanged(Editable s) {}
		});
		//获取验证码
		mimgGetvode.setOnClickListener(this);

		//输入验证码时取消倒计时
		metonfirm.addTextChangedListener(new TextWatcher() {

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
				// Any edit to the code field ends the countdown early and calls onFinish directly,
				// so the get-code image is restored at once.
				if (timer!=null) {
					timer.cancel();
					timer.onFinish();
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.iv_activity_back:
				finish();
				break;

			case R.id.iv_getvode_forget:
				//获取手机验证码
				if (timer!=null) {
					// Stops a countdown that is still running before a new request.
					timer.cancel();
				}

				String phone = metPhone.getText().toString().trim();
				if (checkPhone(phone)) {
					mimgGetvode.setVisibility(View.INVISIBLE);
					mGetvode.setVisibility(View.VISIBLE);
					count = 60;
					// Cleared so the handler builds a fresh 60-second timer instead of restarting
					// the old one.
					timer = null;
					//重新获取验证码控件不能点击
					mGetvode.setEnabled(false);

					// The countdown does not start here; it starts only after the server replies
					// successfully.
					getVcodeFromServer(phone);
				}

				break;
			case R.id.iv_forget_next:
				// Ends the countdown and restores the get-code image before the check request is
				// sent.
				if (timer!=null) {
					timer.cancel();
					timer.onFinish();
				}
				final String phonenum = metPhone.getText().toString().trim();
				//验证码
				final String vcode = metonfirm.getText().toString().trim();
				//跳转到第二个界面。
				if (!TextUtils.isEmpty(phonenum) &&
						StringUtils.isMobileNum(phonenum) && !TextUtils.isEmpty(vcode)) {
					// Reached only when the phone is valid and the code is not empty; otherwise
					// the tap does nothing and shows no message.
					RequestParams params = new RequestParams();
					params.addQueryStringParameter("phone", phonenum);
					params.addQueryStringParameter("vcode", vcode);
					getDataFromServer(HttpRequest.HttpMethod.GET,
							"https://api.shop-portal.example/passport/checkResetPasswordVcode", params,
							new RequestCallBack<String>() {
						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							String result = responseInfo.result;
							if (result!=null) {
								parseCheck(result,phonenum,vcode);
							}
						}

						@Override
						public void onFailure(HttpException e, String s) {

						}
					});

				}

				break;
			default:
				break;
		}
	}

	/**
	 * 检查手机号
	 * @param phonenum
	 * @return
	 */
	private boolean checkPhone(String phonenum){
		boolean ispass = true;
		if (TextUtils.isEmpty(phonenum) || !StringUtils.isMobileNum(phonenum)) {
			ToastUtils.show(this, "请输入有效的手机号！");
			ispass =  false;
		}
		return ispass;
	}
	/**
	 * 验证码校验
	 * @param result
	 */
	protected void parseCheck(String result,String phonenum,String vcode){
		JSONObject jsonObject = JSON.parseObject(result);
		String code = jsonObject.getString("code");
		// Only the code "000000" counts as success; any other code shows the server's "msg" and
		// the user stays on this screen.
		if ("000000".equals(code)) {
			Intent intent = new Intent(this, MyForgetActivitytwo.class);
			intent.putExtra("phonenum", ""+phonenum);
			intent.putExtra("vcode", ""+vcode);
			startActivity(intent);
			// This screen closes, so going back from step two does not return here.
			finish();

		}else{
			String msg = jsonObject.getString("msg");
			ToastUtils.show(this,""+msg);

		}
	}
	/**
	 * 获取验证码（从服务器获取）
	 * @param phone
	 */
	private void getVcodeFromServer(String phone) {
		// Checked again here as well as in checkPhone, so the request is never sent without a
		// valid number.
		if (TextUtils.isEmpty(phone) || !StringUtils.isMobileNum(phone)) {
			ToastUtils.show(this, "请输入有效的手机号");
			return;
		}

		RequestParams params = new RequestParams();
		params.addQueryStringParameter("phone", phone);
		getDataFromServer(HttpRequest.HttpMethod.GET,"http://api.shop-portal.example/passport/getResetPasswordVcode",params,new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String result = responseInfo.result;
				if (result != null) {
					parseForgetVcode(result);
				}
				// Sent after any successful reply, even one whose code is not "000000", so the
				// countdown runs in both cases.
				Message msg = Message.obtain();
				msg.what = GET_FORGET_VCODE;
				handler.sendMessage(msg);
			}

			@Override
			public void onFailure(HttpException e, String s) {
				ToastUtils.show(MyForgetActivityone.this, "网络异常，请检查网络！");
				// The image shows again so the user can retry, and the countdown text is cleared.
				mimgGetvode.setVisibility(View.VISIBLE);
				mGetvode.setText("");
			}
		});
	}

	/**
	 * 获取重置密码验证码的解析
	 * @param result
	 */
	protected void parseForgetVcode(String result) {
		JSONObject jsonObject = JSON.parseObject(result);
		//状态码
		String code = jsonObject.getString("code");
		if ("000000".equals(code)) {
			String msg = jsonObject.getString("msg");
			// A successful send lets the next-step button be tapped; a failed one blocks it until
			// the next successful request.
			mimgNext.setClickable(true);
		} else {
			String msg = jsonObject.getString("msg");
			Toast.makeText(this, ""+msg, Toast.LENGTH_SHORT).show();
			//下一步不能点击
			mimgNext.setClickable(false);
		}
	}


	/**
	 * Created with the activity, so the timer is built and started on the UI thread.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case GET_FORGET_VCODE:
					if (timer==null) {
						count=60;
						// Counts down 60000 ms in 1000 ms steps; count, not the millisecond value
						// passed in, sets the text.
						timer = new CountDownTimer(60000, 1000) {
							//每间隔1秒钟执行一次。
							@Override
							public void onTick(long arg0) {
								//更新剩余秒数
								count--;

								// count is 60 when the timer starts, so the first tick shows 59
								// and each later tick shows one less.
								mGetvode.setText("剩余"+count+"秒");
							}
							@Override
							public void onFinish() {
								//清空倒计时文字，获取验证码的图片控件显示出来。
								mimgGetvode.setVisibility(View.VISIBLE);
								mimgGetvode.setImageResource(R.drawable.get_confirm_red);
								mGetvode.setText("");
								// Re-enables the image so a new code can be requested.
								mimgGetvode.setEnabled(true);
							}
						};
					}
					timer.start();
					break;

				default:
					break;
			}
		}
	};
}
