/*
 * Signs a user in, either by posting a phone number and password or through a WeChat, Weibo or QQ
 * login run by ThirdLoginUtil, whose listener hands back params and a URL that are sent as a GET.
 * Both paths end in parseLoginJson. On code "000000" it sets the JPush alias to the returned uid,
 * saves the non-empty profile fields through UserUtil, and fetches the avatar on a worker thread.
 * Back on the UI thread it closes the progress toast, sets result 333 and finishes. Any other code
 * closes the toast and shows the server's msg.
 */
package com.renrelin.discount.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.renrelin.discount.R;
import com.renrelin.discount.base.BaseActivity;
import com.renrelin.discount.bean.UserInfo;
import com.renrelin.discount.utils.GsonUtil;
import com.renrelin.discount.utils.ImageloaderUtils;
import com.renrelin.discount.utils.LoginToastUtils;
import com.renrelin.discount.utils.StringUtils;
import com.renrelin.discount.utils.TConstants;
import com.renrelin.discount.utils.ThirdLoginUtil;
import com.renrelin.discount.utils.ToastUtils;
import com.renrelin.discount.utils.UidUtils;
import com.renrelin.discount.utils.UserUtil;
import com.umeng.socialize.bean.SHARE_MEDIA;

public class LoginActivity extends BaseActivity implements View.OnClickListener {
    private EditText metPhone;
    private EditText metPassword;
    /**
     * Shown by uploadServer; cancelled when that request fails and again by parseLoginJson on
     * either outcome.
     */
    private LoginToastUtils progressDialog;
    private ImageView mBack;
    private TextView mRegiste;
    private TextView mForgetPwd;
    private ImageView mimgLogin;
    private LinearLayout mlltyLoginWeixin;
    private LinearLayout mllytLoginSina;
    private LinearLayout mllytActivity;
    private ThirdLoginUtil mThirdLoginUtil;
    private LinearLayout ll_login_qq;
    /**
     * Passed to setResult only after a successful login, so the starting activity can tell it
     * apart from a plain back press, which finishes with the default result.
     */
    private static final int RESURT_OK = 333;
    public static final int LOGIN_SUCCESS = 1;
    public static final int LOGIN_FAIL = 0;

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.activity_login);
    }

    @Override
    protected void initView() {
        // Created first so it exists before any click can reach uploadServer.
        progressDialog = new LoginToastUtils(this, "登录中...");

        mllytActivity = (LinearLayout) findViewById(R.id.ll_login_activity);
        mllytActivity.setOnClickListener(this);

        metPhone = (EditText) findViewById(R.id.et_input_phonenum);
        metPassword = (EditText) findViewById(R.id.et_input_password);
        mimgLogin = (ImageView) findViewById(R.id.iv_login);
        // The login button gets a listener only when UidUtils.isEmptyUid is true, and so do the
        // QQ, Weibo and WeChat entries below; otherwise tapping them does nothing.
        if(UidUtils.isEmptyUid(this)) {
            mimgLogin.setOnClickListener(this);
        }
        mBack = (ImageView) findViewById(R.id.iv_activity_back);
        mBack.setOnClickListener(this);

        mRegiste = (TextView) findViewById(R.id.tv_user_register);
        mRegiste.setOnClickListener(this);

        mForgetPwd = (TextView) findViewById(R.id.tv_forget_password);
        mForgetPwd.setOnClickListener(this);

        ll_login_qq = (LinearLayout) findViewById(R.id.ll_login_qq);
        if(UidUtils.isEmptyUid(this)) {
            ll_login_qq.setOnClickListener(this);
        }

        mllytLoginSina = (LinearLayout) findViewById(R.id.ll_login_weibo);
        if(UidUtils.isEmptyUid(this)) {
            mllytLoginSina.setOnClickListener(this);
        }
        mlltyLoginWeixin = (LinearLayout) findViewById(R.id.ll_login_weixin);
        if(UidUtils.isEmptyUid(this)) {
            mlltyLoginWeixin.setOnClickListener(this);
        }
        // init must run before thirdLogin or authorize is used. The listener ignores the platform
        // and forwards every params/URL pair to uploadLoginData, so all third-party logins reach
        // the server as a GET.
        mThirdLoginUtil = new ThirdLoginUtil();
        mThirdLoginUtil.init(this);
        mThirdLoginUtil.setThirdLoginListener(new ThirdLoginUtil.ThirdLoginListener() {
            @Override
            public void requestValue(RequestParams params, String url,
                                     SHARE_MEDIA platform) {
                uploadLoginData(params, url);
            }
        });
    }

    @Override
    protected void initData() {

    }

    /** 检查密码——密码不为空时返回true  */
    private boolean checkPassword(String password) {
        // Only emptiness is checked, and the caller has already trimmed the text, so a password of
        // spaces fails here. Unlike checkPhone, no toast is shown.
        if(!TextUtils.isEmpty(password)) {
            return true;
        }
        return false;
    }

    /** 检查手机号码——号码不为空且格式满足手机号时返回true，否则提示  */
    private boolean checkPhone(String phonenum){
        // Both tests must pass. "" fails at once and shows the toast; a non-empty value still
        // fails when StringUtils.isMobileNum rejects it.
        if (!TextUtils.isEmpty(phonenum)&&StringUtils.isMobileNum(phonenum)) {
            return true;
        }
        ToastUtils.show(this,"请输入有效的手机号！");
        return false;
    }

    /**当数据对应正确时进行网络请求——上传信息*/
    private void uploadServer(String phonenum, String password) {
        progressDialog.showToastAlong();
        RequestParams params = new RequestParams();
        params.addBodyParameter("phone", "" + phonenum);
        params.addBodyParameter("password", "" + password);
        // The values go as form body fields phone and password. A failure only closes the progress
        // toast, with no message.
        getDataFromServer(HttpRequest.HttpMethod.POST, "https://api.shop.example/passport/phoneLogin", params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException e, String s) {
                progressDialog.cancel();
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                if (responseInfo.result != null) {
                    parseLoginJson(responseInfo.result);
                }
            }
        });
    }

    /**
     * 解析json数据
     * @param result json串
     */
    protected void parseLoginJson(String result) {
        // code is read as a string, so any value other than "000000", including a missing code
        // (null), takes the failure branch.
        JSONObject jsonObject = JSON.parseObject(result);
        final String code = jsonObject.getString("code");
        if ("000000".equals(code)) {
            // The data object is turned back into a JSON string so GsonUtil.json2Bean can map it
            // onto UserInfo.
            JSONObject dataObject = jsonObject.getJSONObject("data");
            final UserInfo userInfo = GsonUtil.json2Bean(dataObject.toString(), UserInfo.class);
            JPushInterface.setAliasAndTags(this, userInfo.uid, null, null);
            // Each profile field is saved only when non-empty, so a blank field in the response
            // does not overwrite what UserUtil already stores.
            if (!TextUtils.isEmpty(userInfo.uid)) {
                UserUtil.saveUserID(getApplicationContext(), userInfo.uid);
            }
            if (!TextUtils.isEmpty(userInfo.nickname)) {
                UserUtil.saveUserNickname(getApplicationContext(), userInfo.nickname);
            }
            if (!TextUtils.isEmpty(userInfo.signature)) {
                UserUtil.saveUserSign(getApplicationContext(), userInfo.signature);
            }
            // Any other non-empty value, such as "0", is saved as 保密.
            if (!TextUtils.isEmpty(userInfo.sex)) {
                // stored as the label the edit screen shows and saves (the server sends 0/1/2)
                UserUtil.saveUserSex(getApplicationContext(), "1".equals(userInfo.sex) ? "男" : "2".equals(userInfo.sex) ? "女" : "保密");
            }
            // loadImage returns the Bitmap directly, so it runs off the UI thread. "" + avatar
            // turns a null avatar into the text "null".
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Bitmap bitmap = ImageloaderUtils.loadImage(""+userInfo.avatar);
                    // A failed load gives null and skips saving, but login still completes.
                    if (bitmap != null) {
                        UserUtil.saveUserHeadshow(getApplicationContext(), bitmap);
                    }
                    // Dialog, toast, setResult and finish must run on the UI thread. They run only
                    // after the avatar step, so the avatar is saved before the caller sees result
                    // 333.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progressDialog.cancel();
                            ToastUtils.show(LoginActivity.this, "登录成功");
                            setResult(RESURT_OK);
                            finish();
                        }
                    });
                }
            }).start();
        } else {
            progressDialog.cancel();
            // If msg is missing, "" + null shows the text "null".
            String msg = jsonObject.getString("msg");
            ToastUtils.show(this, "" + msg);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_activity_back:
                finish();
                break;
            // A tap on the root layout only hides the soft keyboard.
            case R.id.ll_login_activity:
                /** 点击取消键盘 */
                TConstants.keyboardcancel(this);
                break;
            case R.id.ll_login_weixin:
                mThirdLoginUtil.thirdLogin(LoginActivity.this, SHARE_MEDIA.WEIXIN);
                break;
            case R.id.ll_login_weibo:
                mThirdLoginUtil.thirdLogin(LoginActivity.this, SHARE_MEDIA.SINA);
                break;
            case R.id.ll_login_qq:
                mThirdLoginUtil.thirdLogin(LoginActivity.this, SHARE_MEDIA.QQ);
                break;
            case R.id.iv_login:
                /** 分别判断电话号码及密码是否为空 */
                String phonenum = metPhone.getText().toString().trim();
                String password = metPassword.getText().toString().trim();
                if (checkPhone(phonenum) && checkPassword(password)) {
                    /** 进行网络请求上传数据item */
                    uploadServer(phonenum, password);
                }
                break;
            case R.id.tv_forget_password:
                Intent intentf = new Intent(this, MyForgetActivityone.class);
                startActivity(intentf);
                break;
            case R.id.tv_user_register:
                Intent intentr = new Intent(this, MyCenterRegisterActivity.class);
                startActivity(intentr);
                break;
        }
    }

    /**
     * Used only by the third-party path. ThirdLoginUtil's own toast is cancelled on both outcomes
     * before the body is parsed.
     */
    private void uploadLoginData(RequestParams params, String url) {
        getDataFromServer(HttpRequest.HttpMethod.GET, url,params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                mThirdLoginUtil.cancelToast();
                if (responseInfo.result != null) {
                    parseLoginJson(responseInfo.result);
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                mThirdLoginUtil.cancelToast();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        mThirdLoginUtil.authorize(requestCode, resultCode, data);
    }
    /**
     * Lets code that holds a reference to this activity close it.
     */
    public void finishSelf() {
        finish();
    }
}
