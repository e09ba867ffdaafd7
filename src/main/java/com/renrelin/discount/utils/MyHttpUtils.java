/*
 * Sends xUtils HTTP requests with a 10-second timeout and the app's persistent cookie store, and
 * downloads files with a default-configured HttpUtils.
 */
package com.renrelin.discount.utils;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.renrelin.discount.TApplication;
import com.renrelin.discount.net.PersistentCookieStore;

import java.io.File;

public class MyHttpUtils {

    /**
     * 同BaseActivity.getDataFromServer: 10秒超时, 带登录cookie
     */
    public void getDataFromServer(HttpRequest.HttpMethod method, String url, RequestParams params, RequestCallBack<String> callBack) {
        // A new HttpUtils is created for each call, with a 10000 ms timeout.
        HttpUtils utils = new HttpUtils(10000);
        utils.configCurrentHttpCacheExpiry(1000);
        // Cookies persisted for the application are attached, so a logged-in session's cookies go
        // along with the request.
        utils.configCookieStore(new PersistentCookieStore(TApplication.mApp));
        utils.send(method, url, params, callBack);
    }

    public void download(String url, String target, RequestCallBack<File> callBack) {
        // Downloads do not get the timeout or the cookie store used above.
        new HttpUtils().download(url, target, callBack);
    }
}
