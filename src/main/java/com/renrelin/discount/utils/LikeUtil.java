/*
 * Toggles a like on an item through a remote API. switchLike checks for a logged-in uid, then
 * sends either an add or a remove request based on the current like state. Each request is a GET
 * carrying id and type as query parameters, sent through MyHttpUtils. A LikeListener hears back
 * with the new state or a failure, and a reply succeeds only when its code field is "000000".
 */
package com.renrelin.discount.utils;

import android.content.Context;
import android.content.Intent;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.renrelin.discount.activity.LoginActivity;

public class LikeUtil {
	private static LikeUtil mLikeUtil;
	private HttpUtils mHttpUtils;

	/**
	 * Lazily creates the shared instance on the first call and returns that same object
	 * afterwards.
	 */
	public static LikeUtil getInstance() {
		if (mLikeUtil == null) {
			mLikeUtil = new LikeUtil();
		}
		return mLikeUtil;
	}

	public void switchLike(String likeType, final Context mContext,
			String id, String type, LikeListener likeListener) {
		LogUtils.d("islike", "-switchLike--" + likeType);
		// Without a uid, no request is sent; the user is sent to LoginActivity instead, and the
		// listener hears of the failure so the like view is enabled again.
		if (UidUtils.isEmptyUid(mContext)) {
			Intent intentl = new Intent(mContext, LoginActivity.class);
			mContext.startActivity(intentl);
			likeListener.onFailure();
		} else {
			// "1" means the item is currently liked, so it is removed; any other value, including
			// null, adds a like.
			if ("1".equals(likeType)) {
				unLike(mContext, id, type,likeListener);
			} else {
				Like(mContext, id, type,likeListener);
			}
		}
	}

	private void Like(final Context mContext, String id, String type,
			final LikeListener likeListener) {
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("id", id);
		params.addQueryStringParameter("type", type);
		String url = "http://api.sample-host.example/like/add";
		MyHttpUtils httoUtils = new MyHttpUtils();
		httoUtils.getDataFromServer(HttpRequest.HttpMethod.GET, url, params,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						// A null parse result is reported as a failure instead of being
						// dereferenced below.
						JSONObject jsonObject = JSON.parseObject(responseInfo.result);
						if (jsonObject == null) {
							likeListener.onFailure();
							return;
						}
						String code = jsonObject.getString("code");
						if ("000000".equals(code)) {
							// Reports the new state "1", so passing it back into switchLike next
							// time sends a remove.
							likeListener.onSuccess("1");
						} else {
							// The server's msg is shown to the user only for a parsed reply whose
							// code is not the success code.
							String msg = jsonObject.getString("msg");
							ToastUtils.show(mContext, msg);
							likeListener.onFailure();
						}
					}

					@Override
					public void onFailure(HttpException exception, String message) {
						// Transport or HTTP errors notify the listener without showing any toast.
						likeListener.onFailure();
					}

				});
	}

	private void unLike(final Context mContext, String id, String type,
			final LikeListener likeListener) {
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("id", id);
		params.addQueryStringParameter("type", type);
		String url = "http://api.sample-host.example/like/remove";
		MyHttpUtils httoUtils = new MyHttpUtils();
		httoUtils.getDataFromServer(HttpRequest.HttpMethod.GET, url, params,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						JSONObject jsonObject = JSON.parseObject(responseInfo.result);
						if (jsonObject == null) {
							likeListener.onFailure();
							return;
						}
						String code = jsonObject.getString("code");
						if ("000000".equals(code)) {
							// Reports "0", so the next switchLike call with this value adds the
							// like again.
							likeListener.onSuccess("0");
						} else {
							String msg = jsonObject.getString("msg");
							ToastUtils.show(mContext, msg);
							likeListener.onFailure();
						}
					}

					@Override
					public void onFailure(HttpException exception,
							String message) {
						likeListener.onFailure();
					}

				});
	}

	/**
	 * Callback for a toggle: onSuccess receives "1" after an add and "0" after a remove.
	 */
	public interface LikeListener {
		void onFailure();

		void onSuccess(String isLiked);
	}
}
