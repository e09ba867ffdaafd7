/*
 * Lets the user type where an item was bought and hands the text back to the calling screen with
 * result code 9090 under the extra "publish_buy_location". While the screen is open it also asks
 * the AMap location service for a network-based fix. Each successful fix stores country and
 * province and posts a message to the handler, which shows them as a tappable suggestion that
 * copies them into the input field. Location updates are removed and the proxy destroyed in
 * onPause.
 */
package com.renrelin.discount.activity;

import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.renrelin.discount.R;
import com.renrelin.discount.base.BaseActivity;
import com.renrelin.discount.utils.CommonUtils;
import com.renrelin.discount.utils.SoftKeyboardManager;
import com.renrelin.discount.utils.TConstants;
import com.renrelin.discount.utils.ToastUtils;
import com.renrelin.discount.view.AutoClearEditText;

import java.util.Timer;
import java.util.TimerTask;

/**
 * @Description: 购买地点
 */
public class PublishBuyLocationActivity extends BaseActivity implements AMapLocationListener {

    private AutoClearEditText mBuyLocate;
    private RelativeLayout mFinish;
    private TextView mCurrent;
    /**
     * Message id shared by onLocationChanged, which sends it, and the handler, which reacts to it.
     */
    private final int GET_LOCATION = 1;
    private LocationManagerProxy mLocationManagerProxy;
    /**
     * Start empty and are overwritten by each successful fix; the handler and the suggestion's
     * click listener read them.
     */
    private String country = "";
    private String province = "";

    @Override
    protected void setContentView() {
        setTheme(R.style.brandTransparent);
        setContentView(R.layout.activity_buy_location);
    }

    @Override
    protected void initView() {

        // 获取地理位置
        initLocation();

        mBuyLocate = (AutoClearEditText) findViewById(R.id.et_buy_locate);
        // The keyboard is opened after a 150 ms delay, from the timer's background thread rather
        // than the UI thread.
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                SoftKeyboardManager.newInstance(PublishBuyLocationActivity.this).openKeyboard();
            }
        }, 150);

        mFinish = (RelativeLayout) findViewById(R.id.location_finish);
        mFinish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Input is trimmed, so text made only of spaces counts as empty and triggers the
                // toast in the else branch.
                String str = mBuyLocate.getEditableText().toString().trim();
                if (!TextUtils.isEmpty(str)) {
                    // The limit applies to CommonUtils.getWordCount, not to str.length(); only
                    // counts above 30 are rejected and leave the screen open.
                    if (CommonUtils.getWordCount(str) > 30) {
                        ToastUtils.show(context, "最多输入15个字!");
                    } else {
                        TConstants.hideInput(PublishBuyLocationActivity.this, mBuyLocate);
                        Intent intent = new Intent();
                        intent.putExtra("publish_buy_location", "" + str);
                        // The caller tells this result apart from others by code 9090.
                        setResult(9090, intent);
                        finish();
                    }
                } else {
                    Toast.makeText(PublishBuyLocationActivity.this, "输入位置不能为空!", Toast.LENGTH_SHORT).show();
                }
            }
        });
        mCurrent = (TextView) findViewById(R.id.tv_input);
    }

    @Override
    protected void initData() {
        TConstants.toggleInput(this);
    }

    /**
     * 获取地理位置
     */
    private void initLocation() {
        mLocationManagerProxy = LocationManagerProxy
                .getInstance(PublishBuyLocationActivity.this);
        // GPS is turned off, so fixes come only from the "lbs" provider, requested every 60 * 1000
        // ms (one minute) with a minimum distance of 15.
        mLocationManagerProxy.setGpsEnable(false);
        mLocationManagerProxy.requestLocationData(
                "lbs", 60 * 1000, 15, this);
    }

    protected void finishSelf() {
        finish();
    }

    /**
     * The plain Android listener callbacks are left empty; only the AMap callback below does any
     * work.
     */
    @Override
    public void onLocationChanged(Location location) {
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onProviderDisabled(String provider) {

    }

    @Override
    public void onLocationChanged(AMapLocation location) {
        // Only a non-null fix whose error code is 0 is used; any other callback changes nothing,
        // so the fields keep their last values.
        if (location != null && location.getAMapException().getErrorCode() == 0) {
            country = location.getCountry();// 获取国家
            province = location.getProvince();// 省或者直辖市
            // The UI update goes through the handler, which is created with the activity and so
            // processes messages on the main thread.
            Message msg = Message.obtain();
            msg.what = GET_LOCATION;
            handler.sendMessage(msg);
        }
    }

    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case GET_LOCATION:
                    // Each new fix refreshes the label and sets the listener again, so a tap
                    // always copies the latest country and province and replaces whatever was
                    // typed.
                    mCurrent.setVisibility(View.VISIBLE);
                    mCurrent.setText("当前位置：" + country + " " + province);
                    mCurrent.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mBuyLocate.setText(country + " " + province);
                        }
                    });

                    break;

                default:
                    break;
            }
        }
    };

    @Override
    protected void onPause() {
        super.onPause();
        // Stops updates and releases the proxy whenever the screen leaves the foreground.
        if (mLocationManagerProxy != null) {
            mLocationManagerProxy.removeUpdates(this);
            mLocationManagerProxy.destroy();
        }
    }

}
