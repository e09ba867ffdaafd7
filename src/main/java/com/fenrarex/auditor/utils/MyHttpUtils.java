/*
 * Sends one asynchronous HTTP request through xUtils and hands the string response to the caller's
 * callback.
 */
package com.fenrarex.auditor.utils;

import android.content.Context;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

public class MyHttpUtils {
	public void getDataFromServer(Context mContext,HttpRequest.HttpMethod method,String url,RequestParams params,RequestCallBack<String> callBack){
		// Timeout is 10000 ms, and cached responses expire after 1000 ms.
		HttpUtils utils = new HttpUtils(10000);
        utils.configCurrentHttpCacheExpiry(1000);
        utils.send(method, url, params, callBack);
	}
}
