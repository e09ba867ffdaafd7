/*
 * Settings hub that opens the agreement, standard, score, about and suggestion screens, shows and
 * clears the size of the image cache directory, and logs out. The logout row is shown and given a
 * click listener only when UidUtils finds a stored uid. Logout goes through a confirmation dialog,
 * then a progress indicator, then a GET request, then parseExitData. On success parseExitData
 * clears the push alias, the stored profile keys and the avatar file, then finishes the screen.
 * initData computes the cache size and runs again from onRestart, so the label is current when the
 * user returns from another screen.
 */
package com.renrelin.discount.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.renrelin.discount.R;
import com.renrelin.discount.base.BaseActivity;
import com.renrelin.discount.utils.DialogUtil;
import com.renrelin.discount.utils.GetFileSizeUtil;
import com.renrelin.discount.utils.LoginToastUtils;
import com.renrelin.discount.utils.SharedPreferencesUtil;
import com.renrelin.discount.utils.TConstants;
import com.renrelin.discount.utils.ToastUtils;
import com.renrelin.discount.utils.UidUtils;

import java.io.File;

/**
 * @description 设置中心
 */
public class MySetupActivity extends BaseActivity implements View.OnClickListener {

    private static final int CACHE_FINISH = 1;
    private ImageView mimgBack;
    private TextView mTitle;
    private LinearLayout mDivider, mllytSetupLine;
    private PackageManager packageManager;
    private TextView mCache;
    private long cacheSize = 0;

    private RelativeLayout mrlytSecret, mrlytStandard, mrlytScore, mrlytCache, mrlytAboutus, mrlytSuggest,
            mrlytExitlogin;
    private GetFileSizeUtil getCache;
    /**
     * Progress indicator with a signing-out message. It is shown while the logout request is
     * pending and cancelled on both success and failure.
     */
    private LoginToastUtils progressDialog;

    @Override
    protected void setContentView() {
        setContentView(R.layout.activity_my_setup);
    }

    @Override
    protected void initView() {
        getCache = GetFileSizeUtil.getInstance();
        progressDialog = new LoginToastUtils(MySetupActivity.this, "正在退出...");
        mimgBack = (ImageView) findViewById(R.id.iv_activity_back);
        mimgBack.setOnClickListener(this);
        mTitle = (TextView) findViewById(R.id.tv_activity_title);
        mTitle.setText("设置");
        mDivider = (LinearLayout) findViewById(R.id.title_divider);
        mDivider.setVisibility(View.VISIBLE);
        mCache = (TextView) findViewById(R.id.tv_cache);
        mrlytSecret = (RelativeLayout) findViewById(R.id.rl_setup_secret);
        mrlytSecret.setOnClickListener(this);

        mrlytStandard = (RelativeLayout) findViewById(R.id.rl_setup_standard);
        mrlytStandard.setOnClickListener(this);
        mrlytScore = (RelativeLayout) findViewById(R.id.rl_setup_score);
        mrlytScore.setOnClickListener(this);
        mrlytExitlogin = (RelativeLayout) findViewById(R.id.rl_setup_exitlogin);
        mrlytSuggest = (RelativeLayout) findViewById(R.id.rl_setup_suggest);
        mrlytSuggest.setOnClickListener(this);
        mrlytAboutus = (RelativeLayout) findViewById(R.id.rl_setup_aboutus);
        mrlytAboutus.setOnClickListener(this);

        mrlytCache = (RelativeLayout) findViewById(R.id.rl_setup_cache);
        mrlytCache.setOnClickListener(this);
        mllytSetupLine = (LinearLayout) findViewById(R.id.ll_setup_line);
        // With no stored uid, the logout row and its divider line are made invisible and the row
        // gets no click listener. INVISIBLE still keeps their space in the layout.
        if (UidUtils.isEmptyUid(MySetupActivity.this)) {
            mrlytExitlogin.setVisibility(View.INVISIBLE);
            mllytSetupLine.setVisibility(View.INVISIBLE);
            mrlytExitlogin.setClickable(false);
        } else {
            mrlytExitlogin.setVisibility(View.VISIBLE);
            mllytSetupLine.setVisibility(View.VISIBLE);
            mrlytExitlogin.setOnClickListener(this);
        }

    }

    @Override
    protected void initData() {
        try {
            // Measures the image cache directory with GetFileSizeUtil and formats it for the
            // label. Any exception leaves the label unchanged and is only printed.
            long cacheSize = getCache.getFileSize(new File(TConstants.IMAGE_CACHE_PATH));
            mCache.setText("" + getCache.FormetFileSize(cacheSize));
        } catch (Exception e1) {
            e1.printStackTrace();
        }

    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.iv_activity_back:
                finish();
                break;
            case R.id.rl_setup_secret:
                intent = new Intent(this, MySetupAgreementActivity.class);
                startActivity(intent);

                break;
            case R.id.rl_setup_standard:
                intent = new Intent(this, MySetupStandardActivity.class);
                startActivity(intent);
                break;
            case R.id.rl_setup_score:
                intent = new Intent(this, MySetupScoreActivity.class);
                startActivity(intent);
                break;
            case R.id.rl_setup_cache:
                // Deletes the image cache directory and sets the label to a fixed "0.00M" instead
                // of measuring again.
                getCache.DeleteFile(new File(TConstants.IMAGE_CACHE_PATH));
                Toast.makeText(MySetupActivity.this, "清除成功", Toast.LENGTH_SHORT).show();
                mCache.setText("0.00M");
                break;
            case R.id.rl_setup_aboutus:
                intent = new Intent(this, MySetAboutActivity.class);
                startActivity(intent);
                break;
            case R.id.rl_setup_suggest:
                intent = new Intent(this, MySetSuggestActivity.class);
                startActivity(intent);
                break;
            case R.id.rl_setup_exitlogin:

                // The dialog has an empty title and asks for confirmation. Choosing negative does
                // nothing.
                DialogUtil dialog = new DialogUtil(MySetupActivity.this, "", "确定退出此账号？");
                dialog.showDialog(new DialogUtil.DialogDeal() {
                    @Override
                    public void dealPositive() {
                        progressDialog.showToastAlong();
                        // The logout request carries no parameters, so null is passed for the
                        // RequestParams.
                        getDataFromServer(HttpRequest.HttpMethod.GET, "https://api.deals-app.example/passport/logout", null, new RequestCallBack<String>() {
                            @Override
                            public void onSuccess(ResponseInfo<String> responseInfo) {
                                // The indicator is dismissed before parsing, so it never outlives
                                // the request.
                                progressDialog.cancel();
                                if (responseInfo.result != null) {
                                    parseExitData(responseInfo.result);
                                }
                            }

                            @Override
                            public void onFailure(HttpException arg0, String arg1) {
                                // On a network failure only the indicator is dismissed. The local
                                // login data stays and no message is shown.
                                progressDialog.cancel();

                            }
                        });

                    }

                    @Override
                    public void dealNegative() {
                    }
                });
                break;
        }
    }

    /**
     * 退出登录返回数据
     *
     * @param json
     */
    protected void parseExitData(String json) {
        JSONObject jsonObject = JSON.parseObject(json);
        String code = jsonObject.getString("code");
        // Only the exact code string "000000" counts as success. Any other code shows the server's
        // msg and keeps the user signed in locally.
        if ("000000".equals(code)) {
            // Passes an empty alias and null tags to JPush for this device.
            JPushInterface.setAliasAndTags(MySetupActivity.this, "", null, null);
            // Removes the stored uid, nickname, sign and sex keys.
            SharedPreferencesUtil.deleteStringData(getApplicationContext(), "my_uid");
            SharedPreferencesUtil.deleteStringData(getApplicationContext(), "nickname");
            SharedPreferencesUtil.deleteStringData(getApplicationContext(), "sign");
            SharedPreferencesUtil.deleteStringData(getApplicationContext(), "sex");
            SharedPreferencesUtil.getStringData(getApplicationContext(), "my_uid", "");

            // Deletes the stored avatar image file, then removes its saved path key.
            getCache.DeleteFile(new File(TConstants.FACE_LOGO_IMAGE));

            SharedPreferencesUtil.deleteStringData(getApplicationContext(), "facepath");
            finishSelf();

        } else {
            String msg = jsonObject.getString("msg");
            ToastUtils.show(this, "" + msg);
        }

    }

    /**
     * Recomputes the cache size when the user returns from another screen, for example after
     * clearing or after new images were cached elsewhere.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        initData();
    }

    /**
     * Public wrapper that just finishes this screen. parseExitData calls it after a successful
     * logout.
     */
    public void finishSelf() {
        finish();
    }
}
