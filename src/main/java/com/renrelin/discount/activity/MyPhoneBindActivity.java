/*
 * Binds a phone number to the account through two GET requests: one asks the server to text a code
 * to the entered number, the other submits the number and code together. The phone watcher turns
 * the get-code image red and clickable only for numbers that pass StringUtils.isMobileNum. A click
 * validates the number, swaps the image for the countdown label and calls uploadConfirm. Its
 * success path reaches parseVcode, which posts GET_VCODE to the handler to start a 60-second
 * CountDownTimer. The timer and count fields are shared by the click handler, both watchers, the
 * handler and onStop. Calling cancel and then onFinish on the timer is the common way to stop the
 * countdown and restore the button.
 */
package com.renrelin.discount.activity;

import android.annotation.SuppressLint;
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
import com.renrelin.discount.utils.StringUtils;
import com.renrelin.discount.utils.TConstants;
import com.renrelin.discount.utils.ToastUtils;

/**
 * @description 绑定手机号
 */
@SuppressLint("HandlerLeak")
public class MyPhoneBindActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Message code the handler reacts to by starting the countdown, sent only after the server
	 * accepts the code request.
	 */
	private static final int GET_VCODE = 1;

	private LinearLayout mllytRegist;
	private ImageView mimgBack;
	private EditText metPhone, metSmsConfirm;
	private ImageView mimgGetConfirm;//获取验证码点击框
	private TextView mGetConfirm;
	private TextView mimgRegiste;
	/**
	 * Stays null until the first accepted code request creates it, then the same instance is
	 * reused, which is why every stop site checks for null first.
	 */
	private CountDownTimer timer;
	/**
	 * Seconds shown in the countdown label. CountDownTimer fires its first tick at start, so the
	 * label first reads 59, then 58, and so on once per second.
	 */
	private int count = 60;

	@Override
	protected void setContentView() {
		setContentView(R.layout.activity_bind_register);
	}

	@Override
	protected void initView() {
		mllytRegist = (LinearLayout) findViewById(R.id.ll_regist);
		// Tapping the background layout hides the soft keyboard (handled in onClick).
		mllytRegist.setOnClickListener(this);

		mimgBack = (ImageView) findViewById(R.id.iv_activity_back);
		mimgBack.setOnClickListener(this);

		metPhone = (EditText) findViewById(R.id.et_register_phone);
		metSmsConfirm = (EditText) findViewById(R.id.et_sms_confirm);
		mimgGetConfirm = (ImageView) findViewById(R.id.iv_get_confirm);
		mGetConfirm = (TextView) findViewById(R.id.tv_get_confirm);
		mimgRegiste = (TextView) findViewById(R.id.iv_register);
		mimgRegiste.setOnClickListener(this);
		metPhone.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Editing the phone number stops any running countdown and brings the get-code button
				// back. It is clickable only while the text passes the mobile-number check.
				if (timer != null) {
					// Cancel alone would freeze the label on its last number. Calling onFinish
					// directly clears the label and re-enables the red image, the same as a
					// countdown that runs out.
					timer.cancel();
					timer.onFinish();
				}
				// Concatenating with "" converts the CharSequence to the String the validator
				// takes.
				if (!TextUtils.isEmpty(s) && StringUtils.isMobileNum("" + s)) {
					mimgGetConfirm.setImageResource(R.drawable.get_confirm_red);
					mimgGetConfirm.setClickable(true);
				} else {
					mimgGetConfirm.setImageResource(R.drawable.get_confirm_gray);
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
		mimgGetConfirm.setOnClickListener(this);
		metSmsConfirm.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Any change to the code field also stops the countdown and brings the button back.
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
				// A running countdown is stopped before a new request. onFinish is skipped here
				// because the views are reset just below when the number is valid.
				if (timer != null) {
					timer.cancel();
				}
				String phone = metPhone.getText().toString().trim();
				if (checkPhone(phone)) {
					// The get-code button is hidden and disabled while a request is pending, so it
					// cannot be sent twice. It comes back on a server or network error or when the
					// countdown finishes or is stopped.
					mimgGetConfirm.setVisibility(View.INVISIBLE);
					mGetConfirm.setVisibility(View.VISIBLE);
					mimgGetConfirm.setEnabled(false);
					// The handler resets count only when it first builds the timer, so a reused
					// timer depends on this reset to start again from 60.
					count = 60;
					mGetConfirm.setEnabled(false);
					uploadConfirm(phone);
				}
				break;
			case R.id.iv_register:
				if (timer != null) {
					timer.cancel();
					timer.onFinish();
				}

				final String phonenum = metPhone.getText().toString().trim();
				String confirmcode = metSmsConfirm.getText().toString().trim();
				// The request is sent only when both fields are non-empty. Otherwise nothing
				// happens and no message is shown. The code's format is not checked locally.
				if (!TextUtils.isEmpty(phonenum) && !TextUtils.isEmpty(confirmcode)) {
					RequestParams params = new RequestParams();
					params.addQueryStringParameter("phone", phonenum);
					params.addQueryStringParameter("vcode", confirmcode);
					getDataFromServer(HttpRequest.HttpMethod.GET, "https://api.deals-app.example/passport/bindPhone", params, new RequestCallBack<String>() {

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							// A null body is ignored, so the screen stays as it is.
							if (responseInfo.result != null) {
								parseRegister(responseInfo.result);
							}
						}

						@Override
						public void onFailure(HttpException arg0, String arg1) {

						}
					});
				}
				break;
		}
	}


	// 手机号（默认校验）
	private boolean checkPhone(String phonenum) {
		// Returns true only for a non-empty number that passes isMobileNum. Any other input shows
		// a toast and returns false.
		boolean checkPhone = false;
		if (!TextUtils.isEmpty(phonenum) && StringUtils.isMobileNum(phonenum)) {
			checkPhone = true;
		} else {
			checkPhone = false;
			ToastUtils.show(this, "请输入有效的手机号！");
		}
		return checkPhone;
	}

	/**
	 * 解析绑定数据
	 * @param json
	 */
	protected void parseRegister(String json) {
		JSONObject jsonObject = JSON.parseObject(json);
		String code = jsonObject.getString("code");
		// Only the exact code string "000000" counts as success. A missing or different code takes
		// the failure branch and shows the server's msg.
		if ("000000".equals(code)) {
			ToastUtils.show(this,"绑定成功！");
			// RESULT_OK tells the calling screen the binding succeeded. On failure the screen
			// stays open with RESULT_CANCELED set.
			setResult(RESULT_OK);
			finish();
		} else {
			String msg = jsonObject.getString("msg");
			ToastUtils.show(this, "" + msg);
			setResult(RESULT_CANCELED);
		}
	}

	/**
	 * 上传验证码发送给用户
	 *
	 * @param phonenum
	 */
	protected void uploadConfirm(String phonenum) {
		// Repeats checkPhone's test, so a direct call with a bad number shows a toast and sends
		// nothing.
		if (!TextUtils.isEmpty(phonenum) && StringUtils.isMobileNum(phonenum)) {
			RequestParams params = new RequestParams();


			params.addQueryStringParameter("phone", phonenum + "");

			getDataFromServer(HttpRequest.HttpMethod.GET, "https://api.deals-app.example/passport/getBindPhoneVcode", params, new RequestCallBack<String>() {
				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					parseVcode(responseInfo.result);
				}

				@Override
				public void onFailure(HttpException e, String s) {
					ToastUtils.show(MyPhoneBindActivity.this, "网络异常，请检查网络！");
					// On a network failure the get-code image is shown and re-enabled and the
					// countdown label is hidden again, so the user can retry.
					mimgGetConfirm.setVisibility(View.VISIBLE);
					mimgGetConfirm.setEnabled(true);
					mGetConfirm.setVisibility(View.INVISIBLE);
				}
			});

		} else {
			ToastUtils.show(this, "请输入有效的手机号");
		}


	}

	/**
	 * 验证码数据
	 *
	 * @param result
	 */
	protected void parseVcode(String result) {
		JSONObject jsonObject = JSON.parseObject(result);
		String code = jsonObject.getString("code");
		if ("000000".equals(code)) {
			// On success the bind button becomes clickable and the countdown starts through the
			// handler.
			mimgRegiste.setClickable(true);
			Message msg = Message.obtain();
			msg.what = GET_VCODE;
			handler.sendMessage(msg);

		} else {
			String msg = jsonObject.getString("msg");
			Toast.makeText(this, "" + msg, Toast.LENGTH_SHORT).show();
			// On a server rejection the bind button is made unclickable, the red get-code image
			// returns, and any running countdown is cancelled.
			mimgRegiste.setClickable(false);
			mimgGetConfirm.setVisibility(View.VISIBLE);
			mimgGetConfirm.setImageResource(R.drawable.get_confirm_red);
			mimgGetConfirm.setEnabled(true);
			mGetConfirm.setVisibility(View.INVISIBLE);
			if (timer != null) {
				timer.cancel();
			}

		}

	}

	/**
	 * Built with the no-argument constructor during activity construction, so it is tied to the
	 * main thread's looper and handleMessage can touch views.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case GET_VCODE:
					// The timer is built once. Later GET_VCODE messages restart the same instance.
					if (timer == null) {
						count = 60;
						// 60 000 ms in total with one tick every 1000 ms.
						timer = new CountDownTimer(60 * 1000, 1000) {
							@Override
							public void onTick(long millisUntilFinished) {
								count--;
								mGetConfirm.setText("剩余" + count + "秒");
							}

							@Override
							public void onFinish() {
								mimgGetConfirm.setVisibility(View.VISIBLE);
								mimgGetConfirm.setImageResource(R.drawable.get_confirm_red);

								mGetConfirm.setText("");
								mimgGetConfirm.setEnabled(true);
							}
						};
					}
					timer.start();
					break;


			}
		}
	};

	/**
	 * activity展示移动到后台
	 */
	@Override
	protected void onStop() {
		super.onStop();
		// Hides the soft keyboard as the screen leaves the foreground.
		TConstants.keyboardcancel(this);
		// The countdown stops when the screen leaves the foreground, so its ticks stop updating
		// this screen's views; the get-code button is back when the user returns.
		if (timer != null) {
			timer.cancel();
			timer.onFinish();
		}
	}
}
