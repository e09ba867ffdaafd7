/*
 * Runs a social platform authorization and shows a long "authorizing" toast meanwhile. On
 * completion it builds request params from the returned openid, nickname and avatar, and hands
 * them, with the platform's login URL, to the listener. The listener must be set before
 * authorization completes, and the caller sends the request and then calls cancelToast.
 */
package com.renrelin.discount.utils;

import android.app.Activity;
import android.content.Intent;

import com.lidroid.xutils.http.RequestParams;
import com.umeng.socialize.SocialService;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.Map;

/**
 * 第三方登录: 平台授权后把账号参数和登录地址交给监听者
 */
public class ThirdLoginUtil {
    private static final String LOGIN_URL = "https://api.tripdeals.example/passport/";
    private Activity mActivity;
    private ThirdLoginListener mListener;
    private LoginToastUtils mToast;

    public interface ThirdLoginListener {
        void requestValue(RequestParams params, String url, SHARE_MEDIA platform);
    }

    public void init(Activity activity) {
        mActivity = activity;
    }

    public void setThirdLoginListener(ThirdLoginListener listener) {
        mListener = listener;
    }

    public void thirdLogin(Activity activity, SHARE_MEDIA platform) {
        // Replaces any activity given to init.
        mActivity = activity;
        mToast = new LoginToastUtils(activity, "正在授权...");
        mToast.showToastAlong();
        SocialService.authorize(activity, platform, new SocialService.AuthListener() {
            @Override
            public void onComplete(SHARE_MEDIA platform, Map<String, String> account) {
                RequestParams params = new RequestParams();
                params.addQueryStringParameter("openid", account.get("openid"));
                params.addQueryStringParameter("nickname", account.get("nickname"));
                params.addQueryStringParameter("avatar", account.get("avatar"));
                if (mListener != null) {
                    // The URL is LOGIN_URL plus a per-platform suffix, so QQ gives the passport
                    // URL ending in qqLogin.
                    mListener.requestValue(params, LOGIN_URL + loginName(platform), platform);
                }
            }
        });
    }

    private static String loginName(SHARE_MEDIA platform) {
        switch (platform) {
            case QQ:
                return "qqLogin";
            case SINA:
                return "weiboLogin";
            // Any platform other than QQ and SINA, including WEIXIN_CIRCLE, maps to weixinLogin.
            default:
                return "weixinLogin";
        }
    }

    public void cancelToast() {
        // mToast stays null until thirdLogin has run, so cancelling before then does nothing.
        if (mToast != null) {
            mToast.cancel();
        }
    }

    /**
     * 授权结果由平台直接回调, 这里无需处理
     */
    public void authorize(int requestCode, int resultCode, Intent data) {
    }
}
