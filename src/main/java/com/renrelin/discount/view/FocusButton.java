/*
 * Image button that follows or unfollows one user. initStatus should run first: it stores the
 * target uid, the follow flag and the official flag, and picks the starting image. A click then
 * sends a logged-out user to LoginActivity, or issues a GET to the remove or add endpoint, chosen
 * by the current follow flag. A successful response flips the stored flag and the image, so the
 * next click sends the opposite request.
 */
package com.renrelin.discount.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.renrelin.discount.R;
import com.renrelin.discount.activity.LoginActivity;
import com.renrelin.discount.utils.MyHttpUtils;
import com.renrelin.discount.utils.ToastUtils;
import com.renrelin.discount.utils.UidUtils;

public class FocusButton extends ImageView {

    private Context mContext;

    private String mUid;
    private String isFollow;
    private String isOfficial;


    private Activity mActivity;

    public FocusButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;

        // The cast requires an Activity context because startActivityForResult exists only on
        // Activity; inflating with any other context throws here.
        mActivity = (Activity) mContext;

        setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (UidUtils.isEmptyUid(mContext)) {
                    Intent intentl = new Intent(mContext, LoginActivity.class);
                    // Request code 1 comes back to the host Activity's onActivityResult; no follow
                    // request is sent on this click.
                    mActivity.startActivityForResult(intentl, 1);
                } else {
                    RequestParams params = new RequestParams();
                    // A uid never set by initStatus is sent as the text "null".
                    params.addQueryStringParameter("uid", mUid + "");
                    String url;

                    // Flag "1" means already followed, so the click unfollows; any other value,
                    // null included, follows.
                    if ("1".equals(isFollow)) {
                        url = "http://api.app.example/follow/remove";
                    } else {
                        url = "http://api.app.example/follow/add";
                    }

                    MyHttpUtils httpUtils = new MyHttpUtils();
                    httpUtils.getDataFromServer(HttpRequest.HttpMethod.GET, url, params, new RequestCallBack<String>() {
                        @Override
                        public void onStart() {
                            // Disabling for the request's lifetime stops a second click from
                            // sending another request with the not yet flipped flag; onSuccess and
                            // onFailure both re-enable.
                            setEnabled(false);
                        }

                        @Override
                        public void onSuccess(ResponseInfo<String> responseInfo) {
                            if (!TextUtils.isEmpty(responseInfo.result)) {
                                JSONObject jsonObject = JSON.parseObject(responseInfo.result);
                                String code = jsonObject.getString("code");
                                // Only code "000000" counts as success: "1" becomes "0" with the
                                // red image, anything else becomes "1" with the followed image,
                                // the same pairing initStatus uses.
                                if ("000000".equals(code)) {
                                    if ("1".equals(isFollow)) {
                                        isFollow = "0";
                                        setImageResource(R.drawable.home_user_focus_red);
                                    } else {
                                        isFollow = "1";
                                        setImageResource(R.drawable.home_user_focus);
                                    }
                                } else {
                                    // A rejected request keeps the flag and image and shows the
                                    // server's msg; an empty body changes nothing.
                                    String msg = jsonObject.getString("msg");
                                    ToastUtils.show(mContext, msg + "");

                                }
                            }
                            setEnabled(true);
                        }

                        @Override
                        public void onFailure(HttpException error, String msg) {
                            setEnabled(true);
                        }
                    });
                }
            }
        });
    }

    /**
     * isOfficial "1" takes priority: the image is gray and clicks are turned off whatever isFollow is.
     * Nothing in this class makes the view clickable again.
     */
    public void initStatus(String isOfficial, String isFollow, String uid) {
        this.mUid = uid;
        this.isFollow = isFollow;
        this.isOfficial = isOfficial;


        if ("1".equals(isOfficial)) {
            setImageResource(R.drawable.focus_line_gray);
            setClickable(false);
        } else if ("1".equals(isFollow)) {
            setImageResource(R.drawable.home_user_focus);
        } else {
            setImageResource(R.drawable.home_user_focus_red);

        }
    }

}
