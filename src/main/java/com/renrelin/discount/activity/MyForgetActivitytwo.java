/*
 * Final step of the password reset: takes the phone and code passed in from step one, reads the
 * new password twice, and posts all three to the reset endpoint. A "000000" reply shows the
 * server's message and closes the screen. Tapping the root layout calls TConstants.keyboardcancel.
 */
package com.renrelin.discount.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.renrelin.discount.R;
import com.renrelin.discount.base.BaseActivity;
import com.renrelin.discount.utils.TConstants;
import com.renrelin.discount.utils.ToastUtils;

public class MyForgetActivitytwo extends BaseActivity implements View.OnClickListener{


	private ImageView mimgBack;
	private TextView mTitle;
	private EditText metPassword;
	private EditText metPassword2;
	private ImageView mNext;
	private LinearLayout mllyt;

	/**
	 * Replaced in initData by the intent extras; stay empty only until then.
	 */
	private String phone = "";
	private String vcode = "";

	@Override
	protected void setContentView() {
		setContentView(R.layout.activity_forget_passwordtwo);
	}

	@Override
	protected void initView() {
		//点击空白处收起键盘
		mllyt = (LinearLayout) findViewById(R.id.ll_forget_pass2);
		mllyt.setOnClickListener(this);

		mTitle = (TextView) findViewById(R.id.tv_activity_title);
		mTitle.setText("2/2");
		mimgBack = (ImageView) findViewById(R.id.iv_activity_back);
		mimgBack.setOnClickListener(this);
		metPassword = (EditText) findViewById(R.id.et_new_password);
		metPassword2 = (EditText)findViewById(R.id.et_new_password2);
		mNext = (ImageView) findViewById(R.id.iv_forget_next);
		mNext.setOnClickListener(this);
	}

	@Override
	protected void initData() {
		// Extra names match those MyForgetActivitytwo receives from MyForgetActivityone; a missing
		// extra gives null, which the TextUtils.isEmpty checks below also catch.
		phone = getIntent().getStringExtra("phonenum");
		vcode = getIntent().getStringExtra("vcode");

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.iv_activity_back:
				finish();
				break;

			case R.id.iv_forget_next:
				String password = metPassword.getText().toString().trim();
				String newpassword = metPassword2.getText().toString().trim();
				// A missing phone or code from step one also ends up here and shows the
				// empty-password message.
				if (!TextUtils.isEmpty(password) && !TextUtils.isEmpty(newpassword)&&!TextUtils.isEmpty(phone)&&!TextUtils.isEmpty(vcode)) {
					// Length is counted after trimming, so "  12345 " becomes 5 characters and is
					// rejected.
					if (password.length()>=6 && newpassword.length()>=6) {
						if (password.equals(newpassword)) {
							// Sent as POST body fields; the server checks the code again together
							// with the new password.
							RequestParams params = new RequestParams();
							params.addBodyParameter("phone", phone);
							params.addBodyParameter("vcode", vcode);
							params.addBodyParameter("password", password);
							getDataFromServer(HttpRequest.HttpMethod.POST, "https://api.shop-portal.example/passport/resetPassword", params, new RequestCallBack<String>() {
								@Override
								public void onSuccess(ResponseInfo<String> responseInfo) {
									String result = responseInfo.result;
									if (result != null) {
										parseResetPass(result);
									}
								}

								@Override
								public void onFailure(HttpException e, String s) {

								}
							});
						}else{
							ToastUtils.show(this,"两次密码不一致！");
						}
					}else{
						ToastUtils.show(this,"输入密码最少六位！");
					}
				}else{
					ToastUtils.show(this,"输入密码不能为空！");

				}

				break;
			case R.id.ll_forget_pass2:
				TConstants.keyboardcancel(this);
				break;
			default:
				break;
		}
	}

	/**
	 * 重置密码的解析
	 * @param result
	 */
	protected void parseResetPass(String result) {
		JSONObject jsonObject = JSON.parseObject(result);
		//状态码
		String code = jsonObject.getString("code");
		// Success shows the message only when it is not empty and then closes; failure keeps the
		// screen open for another try.
		if ("000000".equals(code)) {
			String msg = jsonObject.getString("msg");
			if (!TextUtils.isEmpty(msg)) {
				ToastUtils.show(context,""+msg);
			}
			finish();

		} else {
			String msg = jsonObject.getString("msg");
			if (!TextUtils.isEmpty(msg)) {
				ToastUtils.show(this,""+msg);

			}
		}
	}
}
