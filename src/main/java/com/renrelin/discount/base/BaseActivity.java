/*
 * Abstract base for the app's activities that runs a fixed setup sequence in onCreate and gives
 * subclasses shared helpers. Subclasses supply the layout, view setup and data loading through
 * three abstract hooks, which onCreate calls in that order. The base also takes image display
 * options and screen size from the application, wraps one progress dialog, reads and writes the
 * application-wide SharedPreferences, and sends xUtils HTTP requests. On destroy the activity is
 * removed from the application's activity list.
 */
package com.renrelin.discount.base;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.renrelin.discount.TApplication;
import com.renrelin.discount.net.PersistentCookieStore;

/**
 * Activity基类
 *
 */
public abstract class BaseActivity extends FragmentActivity {
    public TApplication app;
    public DisplayImageOptions options;
    public DisplayImageOptions userHeadoOtions;
    protected Context context;
    protected ProgressDialog progressDialog;
    /**
     * Screen size in pixels, read once in onCreate before initView runs.
     */
    public int phonewidth;
    public int phoneheight;
    protected SharedPreferences sp;
    protected SharedPreferences.Editor edit;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is set first so that initView can find its views.
        setContentView();
        app = (TApplication) getApplication();
        options = app.getOptions();
        userHeadoOtions = app.getUserHeadOptions();
        DisplayMetrics metric = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metric);
        phonewidth = metric.widthPixels;
        phoneheight = metric.heightPixels;
        initView();
        // This runs after initView, so context, progressDialog, sp and edit are still null inside
        // initView; only initData can rely on them.
        initExtraData();
        initData();
    }

    private void initExtraData() {
        this.context = this;
        progressDialog = new ProgressDialog(this);
        // This uses the application's preferences object, so values written here are seen by every
        // screen that uses the same object.
        this.sp = TApplication.mApp.sp;
        this.edit = sp.edit();
    }

    /**
     * 设置弹出窗可否取消
     */
    protected void setCancelAble(boolean isCancel) {
        if (progressDialog != null) {
            progressDialog.setCancelable(isCancel);
        }
    }

    /**
     * 关闭pd
     */
    protected void closeProgressDialog(){
        if(progressDialog != null && progressDialog.isShowing()){
            progressDialog.dismiss();
        }
    }
    /**
     * 显示pd
     */
    protected void showProgressDialog() {
        if (!this.isFinishing() &&progressDialog == null) {
            progressDialog = new ProgressDialog(this);
        }
        progressDialog.setMessage("正在加载...");
        progressDialog.show();
    }

    /**
     * 显示pd
     */
    protected void showProgressDialog(String message) {
        if (!this.isFinishing() &&progressDialog == null) {
            progressDialog = new ProgressDialog(this);
        }

        // The message is set and the dialog shown only when it is not already showing, so a
        // repeated call leaves a visible dialog's text unchanged; the no-argument version always
        // resets the message and calls show.
        if (!progressDialog.isShowing()) {
            progressDialog.setMessage(message);
            progressDialog.show();
        }
    }
    /**
     * 保存数据的工具方法
     *
     * @param field
     * @param value
     */
    protected void editPutString(String field, String value) {
        edit.putString(field, value);
        // commit writes synchronously on the calling thread and returns whether it succeeded; that
        // result is ignored here.
        edit.commit();
    }
    /**
     * 得到数据的工具方法
     *
     * @param field
     */
    protected String editGetString(String field, String defValue) {

        return sp.getString(field, defValue);
    }
    /**
     * 保存数据的工具方法
     *
     * @param field
     * @param value
     */
    protected void editPutBoolean(String field, Boolean value) {
        edit.putBoolean(field, value);
        edit.commit();
    }

    public void getDataFromServer(HttpRequest.HttpMethod method, String url, RequestParams params, RequestCallBack<String> callBack) { //默认10秒超时.
        // Each call builds a new client with a 10000 ms timeout and a 1000 ms cache expiry, and
        // gives it a cookie store built on the application object; xUtils calls the callback with
        // the response body as a String.
        HttpUtils utils = new HttpUtils(10000);
        utils.configCurrentHttpCacheExpiry(1000);
        utils.configCookieStore(new PersistentCookieStore(TApplication.mApp));
        utils.send(method, url, params, callBack);
    }
    /**
     * 设置布局
     */
    protected abstract void setContentView();
    /**
     * 初始化view
     */
    protected abstract void initView();
    /**
     * 初始化数据
     */
    protected abstract void initData();
    @Override
    protected void onDestroy() {
        //结束Activity&从stack中移除
        TApplication.mApp.removeActivity(this);
        super.onDestroy();
    }
}
