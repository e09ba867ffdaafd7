/*
 * Collects a suggestion and an email address and sends both as query parameters in one GET
 * request. About one second after the views are set up, a java.util.Timer task opens the soft
 * keyboard on the suggestion field. Tapping the background layout hides the keyboard. The send
 * button validates the input before any request is made. parseSuggest then closes the screen on
 * the success code or shows the server's msg.
 */
package com.renrelin.discount.activity;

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
import com.renrelin.discount.utils.SoftKeyboardManager;
import com.renrelin.discount.utils.StringUtils;
import com.renrelin.discount.utils.TConstants;
import com.renrelin.discount.utils.ToastUtils;

import java.util.Timer;
import java.util.TimerTask;

/**
 * @description 设置意见建议发送
 */
public class MySetSuggestActivity extends BaseActivity implements View.OnClickListener {

	ImageView mimgBack;
	LinearLayout mllyt;
	EditText metSuggest;
	EditText metEmail;
	TextView mSend;

	@Override
	protected void setContentView() {
		setContentView(R.layout.activity_myset_suggest);
	}

	@Override
	protected void initView() {

		mimgBack = (ImageView) findViewById(R.id.iv_suggest_back);
		mimgBack.setOnClickListener(this);
		mllyt = (LinearLayout) findViewById(R.id.ll_set_suggest);
		mllyt.setOnClickListener(this);

		metSuggest = (EditText) findViewById(R.id.et_setup_suggest);
		metEmail = (EditText) findViewById(R.id.et_setup_email);

		// Giving focus to the background layout keeps both EditTexts unfocused at start, until the
		// timer opens the keyboard on the suggestion field.
		mllyt.setFocusableInTouchMode(true);
		mllyt.requestFocus();
		mSend = (TextView) findViewById(R.id.tv_suggest_send);
		mSend.setOnClickListener(this);

		// One-shot timer: the task runs once, after 998 ms, on the Timer's own background thread.
		Timer timer = new Timer();
		final TimerTask task = new TimerTask() {
			@Override
			public void run() {
				SoftKeyboardManager.newInstance(MySetSuggestActivity.this).openKeyboard(metSuggest);
			}
		};
		timer.schedule(task, 998);


	}

	@Override
	protected void initData() {
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.ll_set_suggest:
				TConstants.keyboardcancel(this);
				break;
			case R.id.iv_suggest_back:
				finish();
				break;
			case R.id.tv_suggest_send:
				TConstants.toggleInput(this);
				String suggest = metSuggest.getText().toString().trim();
				// Checks run in order: empty suggestion, then empty email, then email format
				// through StringUtils.isEmailStr. The first failure shows its toast and nothing is
				// sent.
				if (suggest == null || "".equals(suggest)) {
					ToastUtils.show(this, "输入建议不能为空！");
				} else {
					String email = metEmail.getText().toString().trim();
					if (email == null || "".equals(email)) {
						ToastUtils.show(this, "输入邮箱不能为空！");
					} else if (!StringUtils.isEmailStr(email)) {
						ToastUtils.show(this, "输入邮箱格式不正确！");
					} else {
						RequestParams params = new RequestParams();
						// Both values are sent trimmed, as query-string parameters of a GET
						// request.
						params.addQueryStringParameter("content", "" + suggest);
						params.addQueryStringParameter("email", "" + email);

						getDataFromServer(HttpRequest.HttpMethod.GET, "https://api.deals-app.example/user/suggest", params, new RequestCallBack<String>() {

							@Override
							public void onSuccess(ResponseInfo<String> responseInfo) {
								// A null body is ignored and the screen stays open.
								if (responseInfo.result != null) {
									parseSuggest(responseInfo.result);
								}
							}

							@Override
							public void onFailure(HttpException arg0, String arg1) {

							}
						});
					}

				}

				break;
		}
	}

	/**
	 * 意见建议数据
	 * @param json
	 */
	protected void parseSuggest(String json) {
		JSONObject jsonObject = JSON.parseObject(json);
		String code = jsonObject.getString("code");
		if ("000000".equals(code)) {
			String backdata = jsonObject.getString("data");
			// Any non-empty data from the server is appended to the success toast. The screen
			// closes on success whether or not data is present.
			if (backdata != null && !"".equals(backdata)) {
				ToastUtils.show(this, "发送成功" + backdata);
			}
			finish();
		} else {
			// On any other code the server's msg is shown and the screen stays open so the user
			// can edit and resend.
			String msg = jsonObject.getString("msg");
			ToastUtils.show(this, "" + msg);
		}

	}

}
