/*
 * Writes analytics rows into the provider through the content resolver and clears them again:
 * activity start/end pairs, events and exceptions each go to their own table URI. An activity is
 * recorded in two steps. insertActivityStart creates the row under a caller-chosen id, and
 * instertActivityEnd later sets its end time by matching that id, so the same id must be passed to
 * both.
 */
package com.fenrarex.auditor.model;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.fenrarex.auditor.provider.AuditorProvider;
import com.fenrarex.auditor.utils.MyHttpUtils;

public class IncludeDataModel {

    /**
     * 插入Activity
     *
     * @param start    开始时间
     * @param end      结束时间
     */
    public static Uri insertActivity(Context mContext, String start, String end) {
        ContentValues values = new ContentValues();
        values.put(AuditorProvider.ACTIVITY_START, start);
        values.put(AuditorProvider.ACTIVITY_END, end);
        return mContext.getContentResolver().insert(AuditorProvider.ACTIVITY_CONTENT_URL, values);
    }


    public static Uri insertActivityStart(Context mContext, String id, String start) {
        ContentValues values = new ContentValues();
        values.put(AuditorProvider.ACTIVITY_START, start);
        values.put(AuditorProvider.ACTIVITY_ID, id);
        // Fixed end value, replaced when instertActivityEnd is called with the same id.
        values.put(AuditorProvider.ACTIVITY_END, "11111");
        return mContext.getContentResolver().insert(AuditorProvider.ACTIVITY_CONTENT_URL, values);
    }


    public static void instertActivityEnd(Context mContext, String id, String end) {
        ContentValues values = new ContentValues();
        values.put(AuditorProvider.ACTIVITY_END, end);
        // The where clause matches on id, so every row sharing that id gets the new end time; with
        // no match nothing changes and no error is raised.
        mContext.getContentResolver().update(AuditorProvider.ACTIVITY_CONTENT_URL, values, AuditorProvider.ACTIVITY_ID + "=?", new String[]{id});
    }

    /**
     * 向数据库中添加event 事件
     */

    public static void instertEvent(Context mContext, String name, String param, String value, String version, String created_at) {

        ContentValues values = new ContentValues();
        // The id column receives the column name itself as its value.
        values.put(AuditorProvider.EVENTS_ID, AuditorProvider.EVENTS_ID);
        values.put(AuditorProvider.EVENTS_NAME, name);
        values.put(AuditorProvider.EVENTS_PARAM, param);
        values.put(AuditorProvider.EVENTS_VALUE, value);
        values.put(AuditorProvider.EVENTS_VERSION, version);
        values.put(AuditorProvider.EVENTS_CREATE_AT, created_at);
        mContext.getContentResolver().insert(AuditorProvider.EVENTS_CONTENT_URL, values);

    }

    /**
     * 添加错误信息
     */
    public static void insertException(Context mContext, String value, String md5, String create) throws Exception {

        ContentValues values = new ContentValues();

        values.put(AuditorProvider.EXCEPTION_VALUE, value);
        values.put(AuditorProvider.EXCEPTION_MD5, md5);
        values.put(AuditorProvider.EXCEPTION_CREATE, create);

        mContext.getContentResolver().insert(AuditorProvider.EXCEPTION_CONTENT_URL, values);

    }

    /**
     * A null selection deletes every row of all three tables, in the order exception, events,
     * activity.
     */
    public static void deleteData(Context mContext) {
        mContext.getContentResolver().delete(AuditorProvider.EXCEPTION_CONTENT_URL, null, null);
        mContext.getContentResolver().delete(AuditorProvider.EVENTS_CONTENT_URL, null, null);
        mContext.getContentResolver().delete(AuditorProvider.ACTIVITY_CONTENT_URL, null, null);
    }

    static public void postData(Context mContext) {
        MyHttpUtils httpUtils = new MyHttpUtils();
        RequestParams params = new RequestParams();
        httpUtils.getDataFromServer(mContext, HttpRequest.HttpMethod.GET, "", params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {

            }

            @Override
            public void onFailure(HttpException error, String msg) {

            }
        });
    }
}
