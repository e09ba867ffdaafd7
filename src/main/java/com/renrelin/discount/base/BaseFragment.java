/*
 * Abstract base for the app's fragments that mirrors the activity base: shared setup happens in
 * onAttach, and the view is built in onCreateView through abstract hooks. onAttach stores the host
 * activity, image options, screen size, a progress dialog and the application-wide preferences, so
 * all of these are ready before onCreateView. onCreateView inflates the layout id that the
 * subclass returns, then calls initView and initData and returns the root view. Helpers show and
 * hide the dialog, read, write and delete preference strings, and send xUtils requests with a
 * 10000 ms timeout.
 */
package com.renrelin.discount.base;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.renrelin.discount.TApplication;
import com.renrelin.discount.net.PersistentCookieStore;

/**
 * Fragment基类
 *
 */
public abstract class BaseFragment extends Fragment {

	protected View view;
    protected LayoutInflater inflater;
    protected Activity activity;
    protected Context context;
    protected ProgressDialog progressDialog;
    protected View rootView;
    protected SharedPreferences sp;
    protected SharedPreferences.Editor edit;
    public TApplication mApplication;
   public DisplayImageOptions mDisplayImageOpt;
    public int phonewidth;
    public int phoneheight;
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = activity;
        this.context = activity;
        mApplication= (TApplication) activity.getApplication();
        mDisplayImageOpt = mApplication.getOptions();

        DisplayMetrics metric = new DisplayMetrics();
        // super.onAttach has already run, so getActivity() returns the host that was just
        // attached.
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metric);
        phonewidth = metric.widthPixels;
        phoneheight = metric.heightPixels;
        progressDialog=new ProgressDialog(activity);
        this.sp = TApplication.mApp.sp;
        // Because this happens in onAttach, initView and initData can use sp, edit and
        // progressDialog, unlike the activity base, where initView runs before these are set.
        this.edit = sp.edit();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		this.inflater = inflater;
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself; a view that already had a parent could not be added again.
        rootView = inflater.inflate(setMyContentView(), container, false);
        // Subclasses look up their views on rootView in initView, and initData runs after that.
        initView();
        initData();
		return rootView;
	}

    /**
     * 设置布局
     */
    protected abstract int setMyContentView();

    /**
     * app的返回键拦截事件
     */
    public void onBackPressed(){}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
    /**
     * 初始化view
     */
    protected abstract void initView();
    /**
     * 初始化数据
     */
    protected abstract void initData();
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
        if (progressDialog == null) {
            // If the dialog was cleared, it is rebuilt against the stored host activity.
            progressDialog = new ProgressDialog(activity);
        }
        progressDialog.setMessage("正在加载...");
        progressDialog.show();
    }

    /**
     * 显示pd
     */
    protected void showProgressDialog(String message) {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(activity);
        }
        // Same rule as in the activity base: the text changes only when the dialog is not already
        // visible.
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
     * 删除数据的工具方法
     *
     * @param field
     */
    protected void editDelString(String field) {
        // remove and commit are chained, so the key is gone from the shared preferences at once
        // and later editGetString calls return the caller's default.
        edit.remove(field).commit();
    }
    public void getDataFromServer(HttpRequest.HttpMethod method, String url, RequestParams params, RequestCallBack<String> callBack) { //默认10秒超时.
        // This is the same request setup as in the activity base: a new client per call, a 1000 ms
        // cache expiry and a cookie store built on the application.
        HttpUtils utils = new HttpUtils(10000);
        utils.configCurrentHttpCacheExpiry(1000);
        utils.configCookieStore(new PersistentCookieStore(TApplication.mApp));
        utils.send(method, url, params, callBack);
    }

}
