/*
 * Hosts a five-tab bottom bar. Home, Show, Discount and My each put a new fragment into
 * frame_content, while Camera opens GalleryActivity instead. Tabs can also be switched from
 * outside: a broadcast with action "abcd" selects Show, and a Message with what 4 sent through
 * getHandler selects Discount. onCreate also sets up Umeng update checks and analytics, EventBus
 * subscriptions, a JPush notification style and a session start stamp, then asks LocationUtils for
 * a location and posts an analytics payload once one arrives. The session's start and end are
 * recorded through IncludeDataModel on a double back press and again in onDestroy.
 */
package com.renrelin.discount.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import cn.jpush.android.api.BasicPushNotificationBuilder;
import cn.jpush.android.api.JPushInterface;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.fenrarex.auditor.model.AuditorModel;
import com.fenrarex.auditor.model.IncludeDataModel;
import com.renrelin.discount.R;
import com.renrelin.discount.bean.ActionBean;
import com.renrelin.discount.fragment.HomeFragment;
import com.renrelin.discount.fragment.MyFragment;
import com.renrelin.discount.fragment.ShowFragment;
import com.renrelin.discount.gallery.GalleryActivity;
import com.renrelin.discount.superdiscount.ShopFragment;
import com.renrelin.discount.superpubilc.model.FeedItem;
import com.renrelin.discount.utils.ExceptionHandler;
import com.renrelin.discount.utils.LocationUtils;
import com.renrelin.discount.utils.MyHttpUtils;
import com.renrelin.discount.utils.Utility;
import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengUpdateAgent;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;

public class MainActivity extends FragmentActivity implements View.OnClickListener {
    private ImageView mHomePageImg;
    private ImageView mDiscoverImg;
    private ImageView mCameraImg;
    private ImageView mDiscountImg;
    private ImageView mUserImg;
    private FragmentManager mFragmentManager;
    /**
     * Each tab switch starts a fresh transaction before replace and commit, because a committed
     * transaction can't be reused.
     */
    private FragmentTransaction mFragmentTransaction;
    /**
     * Time of the last back press that showed the exit hint. Starting at 0 makes the first press
     * always show it.
     */
    private long exitTime = 0;
    private String mPageName = "MainActivity";
    private ExceptionHandler mExceptionHandler;
    private MyBroadCast broad;
    private Button mBtn;
    private FrameLayout mContentPager;

    /**
     * The static handler holds only a weak reference, so queued messages don't keep a destroyed
     * activity alive. Messages that arrive after it is gone are dropped.
     */
    private final Handler mHandler = new MyHandler(this);
    private static class MyHandler extends Handler {
        private final WeakReference<MainActivity> mActivity;

        public MyHandler(MainActivity activity) {
            mActivity = new WeakReference<MainActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            if(mActivity.get() != null){
                mActivity.get().todo(msg);
            }
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        UmengUpdateAgent.setUpdateAutoPopup(true);
        UmengUpdateAgent.update(this);
        MobclickAgent.setDebugMode(true);
        MobclickAgent.openActivityDurationTrack(false);
        MobclickAgent.setAutoLocation(true);
        MobclickAgent.updateOnlineConfig(this);
        // 注册事件
        EventBus.getDefault().register(this, "action", ActionBean.class);
        EventBus.getDefault().register(this);
        // Runs after setContentView so findViewById can find the views.
        initView();

        mExceptionHandler = new ExceptionHandler();
        mExceptionHandler.init();
        // The receiver is unregistered in onDestroy. Any broadcast with action "abcd" switches to
        // the Show tab.
        broad =new MyBroadCast();
        IntentFilter filter=new IntentFilter("abcd");
        filter.addAction("abcd");
        registerReceiver(broad, filter);

        mBtn = (Button) findViewById(R.id.test);
        mBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 主线程抛出异常
                throw new RuntimeException("111111111111");
            }
        });
        // Notifications that use builder id 1 get this status-bar icon.
        BasicPushNotificationBuilder builder = new BasicPushNotificationBuilder(this);
        builder.statusBarDrawable = R.drawable.notify;
        JPushInterface.setPushNotificationBuilder(1, builder);
        // 获取开始时间戳
        Utility.startTime = Utility.timeStamp(System.currentTimeMillis());
        // Exceptions thrown while postDataAuditor sets up, such as a manifest read failure, are
        // caught here so startup continues.
        try {
            postDataAuditor();
        } catch (Exception e) {

        }

    }

    private void postDataAuditor() throws Exception {
        // If the application declares no meta-data, metaData is null and getString throws into
        // onCreate's catch.
        ApplicationInfo appInfo = getPackageManager().getApplicationInfo(getPackageName(),
                PackageManager.GET_META_DATA);
        String channel = appInfo.metaData.getString("CHANNEL");
        // Only successLocation posts data. errorLocation does nothing, so without a location no
        // payload is sent.
        LocationUtils.getInstance().setMapLocationListener(new LocationUtils.MapLocationListener() {
            @Override
            public void successLocation(String jWD, String weD, String loc) {
                try {
                     // Writes the content field. If getBase throws, content keeps its earlier
                     // value (initially "") and an empty value is not uploaded.
                     content = AuditorModel.getBase(MainActivity.this, channel,
                            jWD, weD, loc);
                } catch (Exception e) {
                }
                // 上传活动数据
                postAuditorData(content);
            }

            @Override
            public void errorLocation(String jWD, String weD, String loc) {
            }
        });
      
    }
    String content = "";
    private void postAuditorData(String content) {
        // Nothing is sent for null or empty content.
        if (!TextUtils.isEmpty(content)) {
            MyHttpUtils httpUtils = new MyHttpUtils();
            RequestParams params = new RequestParams();
            params.addBodyParameter("data", content);
            // Sent as form field data. Only on success are the records held by IncludeDataModel
            // deleted; on failure nothing is deleted.
            httpUtils.getDataFromServer(HttpRequest.HttpMethod.POST, "https://api.shop.example/analytics/clientdata", params, new RequestCallBack<String>() {
                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    IncludeDataModel.deleteData(MainActivity.this);
                    try {
                        Log.d("dd", "after delete = " + responseInfo.result);
                    } catch (Exception e) {
                        e.printStackTrace();

                    }

                }

                @Override
                public void onFailure(HttpException error, String msg) {

                }
            });
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // openActivityDurationTrack(false) in onCreate turns off automatic per-activity tracking.
        // This page is therefore tracked by name and paired with onPageEnd in onPause.
        MobclickAgent.onPageStart(mPageName);
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(mPageName);
        MobclickAgent.onPause(this);
    }

    /**
     * action事件
     */
    public void actionMainThread(ActionBean action) {
    }

    /**
     * 收到FeedItem事件时打开发布页
     */
    public void onEventMainThread(FeedItem feedItem) {
        // putExtra with an object compiles only if FeedItem is Serializable or Parcelable.
        Intent intent = new Intent(MainActivity.this, CameraPublicActivity.class);
        intent.putExtra("feed", feedItem);
        startActivity(intent);
    }

    private void initView() {
        mHomePageImg = (ImageView) findViewById(R.id.imgHome);
        mDiscoverImg = (ImageView) findViewById(R.id.imgShow);
        mCameraImg = (ImageView) findViewById(R.id.imgCamera);
        mDiscountImg = (ImageView) findViewById(R.id.imgDiscount);
        mUserImg = (ImageView) findViewById(R.id.imgMy);
        mContentPager = (FrameLayout) findViewById(R.id.frame_content);
        mHomePageImg.setOnClickListener(this);
        mDiscoverImg.setOnClickListener(this);
        mCameraImg.setOnClickListener(this);
        mDiscountImg.setOnClickListener(this);
        mUserImg.setOnClickListener(this);
        mFragmentManager = getSupportFragmentManager();
        mHomePageImg.setImageResource(R.drawable.bar_home_select);
        mFragmentTransaction = mFragmentManager.beginTransaction();
        HomeFragment homeFragment = new HomeFragment();
        // The container is empty at startup, so add is used, with the tag "main". Later switches
        // use replace.
        mFragmentTransaction.add(R.id.frame_content, homeFragment, "main");
        mFragmentTransaction.commit();
    }

    /**
     * Called from the broadcast receiver. It resets all five icons, then marks Show, and always
     * puts in a new ShowFragment, even if Show is already displayed.
     */
    private void showFragment() {
        mFragmentTransaction = mFragmentManager.beginTransaction();
        mHomePageImg.setImageResource(R.drawable.bar_home_normal);
        mDiscoverImg.setImageResource(R.drawable.bar_show_normal);
        mCameraImg.setImageResource(R.drawable.bar_camera_normal);
        mDiscountImg.setImageResource(R.drawable.bar_discount_normal);
        mUserImg.setImageResource(R.drawable.bar_my_normal);
        mDiscoverImg.setImageResource(R.drawable.bar_show_select);
        ShowFragment showFragment = new ShowFragment();
        mFragmentTransaction.replace(R.id.frame_content, showFragment);
        mFragmentTransaction.commit();
    }

    /**
     * Called by MyHandler on the main thread. All icons are reset for any message.
     */
    public void todo(Message msg) {
        mFragmentTransaction = mFragmentManager.beginTransaction();
        mHomePageImg.setImageResource(R.drawable.bar_home_normal);
        mDiscoverImg.setImageResource(R.drawable.bar_show_normal);
        mCameraImg.setImageResource(R.drawable.bar_camera_normal);
        mDiscountImg.setImageResource(R.drawable.bar_discount_normal);
        mUserImg.setImageResource(R.drawable.bar_my_normal);
        // For example, getHandler().sendEmptyMessage(4) selects Discount with a new ShopFragment.
        // Any other what commits an empty transaction, so the current fragment stays.
        switch (msg.what) {
            case 4:
                mDiscountImg.setImageResource(R.drawable.bar_discount_select);
                ShopFragment shopFragment = new ShopFragment();
                mFragmentTransaction.replace(R.id.frame_content, shopFragment);
                break;
        }
        mFragmentTransaction.commit();
    }

    @Override
    public void onClick(View v) {
        mFragmentTransaction = mFragmentManager.beginTransaction();
        mHomePageImg.setImageResource(R.drawable.bar_home_normal);
        mDiscoverImg.setImageResource(R.drawable.bar_show_normal);
        mCameraImg.setImageResource(R.drawable.bar_camera_normal);
        mDiscountImg.setImageResource(R.drawable.bar_discount_normal);
        mUserImg.setImageResource(R.drawable.bar_my_normal);
        // Icons are reset before the switch and the tapped one is selected inside it. The order
        // matters, because selecting first would be overwritten.
        switch (v.getId()) {
            case R.id.imgHome:
                mHomePageImg.setImageResource(R.drawable.bar_home_select);
                HomeFragment homeFragment = new HomeFragment();
                mFragmentTransaction.replace(R.id.frame_content, homeFragment);
                break;

            case R.id.imgShow:
                mDiscoverImg.setImageResource(R.drawable.bar_show_select);
                ShowFragment showFragment = new ShowFragment();
                mFragmentTransaction.replace(R.id.frame_content, showFragment);
                break;

            case R.id.imgCamera:
                // Camera keeps its normal icon and opens a new activity. The transaction commits
                // empty, so the current fragment stays, but its tab icon is now unselected.
                mCameraImg.setImageResource(R.drawable.bar_camera_normal);
                Intent intent = new Intent(this, GalleryActivity.class);
                startActivity(intent);
                break;

            case R.id.imgDiscount:
                mDiscountImg.setImageResource(R.drawable.bar_discount_select);
                ShopFragment shopFragment = new ShopFragment();
                mFragmentTransaction.replace(R.id.frame_content, shopFragment);
                break;

            case R.id.imgMy:
                mUserImg.setImageResource(R.drawable.bar_my_select);
                MyFragment moreFragment = new MyFragment();
                mFragmentTransaction.replace(R.id.frame_content, moreFragment);
                break;
        }
        mFragmentTransaction.commit();
    }


    public Handler getHandler() {
        return mHandler;
    }

    public void onBackPressed() {
        // Two presses within 2000 ms exit. With the first press at t, a second at t+1500 exits,
        // while one at t+2500 only shows the hint again and resets exitTime.
        if (System.currentTimeMillis() - exitTime > 2000) {
            Toast.makeText(getApplicationContext(), "再按一次退出", Toast.LENGTH_SHORT).show();
            exitTime = System.currentTimeMillis();
        } else {
            // Records the session's start and end stamps before exiting, then clears endTime.
            IncludeDataModel.insertActivity(this, String.valueOf(Utility.startTime), Utility.timeStamp(System.currentTimeMillis()));
            Utility.endTime="";
            finish();
            System.exit(0);
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        IncludeDataModel.insertActivity(this, Utility.startTime, Utility.timeStamp(System.currentTimeMillis()));
        Utility.startTime = "";
        mHandler.removeCallbacksAndMessages(null);
        // 注销事件
        EventBus.getDefault().unregister(this);
        mExceptionHandler.destroy();
        if (broad != null) {
            this.unregisterReceiver(broad);
        }
    }

    /*
     * 这个类是包底下的activity之间进行通信改变这个activity的显示的UI
     *
     */
    class MyBroadCast extends BroadcastReceiver {
        /**
         * A receiver registered this way runs onReceive on the main thread, so it can run the
         * fragment transaction directly.
         */
        public void onReceive(Context context, Intent intent) {
            showFragment();
        }
    }

}
